/* Stand-in for the device SDK's bean NoDisturbingInfoBean: config Consumer.NoDisturbing. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NoDisturbingInfoBean {
    @JSONField(name = "EnableDnd")
    private boolean enableDnd;
    @JSONField(name = "MessageDnd")
    private boolean messageDnd;
    @JSONField(name = "RingDownDnd")
    private boolean ringDownDnd;
    @JSONField(name = "NotifyLightDnd")
    private boolean notifyLightDnd;
    @JSONField(name = "DeepSleepDnd")
    private boolean deepSleepDnd;
    @JSONField(name = "StartTime")
    private String startTime;
    @JSONField(name = "EndTime")
    private String endTime;

    public boolean isEnableDnd() {
        return enableDnd;
    }

    public void setEnableDnd(boolean enableDnd) {
        this.enableDnd = enableDnd;
    }

    public boolean isMessageDnd() {
        return messageDnd;
    }

    public void setMessageDnd(boolean messageDnd) {
        this.messageDnd = messageDnd;
    }

    public boolean isRingDownDnd() {
        return ringDownDnd;
    }

    public void setRingDownDnd(boolean ringDownDnd) {
        this.ringDownDnd = ringDownDnd;
    }

    public boolean isNotifyLightDnd() {
        return notifyLightDnd;
    }

    public void setNotifyLightDnd(boolean notifyLightDnd) {
        this.notifyLightDnd = notifyLightDnd;
    }

    public boolean isDeepSleepDnd() {
        return deepSleepDnd;
    }

    public void setDeepSleepDnd(boolean deepSleepDnd) {
        this.deepSleepDnd = deepSleepDnd;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
