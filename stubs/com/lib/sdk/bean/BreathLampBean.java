/* Stand-in for the device SDK's bean BreathLampBean: config System.OpenBreathLamp (the app only
 * names the type). */
package com.lib.sdk.bean;

public class BreathLampBean {

}
