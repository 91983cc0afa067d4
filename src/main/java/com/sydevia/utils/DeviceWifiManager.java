package com.sydevia.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi as the app uses it: the current network, scans, joining a network, and telling
 * a device's own hotspot (its SSID is "<kind>_<serial>", see AP_KINDS) from a router.
 */
public class DeviceWifiManager {
    /** Hotspot name prefixes of the devices and the device type each one stands for. */
    private static final String[] AP_KINDS = {"camera_", "bullet_", "doorbell_", "doorlock_"};
    private static final int[] AP_TYPES = {0, 0, 21, 7};

    private static final DeviceWifiManager instance = new DeviceWifiManager();
    private WifiManager mWifiManager;

    /** The one manager, on the Wi-Fi service of context's application. */
    public static synchronized DeviceWifiManager getInstance(Context context) {
        instance.mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return instance;
    }

    public static boolean isStartsWith(String str, String prefix) {
        return str != null && prefix != null && str.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /** True when ssid (quoted or not) is a device's own hotspot. */
    public static boolean isXMDeviceWifi(String ssid) {
        return apKind(ssid) >= 0;
    }

    /** The device type a hotspot name stands for, 0 (camera) when it is none of AP_KINDS. */
    public static int getXMDeviceAPType(String ssid) {
        int kind = apKind(ssid);
        return kind < 0 ? 0 : AP_TYPES[kind];
    }

    private static int apKind(String ssid) {
        String name = unquote(ssid);
        for (int i = 0; i < AP_KINDS.length; i++) {
            if (isStartsWith(name, AP_KINDS[i]) && name.length() > AP_KINDS[i].length()) {
                return i;
            }
        }
        return -1;
    }

    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /** The SSID of the network the phone is on, without quotes ("" when there is none). */
    public String getSSID() {
        WifiInfo info = getWifiInfo();
        return info == null || info.getSSID() == null ? "" : unquote(info.getSSID());
    }

    public String getBSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    public DhcpInfo getDhcpInfo() {
        return mWifiManager.getDhcpInfo();
    }

    public boolean isWiFiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public boolean openWifi() {
        return mWifiManager.isWifiEnabled() || mWifiManager.setWifiEnabled(true);
    }

    /**
     * Asks for a scan up to times times, waiting waitMs after each, until some network is found.
     * Blocks: call it off the main thread.
     */
    public void startScan(int times, int waitMs) {
        for (int i = 0; i < times; i++) {
            mWifiManager.startScan();
            try {
                Thread.sleep(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (getWifiNumber() > 0) {
                return;
            }
        }
    }

    /** The networks of the last scan. */
    public List<ScanResult> getWifiList() {
        List<ScanResult> list = mWifiManager.getScanResults();
        return list == null ? new ArrayList<>() : list;
    }

    public int getWifiNumber() {
        return getWifiList().size();
    }

    /** The last scan's entry for ssid (quoted or not), null when it was not seen. */
    public ScanResult getCurScanResult(String ssid) {
        String name = unquote(ssid);
        for (ScanResult result : getWifiList()) {
            if (result.SSID != null && result.SSID.equals(name)) {
                return result;
            }
        }
        return null;
    }

    /** A configuration for ssid: WPA with password pwd, or open when pwd is empty. */
    public WifiConfiguration createWifiInfo(String ssid, String pwd) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + unquote(ssid) + "\"";
        if (pwd == null || pwd.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Adds the network and switches the phone to it. */
    public boolean addNetwork(WifiConfiguration config) {
        int id = mWifiManager.addNetwork(config);
        return id != -1 && mWifiManager.enableNetwork(id, true);
    }
}
