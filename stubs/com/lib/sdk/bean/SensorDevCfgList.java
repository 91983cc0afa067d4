/* Stand-in for the device SDK's bean SensorDevCfgList: one sensor of config Consumer.SensorAlarm. */
package com.lib.sdk.bean;

public class SensorDevCfgList {
    public String DevID;
    public String DevName;
    public int DevType;
    public AlarmInfoBean ConsSensorAlarm;
}
