/* Stand-in for the device SDK's bean OPElecPTZControl: command OPElecPTZControl: an electronic pan
 * by a drag of PixelsX/PixelsY. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPElecPTZControl {
    @JSONField(name = "Command")
    private String command;
    @JSONField(name = "Parameter")
    private ParameterBean parameter = new ParameterBean();

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public ParameterBean getParameter() {
        return parameter;
    }

    public void setParameter(ParameterBean parameter) {
        this.parameter = parameter;
    }

    public static class ParameterBean {
        @JSONField(name = "POINT")
        private PointBean pOINT = new PointBean();
        @JSONField(name = "Step")
        private int step;

        public PointBean getPOINT() {
            return pOINT;
        }

        public void setPOINT(PointBean pOINT) {
            this.pOINT = pOINT;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    public static class PointBean {
        @JSONField(name = "PixelsX")
        private int pixelsX;
        @JSONField(name = "PixelsY")
        private int pixelsY;

        public int getPixelsX() {
            return pixelsX;
        }

        public void setPixelsX(int pixelsX) {
            this.pixelsX = pixelsX;
        }

        public int getPixelsY() {
            return pixelsY;
        }

        public void setPixelsY(int pixelsY) {
            this.pixelsY = pixelsY;
        }
    }
}
