package com.lib.standin;

import com.lib.EFUN_ERROR;

/**
 * Stand-in alarm message service (MpsClient): the devices' stored alarm messages by day, their
 * pictures, deletion. (Not filled yet: each answers EE_NOT_SUPPORTED.)
 */
public final class Alarms {
    private Alarms() {
    }

    private static int no(int hUser, int what, int seq) {
        return Bus.to(hUser, what, seq).result(EFUN_ERROR.EE_NOT_SUPPORTED).str("").send();
    }

    public static int search(int hUser, byte[] req, int seq) {
        return no(hUser, 6003, seq);
    }

    public static int searchByMonth(int hUser, String devId, int channel, String stream, int time, int seq) {
        return no(hUser, 6014, seq);
    }

    public static int downloadImage(int hUser, String devId, String path, String alarmJson, int width, int height, int seq) {
        return no(hUser, 6004, seq);
    }

    public static int delete(int hUser, String devId, String type, String ids, int seq) {
        return no(hUser, 6012, seq);
    }

    public static int onPush(int hUser, String json, int seq) {
        return no(hUser, 6015, seq);
    }
}
