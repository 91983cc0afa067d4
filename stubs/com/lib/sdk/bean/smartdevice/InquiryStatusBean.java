/* Stand-in for the device SDK's bean InquiryStatusBean: answer of command InquiryStatus: a
 * sensor's type and state. */
package com.lib.sdk.bean.smartdevice;

import com.alibaba.fastjson.annotation.JSONField;

public class InquiryStatusBean {
    @JSONField(name = "DevType")
    private int devType;
    @JSONField(name = "DevStatus")
    private int devStatus;

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(int devStatus) {
        this.devStatus = devStatus;
    }
}
