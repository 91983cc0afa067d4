/* Stand-in for the device SDK's bean NetCommon: config NetWork.NetCommon (the app only names the
 * type). */
package com.lib.sdk.bean;

public class NetCommon {

}
