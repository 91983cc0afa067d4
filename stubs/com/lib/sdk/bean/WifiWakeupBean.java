/* Stand-in for the device SDK's bean WifiWakeupBean: config NetWork.WifiWakeupType. */
package com.lib.sdk.bean;

public class WifiWakeupBean {
    public int Type;
}
