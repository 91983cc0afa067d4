package com.lib.standin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in players. A play answers 5501 (arg1 the result, sender the play handle, arg3 the
 * device's connection type; for a local file arg2/arg3 its begin and end in seconds since 1970),
 * then, for a fish-eye device or picture, 5526 (arg2 3 hardware / 4 software, pData 8 header bytes and the
 * lens struct), then 5517 (buffer end: the device's picture is handed to the view's setFrame),
 * then 5508 every second with the position in str ("yyyy-MM-dd HH:mm:ss", live view adds
 * ";speed=<bytes/s>"). Playback walks the day's records (gaps skipped) at the speed set and ends
 * with 5509. Snapshot answers 5507 and record stop 5506 with the file written in str (the
 * device's picture; a recording is a clip, see Pictures). Pause, sound and speed change the
 * player's state at once and answer nothing. Talk: DevStarTalk answers 5540 (sender the talk
 * handle; MediaSetSound sets its volume), DevStopTalk 5541. A live play whose attribute 10014
 * holds a user handle also sends that handle each second's frame as 5524 (arg2 width, arg3
 * height, pData the picture as YUV 4:2:0 planar), for face detection.
 */
public final class Media {
    private static final Map<Integer, Integer> FUN_ATTRS = new HashMap<>();
    private static final Map<Integer, Player> PLAYERS = new HashMap<>();
    private static boolean hardwareDecoding;
    private static Handler handler;

    /** The kinds of play. */
    static final int REAL = 0;
    static final int RECORD = 1;
    static final int CLOUD = 2;
    static final int LOCAL = 3;
    static final int SQUARE = 4;
    static final int TALK = 5;

    private Media() {
    }

    static final class Player {
        int handle;
        int hUser;
        int kind;
        String sn;
        Object view;
        boolean paused;
        boolean stopped;
        int volume;
        int speed;
        int ticks;
        boolean looping;
        /** Playback: the day's record spans {begin, end} in seconds since 1970, sorted. */
        List<long[]> spans = new ArrayList<>();
        long pos;
        String recordPath;
        long recordStart;
        byte[] picture;
        Map<Integer, Integer> attrs = new HashMap<>();
    }

    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void setHardwareDecoding(boolean enable) {
        hardwareDecoding = enable;
    }

    public static boolean isHardwareDecoding() {
        return hardwareDecoding;
    }

    public static int setFunIntAttr(int id, int value) {
        FUN_ATTRS.put(id, value);
        return 0;
    }

    /** 10020: the answers of this play go to handle value from now on. Other attributes are kept. */
    public static int setIntAttr(int handle, int attr, int value) {
        Player p = PLAYERS.get(handle);
        if (p == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        if (attr == 10020) {
            p.hUser = value;
        }
        p.attrs.put(attr, value);
        return 0;
    }

    public static int getIntAttr(int handle, int attr) {
        Player p = PLAYERS.get(handle);
        if (p == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        Integer v = p.attrs.get(attr);
        return v == null ? 0 : v;
    }

    /** 10008: the video's width and height (ATTR_WITH_HEITH). */
    public static int getAttr(int handle, int attr, byte[] out) {
        Player p = PLAYERS.get(handle);
        if (p == null || attr != 10008 || out == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        int[] wh = Pictures.size(Pictures.jpegOf(p.picture));
        ATTR_WITH_HEITH a = new ATTR_WITH_HEITH();
        a.st_0_width = wh[0];
        a.st_1_height = wh[1];
        byte[] b = G.ObjToBytes(a);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
        return 0;
    }

    // ---- opening a play ----

    private static int open(int hUser, int kind, String sn, Object view, int seq, int error) {
        Player p = new Player();
        p.handle = Bus.newHandle();
        p.hUser = hUser;
        p.kind = kind;
        p.sn = sn;
        p.view = view;
        PLAYERS.put(p.handle, p);
        if (error < 0) {
            p.stopped = true;
            Bus.to(hUser, kind == LOCAL ? 5511 : 5501, seq).result(error).sender(p.handle).str(sn).send();
            return p.handle;
        }
        return p.handle;
    }

    private static void started(Player p, int seq, int arg2, int arg3) {
        Bus.to(p.hUser, 5501, seq).result(0).sender(p.handle).arg2(arg2).arg3(arg3).str(p.sn).send();
        if (p.picture != null) {
            SDK_FishEyeFrame f = Pictures.fishEye(p.picture);
            if (f != null) {
                byte[] body = G.ObjToBytes(f);
                byte[] d = new byte[8 + body.length];
                System.arraycopy(body, 0, d, 8, body.length);
                Bus.to(p.hUser, 5526, seq).arg2(f instanceof SDK_FishEyeFrameHW ? 3 : 4).sender(p.handle).data(d).send();
            }
        }
        p.looping = true;
        handler().post(() -> {
            p.looping = false;
            if (!p.stopped) {
                showFrame(p);
                Bus.to(p.hUser, 5517, seq).result(0).sender(p.handle).send();
                tick(p);
            }
        });
    }

    /** Hands the player's picture to the view (the renderer stand-ins' setFrame). */
    static void showFrame(Player p) {
        if (p.view == null || p.picture == null) {
            return;
        }
        byte[] jpg = Pictures.jpegOf(p.picture);
        Bitmap b = android.graphics.BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        try {
            Method m = p.view.getClass().getMethod("setFrame", Bitmap.class);
            m.invoke(p.view, b);
        } catch (ReflectiveOperationException e) {
            // a view without setFrame shows nothing
        }
    }

    private static int connectType(String sn) {
        JSONObject dev = Store.device(sn);
        return dev == null ? 0 : dev.getIntValue("connectType");
    }

    public static int realPlay(int hUser, String devId, int channel, int stream, Object view, int seq) {
        int r = Devices.access(devId);
        int h = open(hUser, REAL, devId, view, seq, r);
        if (r < 0) {
            return h;
        }
        Player p = PLAYERS.get(h);
        p.picture = Pictures.of(devId);
        started(p, seq, 0, connectType(devId));
        return h;
    }

    /** Playback of a day from the time in findInfo (H264_DVR_FINDINFO) on, through the device's records. */
    public static int recordPlayByTime(int hUser, String devId, byte[] findInfo, Object view, int seq) {
        int r = Devices.access(devId);
        H264_DVR_FINDINFO f = new H264_DVR_FINDINFO();
        G.BytesToObj(f, findInfo);
        int day = Times.toTimeType(new int[]{f.st_2_startTime.st_0_dwYear, f.st_2_startTime.st_1_dwMonth, f.st_2_startTime.st_2_dwDay, 0, 0, 0});
        List<long[]> spans = new ArrayList<>();
        if (r == 0) {
            for (JSONObject rec : Files.records(devId, Files.dayOf(day), false)) {
                spans.add(new long[]{day + Files.seconds(rec.getString("begin")), day + Files.seconds(rec.getString("end"))});
            }
            if (spans.isEmpty()) {
                r = EFUN_ERROR.EE_FILE_NOT_FOUND;
            }
        }
        int h = open(hUser, RECORD, devId, view, seq, r);
        if (r < 0) {
            return h;
        }
        Player p = PLAYERS.get(h);
        p.spans = spans;
        p.picture = Pictures.of(devId);
        p.pos = day + f.st_2_startTime.st_3_dwHour * 3600L + f.st_2_startTime.st_4_dwMinute * 60L + f.st_2_startTime.st_5_dwSecond;
        settle(p);
        started(p, seq, 0, connectType(devId));
        return h;
    }

    /** Cloud playback from begin to end (time numbers) through the device's cloud media. */
    public static int cloudPlay(int hUser, String devId, int channel, String stream, int begin, int end, Object view, int seq) {
        List<long[]> spans = new ArrayList<>();
        JSONObject dev = Store.device(devId);
        int r = dev == null ? EFUN_ERROR.EE_DEV_NOT_ONLINE : 0;
        if (r == 0) {
            for (JSONObject m : Cloud.media(devId, begin, end)) {
                spans.add(new long[]{m.getLongValue("begin"), m.getLongValue("end")});
            }
            if (spans.isEmpty()) {
                r = EFUN_ERROR.EE_FILE_NOT_FOUND;
            }
        }
        int h = open(hUser, CLOUD, devId, view, seq, r);
        if (r < 0) {
            return h;
        }
        Player p = PLAYERS.get(h);
        p.spans = spans;
        p.picture = Pictures.of(devId);
        p.pos = begin;
        settle(p);
        started(p, seq, 0, connectType(devId));
        return h;
    }

    /**
     * A clip file on the phone (a recording or a downloaded record file), or a fish-eye picture
     * (a snapshot of a fish-eye device: shown for a second, then 5509).
     */
    public static int localPlay(int hUser, String path, Object view, int seq) {
        byte[] data = Pictures.read(path);
        JSONObject head = Pictures.clipHeader(data);
        boolean playable = head != null || Pictures.fishEye(data) != null;
        int h = open(hUser, LOCAL, head == null ? null : head.getString("sn"), view, seq, playable ? 0 : EFUN_ERROR.EE_FILE_NOT_FOUND);
        if (!playable) {
            return h;
        }
        Player p = PLAYERS.get(h);
        p.picture = data;
        long b = head == null ? new java.io.File(path).lastModified() / 1000 : head.getLongValue("begin");
        long e = head == null ? b + 1 : Math.max(b + 1, head.getLongValue("end"));
        p.spans.add(new long[]{b, e});
        p.pos = b;
        started(p, seq, (int) b, (int) e);
        return h;
    }

    /** A video of the video square ("square" in the data file), by its id. */
    public static int squarePlay(int hUser, String uuid, Object view, int seq) {
        JSONObject v = Cloud.squareVideo(uuid);
        int h = open(hUser, SQUARE, v == null ? null : v.getString("sn"), view, seq, v == null ? EFUN_ERROR.EE_FILE_NOT_FOUND : 0);
        if (v == null) {
            return h;
        }
        Player p = PLAYERS.get(h);
        p.picture = Pictures.of(v.getString("sn"));
        started(p, seq, 0, 0);
        return h;
    }

    public static int squareVideoInfo(int hUser, String uuid, int seq) {
        JSONObject v = Cloud.squareVideo(uuid);
        return Bus.to(hUser, 5026, seq).result(v == null ? EFUN_ERROR.EE_FILE_NOT_FOUND : 0).str(v == null ? "" : v.toJSONString()).send();
    }

    // ---- talk ----

    /** 5540 (sender the talk handle): the talk link to the device is open; the device counts it. */
    public static int startTalk(int hUser, String devId, int seq) {
        int r = Devices.access(devId);
        int h = open(hUser, TALK, devId, null, seq, 0);
        Player p = PLAYERS.get(h);
        if (r < 0) {
            PLAYERS.remove(h);
            Bus.to(hUser, 5540, seq).result(r).sender(h).str(devId).send();
            return h;
        }
        p.volume = 100;
        JSONObject dev = Store.device(devId);
        dev.put("talks", dev.getIntValue("talks") + 1);
        Store.save();
        Bus.to(hUser, 5540, seq).result(0).sender(h).str(devId).send();
        return h;
    }

    /** 5541: the talk link is closed. */
    public static int stopTalk(int hTalk) {
        Player p = PLAYERS.get(hTalk);
        if (p == null || p.kind != TALK) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        PLAYERS.remove(hTalk);
        p.stopped = true;
        return Bus.to(p.hUser, 5541, 0).result(0).sender(hTalk).str(p.sn).send();
    }

    /** The phone's voice sent to the device: counted in its "talkBytes". */
    public static int sendTalkData(String devId, byte[] data, int len) {
        JSONObject dev = Store.device(devId);
        if (dev == null || data == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        dev.put("talkBytes", dev.getLongValue("talkBytes") + Math.min(len, data.length));
        return 0;
    }

    // ---- while playing ----

    /** Moves a playback position out of a gap to the next record; false at the end. */
    private static boolean settle(Player p) {
        for (long[] s : p.spans) {
            if (p.pos < s[1]) {
                if (p.pos < s[0]) {
                    p.pos = s[0];
                }
                return true;
            }
        }
        return false;
    }

    private static void tick(Player p) {
        p.looping = false;
        if (p.stopped || PLAYERS.get(p.handle) != p) {
            return;
        }
        if (!p.paused) {
            boolean live = p.kind == REAL || p.kind == SQUARE;
            if (live) {
                // live play reports for a minute after each start, resume or view change
                if (++p.ticks > 60) {
                    return;
                }
                JSONObject dev = Store.device(p.sn);
                p.pos = (dev == null ? System.currentTimeMillis() : Commands.deviceTime(dev)) / 1000;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(p.pos * 1000));
            Bus.to(p.hUser, 5508, 0).result(0).sender(p.handle).str(live ? time + ";speed=" + p.picture.length * 8 : time).send();
            Integer yuvTo = p.attrs.get(10014);
            if (live && yuvTo != null) {
                sendYuv(p, yuvTo);
            }
            if (!live) {
                p.pos += p.speed > 0 ? 1L << p.speed : 1;
                if (!settle(p)) {
                    Bus.to(p.hUser, 5509, 0).result(0).sender(p.handle).send();
                    return;
                }
            }
        }
        long every = p.speed < 0 ? 1000L << -p.speed : 1000L;
        p.looping = true;
        handler().postDelayed(() -> tick(p), every);
    }

    /** The player's picture as a YUV 4:2:0 planar (I420) frame (BT.601), as 5524 to hUser. */
    private static void sendYuv(Player p, int hUser) {
        byte[] jpg = Pictures.jpegOf(p.picture);
        Bitmap b = android.graphics.BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        int w = b.getWidth() & ~1, h = b.getHeight() & ~1;
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int r = (argb[i] >> 16) & 0xff, g = (argb[i] >> 8) & 0xff, bl = argb[i] & 0xff;
            yuv[i] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16);
            int x = i % w, y = i / w;
            if (x % 2 == 0 && y % 2 == 0) {
                int c = (y / 2) * (w / 2) + x / 2;
                yuv[w * h + c] = (byte) (((-38 * r - 74 * g + 112 * bl + 128) >> 8) + 128);
                yuv[w * h + w * h / 4 + c] = (byte) (((112 * r - 94 * g - 18 * bl + 128) >> 8) + 128);
            }
        }
        Bus.to(hUser, 5524, 0).result(0).sender(p.handle).arg2(w).arg3(h).data(yuv).send();
    }

    /** Starts the 5508 reports again when they had stopped (live play after its minute, playback at its end). */
    private static void restartTicks(Player p) {
        p.ticks = 0;
        if (!p.looping && !p.stopped) {
            p.looping = true;
            handler().post(() -> tick(p));
        }
    }

    public static int stop(int hPlay) {
        Player p = PLAYERS.remove(hPlay);
        if (p == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        p.stopped = true;
        if (p.recordPath != null) {
            writeRecording(p);
        }
        return 0;
    }

    /** pause 1 pauses, 0 resumes. */
    public static int pause(int hPlay, int pause, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.stopped) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        boolean was = p.paused;
        p.paused = pause == 1;
        if (was && !p.paused) {
            restartTicks(p);
        }
        return 0;
    }

    /** Playback: time (a time number) when given, else a percentage of a local clip. */
    public static int seek(int hPlay, int percent, int time, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.stopped || p.kind == REAL || p.spans.isEmpty()) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        if (time != 0) {
            p.pos = time;
        } else {
            long b = p.spans.get(0)[0];
            long e = p.spans.get(p.spans.size() - 1)[1];
            p.pos = b + (e - b) * Math.max(0, Math.min(100, percent)) / 100;
        }
        if (settle(p)) {
            restartTicks(p);
        } else {
            p.pos = p.spans.get(p.spans.size() - 1)[1];
        }
        return 0;
    }

    public static int setSpeed(int hPlay, int speed, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        p.speed = Math.max(-3, Math.min(3, speed));
        return 0;
    }

    public static int setSound(int hPlay, int volume, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        p.volume = volume;
        return 0;
    }

    /** The player's volume (0 = muted), or -1 when there is no such play. */
    public static int volume(int hPlay) {
        Player p = PLAYERS.get(hPlay);
        return p == null ? -1 : p.volume;
    }

    public static int setView(int hPlay, Object view, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.stopped) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        p.view = view;
        showFrame(p);
        restartTicks(p);
        return 0;
    }

    /** 5507: the device's picture is written to path. */
    public static int snap(int hPlay, String path, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.stopped) {
            return Bus.to(p == null ? 0 : p.hUser, 5507, seq).result(EFUN_ERROR.EE_PARAM_ERROR).str(path).send();
        }
        boolean ok = Pictures.write(path, Pictures.jpegOf(p.picture));
        return Bus.to(p.hUser, 5507, seq).result(ok ? 0 : EFUN_ERROR.EE_PARAM_ERROR).sender(hPlay).str(path).send();
    }

    public static int startRecord(int hPlay, String path, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.stopped || path == null) {
            if (p != null) {
                Bus.to(p.hUser, 5505, seq).result(EFUN_ERROR.EE_PARAM_ERROR).sender(hPlay).str(path).send();
            }
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        p.recordPath = path;
        p.recordStart = p.kind == REAL ? System.currentTimeMillis() / 1000 : p.pos;
        return 0;
    }

    /** 5506: the clip recorded since MediaStartRecord is written to its path. */
    public static int stopRecord(int hPlay, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.recordPath == null) {
            return Bus.to(p == null ? 0 : p.hUser, 5506, seq).result(EFUN_ERROR.EE_PARAM_ERROR).send();
        }
        String path = p.recordPath;
        boolean ok = writeRecording(p);
        return Bus.to(p.hUser, 5506, seq).result(ok ? 0 : EFUN_ERROR.EE_PARAM_ERROR).sender(hPlay).str(path).send();
    }

    private static boolean writeRecording(Player p) {
        long end = p.kind == REAL ? System.currentTimeMillis() / 1000 : p.pos;
        byte[] clip = Pictures.clip(p.sn, p.recordStart, Math.max(p.recordStart + 1, end));
        boolean ok = Pictures.write(p.recordPath, clip);
        p.recordPath = null;
        return ok;
    }

    /** The current picture of a play written to path (no answer). */
    public static int thumbnail(int hPlay, String path, int seq) {
        Player p = PLAYERS.get(hPlay);
        if (p == null || p.picture == null) {
            return EFUN_ERROR.EE_PARAM_ERROR;
        }
        return Pictures.write(path, Pictures.jpegOf(p.picture)) ? 0 : EFUN_ERROR.EE_PARAM_ERROR;
    }

}
