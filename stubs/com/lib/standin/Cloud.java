package com.lib.standin;

import com.lib.EFUN_ERROR;

/**
 * Stand-in cloud storage (CloudDirectory) and advertisement client (ClientMessage): the devices'
 * cloud media by day. (Not filled yet: each answers EE_NOT_SUPPORTED.)
 */
public final class Cloud {
    private Cloud() {
    }

    private static int no(int hUser, int what, int seq) {
        return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_NOT_SUPPORTED).str("").send();
    }

    public static int searchByMonth(int hUser, String devId, int channel, String stream, int time, int seq) {
        return no(hUser, 6201, seq);
    }

    public static int searchByTime(int hUser, String devId, int channel, String stream, int begin, int end, int seq) {
        return no(hUser, 6200, seq);
    }

    public static int downloadThumbnail(int hUser, String devId, String json, String path, int width, int height, int seq) {
        int h = Bus.newHandle();
        no(hUser, 6204, seq);
        return h;
    }

    public static int setThumbnailQueue(int size) {
        return 0;
    }

    public static int stopThumbnails() {
        return 0;
    }

    public static int adInit(byte[] info) {
        return 0;
    }

    public static int adUpdate() {
        return 0;
    }

    public static String adPicPath() {
        return "";
    }

    public static String adUrl() {
        return "";
    }
}
