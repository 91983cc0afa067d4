package com.sydevia.componentview;

import java.util.Locale;

/**
 * Times of the light panels as shown: "HH:MM", two digits each (the panels read them back by
 * position).
 */
public class ParseTimeUtil {
    private ParseTimeUtil() {
    }

    /** 7, 30 gives "07:30". */
    public static String parseTime(int hour, int minute) {
        return combineTime(hour) + ":" + combineTime(minute);
    }

    /** One part of a time, two digits: 7 gives "07". */
    public static String combineTime(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }
}
