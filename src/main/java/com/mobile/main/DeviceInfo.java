package com.mobile.main;

import com.lib.sdk.bean.SystemInfoBean;

/**
 * What the app learnt about a device while using it: its SystemInfo config and how it is
 * connected (the net connect type the SDK reports: 0 P2P, 1 forwarded, 5/6/7 other links).
 */
public class DeviceInfo {
    public String devId;
    public SystemInfoBean info;
    public int nNetConnnectType = -1;

    public DeviceInfo(String devId) {
        this.devId = devId;
    }
}
