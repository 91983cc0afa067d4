/*
 * Pairs an alarm record with the id of the device it belongs to, as a plain holder with an empty
 * constructor and getters and setters for both fields.
 */
package com.sydevia.entity;

import com.lib.sdk.bean.AlarmInfoBean;

public class AlarmInfoMapEntity {
    AlarmInfoBean mAlarmInfo;
    String devId;

    public AlarmInfoMapEntity() {
    }

    public AlarmInfoMapEntity(AlarmInfoBean alarmInfo, String devId) {
        mAlarmInfo = alarmInfo;
        this.devId = devId;
    }

    public AlarmInfoBean getAlarmInfo() {
        return mAlarmInfo;
    }

    public void setAlarmInfo(AlarmInfoBean alarmInfo) {
        mAlarmInfo = alarmInfo;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }
}
