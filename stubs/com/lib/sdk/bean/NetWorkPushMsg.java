/* Stand-in for the device SDK's bean NetWorkPushMsg: config NetWork.PushMsg. */
package com.lib.sdk.bean;

public class NetWorkPushMsg {
    public BatteryLowBean BatteryLow;

    public static class BatteryLowBean {
        public boolean Enable;
    }
}
