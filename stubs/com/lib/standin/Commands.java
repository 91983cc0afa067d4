/*
 * Device operations are answered by editing the device's entry in the stored JSON, not by reaching
 * a real device: run dispatches on the sent JSON's Name or the name's base (commands 2046 and 3018
 * go to their own handlers), and each handler returns a Result holding 0 and a value or an
 * EFUN_ERROR code, saving the store after any change. In this stub a reboot only counts up
 * "reboots", a clock setting only stores an offset from the phone's clock, and a format only
 * clears the stored records and pictures.
 */
package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
            "ModifyPassword", "OPTimeSetting", "OPTimeQuery", "OPDefaultConfig", "OPMachine", "OPPTZControl",
            "OPElecPTZControl", "OPStorageManager", "OPSCalendar", "TitleDot", "OPNetModeSwitch"));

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

    /** The Name of the JSON sent, or null. */
    static String sentName(byte[] data) {
        String json = data == null ? "" : new String(data, StandardCharsets.UTF_8).trim();
        if (!json.startsWith("{")) {
            return null;
        }
        try {
            return JSON.parseObject(json).getString("Name");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether a name (or the Name of the JSON sent with it) is an operation: commands 2046 (the
     * sub-devices) and 3018 (booked calls) always are.
     */
    static boolean isOperation(String name, int cmdId, byte[] data) {
        if (cmdId == 2046 || cmdId == 3018) {
            return true;
        }
        String sent = sentName(data);
        return name != null && (OPERATIONS.contains(Devices.baseName(name)) || (sent != null && OPERATIONS.contains(sent)));
    }

    static Result run(String sn, String name, byte[] data, int cmdId, int channel) {
        String json = data == null ? null : new String(data, StandardCharsets.UTF_8).trim();
        if (cmdId == 2046) {
            return SubDevices.run(sn, name, json);
        }
        String sent = sentName(data);
        String base = sent != null && OPERATIONS.contains(sent) ? sent : Devices.baseName(name);
        if (cmdId == 3018) {
            return reservation(sn, name, json);
        }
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
            case "OPPTZControl":
                return ptz(sn, dev, v, channel);
            case "OPElecPTZControl":
                if (!(v instanceof JSONObject)) {
                    return fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                Store.obj(dev, "ptz").put("elec", ((JSONObject) v).getString("Command"));
                Store.save();
                return ok(v);
            case "OPStorageManager":
                return format(dev, v);
            case "OPSCalendar":
                return calendar(sn, v);
            case "TitleDot":
                return titleDot(dev, data);
            case "OPNetModeSwitch":
                return netMode(dev, v);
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

    /**
     * OPPTZControl: GoToPosition (Parameter.Point Left/Top) moves the "GoToPosition" state;
     * SetPreset, SetPresetName, ClearPreset edit "Uart.PTZPreset" of the channel; AddTour (a kept
     * Preset at Step of Tour) and DeleteTour edit "Uart.PTZTour" ({"Id", "Tour": [{"Id": preset}]}
     * per tour); GotoPreset and the rest (StartTour, StopTour...) move "ptz".
     */
    private static Result ptz(String sn, JSONObject dev, Object v, int channel) {
        if (!(v instanceof JSONObject)) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        JSONObject o = (JSONObject) v;
        String command = o.getString("Command");
        JSONObject par = o.getJSONObject("Parameter") == null ? new JSONObject() : o.getJSONObject("Parameter");
        int ch = par.containsKey("Channel") ? par.getIntValue("Channel") : Math.max(channel, 0);
        Object presets = Devices.read(sn, "Uart.PTZPreset", ch);
        JSONArray list = presets instanceof JSONArray ? (JSONArray) presets : new JSONArray();
        int id = par.getIntValue("Preset");
        if ("GoToPosition".equals(command)) {
            JSONObject p = par.getJSONObject("Point");
            JSONObject pos = Store.obj(Store.obj(dev, "configs"), "GoToPosition");
            if (p != null) {
                pos.put("HorNow", p.getIntValue("Left"));
                pos.put("VerNow", p.getIntValue("Top"));
            }
        } else if ("SetPreset".equals(command) || "SetPresetName".equals(command)) {
            JSONObject preset = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.getJSONObject(i).getIntValue("Id") == id) {
                    preset = list.getJSONObject(i);
                }
            }
            if (preset == null) {
                if ("SetPresetName".equals(command)) {
                    return fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                preset = new JSONObject(true);
                preset.put("Id", id);
                list.add(preset);
            }
            preset.put("PresetName", par.getString("PresetName"));
            Devices.write(sn, "Uart.PTZPreset", ch, list);
        } else if ("ClearPreset".equals(command)) {
            list.removeIf(p -> ((JSONObject) p).getIntValue("Id") == id);
            Devices.write(sn, "Uart.PTZPreset", ch, list);
        } else if ("AddTour".equals(command) || "DeleteTour".equals(command)) {
            if ("AddTour".equals(command) && list.stream().noneMatch(p -> ((JSONObject) p).getIntValue("Id") == id)) {
                return fail(EFUN_ERROR.EE_PARAM_ERROR);
            }
            Object stored = Devices.read(sn, "Uart.PTZTour", ch);
            JSONArray tours = stored instanceof JSONArray ? (JSONArray) stored : new JSONArray();
            JSONObject tour = null;
            for (int i = 0; i < tours.size(); i++) {
                if (tours.getJSONObject(i).getIntValue("Id") == par.getIntValue("Tour")) {
                    tour = tours.getJSONObject(i);
                }
            }
            if (tour == null) {
                tour = new JSONObject(true);
                tour.put("Id", par.getIntValue("Tour"));
                tours.add(tour);
            }
            JSONArray points = Store.arr(tour, "Tour");
            points.removeIf(p -> ((JSONObject) p).getIntValue("Id") == id);
            if ("AddTour".equals(command)) {
                JSONObject point = new JSONObject(true);
                point.put("Id", id);
                points.add(Math.max(0, Math.min(par.getIntValue("Step"), points.size())), point);
            }
            Devices.write(sn, "Uart.PTZTour", ch, tours);
        } else {
            Store.obj(dev, "ptz").put("command", command);
            if ("GotoPreset".equals(command)) {
                Store.obj(dev, "ptz").put("preset", id);
            }
        }
        Store.save();
        return ok(v);
    }

    /** OPStorageManager {"Action": "Clear", "PartNo"}: the partition is emptied and the card's files are gone. */
    private static Result format(JSONObject dev, Object v) {
        if (!(v instanceof JSONObject) || !"Clear".equals(((JSONObject) v).getString("Action"))) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        Object info = Store.obj(dev, "configs").get("StorageInfo");
        JSONObject disk = info instanceof JSONArray && !((JSONArray) info).isEmpty() ? ((JSONArray) info).getJSONObject(0) : null;
        JSONArray parts = disk == null ? null : disk.getJSONArray("Partition");
        int no = ((JSONObject) v).getIntValue("PartNo");
        if (parts == null || no < 0 || no >= parts.size()) {
            return fail(EFUN_ERROR.EE_NO_STORAGE);
        }
        parts.getJSONObject(no).put("RemainSpace", parts.getJSONObject(no).getString("TotalSpace"));
        dev.remove("records");
        dev.remove("pictures");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(deviceTime(dev));
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        dev.put("since", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime()));
        Store.save();
        return ok(v);
    }

    /** OPSCalendar {"Year", "Month", "FileType"}: "Mask" bit d-1 set when day d has records (pictures for "jpg"). */
    private static Result calendar(String sn, Object v) {
        if (!(v instanceof JSONObject)) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        JSONObject q = (JSONObject) v;
        boolean pictures = "jpg".equalsIgnoreCase(q.getString("FileType"));
        long mask = 0;
        for (int d = 1; d <= 31; d++) {
            String day = String.format(Locale.ENGLISH, "%04d-%02d-%02d", q.getIntValue("Year"), q.getIntValue("Month"), d);
            if (!Files.records(sn, day, pictures).isEmpty()) {
                mask |= 1L << (d - 1);
            }
        }
        JSONObject r = (JSONObject) q.clone();
        r.put("Mask", String.format("0x%08X", mask));
        return ok(r);
    }

    /** TitleDot (SDK_TitleDot bytes): kept as the device's "TitleDot" {"Width", "Height", "Dots" base64}. */
    private static Result titleDot(JSONObject dev, byte[] data) {
        if (data == null || data.length < 4) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        int w = (data[0] & 0xFF) | (data[1] << 8);
        int h = (data[2] & 0xFF) | (data[3] << 8);
        JSONObject t = new JSONObject(true);
        t.put("Width", w);
        t.put("Height", h);
        t.put("Dots", java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, 4, data.length)));
        Store.obj(dev, "configs").put("TitleDot", t);
        Store.save();
        return ok(null);
    }

    /** OPNetModeSwitch {"Action": "ToAP"}: the device leaves the router for its own hotspot, waiting to be set up again. */
    private static Result netMode(JSONObject dev, Object v) {
        if (!(v instanceof JSONObject) || !"ToAP".equals(((JSONObject) v).getString("Action"))) {
            return fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        Store.obj(Store.obj(dev, "configs"), "System.NetWorkMode").put("NetMode", "AP");
        dev.put("online", false);
        dev.put("awaitingSetup", true);
        Store.save();
        return ok(v);
    }

    /**
     * Booked calls (3018, Consumer.ReserveWakeUp): GetAllReserveItem answers the list; Add (at most
     * five, else -10000), Change and Delete (by ID) edit it.
     */
    private static Result reservation(String sn, String action, String json) {
        Object v = json == null ? null : Devices.sentValue(json, "Consumer.ReserveWakeUp");
        JSONObject p = v instanceof JSONObject ? ((JSONObject) v).getJSONObject("Parameter") : null;
        JSONObject configs = Store.obj(Store.device(sn), "configs");
        JSONArray list = configs.getJSONArray("Consumer.ReserveWakeUp");
        if (list == null) {
            list = new JSONArray();
            configs.put("Consumer.ReserveWakeUp", list);
        }
        switch (action) {
            case "GetAllReserveItem":
                return ok(list);
            case "AddReserveItem":
                if (p == null) {
                    return fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                if (list.size() >= 5) {
                    return fail(-10000);
                }
                int next = 1;
                for (int i = 0; i < list.size(); i++) {
                    next = Math.max(next, Integer.parseInt(list.getJSONObject(i).getString("ID")) + 1);
                }
                p.put("ID", String.valueOf(next));
                list.add(p);
                break;
            case "ChangeReserveItem":
            case "DeleteReserveItem": {
                int at = -1;
                for (int i = 0; p != null && i < list.size(); i++) {
                    if (list.getJSONObject(i).getString("ID").equals(p.getString("ID"))) {
                        at = i;
                    }
                }
                if (at < 0) {
                    return fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                if ("DeleteReserveItem".equals(action)) {
                    list.remove(at);
                } else {
                    list.set(at, p);
                }
                break;
            }
            default:
                return fail(EFUN_ERROR.EE_NOT_SUPPORTED);
        }
        Store.save();
        return ok(null);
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
