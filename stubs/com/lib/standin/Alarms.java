package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in alarm message service (MpsClient). A device's "alarms" hold {"day": "yyyy-MM-dd" or
 * "daily", "time": "HH:mm:ss", "Event", "Pic" (true: the alarm has a picture), "Video" (true: a
 * clip in the cloud), "PushMsg", "LinkCenterExt" (a sub-device's message)}; "alarmDeleted" lists
 * the ids removed. Each answers as the record {"ID" (yyyyMMddHHmmss and its index), "Event",
 * "StartTime", "Channel", "Pic", "PicSize", "PushMsg", "VideoInfo", "LinkCenterExt"}.
 * SearchAlarmInfo(ByTime) 6003: arg3 the count, pData the records, newest first, each ending in
 * a NUL; SearchAlarmByMoth 6014: str {"Dates": [...]}; DownloadAlarmImage 6004: str the path
 * written; DeleteMediaFile 6012 ("MSG": alarms by id, all when none given; "VIDEO": cloud media by
 * name); OnRecvAlarmJsonData 6015 (str the serial, pData the record); LinkDev 6000 / UnlinkDev
 * 6001: the account's push links ("push" in the account).
 */
public final class Alarms {
    private Alarms() {
    }

    /** The device's alarm records of a day, newest first. */
    static List<JSONObject> ofDay(String sn, String day) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject dev = Store.device(sn);
        JSONArray list = dev == null ? null : dev.getJSONArray("alarms");
        if (list == null) {
            return out;
        }
        String since = dev.getString("since");
        boolean daily = since != null && day.compareTo(since) >= 0 && day.compareTo(Files.today(dev)) <= 0;
        JSONArray deleted = dev.getJSONArray("alarmDeleted");
        for (int i = 0; i < list.size(); i++) {
            JSONObject e = list.getJSONObject(i);
            if (!(day.equals(e.getString("day")) || ("daily".equals(e.getString("day")) && daily))) {
                continue;
            }
            String id = day.replace("-", "") + e.getString("time").replace(":", "") + String.format(Locale.ENGLISH, "%02d", i);
            if (deleted != null && deleted.contains(id)) {
                continue;
            }
            JSONObject r = new JSONObject(true);
            r.put("ID", id);
            r.put("Event", e.getString("Event"));
            r.put("StartTime", day + " " + e.getString("time"));
            r.put("Channel", 0);
            if (e.getBooleanValue("Pic")) {
                r.put("Pic", id + ".jpg");
                r.put("PicSize", Pictures.of(sn).length);
            }
            if (e.getString("PushMsg") != null) {
                r.put("PushMsg", e.getString("PushMsg"));
            }
            if (e.getBooleanValue("Video")) {
                JSONObject v = new JSONObject(true);
                v.put("StartTime", r.getString("StartTime"));
                r.put("VideoInfo", v);
            }
            if (e.getJSONObject("LinkCenterExt") != null) {
                r.put("LinkCenterExt", e.getJSONObject("LinkCenterExt"));
            }
            out.add(r);
        }
        out.sort((a, b) -> b.getString("StartTime").compareTo(a.getString("StartTime")));
        return out;
    }

    private static String time(SDK_SYSTEM_TIME t) {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second);
    }

    /** 6003 */
    public static int search(int hUser, byte[] req, int seq) {
        XPMS_SEARCH_ALARMINFO_REQ q = new XPMS_SEARCH_ALARMINFO_REQ();
        G.BytesToObj(q, req);
        String sn = G.ToString(q.st_00_Uuid);
        if (Store.device(sn) == null) {
            return Bus.to(hUser, 6003, seq).result(EFUN_ERROR.EE_DEV_NOT_ONLINE).str(sn).send();
        }
        String from = time(q.st_02_StarTime);
        String to = time(q.st_03_EndTime);
        List<JSONObject> found = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(q.st_03_EndTime.st_0_year, q.st_03_EndTime.st_1_month - 1, q.st_03_EndTime.st_2_day);
        for (int i = 0; i < 400; i++) {
            String day = String.format(Locale.ENGLISH, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            if (day.compareTo(from.substring(0, 10)) < 0) {
                break;
            }
            for (JSONObject r : ofDay(sn, day)) {
                String t = r.getString("StartTime");
                if (t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                    found.add(r);
                }
            }
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        if (q.st_06_Number > 0 && found.size() > q.st_06_Number) {
            found = found.subList(0, q.st_06_Number);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (JSONObject r : found) {
            byte[] b = r.toJSONString().getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            out.write(0);
        }
        return Bus.to(hUser, 6003, seq).result(found.size()).arg3(found.size()).str(sn).data(out.toByteArray()).send();
    }

    /** 6014: the days of the month of time that have alarms. */
    public static int searchByMonth(int hUser, String devId, int channel, String stream, int time, int seq) {
        if (Store.device(devId) == null) {
            return Bus.to(hUser, 6014, seq).result(EFUN_ERROR.EE_DEV_NOT_ONLINE).str("").send();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        JSONArray dates = new JSONArray();
        for (int d = 1; d <= days; d++) {
            String day = String.format(Locale.ENGLISH, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, d);
            if (!ofDay(devId, day).isEmpty()) {
                dates.add(day);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("Dates", dates);
        return Bus.to(hUser, 6014, seq).result(dates.size()).str(r.toJSONString()).send();
    }

    /** The stored alarm with this id, or null. */
    static JSONObject byId(String sn, String id) {
        if (id == null || id.length() < 8) {
            return null;
        }
        String day = id.substring(0, 4) + "-" + id.substring(4, 6) + "-" + id.substring(6, 8);
        for (JSONObject r : ofDay(sn, day)) {
            if (r.getString("ID").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** 6004: the alarm's picture (the device's camera picture) written to path. */
    public static int downloadImage(int hUser, String devId, String path, String alarmJson, int width, int height, int seq) {
        String id = null;
        try {
            id = JSON.parseObject(alarmJson).getString("ID");
        } catch (RuntimeException e) {
            id = null;
        }
        JSONObject r = byId(devId, id);
        int res = r == null || r.getString("Pic") == null ? EFUN_ERROR.EE_FILE_NOT_FOUND
                : Pictures.write(path, Pictures.of(devId)) ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
        return Bus.to(hUser, 6004, seq).result(res).str(path).send();
    }

    /** 6012: removes alarms ("MSG", ids split by ';', all when empty) or cloud media ("VIDEO", names). */
    public static int delete(int hUser, String devId, String type, String ids, int seq) {
        JSONObject dev = Store.device(devId);
        if (dev == null) {
            return Bus.to(hUser, 6012, seq).result(EFUN_ERROR.EE_DEV_NOT_ONLINE).str(devId).send();
        }
        List<String> list = new ArrayList<>();
        for (String s : (ids == null ? "" : ids).split(";")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        if ("VIDEO".equals(type)) {
            int n = Cloud.delete(devId, list);
            Store.save();
            return Bus.to(hUser, 6012, seq).result(n > 0 ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND).str(devId).send();
        }
        if (list.isEmpty()) {
            dev.put("alarms", new JSONArray());
            dev.remove("alarmDeleted");
        } else {
            for (String id : list) {
                if (byId(devId, id) != null) {
                    Store.arr(dev, "alarmDeleted").add(id);
                }
            }
        }
        Store.save();
        return Bus.to(hUser, 6012, seq).result(0).str(devId).send();
    }

    /**
     * A push from the stand-in cloud: {"sn", "id"} names a stored alarm; answers 6015 with the
     * serial in str and the record in pData.
     */
    public static int onPush(int hUser, String json, int seq) {
        JSONObject p;
        try {
            p = JSON.parseObject(json);
        } catch (RuntimeException e) {
            p = null;
        }
        String sn = p == null ? null : p.getString("sn");
        JSONObject r = p == null ? null : byId(sn, p.getString("id"));
        if (r == null) {
            return Bus.to(hUser, 6015, seq).result(EFUN_ERROR.EE_ALARM_NOT_FOUND).str(sn == null ? "" : sn).send();
        }
        byte[] b = r.toJSONString().getBytes(StandardCharsets.UTF_8);
        return Bus.to(hUser, 6015, seq).result(0).str(sn).data(Arrays.copyOf(b, b.length + 1)).send();
    }

    /** 6000: the account gets this device's alarms pushed. */
    public static int link(int hUser, String devId, String devName, int seq) {
        JSONObject a = Accounts.current();
        if (a == null) {
            return Bus.to(hUser, 6000, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(devId).send();
        }
        Store.obj(a, "push").put(devId, devName == null ? "" : devName);
        Store.save();
        return Bus.to(hUser, 6000, seq).result(0).str(devId).send();
    }

    /** 6001 */
    public static int unlink(int hUser, String devId, int seq) {
        JSONObject a = Accounts.current();
        if (a == null) {
            return Bus.to(hUser, 6001, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(devId).send();
        }
        Store.obj(a, "push").remove(devId);
        Store.save();
        return Bus.to(hUser, 6001, seq).result(0).str(devId).send();
    }
}
