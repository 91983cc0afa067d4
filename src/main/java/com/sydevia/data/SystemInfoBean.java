package com.sydevia.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The parts of a device's "SystemInfo" config that a hotspot login reads: the serial number and
 * the device type (0 when the device does not report one).
 */
public class SystemInfoBean {
    @JSONField(name = "SerialNo")
    private String serialNo;
    @JSONField(name = "DeviceType")
    private int deviceType;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
