/* Stand-in for the device SDK's bean GetAllDevListBean: one sensor of the answer to command
 * GetAllDevList (and of a mode's SensorDevCfgList). AlarmStatus 1 = armed; FunctionStatus is the
 * switch/curtain state bits. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GetAllDevListBean {
    public String DevID;
    public String DevName;
    public int DevType;
    /** Shown on the list only, never sent. */
    public transient boolean isLinked;
    public transient int msgCount;
    public transient String tips;
    @JSONField(name = "AlarmStatus")
    private int alarmStatus;
    @JSONField(name = "FunctionStatus")
    private int functionStatus;

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public int getFunctionStatus() {
        return functionStatus;
    }

    public void setFunctionStatus(int functionStatus) {
        this.functionStatus = functionStatus;
    }
}
