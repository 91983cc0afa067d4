package com.lib.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in devices' storage: record files and pictures by day, searched (DevFindFile 5101,
 * DevFindFileByTime 5102), downloaded to the path asked over three seconds (5116 start, 5118
 * progress, 5117 end, 5530 stopped; a record file arrives as a clip, see Pictures), and record
 * thumbnails (DownloadRecordBImage 5535, DevSearchPicture 5133).
 *
 * In the data file a device's "records" hold {"day": "yyyy-MM-dd" or "daily", "begin", "end"
 * ("HH:mm:ss"), "type" (R regular, A alarm, M motion, H manual), "stream", "size" (KB)} and its
 * "pictures" {"day", "time", "type", "size"}; "daily" entries are on every day from the device's
 * "since" day to its today. A device with "storage": false has no card (EE_NO_STORAGE). File
 * names: "<day>/rec_<HHmmss>_<HHmmss>_<type><stream>.h264" and "<day>/pic_<HHmmss>_<type><n>.jpg";
 * "deleted" lists the names removed.
 */
public final class Files {
    static final String TYPES = "RAMH";
    private static final Map<Integer, Integer> DOWNLOADS = new HashMap<>();

    private Files() {
    }

    static String dayOf(int timeNumber) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new java.util.Date(timeNumber * 1000L));
    }

    static long seconds(String hms) {
        String[] p = hms.split(":");
        return Integer.parseInt(p[0]) * 3600L + Integer.parseInt(p[1]) * 60L + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }

    private static String hms(long s, String sep) {
        return String.format(Locale.ENGLISH, "%02d%s%02d%s%02d", s / 3600, sep, s / 60 % 60, sep, s % 60);
    }

    /** The device's today by its clock. */
    static String today(JSONObject dev) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new java.util.Date(Commands.deviceTime(dev)));
    }

    /** The records (or pictures) of a day, each {name, begin, end, type, stream, size, n}, by time. */
    static List<JSONObject> records(String sn, String day, boolean pictures) {
        JSONObject dev = Store.device(sn);
        List<JSONObject> out = new ArrayList<>();
        if (dev == null) {
            return out;
        }
        String since = dev.getString("since");
        boolean daily = since != null && day.compareTo(since) >= 0 && day.compareTo(today(dev)) <= 0;
        JSONArray list = dev.getJSONArray(pictures ? "pictures" : "records");
        JSONArray deleted = dev.getJSONArray("deleted");
        int n = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject e = list.getJSONObject(i);
            String d = e.getString("day");
            if (!(day.equals(d) || ("daily".equals(d) && daily))) {
                continue;
            }
            JSONObject f = new JSONObject(true);
            String type = e.getString("type") == null ? "R" : e.getString("type");
            if (pictures) {
                long t = seconds(e.getString("time"));
                f.put("begin", hms(t, ":"));
                f.put("end", hms(t, ":"));
                f.put("n", ++n);
                f.put("name", day + "/pic_" + hms(t, "") + "_" + type + n + ".jpg");
            } else {
                f.put("begin", e.getString("begin"));
                f.put("end", e.getString("end"));
                f.put("name", day + "/rec_" + hms(seconds(e.getString("begin")), "") + "_" + hms(seconds(e.getString("end")), "")
                        + "_" + type + e.getIntValue("stream") + ".h264");
            }
            f.put("day", day);
            f.put("type", type);
            f.put("stream", e.getIntValue("stream"));
            f.put("size", e.getIntValue("size"));
            if (deleted == null || !deleted.contains(f.getString("name"))) {
                out.add(f);
            }
        }
        out.sort((a, b) -> a.getString("begin").compareTo(b.getString("begin")));
        return out;
    }

    static int typeIndex(String type) {
        int i = TYPES.indexOf(type);
        return Math.max(i, 0);
    }

    /**
     * The bits of a record type in a search's type mask (bit n: record type n as the app numbers
     * them): regular 7 and 17, alarm 0 and 12, motion 8, manual 18.
     */
    static int typeBits(String type) {
        switch (typeIndex(type)) {
            case 1:
                return 1 | 1 << 12;
            case 2:
                return 1 << 8;
            case 3:
                return 1 << 18;
            default:
                return 1 << 7 | 1 << 17;
        }
    }

    private static H264_DVR_FILE_DATA fileData(JSONObject f) {
        H264_DVR_FILE_DATA d = new H264_DVR_FILE_DATA();
        G.SetValue(d.st_2_fileName, f.getString("name"));
        d.st_1_size = f.getIntValue("size");
        d.st_6_StreamType = f.getIntValue("stream");
        String[] ymd = f.getString("day").split("-");
        long b = seconds(f.getString("begin"));
        long e = seconds(f.getString("end"));
        for (com.lib.sdk.struct.SDK_SYSTEM_TIME t : new com.lib.sdk.struct.SDK_SYSTEM_TIME[]{d.st_3_beginTime, d.st_4_endTime}) {
            long s = t == d.st_3_beginTime ? b : e;
            t.st_0_year = Integer.parseInt(ymd[0]);
            t.st_1_month = Integer.parseInt(ymd[1]);
            t.st_2_day = Integer.parseInt(ymd[2]);
            t.st_4_hour = (int) (s / 3600);
            t.st_5_minute = (int) (s / 60 % 60);
            t.st_6_second = (int) (s % 60);
        }
        return d;
    }

    private static int storage(String sn) {
        int r = Devices.access(sn);
        if (r < 0) {
            return r;
        }
        return Store.device(sn).getBooleanValue("storage") || !Store.device(sn).containsKey("storage") ? 0 : EFUN_ERROR.EE_NO_STORAGE;
    }

    /** 5101: arg1 the count, pData the H264_DVR_FILE_DATA structs; pictures for nFileType 10. */
    public static int findFile(int hUser, String devId, byte[] findInfo, int maxCount, int timeout, int seq) {
        int r = storage(devId);
        if (r < 0) {
            return Bus.to(hUser, 5101, seq).result(r).str(devId).send();
        }
        H264_DVR_FINDINFO f = new H264_DVR_FINDINFO();
        G.BytesToObj(f, findInfo);
        String day = String.format(Locale.ENGLISH, "%04d-%02d-%02d", f.st_2_startTime.st_0_dwYear, f.st_2_startTime.st_1_dwMonth, f.st_2_startTime.st_2_dwDay);
        long from = f.st_2_startTime.st_3_dwHour * 3600L + f.st_2_startTime.st_4_dwMinute * 60L + f.st_2_startTime.st_5_dwSecond;
        long to = f.st_3_endTime.st_3_dwHour * 3600L + f.st_3_endTime.st_4_dwMinute * 60L + f.st_3_endTime.st_5_dwSecond;
        boolean pictures = f.st_1_nFileType == 10;
        List<H264_DVR_FILE_DATA> found = new ArrayList<>();
        for (JSONObject rec : records(devId, day, pictures)) {
            long b = seconds(rec.getString("begin"));
            if (b < from || b > to) {
                continue;
            }
            if (f.st_8_nTypeMask != 0 && (f.st_8_nTypeMask & typeBits(rec.getString("type"))) == 0) {
                continue;
            }
            if (!pictures && f.st_6_StreamType != rec.getIntValue("stream")) {
                continue;
            }
            found.add(fileData(rec));
            if (maxCount > 0 && found.size() >= maxCount) {
                break;
            }
        }
        if (found.isEmpty()) {
            return Bus.to(hUser, 5101, seq).result(EFUN_ERROR.EE_FILE_NOT_FOUND).str(devId).send();
        }
        return Bus.to(hUser, 5101, seq).result(found.size()).str(devId).data(G.ObjToBytes(found.toArray(new H264_DVR_FILE_DATA[0]))).send();
    }

    /**
     * 5102: arg1 the records found, arg2 the channel count answered, pData SDK_SearchByTimeResult
     * (the day's record map; all empty on a day without records).
     */
    public static int findFileByTime(int hUser, String devId, byte[] searchByTime, int timeout, int seq) {
        int r = storage(devId);
        if (r < 0) {
            return Bus.to(hUser, 5102, seq).result(r).str(devId).send();
        }
        SDK_SearchByTime q = new SDK_SearchByTime();
        G.BytesToObj(q, searchByTime);
        String day = String.format(Locale.ENGLISH, "%04d-%02d-%02d", q.st_3_stBeginTime.st_0_year, q.st_3_stBeginTime.st_1_month, q.st_3_stBeginTime.st_2_day);
        SDK_SearchByTimeResult res = new SDK_SearchByTimeResult();
        res.st_0_nInfoNum = 1;
        byte[] map = res.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
        int found = 0;
        for (JSONObject rec : records(devId, day, false)) {
            if (q.st_9_nTypeMask != 0 && (q.st_9_nTypeMask & typeBits(rec.getString("type"))) == 0) {
                continue;
            }
            if (q.st_7_nLowStreamType != rec.getIntValue("stream")) {
                continue;
            }
            found++;
            int v = typeIndex(rec.getString("type")) + 1;
            for (long m = seconds(rec.getString("begin")) / 60; m <= Math.min(1439, seconds(rec.getString("end")) / 60); m++) {
                int i = (int) (m / 2);
                map[i] |= (byte) (m % 2 == 0 ? v : v << 4);
            }
        }
        return Bus.to(hUser, 5102, seq).result(found).arg2(1).str(devId).data(G.ObjToBytes(res)).send();
    }

    public static int stopSearchPic(int hUser, String devId, int seq) {
        return 0;
    }

    /** The stored entry a file name stands for, or null. */
    static JSONObject byName(String sn, String name) {
        if (name == null || name.length() < 10) {
            return null;
        }
        String day = name.substring(0, 10);
        for (boolean pic : new boolean[]{false, true}) {
            for (JSONObject f : records(sn, day, pic)) {
                if (f.getString("name").equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The bytes a stored file has when fetched: a picture or a clip. */
    static byte[] content(String sn, JSONObject f) {
        if (f.getString("name").endsWith(".jpg")) {
            return Pictures.of(sn);
        }
        int day = Times.toTimeType(dayParts(f.getString("day")));
        return Pictures.clip(sn, day + seconds(f.getString("begin")), day + seconds(f.getString("end")));
    }

    static int[] dayParts(String day) {
        String[] p = day.split("-");
        return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), 0, 0, 0};
    }

    /** 5133 (seq as given, str the path): the picture of the file named in the OPCompressPic JSON. */
    public static int searchPicture(int hUser, String devId, int cmdId, int bufSize, int timeout, byte[] data, int count, int channel, String path, int seq) {
        int r = storage(devId);
        JSONObject f = null;
        if (r == 0) {
            Object v = data == null ? null : Devices.sentValue(new String(data, java.nio.charset.StandardCharsets.UTF_8), "OPCompressPic");
            f = v instanceof JSONObject ? byName(devId, ((JSONObject) v).getString("PicName")) : null;
            r = f == null ? EFUN_ERROR.EE_FILE_NOT_FOUND : Pictures.write(path, Pictures.of(devId)) ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
        }
        return Bus.to(hUser, 5133, seq).result(r).str(path).send();
    }

    /**
     * Writes a stored file to path: 5116, then a third of it each second of the app's clock
     * (5118, arg1 total, arg2 done), written at the third with 5117 (arg1 bytes).
     */
    private static int download(int hUser, byte[] content, String path, int seq, int error) {
        int h = Bus.newHandle();
        if (error < 0) {
            Bus.to(hUser, 5116, seq).result(error).sender(h).str(path).send();
            return h;
        }
        DOWNLOADS.put(h, hUser);
        Bus.to(hUser, 5116, seq).result(0).sender(h).str(path).send();
        progress(hUser, h, content, path, seq, 1);
        return h;
    }

    private static void progress(int hUser, int h, byte[] content, String path, int seq, int thirds) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            if (!DOWNLOADS.containsKey(h)) {
                return;
            }
            Bus.to(hUser, 5118, seq).result(content.length).arg2(content.length * thirds / 3).sender(h).str(path).send();
            if (thirds < 3) {
                progress(hUser, h, content, path, seq, thirds + 1);
                return;
            }
            DOWNLOADS.remove(h);
            boolean ok = Pictures.write(path, content);
            Bus.to(hUser, 5117, seq).result(ok ? content.length : 0).sender(h).str(path).send();
        }, 1000);
    }

    public static int downloadByFile(int hUser, String devId, byte[] fileData, String path, int seq) {
        int r = storage(devId);
        H264_DVR_FILE_DATA d = new H264_DVR_FILE_DATA();
        G.BytesToObj(d, fileData);
        JSONObject f = r < 0 ? null : byName(devId, G.ToString(d.st_2_fileName));
        if (r == 0 && f == null) {
            r = EFUN_ERROR.EE_FILE_NOT_FOUND;
        }
        return download(hUser, f == null ? null : content(devId, f), path, seq, r);
    }

    /** The records of a day between the times in findInfo, as one clip. */
    public static int downloadByTime(int hUser, String devId, byte[] findInfo, String path, int seq) {
        int r = storage(devId);
        H264_DVR_FINDINFO q = new H264_DVR_FINDINFO();
        G.BytesToObj(q, findInfo);
        int day = Times.toTimeType(new int[]{q.st_2_startTime.st_0_dwYear, q.st_2_startTime.st_1_dwMonth, q.st_2_startTime.st_2_dwDay, 0, 0, 0});
        long from = q.st_2_startTime.st_3_dwHour * 3600L + q.st_2_startTime.st_4_dwMinute * 60L + q.st_2_startTime.st_5_dwSecond;
        long to = q.st_3_endTime.st_3_dwHour * 3600L + q.st_3_endTime.st_4_dwMinute * 60L + q.st_3_endTime.st_5_dwSecond;
        long b = Long.MAX_VALUE;
        long e = 0;
        if (r == 0) {
            for (JSONObject f : records(devId, dayOf(day), false)) {
                long fb = Math.max(from, seconds(f.getString("begin")));
                long fe = Math.min(to, seconds(f.getString("end")));
                if (fb < fe) {
                    b = Math.min(b, fb);
                    e = Math.max(e, fe);
                }
            }
            if (e == 0) {
                r = EFUN_ERROR.EE_FILE_NOT_FOUND;
            }
        }
        return download(hUser, r < 0 ? null : Pictures.clip(devId, day + b, day + e), path, seq, r);
    }

    /** The device's cloud media between begin and end (time numbers), as one clip. */
    public static int cloudDownload(int hUser, String devId, int channel, String stream, int begin, int end, String path, int seq) {
        List<JSONObject> media = Cloud.media(devId, begin, end);
        int r = Store.device(devId) == null ? EFUN_ERROR.EE_DEV_NOT_ONLINE : media.isEmpty() ? EFUN_ERROR.EE_FILE_NOT_FOUND : 0;
        return download(hUser, r < 0 ? null : Pictures.clip(devId, begin, end), path, seq, r);
    }

    /** Stops a download that has not finished: 5530. */
    public static int stopDownload(int handle) {
        Integer hUser = DOWNLOADS.remove(handle);
        if (hUser == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        Bus.to(hUser, 5530, 0).result(0).sender(handle).send();
        return 0;
    }

    /** The picture of the record running at time (a time number): 5535, or 5534 when there is none. */
    public static int downloadRecordImage(int hUser, String devId, int channel, int time, String path, int type, int seq) {
        int h = Bus.newHandle();
        int r = storage(devId);
        if (r == 0) {
            long s = time - Times.toTimeType(dayParts(dayOf(time)));
            r = EFUN_ERROR.EE_FILE_NOT_FOUND;
            for (JSONObject f : records(devId, dayOf(time), false)) {
                if (s >= seconds(f.getString("begin")) && s <= seconds(f.getString("end"))) {
                    r = Pictures.write(path, Pictures.of(devId)) ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
                    break;
                }
            }
        }
        Bus.to(hUser, r < 0 ? 5534 : 5535, seq).result(r).sender(h).str(path).send();
        return h;
    }

    public static int cancelRecordImage(String devId, int id) {
        return 0;
    }

    public static int setRecordImageQueue(String devId, int size) {
        return 0;
    }

    /** DevOption 3: a snapshot of the device written to path (5122, seq as given). */
    public static int option(int hUser, String devId, int option, byte[] in, int inLen, int outLen, int timeout, int channel, String path, int seq) {
        int r = Devices.access(devId);
        if (r == 0) {
            r = option == 3 && Pictures.write(path, Pictures.of(devId)) ? 0 : EFUN_ERROR.EE_NOT_SUPPORTED;
        }
        return Bus.to(hUser, 5122, seq).result(r).str(path).send();
    }

    // ---- files on the phone ----

    public static SDK_FishEyeFrame readFishEyeHeader(String path) {
        return Pictures.fishEye(Pictures.read(path));
    }

    /** Writes a clip's (or picture's) picture to out: 0, else an error. */
    public static int mediaThumbnail(String path, String out) {
        byte[] data = Pictures.read(path);
        if (data == null) {
            return EFUN_ERROR.EE_FILE_NOT_FOUND;
        }
        return Pictures.write(out, Pictures.jpegOf(data)) ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
    }

    /** A stand-in clip's header (what the player needs to decode it), null for any other file. */
    public static byte[] decParam(String path) {
        JSONObject h = Pictures.clipHeader(Pictures.read(path));
        return h == null ? null : h.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** 3 for a clip of a fish-eye device, 2 for another clip, 0 when it isn't one. */
    public static int codecType(String path) {
        byte[] data = Pictures.read(path);
        if (Pictures.clipHeader(data) == null) {
            return 0;
        }
        return Pictures.fishEye(data) != null ? 3 : 2;
    }

}
