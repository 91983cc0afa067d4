package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.ECONFIG;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in devices on the network: the stand-in LAN (devices with "lan": true), network setup of
 * a new device (a device with "awaitingSetup": true joins the Wi-Fi or hotspot it is given),
 * wake and sleep of battery devices ("sleeps": true; "sleeping" while asleep), PTZ ("ptz"
 * position), firmware ("cloud.firmware" offers a version to the models it names; a file given
 * holds its version on its first line), the struct configs and the cloud's ability sets
 * ("serverCaps").
 * Answers: DevSearchDevice 5126 (arg2 the count, pData SDK_CONFIG_NET_COMMON_V2 structs),
 * DevStartWifiConfig 5127 (arg1 244, pData the device found), DevStartAPConfig 5106, DevWakeUp
 * 5142, DevStartUploadData 5135 (battery and card), DevSetConfig 5129, DevCheckUpgrade 5125
 * (arg1 1 when a newer firmware is offered, else 0),
 * DevStartUpgrade(ByFile) 5119 then 5120 (arg1 1 download / 2 upload / 3 upgrade with arg2 the
 * percent, 10 the result), SysGetDevAbilitySetFromServer 5073 ({"caps": {name: bool}}).
 */
public final class Net {
    private Net() {
    }

    /** 5073: answers the asked abilities from the device's "serverCaps". */
    public static int abilitySet(int hUser, String json, int seq) {
        JSONObject q;
        try {
            q = JSON.parseObject(json);
        } catch (RuntimeException e) {
            q = null;
        }
        JSONObject dev = q == null ? null : Store.device(q.getString("sn"));
        if (dev == null) {
            return Bus.to(hUser, 5073, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str("").send();
        }
        JSONObject caps = new JSONObject(true);
        JSONObject has = Store.obj(dev, "serverCaps");
        JSONArray asked = q.getJSONArray("caps");
        for (int i = 0; asked != null && i < asked.size(); i++) {
            caps.put(asked.getString(i), has.getBooleanValue(asked.getString(i)));
        }
        JSONObject r = new JSONObject(true);
        r.put("caps", caps);
        return Bus.to(hUser, 5073, seq).result(0).str(r.toJSONString()).send();
    }

    /** The phone logs out of the device; a battery device goes back to sleep. */
    public static int logout(int hUser, String devId, int seq) {
        JSONObject dev = Store.device(devId);
        if (dev != null && dev.getBooleanValue("sleeps")) {
            dev.put("sleeping", true);
            Store.save();
        }
        return 0;
    }

    /** 5142: a battery device wakes (an offline one can't, nor one the phone's password doesn't open). */
    public static int wakeUp(int hUser, String devId, int seq) {
        JSONObject dev = Store.device(devId);
        if (dev == null || !dev.getBooleanValue("online")) {
            return Bus.to(hUser, 5142, seq).result(EFUN_ERROR.EE_DEV_NOT_ONLINE).str(devId).send();
        }
        if (!Devices.passwordMatches(dev, Accounts.localPwd(devId))) {
            return Bus.to(hUser, 5142, seq).result(EFUN_ERROR.EE_DVR_PASSWORD_NOT_VALID).str(devId).send();
        }
        dev.put("sleeping", false);
        Store.save();
        return Bus.to(hUser, 5142, seq).result(0).str(devId).send();
    }

    /**
     * 5135: a battery device reports its state from DevStartUploadData on (type 5; another device
     * answers EE_NOT_SUPPORTED): pData {"StorageStatus": 1 card / 0 none, "Charging": 1 / 0,
     * "Percent": its "battery"}, str the serial number.
     */
    public static int uploadData(int hUser, String devId, int type, int seq) {
        int r = Devices.access(devId);
        JSONObject dev = Store.device(devId);
        if (r == 0 && (type != 5 || !dev.containsKey("battery"))) {
            r = EFUN_ERROR.EE_NOT_SUPPORTED;
        }
        if (r < 0) {
            return Bus.to(hUser, 5135, seq).result(r).str(devId).send();
        }
        JSONObject state = new JSONObject(true);
        state.put("StorageStatus", dev.getBooleanValue("storage") ? 1 : 0);
        state.put("Charging", dev.getBooleanValue("charging") ? 1 : 0);
        state.put("Percent", dev.getIntValue("battery"));
        return Bus.to(hUser, 5135, seq).result(0).str(devId).data(state.toJSONString().getBytes(StandardCharsets.UTF_8)).send();
    }

    private static SDK_CONFIG_NET_COMMON_V2 common(String sn) {
        JSONObject dev = Store.device(sn);
        SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
        G.SetValue(c.st_00_HostName, dev.getString("name") == null ? sn : dev.getString("name"));
        G.SetValue(c.st_14_sSn, sn);
        c.st_15_DeviceType = dev.getIntValue("type");
        String ip = dev.getString("ip");
        if (ip != null) {
            String[] p = ip.split("\\.");
            for (int i = 0; i < 4 && i < p.length; i++) {
                c.st_01_HostIP.st_0_ip[i] = (byte) Integer.parseInt(p[i]);
            }
        }
        return c;
    }

    /** 1 when the device is on the stand-in LAN (out gets its SDK_CONFIG_NET_COMMON_V2), else 0. */
    public static int isSearched(String devId, byte[] out) {
        JSONObject dev = Store.device(devId);
        if (dev == null || !dev.getBooleanValue("lan") || !dev.getBooleanValue("online")) {
            return 0;
        }
        if (out != null) {
            byte[] b = G.ObjToBytes(common(devId));
            System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        }
        return 1;
    }

    /** 5126: the devices on the stand-in LAN. */
    public static int search(int hUser, int timeout, int seq) {
        List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<>();
        for (String sn : Accounts.devicesWith("lan")) {
            if (Store.device(sn).getBooleanValue("online")) {
                found.add(common(sn));
            }
        }
        return Bus.to(hUser, 5126, seq).result(found.size()).arg2(found.size())
                .data(G.ObjToBytes(found.toArray(new SDK_CONFIG_NET_COMMON_V2[0]))).send();
    }

    /** The serial of the device waiting to be set up (the one sn names when it is one, else the first). */
    private static String awaiting(String sn) {
        JSONObject d = Store.device(sn);
        for (String s : Store.devices().keySet()) {
            if (Store.device(s) == d && d.getBooleanValue("awaitingSetup")) {
                return s;
            }
        }
        for (String s : Store.devices().keySet()) {
            if (Store.device(s).getBooleanValue("awaitingSetup")) {
                return s;
            }
        }
        return null;
    }

    private static void joinWifi(String sn, String ssid, String pwd) {
        JSONObject dev = Store.device(sn);
        dev.put("awaitingSetup", false);
        dev.put("online", true);
        dev.put("lan", true);
        JSONObject wifi = Store.obj(Store.obj(dev, "configs"), "NetWork.Wifi");
        wifi.put("SSID", ssid);
        wifi.put("Keys", pwd);
        wifi.put("Enable", true);
        Store.save();
    }

    /** 5127: the new device joins the Wi-Fi ssid/pwd and is found (arg1 244, pData its struct). */
    public static int startWifiConfig(int hUser, String devId, String ssid, String pwd, int timeout) {
        // a device named and online (its Wi-Fi changed from its settings) joins; else one waiting
        String sn = Store.device(devId) != null && Store.device(devId).getBooleanValue("online") ? devId : awaiting(devId);
        if (sn == null) {
            JSONObject dev = Store.device(devId);
            if (dev == null || !dev.getBooleanValue("online")) {
                // nothing is waiting: the search runs until the app gives up
                return 0;
            }
            sn = devId;
        }
        joinWifi(sn, ssid, pwd);
        return Bus.to(hUser, 5127, 0).result(244).str(sn).data(G.ObjToBytes(common(sn))).send();
    }

    public static int stopWifiConfig() {
        return 0;
    }

    /** 5106: the device behind the phone's hotspot joins the Wi-Fi it is given (pData its struct). */
    public static int startApConfig(int hUser, int type, String ssid, String wifiInfo, String netInfo, String gateway, int pwdType, int reserved, String mac, int timeout) {
        String sn = awaiting(null);
        if (sn == null) {
            return 0;
        }
        String pwd = "";
        if (wifiInfo != null && wifiInfo.contains("P:")) {
            int b = wifiInfo.indexOf("P:") + 2;
            int e = wifiInfo.indexOf("T:", b);
            pwd = wifiInfo.substring(b, e < 0 ? wifiInfo.length() : e);
        }
        joinWifi(sn, ssid, pwd);
        return Bus.to(hUser, 5106, 0).result(0).str(sn).data(G.ObjToBytes(common(sn))).send();
    }

    public static int stopApConfig() {
        return 0;
    }

    /** 5129: the struct configs: the time zone (SDK_TimeZone) and the clock (SDK_SYSTEM_TIME). */
    public static int setStructConfig(int hUser, String devId, String name, byte[] data, int channel, int timeout, int seq) {
        int r = Devices.access(devId);
        if (r == 0) {
            JSONObject dev = Store.device(devId);
            if (ECONFIG.CFG_TIME_ZONE.equals(name)) {
                SDK_TimeZone tz = new SDK_TimeZone();
                G.BytesToObj(tz, data);
                JSONObject z = Store.obj(Store.obj(dev, "configs"), "System.TimeZone");
                z.put("timeMin", tz.st_0_minuteswest);
                z.put("FirstUserTimeZone", tz.st_1_FistUserTimeZone);
            } else if (ECONFIG.SYS_TIME.equals(name)) {
                SDK_SYSTEM_TIME t = new SDK_SYSTEM_TIME();
                G.BytesToObj(t, data);
                int time = Times.toTimeType(new int[]{t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second});
                dev.put("clockOffset", time * 1000L - System.currentTimeMillis());
            } else {
                r = EFUN_ERROR.EE_CONFIG_NOT_SUPPORT;
            }
            Store.save();
        }
        return Bus.to(hUser, 5129, seq).result(r).str(name).send();
    }

    /**
     * A start (stop 0) moves the device's "ptz" position one step of speed in the direction cmd
     * (0 up, 1 down, 2 left, 3 right, 8 zoom out, 9 zoom in); a stop (1) leaves it where it is.
     */
    public static int ptzControl(int hUser, String devId, int channel, int cmd, int stop, int speed, int seq) {
        int r = Devices.access(devId);
        if (r < 0) {
            return r;
        }
        if (stop == 0) {
            JSONObject ptz = Store.obj(Store.device(devId), "ptz");
            String axis = cmd <= 1 ? "tilt" : cmd <= 3 ? "pan" : "zoom";
            int dir = cmd == 1 || cmd == 2 || cmd == 8 ? -1 : 1;
            ptz.put(axis, ptz.getIntValue(axis) + dir * Math.max(1, speed));
            Store.save();
        }
        return 0;
    }

    // ---- firmware ----

    private static String version(JSONObject dev) {
        JSONObject info = Store.obj(Store.obj(dev, "configs"), "SystemInfo");
        return info.getString("SoftWareVersion") == null ? "" : info.getString("SoftWareVersion");
    }

    private static String offered(JSONObject dev) {
        JSONObject fw = Store.cloud().getJSONObject("firmware");
        if (fw == null) {
            return null;
        }
        String model = Store.obj(Store.obj(dev, "configs"), "SystemInfo").getString("DeviceModel");
        JSONArray models = fw.getJSONArray("models");
        String v = fw.getString("version");
        return models != null && models.contains(model) && v != null && v.compareTo(version(dev)) > 0 ? v : null;
    }

    /** 5125: 1 when the cloud offers a newer firmware for the device's model, else 0. */
    public static int checkUpgrade(int hUser, String devId, int seq) {
        int r = Devices.access(devId);
        if (r < 0) {
            return Bus.to(hUser, 5125, seq).result(r).str(devId).send();
        }
        return Bus.to(hUser, 5125, seq).result(offered(Store.device(devId)) == null ? 0 : 1).str(devId).send();
    }

    /** 5119, then 5120 steps; the device's SoftWareVersion becomes the new one. */
    public static int startUpgrade(int hUser, String devId, int type, String path, int seq) {
        int r = Devices.access(devId);
        JSONObject dev = Store.device(devId);
        String v = null;
        if (r == 0) {
            if (path == null) {
                v = offered(dev);
            } else {
                byte[] b = Pictures.read(path);
                String first = b == null ? "" : new String(b, StandardCharsets.UTF_8).split("\n", 2)[0].trim();
                v = first.startsWith("V") ? first : null;
            }
            if (v == null) {
                r = EFUN_ERROR.EE_PARAM_ERROR;
            }
        }
        Bus.to(hUser, 5119, seq).result(r).str(devId).send();
        if (r < 0) {
            return 0;
        }
        for (int step : path == null ? new int[]{1, 3} : new int[]{2, 3}) {
            for (int pct = 0; pct <= 100; pct += 50) {
                Bus.to(hUser, 5120, seq).result(step).arg2(pct).str(devId).send();
            }
        }
        Store.obj(Store.obj(dev, "configs"), "SystemInfo").put("SoftWareVersion", v);
        Store.obj(Store.obj(dev, "configs"), "SystemInfo").put("BuildTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new java.util.Date()));
        dev.put("reboots", dev.getIntValue("reboots") + 1);
        Store.save();
        return Bus.to(hUser, 5120, seq).result(10).arg2(0).str(devId).send();
    }

}
