package com.sydevia.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.lib.sdk.bean.CameraFishEyeBean;

/**
 * A device's white light, config "Camera.WhiteLight": its work mode ("Auto", "KeepOpen",
 * "Timing", "Close", "Intelligent", and for music bulbs "Atmosphere", "Glint"), the period of the
 * timing mode and, for a light that turns on with motion, how sensitive (level 1, 3, 5) and how
 * long it stays on (seconds).
 */
public class WhiteLight {
    @JSONField(name = "WorkMode")
    private String workMode;
    @JSONField(name = "MoveTrigLight")
    private MoveTrigLight moveTrigLight;
    @JSONField(name = "WorkPeriod")
    private CameraFishEyeBean.LightOnSecBean workPeriod;

    public String getWorkMode() {
        return workMode;
    }

    public void setWorkMode(String workMode) {
        this.workMode = workMode;
    }

    public MoveTrigLight getMoveTrigLight() {
        return moveTrigLight;
    }

    public void setMoveTrigLight(MoveTrigLight moveTrigLight) {
        this.moveTrigLight = moveTrigLight;
    }

    public CameraFishEyeBean.LightOnSecBean getWorkPeriod() {
        return workPeriod;
    }

    public void setWorkPeriod(CameraFishEyeBean.LightOnSecBean workPeriod) {
        this.workPeriod = workPeriod;
    }

    public static class MoveTrigLight {
        @JSONField(name = "Duration")
        private int duration;
        @JSONField(name = "Level")
        private int level;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
