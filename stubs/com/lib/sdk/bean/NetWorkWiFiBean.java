/* Stand-in for the device SDK's bean NetWorkWiFiBean: config NetWork.Wifi as written when the
 * device joins a network. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NetWorkWiFiBean {
    @JSONField(name = "SSID")
    private String ssid;
    @JSONField(name = "Keys")
    private String keys;
    @JSONField(name = "KeyType")
    private int keyType;
    @JSONField(name = "Auth")
    private String auth;
    @JSONField(name = "EncrypType")
    private String encrypType;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getEncrypType() {
        return encrypType;
    }

    public void setEncrypType(String encrypType) {
        this.encrypType = encrypType;
    }
}
