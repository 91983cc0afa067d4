/* Stand-in for the device SDK's bean OPPPanoramaPTZControlBean: command OPPTZControl
 * "GoToPosition" of a panorama head. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPPPanoramaPTZControlBean {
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
        @JSONField(name = "Point")
        private PointBean point = new PointBean();

        public PointBean getPoint() {
            return point;
        }

        public void setPoint(PointBean point) {
            this.point = point;
        }
    }

    public static class PointBean {
        @JSONField(name = "Left")
        private int left;
        @JSONField(name = "Top")
        private int top;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }
    }
}
