/* Stand-in for the device SDK's bean DetectTrackBean: config Detect.DetectTrack (1 = on). */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DetectTrackBean {
    @JSONField(name = "Enable")
    private int enable;
    @JSONField(name = "Sensitivity")
    private int sensitivity;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }
}
