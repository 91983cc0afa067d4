package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in devices: the names sent to DevSetConfigByJson / DevCmdGeneral that are operations on
 * the device rather than configs to store. Each acts on the stored state of the device.
 */
final class Commands {
    private static final Set<String> OPERATIONS = new HashSet<>(Arrays.asList(
            "ModifyPassword", "OPTimeSetting", "OPTimeQuery", "OPDefaultConfig", "OPMachine"));

    private Commands() {
    }

    static final class Result {
        final int code;
        final Object value;
        final boolean raw;

        Result(int code, Object value, boolean raw) {
            this.code = code;
            this.value = value;
            this.raw = raw;
        }
    }

    static Result ok(Object v) {
        return new Result(0, v, false);
    }

    static Result fail(int code) {
        return new Result(code, null, false);
    }

    static boolean isOperation(String name) {
        return name != null && OPERATIONS.contains(Devices.baseName(name));
    }

    static Result run(String sn, String name, byte[] data, int cmdId, int channel) {
        String base = Devices.baseName(name);
        String json = data == null ? null : new String(data, StandardCharsets.UTF_8).trim();
        Object v = json == null || json.isEmpty() ? null : Devices.sentValue(json, base);
        JSONObject dev = Store.device(sn);
        switch (base) {
            case "ModifyPassword":
                return modifyPassword(dev, v);
            case "OPTimeSetting":
                return setTime(dev, v);
            case "OPTimeQuery":
                return ok(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(deviceTime(dev))));
            case "OPDefaultConfig":
                return defaultConfig(sn, dev);
            case "OPMachine":
                return machine(dev, v);
            default:
                return fail(EFUN_ERROR.EE_NOT_SUPPORTED);
        }
    }

    /** {"PassWord": md5 of the old, "NewPassWord": md5 of the new}: the device password changes. */
    private static Result modifyPassword(JSONObject dev, Object v) {
        if (!(v instanceof JSONObject)) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        JSONObject o = (JSONObject) v;
        String old = o.getString("PassWord");
        String cur = dev.getString("passwordMD5") != null ? dev.getString("passwordMD5")
                : Devices.md5(dev.getString("password") == null ? "" : dev.getString("password"));
        if (!cur.equals(old)) {
            return fail(EFUN_ERROR.EE_DVR_PASSWORD_NOT_VALID);
        }
        dev.remove("password");
        dev.put("passwordMD5", o.getString("NewPassWord"));
        Store.save();
        return ok(null);
    }

    /** The device's clock: the phone's clock plus the stored offset "clockOffset" (ms). */
    static long deviceTime(JSONObject dev) {
        return System.currentTimeMillis() + dev.getLongValue("clockOffset");
    }

    /** "yyyy-MM-dd HH:mm:ss": the device's clock is set. */
    private static Result setTime(JSONObject dev, Object v) {
        if (!(v instanceof String)) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse((String) v);
            dev.put("clockOffset", d.getTime() - System.currentTimeMillis());
            Store.save();
            return ok(v);
        } catch (ParseException e) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
    }

    /** Factory reset: the configs go back to those the device shipped with in the data file. */
    private static Result defaultConfig(String sn, JSONObject dev) {
        try {
            JSONObject shipped = JSON.parseObject(new String(Store.resource(Store.RESOURCE), StandardCharsets.UTF_8));
            JSONObject d = shipped.getJSONObject("devices").getJSONObject(sn);
            if (d == null || d.getJSONObject("configs") == null) {
                return fail(EFUN_ERROR.EE_NOT_SUPPORTED);
            }
            dev.put("configs", d.getJSONObject("configs"));
            Store.save();
            return ok(null);
        } catch (IOException e) {
            return fail(EFUN_ERROR.EE_NOT_SUPPORTED);
        }
    }

    /** {"Action": "Reboot"}: counted in the device's "reboots". */
    private static Result machine(JSONObject dev, Object v) {
        if (!(v instanceof JSONObject) || !"Reboot".equals(((JSONObject) v).getString("Action"))) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        dev.put("reboots", dev.getIntValue("reboots") + 1);
        Store.save();
        return ok(v);
    }
}
