package com.lib.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.SClientMessageInfo;
import com.lib.cloud.MediaDates;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in cloud storage (CloudDirectory), video square and advertisement client
 * (ClientMessage). A device's "cloudMedia" holds {"day": "yyyy-MM-dd" or "daily", "begin", "end"
 * ("HH:mm:ss"), "event"} ("daily" from its "since" day to its today); "cloudDeleted" lists the
 * names removed. Names: "<day>/cloud_<HHmmss>_<HHmmss>.mp4".
 * Answers: SearchMediaByMoth 6201 (pData MediaDates), SearchMediaByTime 6200 (str
 * {"AlarmCenter": {"Body": {"VideoArray": [file]}}, "FileList": [file]}, file = {"IndexFile",
 * "FileName", "StartTime", "StopTime" ("yyyy-MM-dd HH:mm:ss"), "Size", "Event"}),
 * DownloadThumbnail 6204 (str the path written).
 * Object storage of the account logged in: SysGetOSSToken 6210 (str {"Token", "Expiration"
 * (seconds it lasts)}), SysOSSUpload 6211 (str the object's name; the file is kept as
 * files/standin/oss/<user>/<objectName>; a token unknown or run out: EE_NOT_LOGGED_IN).
 * The app's newest version: SysCheckAppVersion 5076 (see appVersion).
 */
public final class Cloud {
    private static String adPicture = "";

    private Cloud() {
    }

    private static String fmt(long timeNumber) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new java.util.Date(timeNumber * 1000));
    }

    /** The device's cloud media overlapping [begin, end] (time numbers), each with begin/end as time numbers. */
    static List<JSONObject> media(String sn, long begin, long end) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject dev = Store.device(sn);
        if (dev == null) {
            return out;
        }
        JSONArray list = dev.getJSONArray("cloudMedia");
        JSONArray deleted = dev.getJSONArray("cloudDeleted");
        for (int day = Times.toTimeType(Files.dayParts(Files.dayOf((int) begin))); day <= end; day = nextDay(day)) {
            String d = Files.dayOf(day);
            String since = dev.getString("since");
            boolean daily = since != null && d.compareTo(since) >= 0 && d.compareTo(Files.today(dev)) <= 0;
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject e = list.getJSONObject(i);
                if (!(d.equals(e.getString("day")) || ("daily".equals(e.getString("day")) && daily))) {
                    continue;
                }
                long b = day + Files.seconds(e.getString("begin"));
                long en = day + Files.seconds(e.getString("end"));
                String name = d + "/cloud_" + e.getString("begin").replace(":", "") + "_" + e.getString("end").replace(":", "") + ".mp4";
                if (en < begin || b > end || (deleted != null && deleted.contains(name))) {
                    continue;
                }
                JSONObject m = new JSONObject(true);
                m.put("name", name);
                m.put("begin", b);
                m.put("end", en);
                m.put("event", e.getString("event"));
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(a.getLongValue("begin"), b.getLongValue("begin")));
        return out;
    }

    private static int nextDay(int day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000L);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** Removes cloud media by name; the count removed. */
    static int delete(String sn, List<String> names) {
        JSONObject dev = Store.device(sn);
        int n = 0;
        for (String name : names) {
            if (name.length() >= 10) {
                int day = Times.toTimeType(Files.dayParts(name.substring(0, 10)));
                for (JSONObject m : media(sn, day, day + 86399)) {
                    if (m.getString("name").equals(name)) {
                        Store.arr(dev, "cloudDeleted").add(name);
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** 6201: the days of the month of time that hold cloud media (MediaDates). */
    public static int searchByMonth(int hUser, String devId, int channel, String stream, int time, int seq) {
        if (Store.device(devId) == null) {
            return Bus.to(hUser, 6201, seq).result(EFUN_ERROR.EE_DEV_NOT_ONLINE).send();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int first = Times.toTimeType(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1, 0, 0, 0});
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        MediaDates md = new MediaDates();
        int day = first;
        for (int d = 1; d <= days; d++, day = nextDay(day)) {
            if (!media(devId, day, day + 86399).isEmpty()) {
                md.st_4_date[md.st_3_nItemCount].st_0_year = c.get(Calendar.YEAR);
                md.st_4_date[md.st_3_nItemCount].st_1_month = c.get(Calendar.MONTH) + 1;
                md.st_4_date[md.st_3_nItemCount].st_2_day = d;
                md.st_3_nItemCount++;
            }
        }
        return Bus.to(hUser, 6201, seq).result(md.st_3_nItemCount).data(G.ObjToBytes(md)).send();
    }

    /** 6200: the cloud media between begin and end (see the class comment). */
    public static int searchByTime(int hUser, String devId, int channel, String stream, int begin, int end, int seq) {
        if (Store.device(devId) == null) {
            return Bus.to(hUser, 6200, seq).result(EFUN_ERROR.EE_DEV_NOT_ONLINE).str("").send();
        }
        JSONArray files = new JSONArray();
        for (JSONObject m : media(devId, begin, end)) {
            JSONObject f = new JSONObject(true);
            f.put("IndexFile", m.getString("name"));
            f.put("FileName", m.getString("name"));
            f.put("StartTime", fmt(m.getLongValue("begin")));
            f.put("StopTime", fmt(m.getLongValue("end")));
            f.put("Size", (m.getLongValue("end") - m.getLongValue("begin")) * 64 * 1024);
            f.put("Event", m.getString("event"));
            files.add(f);
        }
        JSONObject body = new JSONObject(true);
        body.put("VideoArray", files);
        JSONObject center = new JSONObject(true);
        center.put("Body", body);
        JSONObject r = new JSONObject(true);
        r.put("AlarmCenter", center);
        r.put("FileList", files);
        return Bus.to(hUser, 6200, seq).result(files.size()).arg2(1).str(JSON.toJSONString(r,
                com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect)).send();
    }

    /** 6204: the picture of the cloud file (named, or given as its JSON entry) written to path. */
    public static int downloadThumbnail(int hUser, String devId, String json, String path, int width, int height, int seq) {
        int h = Bus.newHandle();
        String name = json;
        if (json != null && json.trim().startsWith("{")) {
            name = JSON.parseObject(json).getString("IndexFile");
        }
        boolean found = false;
        if (name != null && name.length() >= 10 && Store.device(devId) != null) {
            int day = Times.toTimeType(Files.dayParts(name.substring(0, 10)));
            for (JSONObject m : media(devId, day, day + 86399)) {
                found |= m.getString("name").equals(name);
            }
        }
        int r = !found ? EFUN_ERROR.EE_FILE_NOT_FOUND : Pictures.write(path, Pictures.of(devId)) ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
        Bus.to(hUser, 6204, seq).result(r).sender(h).str(path).send();
        return h;
    }

    public static int setThumbnailQueue(int size) {
        return 0;
    }

    public static int stopThumbnails() {
        return 0;
    }

    // ---- the video square ("square" in cloud: {"uuid", "title", "sn"}) ----

    static JSONObject squareVideo(String uuid) {
        JSONArray list = Store.cloud().getJSONArray("square");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getString("uuid").equals(uuid)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- the app (cloud "app": {"version", "text", "file": a resource beside this class, "type": 1 forced}) ----

    /** 5076: arg1 1 and str {"version", "text", "url" (the file's), "type"} when the app is newer than version (compared as text), else arg1 0. */
    public static int appVersion(int hUser, String version, int seq) {
        JSONObject app = Store.cloud().getJSONObject("app");
        if (app == null || app.getString("version").compareTo(version) <= 0) {
            return Bus.to(hUser, 5076, seq).result(0).str("").send();
        }
        JSONObject r = new JSONObject(true);
        r.put("version", app.getString("version"));
        r.put("text", app.getString("text"));
        r.put("url", String.valueOf(Cloud.class.getResource(app.getString("file"))));
        r.put("type", app.getIntValue("type"));
        return Bus.to(hUser, 5076, seq).result(1).str(r.toJSONString()).send();
    }

    // ---- advertisement (cloud "advertisement": {"picture": device picture resource name, "url"}) ----

    private static String adDir;

    public static int adInit(byte[] info) {
        SClientMessageInfo s = new SClientMessageInfo();
        G.BytesToObj(s, info);
        adDir = G.ToString(s.st_g_tempFilePath);
        return 0;
    }

    /** Fetches the advertisement picture into the folder given to Init. */
    public static int adUpdate() {
        JSONObject ad = Store.cloud().getJSONObject("advertisement");
        adPicture = "";
        if (ad == null || adDir == null || adDir.isEmpty()) {
            return 0;
        }
        try {
            String path = new File(adDir, "ad.jpg").getPath();
            if (Pictures.write(path, Store.resource("com/lib/standin/pictures/" + ad.getString("picture")))) {
                adPicture = path;
            }
        } catch (java.io.IOException e) {
            adPicture = "";
        }
        return 0;
    }

    public static String adPicPath() {
        return adPicture;
    }

    public static String adUrl() {
        JSONObject ad = Store.cloud().getJSONObject("advertisement");
        return ad == null || adPicture.isEmpty() ? "" : ad.getString("url");
    }

    // ---- object storage: a token lasts OSS_TOKEN_SECONDS for the user it was given to ----

    private static final int OSS_TOKEN_SECONDS = 3600;
    private static final Map<String, Object[]> ossTokens = new HashMap<>();

    public static int ossToken(int hUser, int seq) {
        if (Session.user == null) {
            return Bus.to(hUser, 6210, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str("").send();
        }
        String token = UUID.randomUUID().toString();
        ossTokens.put(token, new Object[]{Session.user, System.currentTimeMillis() + OSS_TOKEN_SECONDS * 1000L});
        JSONObject t = new JSONObject();
        t.put("Token", token);
        t.put("Expiration", OSS_TOKEN_SECONDS);
        return Bus.to(hUser, 6210, seq).result(0).str(t.toJSONString()).send();
    }

    public static int ossUpload(int hUser, String token, String path, String objectName, int seq) {
        Object[] t = ossTokens.get(token);
        if (t == null || (Long) t[1] < System.currentTimeMillis()) {
            return Bus.to(hUser, 6211, seq).result(EFUN_ERROR.EE_NOT_LOGGED_IN).str(objectName).send();
        }
        File dir = new File(new File(Store.context().getFilesDir(), "standin/oss"), (String) t[0]);
        try {
            byte[] data = java.nio.file.Files.readAllBytes(new File(path).toPath());
            boolean ok = Pictures.write(new File(dir, objectName).getPath(), data);
            return Bus.to(hUser, 6211, seq).result(ok ? 0 : EFUN_ERROR.EE_PARAM_ERROR).str(objectName).send();
        } catch (IOException e) {
            return Bus.to(hUser, 6211, seq).result(EFUN_ERROR.EE_FILE_NOT_FOUND).str(objectName).send();
        }
    }
}
