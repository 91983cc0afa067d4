/* Stand-in for the device SDK's bean AVEncSmartH264: config AVEnc.SmartH264 (the app only names
 * the type). */
package com.lib.sdk.bean;

public class AVEncSmartH264 {

}
