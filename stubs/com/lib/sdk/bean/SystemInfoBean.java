/* Stand-in for the device SDK's bean SystemInfoBean: config SystemInfo; DeviceRunTime is a hex
 * string of minutes. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SystemInfoBean {
    public int[] Status;
    @JSONField(name = "SerialNo")
    private String serialNo;
    @JSONField(name = "DeviceModel")
    private String deviceModel;
    @JSONField(name = "HardWare")
    private String hardWare;
    @JSONField(name = "SoftWareVersion")
    private String softWareVersion;
    @JSONField(name = "BuildTime")
    private String buildTime;
    @JSONField(name = "DeviceRunTime")
    private String deviceRunTime;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getDeviceRunTime() {
        return deviceRunTime;
    }

    public void setDeviceRunTime(String deviceRunTime) {
        this.deviceRunTime = deviceRunTime;
    }
}
