package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EFUN_ERROR;

/**
 * Stand-in sub-devices of a device (DevCmdGeneral 2046, the command name = its Cmd): the door
 * locks ("doorLocks": the lock beans, with their "Scene" that SetScene replaces, plus
 * "unlockPassword" and "users" by way of opening and role) for OPDoorLockProCmd, and the sensors
 * ("sensors") with the alarm modes ("modes": "CurMode" and "DefineName" by mode id) for
 * OPConsumerProCmd; a sensor's AlarmStatus set in a mode is kept in its
 * "modeStatus" by mode id and answered in that mode. A get answers its list or object under the
 * command's name; RemoteUnlock answers {"Ret": 100 opened / 108 wrong password / 116 no such
 * lock}; GetLinkState of an id no sensor has answers it unlinked; StartAddDev pairs a
 * sub-device waiting near the device ("pairable").
 */
final class SubDevices {
    private SubDevices() {
    }

    private static JSONObject find(JSONArray list, String key, String id) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getString(key) != null && list.getJSONObject(i).getString(key).equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static Commands.Result run(String sn, String cmd, String json) {
        JSONObject dev = Store.device(sn);
        JSONObject env;
        try {
            env = JSON.parseObject(json);
        } catch (RuntimeException e) {
            env = null;
        }
        String kind = env == null ? null : env.getString("Name");
        JSONObject a = kind == null ? null : env.getJSONObject(kind);
        if (a == null) {
            return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
        }
        String arg1 = a.getString("Arg1");
        String arg2 = a.getString("Arg2");
        JSONArray locks = dev.getJSONArray("doorLocks");
        JSONArray sensors = Store.arr(dev, "sensors");
        JSONObject modes = Store.obj(dev, "modes");
        Commands.Result r;
        switch (cmd) {
            case "GetAllDevList":
                if ("OPDoorLockProCmd".equals(kind)) {
                    JSONArray out = new JSONArray();
                    for (int i = 0; locks != null && i < locks.size(); i++) {
                        JSONObject l = (JSONObject) locks.getJSONObject(i).clone();
                        l.remove("unlockPassword");
                        l.remove("users");
                        out.add(l);
                    }
                    return Commands.ok(out);
                }
                return Commands.ok(sensorList(sensors, modes.getString("CurMode")));
            case "GetUsrInfo": {
                JSONArray out = new JSONArray();
                for (int i = 0; locks != null && i < locks.size(); i++) {
                    JSONObject u = new JSONObject(true);
                    u.put("DoorLockID", locks.getJSONObject(i).getString("DoorLockID"));
                    u.putAll(Store.obj(locks.getJSONObject(i), "users"));
                    out.add(u);
                }
                return Commands.ok(out);
            }
            case "ChangeUsrName": {
                JSONArray list = a.getJSONArray("DoorLockAuthManage");
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject want = list.getJSONObject(i);
                    JSONObject lock = find(locks, "DoorLockID", want.getString("DoorLockID"));
                    if (lock != null) {
                        renameUsers(Store.obj(lock, "users"), want);
                    }
                }
                r = Commands.ok(null);
                break;
            }
            case "SetTmpPasswd":
            case "SetScene":
            case "SetConsSensorAlarm":
            case "ChangeMessagePushAuth":
            case "SetMessageStatistics":
            case "RemoteUnlock":
                r = lockCommand(cmd, locks, sensors, a, arg1, arg2);
                if ("SetConsSensorAlarm".equals(cmd) && r.code == 0) {
                    showAlarm(dev, locks, arg1, a.getJSONObject("ConsSensorAlarm"));
                }
                break;
            case "GetAllModeList": {
                JSONArray out = new JSONArray();
                for (String id : Store.obj(modes, "DefineName").keySet()) {
                    JSONObject m = new JSONObject(true);
                    m.put("ModeID", id);
                    m.put("DefineName", Store.obj(modes, "DefineName").getString(id));
                    out.add(m);
                }
                return Commands.ok(out);
            }
            case "ChangeMode":
                if (!Store.obj(modes, "DefineName").containsKey(arg1)) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                modes.put("CurMode", arg1);
                Store.save();
                return Commands.ok(modeConfig(modes, sensors));
            case "GetModeConfig":
                return Commands.ok(modeConfig(modes, sensors));
            case "ChangeModeName":
                Store.obj(modes, "DefineName").put(arg1, arg2);
                r = Commands.ok(null);
                break;
            case "StartAddDev":
                r = pair(dev, "OPDoorLockProCmd".equals(kind) ? "DoorLockID" : "DevID",
                        "OPDoorLockProCmd".equals(kind) ? Store.arr(dev, "doorLocks") : sensors);
                break;
            case "ChangeDevName":
            case "DeleteDev":
            case "ChangeDevStatus":
            case "ChangeCurtainState":
            case "ChangeSwitchState":
            case "InquiryStatus":
            case "GetLinkState": {
                JSONObject s = find(sensors, "DevID", arg1);
                JSONObject lock = find(locks, "DoorLockID", arg1);
                if ("GetLinkState".equals(cmd)) {
                    s = find(sensors, "DevID", arg2);
                }
                if (s == null && lock == null && !"GetLinkState".equals(cmd)) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                r = sensorCommand(cmd, s, lock, sensors, locks, a, arg2);
                break;
            }
            default:
                return Commands.fail(EFUN_ERROR.EE_NOT_SUPPORTED);
        }
        Store.save();
        return r;
    }

    /**
     * StartAddDev: the first sub-device of the kind (a sensor has a "DevID", a lock a
     * "DoorLockID") waiting to pair near the device ("pairable") joins its list; answers
     * {"DevID": its id}. None waiting: the pairing times out.
     */
    private static Commands.Result pair(JSONObject dev, String idKey, JSONArray list) {
        JSONArray waiting = Store.arr(dev, "pairable");
        for (int i = 0; i < waiting.size(); i++) {
            JSONObject sub = waiting.getJSONObject(i);
            if (sub.getString(idKey) != null) {
                waiting.remove(i);
                list.add(sub);
                JSONObject answer = new JSONObject(true);
                answer.put("DevID", sub.getString(idKey));
                return Commands.ok(answer);
            }
        }
        return Commands.fail(EFUN_ERROR.EE_ADD_SUB_DEV_TIMEOUT);
    }

    private static JSONArray sensorList(JSONArray sensors, String mode) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < sensors.size(); i++) {
            JSONObject s = (JSONObject) sensors.getJSONObject(i).clone();
            s.remove("linked");
            JSONObject byMode = (JSONObject) s.remove("modeStatus");
            if (mode != null && byMode != null && byMode.containsKey(mode)) {
                s.put("AlarmStatus", byMode.getIntValue(mode));
            }
            out.add(s);
        }
        return out;
    }

    private static JSONObject modeConfig(JSONObject modes, JSONArray sensors) {
        JSONObject m = new JSONObject(true);
        String cur = modes.getString("CurMode");
        m.put("CurMode", cur);
        m.put("DefineName", Store.obj(modes, "DefineName").getString(cur));
        m.put("SensorDevCfgList", sensorList(sensors, cur));
        return m;
    }

    private static void renameUsers(JSONObject users, JSONObject want) {
        for (String way : new String[]{"PassWdManger", "FingerManger", "CardManger"}) {
            JSONObject got = want.getJSONObject(way);
            if (got == null) {
                continue;
            }
            for (String role : got.keySet()) {
                JSONArray wanted = got.getJSONArray(role);
                JSONArray have = Store.obj(users, way).getJSONArray(role);
                for (int i = 0; wanted != null && have != null && i < wanted.size(); i++) {
                    JSONObject u = find(have, "Serial", wanted.getJSONObject(i).getString("Serial"));
                    if (u != null) {
                        u.put("NickName", wanted.getJSONObject(i).getString("NickName"));
                        u.put("MessagePushEnable", wanted.getJSONObject(i).getBooleanValue("MessagePushEnable"));
                    }
                }
            }
        }
    }

    /**
     * A sub-device's alarm settings set also show where they are read: in the config
     * Consumer.SensorAlarm and, for a lock, as the lock's Enable and EventHandler.
     */
    private static void showAlarm(JSONObject dev, JSONArray locks, String id, JSONObject alarm) {
        Object config = Store.obj(dev, "configs").get("Consumer.SensorAlarm");
        JSONObject entry = config instanceof JSONObject
                ? find(((JSONObject) config).getJSONArray("SensorDevCfgList"), "DevID", id) : null;
        if (entry != null) {
            entry.put("ConsSensorAlarm", alarm);
        }
        JSONObject lock = find(locks, "DoorLockID", id);
        if (lock != null && alarm != null) {
            lock.put("Enable", alarm.getBooleanValue("Enable"));
            lock.put("EventHandler", alarm.getJSONObject("EventHandler"));
        }
    }

    private static Commands.Result lockCommand(String cmd, JSONArray locks, JSONArray sensors, JSONObject a, String arg1, String arg2) {
        JSONObject lock = find(locks, "DoorLockID", arg1);
        switch (cmd) {
            case "RemoteUnlock": {
                JSONObject ret = new JSONObject(true);
                ret.put("Ret", lock == null ? 116 : lock.getString("unlockPassword").equals(arg2) ? 100 : 108);
                if (lock != null && (Integer) ret.get("Ret") == 100) {
                    lock.put("unlocks", lock.getIntValue("unlocks") + 1);
                }
                return new Commands.Result(0, ret.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8), true);
            }
            case "SetTmpPasswd":
                if (lock == null) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                lock.put("TempPasswd", a.getJSONArray("TempPasswd") == null ? new JSONArray() : a.getJSONArray("TempPasswd"));
                return Commands.ok(null);
            case "SetScene":
                if (lock == null) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                lock.put("Scene", a.getJSONObject("Scene"));
                return Commands.ok(null);
            case "SetConsSensorAlarm": {
                JSONObject s = lock != null ? lock : find(sensors, "DevID", arg1);
                if (s == null) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                s.put("ConsSensorAlarm", a.getJSONObject("ConsSensorAlarm"));
                return Commands.ok(null);
            }
            case "ChangeMessagePushAuth": {
                JSONObject auth = a.getJSONObject("MessagePushAuth");
                JSONObject l = auth == null ? null : find(locks, "DoorLockID", auth.getString("DoorLockID"));
                if (l == null) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                JSONArray users = Store.obj(Store.obj(l, "users"), auth.getString("DoorLockOpenType")).getJSONArray(auth.getString("DoorLockUserType"));
                JSONObject u = find(users, "Serial", auth.getString("DoorLockUserId"));
                if (u == null) {
                    return Commands.fail(EFUN_ERROR.EE_PARAM_ERROR);
                }
                u.put("MessagePushEnable", auth.getBooleanValue("MessagePushEnable"));
                return Commands.ok(null);
            }
            default: {
                JSONObject st = a.getJSONObject("MessageStatistics");
                for (int i = 0; locks != null && i < locks.size(); i++) {
                    Store.obj(locks.getJSONObject(i), "MessageStatistics").put("Enable", st != null && st.getBooleanValue("Enable"));
                }
                return Commands.ok(null);
            }
        }
    }

    private static Commands.Result sensorCommand(String cmd, JSONObject s, JSONObject lock, JSONArray sensors, JSONArray locks, JSONObject a, String arg2) {
        JSONObject target = s != null ? s : lock;
        switch (cmd) {
            case "ChangeDevName":
                target.put(s != null ? "DevName" : "DoorLockName", arg2);
                return Commands.ok(null);
            case "DeleteDev":
                (s != null ? sensors : locks).remove(target);
                return Commands.ok(null);
            case "ChangeDevStatus":
                if (s != null && arg2 != null && !arg2.isEmpty()) {
                    Store.obj(s, "modeStatus").put(arg2, a.getIntValue("Status"));
                    return Commands.ok(null);
                }
                target.put(s != null ? "AlarmStatus" : "LockStatus", a.getIntValue("Status"));
                return Commands.ok(null);
            case "ChangeCurtainState":
            case "ChangeSwitchState":
                target.put("FunctionStatus", a.getIntValue("Status"));
                return Commands.ok(null);
            case "InquiryStatus": {
                JSONObject st = new JSONObject(true);
                st.put("DevType", target.getIntValue("DevType"));
                st.put("DevStatus", s != null ? s.getIntValue("FunctionStatus") : lock.getIntValue("LockStatus"));
                return Commands.ok(st);
            }
            default: {
                JSONObject st = new JSONObject(true);
                st.put("DevID", s == null ? null : s.getString("DevID"));
                st.put("LinkState", s != null && s.getBooleanValue("linked") ? 1 : 0);
                return Commands.ok(st);
            }
        }
    }
}
