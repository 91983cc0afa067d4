package com.mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Play times: seconds shown as "HH:mm:ss" and "HH", "mm", "ss" parts turned into seconds.
 */
public class TimeUtils {

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String formatTimes(int seconds) {
        return formatTimes(seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static String formatTimes(int hour, int minute, int second) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    public static String formatTimes(String hour, String minute, String second) {
        return formatTimes(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()),
                Integer.parseInt(second.trim()));
    }

    /** Seconds since midnight, e.g. (1, 2, 5) gives 3725. */
    public static long getLongTimes(int hour, int minute, int second) {
        return hour * 3600L + minute * 60L + second;
    }

    public static long getLongTimes(String hour, String minute, String second) {
        return getLongTimes(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()),
                Integer.parseInt(second.trim()));
    }

    /**
     * The play position the SDK reports ("yyyy-MM-dd HH:mm:ss") in seconds since 1970, or -1
     * when it can't be read.
     */
    public static long getTimeFromPlayInfo(String playInfo) {
        if (playInfo == null) {
            return -1;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(playInfo.trim()).getTime() / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }
}
