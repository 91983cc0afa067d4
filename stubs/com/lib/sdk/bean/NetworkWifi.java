/* Stand-in for the device SDK's bean NetworkWifi: config NetWork.Wifi as read back. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NetworkWifi {
    @JSONField(name = "SSID")
    private String sSID;
    @JSONField(name = "Keys")
    private String keys;

    public String getSSID() {
        return sSID;
    }

    public void setSSID(String sSID) {
        this.sSID = sSID;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }
}
