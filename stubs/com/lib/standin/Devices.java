package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Stand-in devices: each device's JSON configs ("configs" by name without the ".[channel]"
 * suffix; a config kept as an array holds one entry per channel), read with DevGetConfigByJson
 * (5128), written with DevSetConfigByJson (5129) and DevCmdGeneral (5131); a command name that is
 * an operation acts on the stored state (see Commands). Every device call first checks that the
 * device is reachable (online and not asleep, or a device awaiting setup reached at its hotspot
 * address "apIp", or by its serial in ap mode; else EE_DEV_NOT_ONLINE) and that the phone's
 * password for it (DevSetLocalPwd) is the device's (EE_DVR_PASSWORD_NOT_VALID).
 *
 * The JSON of an answer's pData and of what the app sends:
 * {"Name": "Camera.Param.[0]", "Ret": 100, "SessionID": "0x...", "Camera.Param.[0]": value}.
 */
public final class Devices {
    private Devices() {
    }

    /** 0 when the device can be reached with the phone's password, else the error code. */
    static int access(String sn) {
        JSONObject dev = Store.device(sn);
        boolean viaHotspot = dev != null && dev.getBooleanValue("awaitingSetup") && ("ap".equals(Session.mode) || sn.replaceFirst(":\\d+$", "").equals(dev.getString("apIp")));
        if (dev == null || !(dev.getBooleanValue("online") || viaHotspot) || dev.getBooleanValue("sleeping")) {
            return EFUN_ERROR.EE_DEV_NOT_ONLINE;
        }
        if (!passwordMatches(dev, Accounts.localPwd(sn))) {
            return EFUN_ERROR.EE_DVR_PASSWORD_NOT_VALID;
        }
        return 0;
    }

    static boolean passwordMatches(JSONObject dev, String pwd) {
        String md5 = dev.getString("passwordMD5");
        if (md5 == null) {
            String plain = dev.getString("password");
            md5 = md5(plain == null ? "" : plain);
        }
        return md5.equals(md5(pwd == null ? "" : pwd));
    }

    /** The device password's hash as DevMD5Encrypt makes it (MD5, lower-case hex). */
    public static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject configs(String sn) {
        return Store.obj(Store.device(sn), "configs");
    }

    static String baseName(String name) {
        int i = name.lastIndexOf(".[");
        return i > 0 && name.endsWith("]") ? name.substring(0, i) : name;
    }

    static int channelOf(String name, int channel) {
        int i = name.lastIndexOf(".[");
        if (i > 0 && name.endsWith("]")) {
            try {
                return Integer.parseInt(name.substring(i + 2, name.length() - 1));
            } catch (NumberFormatException e) {
                return channel;
            }
        }
        return channel;
    }

    static String fullName(String name, int channel) {
        return channel >= 0 && baseName(name).equals(name) ? name + ".[" + channel + "]" : name;
    }

    /** The answer JSON (see the class comment) as UTF-8 bytes. */
    public static byte[] envelope(String fullName, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("Name", fullName);
        o.put("Ret", 100);
        o.put("SessionID", "0x0000000A");
        o.put(fullName, value);
        return o.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** The stored value for a name and channel, or null. */
    static Object read(String sn, String name, int channel) {
        Object v = configs(sn).get(baseName(name));
        int ch = channelOf(name, channel);
        if (v instanceof JSONArray && ch >= 0 && isPerChannel(sn, (JSONArray) v)) {
            JSONArray a = (JSONArray) v;
            return ch < a.size() ? a.get(ch) : null;
        }
        return v;
    }

    /** Stores a value for a name and channel. */
    static void write(String sn, String name, int channel, Object value) {
        String base = baseName(name);
        Object v = configs(sn).get(base);
        int ch = channelOf(name, channel);
        if (v instanceof JSONArray && ch >= 0 && isPerChannel(sn, (JSONArray) v)
                && (!(value instanceof JSONArray) || ((JSONArray) v).get(0) instanceof JSONArray)) {
            JSONArray a = (JSONArray) v;
            while (a.size() <= ch) {
                a.add(null);
            }
            a.set(ch, merged(a.get(ch), value));
        } else {
            configs(sn).put(base, merged(v, value));
        }
    }

    /** A set keeps the stored fields the app's beans don't carry: objects merge, key by key. */
    private static Object merged(Object stored, Object value) {
        if (!(stored instanceof JSONObject) || !(value instanceof JSONObject)) {
            return value;
        }
        JSONObject m = (JSONObject) stored;
        for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
            m.put(e.getKey(), merged(m.get(e.getKey()), e.getValue()));
        }
        return m;
    }

    /** An array of objects (or of arrays), one per channel of the device, is a per-channel config. */
    private static boolean isPerChannel(String sn, JSONArray a) {
        return a.size() == Math.max(1, Store.device(sn).getIntValue("channels"))
                && (a.get(0) instanceof JSONObject || a.get(0) instanceof JSONArray);
    }

    /** The value the app sent: the envelope's entry for its Name, the entry for name, or the whole object. */
    static Object sentValue(String json, String name) {
        Object parsed;
        try {
            parsed = JSON.parse(json);
        } catch (RuntimeException e) {
            return null;
        }
        if (!(parsed instanceof JSONObject)) {
            return parsed;
        }
        JSONObject o = (JSONObject) parsed;
        String n = o.getString("Name");
        if (n != null && o.containsKey(n)) {
            return o.get(n);
        }
        if (o.containsKey(name)) {
            return o.get(name);
        }
        if (n != null) {
            return null;
        }
        return o;
    }

    // ---- DevGetConfigByJson / DevSetConfigByJson ----

    /** 5128: arg2 the device's connection type ("connectType": 0 direct, 3 relay, ...). */
    public static int getConfig(int hUser, String sn, String name, int bufSize, int channel, int timeout, int seq) {
        int r = access(sn);
        if (r < 0) {
            return Bus.to(hUser, 5128, seq).result(r).str(name).send();
        }
        Object v = read(sn, name, channel);
        if (v == null) {
            return Bus.to(hUser, 5128, seq).result(EFUN_ERROR.EE_CONFIG_NOT_SUPPORT).str(name).send();
        }
        return Bus.to(hUser, 5128, seq).result(0).arg2(Store.device(sn).getIntValue("connectType")).str(name)
                .data(envelope(fullName(name, channel), v)).send();
    }

    /** 5129: stores the value sent; a name that is an operation acts instead (see Commands). */
    public static int setConfig(int hUser, String sn, String name, String json, int channel, int timeout, int seq) {
        int r = access(sn);
        if (r < 0) {
            return Bus.to(hUser, 5129, seq).result(r).str(name).send();
        }
        Object v = json == null ? null : sentValue(json, name);
        if (Commands.isOperation(name, -1, json == null ? null : json.getBytes(StandardCharsets.UTF_8))) {
            Commands.Result res = Commands.run(sn, name, json == null ? null : json.getBytes(StandardCharsets.UTF_8), -1, channel);
            return Bus.to(hUser, 5129, seq).result(res.code).str(name)
                    .data(res.code < 0 ? null : envelope(fullName(name, channel), res.value)).send();
        }
        if (v == null) {
            return Bus.to(hUser, 5129, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(name).send();
        }
        String sent = Commands.sentName(json.getBytes(StandardCharsets.UTF_8));
        if (sent != null) {
            channel = channelOf(sent, channel);
        }
        write(sn, name, channel, v);
        Store.save();
        return Bus.to(hUser, 5129, seq).result(0).str(name).data(envelope(fullName(name, channel), v)).send();
    }

    /**
     * 5131: with no value a get of the stored config, with a value a set, or, for an operation
     * name, the operation (see Commands). pData answers with the value held afterwards, under
     * the name as sent.
     */
    public static int cmdGeneral(int hUser, String sn, int cmdId, String name, int bufSize, int timeout, byte[] data, int channel, int seq) {
        int r = access(sn);
        if (r < 0) {
            return Bus.to(hUser, 5131, seq).result(r).str(name).send();
        }
        if (Commands.isOperation(name, cmdId, data)) {
            Commands.Result res = Commands.run(sn, name, data, cmdId, channel);
            return Bus.to(hUser, 5131, seq).result(res.code).str(name)
                    .data(res.code < 0 || res.value == null ? null
                            : res.raw ? (byte[]) res.value : envelope(name, res.value)).send();
        }
        String json = data == null ? null : new String(data, StandardCharsets.UTF_8).trim();
        Object v = json == null || json.isEmpty() ? null : sentValue(json, name);
        if (v == null) {
            v = read(sn, name, channel);
            if (v == null) {
                return Bus.to(hUser, 5131, seq).result(EFUN_ERROR.EE_CONFIG_NOT_SUPPORT).str(name).send();
            }
        } else {
            write(sn, name, channel, v);
            Store.save();
        }
        return Bus.to(hUser, 5131, seq).result(0).str(name).data(envelope(name, v)).send();
    }

    /** GetDevAbility(sn, "Group/Name"): the SystemFunction entry as 1/0 (or its number). */
    public static int ability(String sn, String path) {
        JSONObject dev = Store.device(sn);
        if (dev == null || path == null) {
            return 0;
        }
        Object v = Store.obj(dev, "configs").get("SystemFunction");
        for (String p : path.split("/")) {
            if (!(v instanceof JSONObject)) {
                return 0;
            }
            v = ((JSONObject) v).get(p);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return 0;
    }

    /** GetDSSAbility: the device's "dssAbility" mask (resolutions its cloud relay offers). */
    public static int dssAbility(String sn, int channel) {
        JSONObject dev = Store.device(sn);
        return dev == null ? 0 : dev.getIntValue("dssAbility");
    }

    /** EncDevInfo: the text of a device's share QR code. */
    public static String encDevInfo(String sn, String user, String pwd, int type) {
        JSONObject o = new JSONObject(true);
        o.put("sn", sn);
        o.put("user", user);
        o.put("pwd", pwd);
        o.put("type", type);
        o.put("time", System.currentTimeMillis() / 1000);
        return "STANDIN:" + java.util.Base64.getEncoder().encodeToString(o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** DecDevInfo: the QR text back as "sn,user,pwd,type,seconds when made", "" when it is not one. */
    public static String decDevInfo(String text) {
        if (text == null || !text.startsWith("STANDIN:")) {
            return "";
        }
        try {
            JSONObject o = JSON.parseObject(new String(java.util.Base64.getDecoder().decode(text.substring(8)), StandardCharsets.UTF_8));
            return String.format(Locale.ENGLISH, "%s,%s,%s,%d,%d", o.getString("sn"), o.getString("user"),
                    o.getString("pwd") == null ? "" : o.getString("pwd"), o.getIntValue("type"), o.getLongValue("time"));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
