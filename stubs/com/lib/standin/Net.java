package com.lib.standin;

import com.lib.EFUN_ERROR;

/**
 * Stand-in devices on the network: LAN search, Wi-Fi and AP setup, struct configs, PTZ, wake-up,
 * firmware, and the cloud's ability sets. (Not filled yet: each answers EE_NOT_SUPPORTED.)
 */
public final class Net {
    private Net() {
    }

    private static int no(int hUser, int what, int seq, String str) {
        return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_NOT_SUPPORTED).str(str).send();
    }

    public static int abilitySet(int hUser, String json, int seq) {
        return no(hUser, 5073, seq, "");
    }

    public static int logout(int hUser, String devId, int seq) {
        return 0;
    }

    public static int wakeUp(int hUser, String devId, int seq) {
        return no(hUser, 5142, seq, devId);
    }

    public static int isSearched(String devId, byte[] out) {
        return 0;
    }

    public static int setStructConfig(int hUser, String devId, String name, byte[] data, int channel, int timeout, int seq) {
        return no(hUser, 5130, seq, name);
    }

    public static int ptzControl(int hUser, String devId, int channel, int cmd, int stop, int speed, int seq) {
        return no(hUser, 5121, seq, "OPPTZControl");
    }

    public static int search(int hUser, int timeout, int seq) {
        return no(hUser, 5126, seq, "");
    }

    public static int startWifiConfig(int hUser, String devId, String ssid, String pwd, int timeout) {
        return no(hUser, 5127, 0, devId);
    }

    public static int stopWifiConfig() {
        return 0;
    }

    public static int startApConfig(int hUser, int type, String ssid, String wifiInfo, String netInfo, String gateway, int pwdType, int reserved, String mac, int timeout) {
        return no(hUser, 5106, 0, ssid);
    }

    public static int stopApConfig() {
        return 0;
    }

    public static int checkUpgrade(int hUser, String devId, int seq) {
        return no(hUser, 5125, seq, devId);
    }

    public static int startUpgrade(int hUser, String devId, int type, String path, int seq) {
        return no(hUser, 5119, seq, devId);
    }
}
