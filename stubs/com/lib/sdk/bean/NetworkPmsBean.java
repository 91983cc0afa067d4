/* Stand-in for the device SDK's bean NetworkPmsBean: config NetWork.PMS: push interval (s) and
 * suspicious-person detection. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NetworkPmsBean {
    public int PushInterval;
    @JSONField(name = "SuspiciousDetection")
    private SuspiciousDetectionBean suspiciousDetection;

    public SuspiciousDetectionBean getSuspiciousDetection() {
        return suspiciousDetection;
    }

    public void setSuspiciousDetection(SuspiciousDetectionBean suspiciousDetection) {
        this.suspiciousDetection = suspiciousDetection;
    }

    public static class SuspiciousDetectionBean {
        @JSONField(name = "Enable")
        private boolean enable;
        @JSONField(name = "SuspiciousTime")
        private int suspiciousTime;
        @JSONField(name = "SuspiciousSensitivity")
        private int suspiciousSensitivity;

        public boolean getEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getSuspiciousTime() {
            return suspiciousTime;
        }

        public void setSuspiciousTime(int suspiciousTime) {
            this.suspiciousTime = suspiciousTime;
        }

        public int getSuspiciousSensitivity() {
            return suspiciousSensitivity;
        }

        public void setSuspiciousSensitivity(int suspiciousSensitivity) {
            this.suspiciousSensitivity = suspiciousSensitivity;
        }
    }
}
