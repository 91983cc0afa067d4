/* Stand-in for the device SDK's bean PushMsgBean: an alarm push the app was opened from. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class PushMsgBean {
    @JSONField(name = "Sn")
    private String sn;
    @JSONField(name = "AlarmID")
    private String alarmID;
    @JSONField(name = "AlarmEvent")
    private String alarmEvent;
    @JSONField(name = "AlarmTime")
    private String alarmTime;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getAlarmEvent() {
        return alarmEvent;
    }

    public void setAlarmEvent(String alarmEvent) {
        this.alarmEvent = alarmEvent;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
