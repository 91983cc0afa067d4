/*
 * Converts between date-time strings in the form checked by checkTimeFormat and int arrays of
 * year, month, day, hour, minute and second. It also builds display strings, either dash-separated
 * or with localized year, month and day labels.
 */
package com.sydevia.devset.doorlock;

import android.text.TextUtils;

import com.lib.FunSDK;

public class TimeUtil {
    public static int[] timeStr2array(String timeStr) {
        // Only strings passing checkTimeFormat are split, so both splits yield three parts each;
        // any other string throws RuntimeException.
        if (!checkTimeFormat(timeStr)) {
            throw new RuntimeException("时间字符串= " + timeStr + "；格式不是1970-01-01 00:00:00");
        }
        int[] result = new int[6];
        String[] arr = timeStr.split(" ");
        String[] ymd = arr[0].split("-");
        String[] hms = arr[1].split(":");

        result[0] = Integer.parseInt(ymd[0]);//年
        result[1] = Integer.parseInt(ymd[1]);//月
        result[2] = Integer.parseInt(ymd[2]);//日

        result[3] = Integer.parseInt(hms[0]);//时
        result[4] = Integer.parseInt(hms[1]);//分
        result[5] = Integer.parseInt(hms[2]);//秒
        return result;
    }

    /**
     * 0年，1月，2日，3时，4分，5秒,秒可以为空
     */
    public static String timeArray2str(boolean enUS, String... s) {
        StringBuilder builder = new StringBuilder();
        // Values are appended as given, without padding. Seconds are added only in the enUS form,
        // as :00 for five values or s[5] for six, and the labeled form always stops at minutes.
        builder.append(s[0]).append(enUS ? "-" : FunSDK.TS("sYear")).append(s[1]).append(!enUS ? FunSDK.TS("sMonth") : "-").append(s[2]).append(enUS ? " " : FunSDK.TS("sDay"))
                .append(s[3]).append(":").append(s[4]);
        if (enUS) {
            if (s.length == 5) {
                builder.append(":").append("00");
            } else if (s.length == 6) {
                builder.append(":").append(s[5]);
            }
        }
        return builder.toString();
    }
    public static String timeArray2str(boolean enUS, int... inNumbers) {
        StringBuilder s = new StringBuilder();
        // Each value under 10 gets a leading zero, so 5 becomes 05; seconds follow the same
        // enUS-only rule as the String version.
        s.append(inNumbers[0] < 10 ? ("0" + inNumbers[0]) : inNumbers[0]).append(enUS ? "-" : FunSDK.TS("sYear"))
                .append(inNumbers[1] < 10 ? ("0" + inNumbers[1]) : inNumbers[1]).append(!enUS ? FunSDK.TS("sMonth") : "-")
                .append(inNumbers[2] < 10 ? ("0" + inNumbers[2]) : inNumbers[2]).append(enUS ? " " : FunSDK.TS("sDay"))
                .append(inNumbers[3] < 10 ? ("0" + inNumbers[3]) : inNumbers[3]).append(":")
                .append(inNumbers[4] < 10 ? ("0" + inNumbers[4]) : inNumbers[4]);
        if (enUS) {
            if (inNumbers.length == 5) {
                s.append(":").append("00");
            } else if (inNumbers.length == 6) {
                s.append(":").append(inNumbers[5] < 10 ? ("0" + inNumbers[5]) : inNumbers[5]);
            }
        }
        return s.toString();
    }

    /**
     * 获取年月日的天数
     */
    public static int getDays(int[] times) {
        // This is not a calendar day count: year 1, month 2, day 3 gives 480 + 80 + 3 = 563. With
        // months up to 12 and days under 40, a later date still gives a larger number.
        return times[0] * 480 + times[1] * 40 + times[2];
    }

    /**
     * 获取时分秒的秒数
     */
    public static int getSeconds(int[] times) {
        // For 1:02:03 this gives 3600 + 120 + 3 = 3723.
        return times[3] * 3600 + times[4] * 60 + times[5];
    }

    /**
     * 检查时间格式，1970-01-01 00:00:00
     */
    public static boolean checkTimeFormat(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) return false;
        // Checks only digit counts and separators across the whole string, not value ranges, so a
        // month of 13 still passes.
        return timeStr.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    }
}
