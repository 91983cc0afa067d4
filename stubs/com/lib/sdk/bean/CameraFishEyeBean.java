/* Stand-in for the device SDK's bean CameraFishEyeBean: config Camera.FishEye: scene, lamp work
 * mode (0 timed, 1 auto, 2 manual), brightness and the timed lamp period. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CameraFishEyeBean {
    public int Secene;
    public LightOnSecBean LightOnSec;
    @JSONField(name = "WorkMode")
    private int workMode;
    @JSONField(name = "Duty")
    private int duty;

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public static class LightOnSecBean {
        @JSONField(name = "Enable")
        private int enable;
        @JSONField(name = "SHour")
        private int sHour;
        @JSONField(name = "SMinute")
        private int sMinute;
        @JSONField(name = "EHour")
        private int eHour;
        @JSONField(name = "EMinute")
        private int eMinute;

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public int getSHour() {
            return sHour;
        }

        public void setSHour(int sHour) {
            this.sHour = sHour;
        }

        public int getSMinute() {
            return sMinute;
        }

        public void setSMinute(int sMinute) {
            this.sMinute = sMinute;
        }

        public int getEHour() {
            return eHour;
        }

        public void setEHour(int eHour) {
            this.eHour = eHour;
        }

        public int getEMinute() {
            return eMinute;
        }

        public void setEMinute(int eMinute) {
            this.eMinute = eMinute;
        }
    }
}
