package com.lib.standin;

import com.lib.EFUN_ERROR;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in players: real play, playback, talk, sound, speed, snapshots and recordings.
 * (Not filled yet: a play answers 5501 with EE_NOT_SUPPORTED.)
 */
public final class Media {
    private static final Map<Integer, Integer> FUN_ATTRS = new HashMap<>();
    private static boolean hardwareDecoding;

    private Media() {
    }

    public static void setHardwareDecoding(boolean enable) {
        hardwareDecoding = enable;
    }

    public static int setFunIntAttr(int id, int value) {
        FUN_ATTRS.put(id, value);
        return 0;
    }

    public static int setIntAttr(int handle, int attr, int value) {
        return 0;
    }

    public static int getIntAttr(int handle, int attr) {
        return 0;
    }

    public static int getAttr(int handle, int attr, byte[] out) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    private static int noPlay(int hUser, int seq) {
        int h = Bus.newHandle();
        Bus.to(hUser, 5501, seq).result(EFUN_ERROR.EE_NOT_SUPPORTED).sender(h).send();
        return h;
    }

    public static int realPlay(int hUser, String devId, int channel, int stream, Object view, int seq) {
        return noPlay(hUser, seq);
    }

    public static int recordPlayByTime(int hUser, String devId, byte[] findInfo, Object view, int seq) {
        return noPlay(hUser, seq);
    }

    public static int cloudPlay(int hUser, String devId, int channel, String stream, int begin, int end, Object view, int seq) {
        return noPlay(hUser, seq);
    }

    public static int localPlay(int hUser, String path, Object view, int seq) {
        return noPlay(hUser, seq);
    }

    public static int squarePlay(int hUser, String uuid, Object view, int seq) {
        return noPlay(hUser, seq);
    }

    public static int squareVideoInfo(int hUser, String uuid, int seq) {
        return Bus.to(hUser, 5026, seq).result(EFUN_ERROR.EE_NOT_SUPPORTED).send();
    }

    public static int stop(int hPlay) {
        return 0;
    }

    public static int pause(int hPlay, int pause, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int seek(int hPlay, int position, int time, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int setSpeed(int hPlay, int speed, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int setSound(int hPlay, int volume, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int setView(int hPlay, Object view, int seq) {
        return 0;
    }

    public static int snap(int hPlay, String path, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int startRecord(int hPlay, String path, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int stopRecord(int hPlay, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }

    public static int thumbnail(int hPlay, String path, int seq) {
        return EFUN_ERROR.EE_NOT_SUPPORTED;
    }
}
