/*
 * Formats epoch-millisecond timestamps and date strings into display text, and compares them with
 * the current moment. Every call builds a fresh SimpleDateFormat that uses the default locale and
 * time zone. Many of the patterns are first passed through FunSDK.TS. String inputs are turned
 * into millis by getStringToDate and then handed to the Long overloads. getStr and ZhiJin pick a
 * relative label by comparing the value against getDate(), which returns a new Calendar set to now
 * on each call.
 */
package com.sydevia.utils;

import android.annotation.SuppressLint;

import com.lib.FunSDK;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyDateUtils {
    public static Calendar getDate() {
        return Calendar.getInstance();
    }

    public static String getStrDate() {
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("yyyy year MM month"));
        return format.format(getDate().getTime());
    }

    public static boolean isThisYear(int year) {
        // Only the year field of now is compared; isThisMonth and isThisDay likewise each check
        // one field against their own fresh Calendar.
        return year == getDate().get(Calendar.YEAR) ? true : false;
    }

    public static boolean isThisMonth(int month) {
        // Calendar.MONTH counts from 0, so the 1-based month is shifted first: a parsed "03" gives
        // 3, and 3 - 1 = 2 matches March.
        return month - 1 == getDate().get(Calendar.MONTH) ? true : false;
    }

    public static boolean isThisDay(int day) {
        return day == getDate().get(Calendar.DAY_OF_MONTH) ? true : false;
    }

    public static boolean checkDateAll(Date date) {
        // True only when the date equals the current instant to the millisecond, so a date one
        // millisecond away already returns false.
        if (getDate().getTimeInMillis() - date.getTime() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int getThisMonthDayCount() {
        // Number of days in the current month, such as 29 for February of a leap year; ZhiJin uses
        // it as the cutoff for relative day labels.
        return Calendar.getInstance().getActualMaximum(Calendar.DATE);
    }

    public static String getYear(Long time) {
        Date date = new Date(time);
        // The two-digit and four-digit strings from getYear, getMonth and getDay feed
        // Integer.parseInt in getStr, so "03" becomes 3.
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(date);
    }

    public static String getMonth(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("MM");
        return format.format(date);
    }

    public static String getStrDateDD(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("dd day"));
        return format.format(date);
    }

    public static String getStrDateMM(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("MM month"));
        return format.format(date);
    }

    public static String getStrDateYYMM(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("yyyy year MM month"));
        return format.format(date);
    }

    /**
     * The caller supplies the whole pattern, so no FunSDK.TS lookup happens, just as in
     * getStrDate(Long, String).
     */
    public static String getStrDateYYMM(Long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String getStrDateMMDD(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("MM month DD day"));
        return format.format(date);
    }

    public static String getStrDate(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("yyyy year MM month dd day"));
        return format.format(date);
    }

    public static String getStrDate(Long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * The string must start with yyyy-MM-dd; if parsing fails, getStringToDate falls back to the
     * current time, so the result shows today's date.
     */
    public static String getStrDate(String time) {
        return getStrDate(getStringToDate(time));
    }

    public static String getStrDate(String time, String format) {
        return getStrDate(getStringToDate(time), format);
    }

    public static String getFullDate(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(FunSDK.TS("yyyy year MM month dd day HH:mm"));
        return format.format(date);
    }

    public static String getFullDate(String time) {
        return getFullDate(getStringToDate(time));
    }

    public static String getStrTime(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    private static String getDay(Long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(date);
    }

    /**
     * Picks the coarsest label that still differs from now: same year, month and day gives
     * "today"; same year and month only gives the day text; same year only gives the month;
     * otherwise year and month. For example, a timestamp from the 5th of this month, read on the
     * 9th, parses to day 5, fails isThisDay and returns getStrDateDD.
     */
    public static String getStr(long time) {
        if (isThisYear(Integer.parseInt(getYear(time)))) {
            if (isThisMonth(Integer.parseInt(getMonth(time)))) {
                if (isThisDay(Integer.parseInt(getDay(time)))) {
                    return FunSDK.TS("today");
                } else {
                    return getStrDateDD(time);
                }
            } else {
                return getStrDateMM(time);
            }
        } else {
            return getStrDateYYMM(time);
        }
    }

    public static String getGroupItemTime(long time) {
        return getStrDateYYMM(time);
    }

    public static String getChildItemTime(long time) {
        // Two-line label with the day text on the first line and HH:mm on the second.
        return (getStrDateDD(time) + "\n" + getStrTime(time));
    }

    @SuppressLint("SimpleDateFormat")
    public static long getStringToDate(String dateString) {
        // DateFormat.parse(String) reads from the start and ignores trailing text, so a value with
        // a trailing time part still parses to midnight of its date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Defaults to now; if parse throws, the exception is ignored, so a null or unparseable
        // string yields the current time instead of failing.
        Date strtodate = new Date();
        try {
            strtodate = dateFormat.parse(dateString);
        } catch (Exception e) {
        }
        return strtodate.getTime();
    }

    public static long getStringToDate(String dateString, String format) {
        // Same current-time fallback as the one-argument form, but with the caller's pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date strtodate = new Date();
        try {
            strtodate = dateFormat.parse(dateString);
        } catch (Exception e) {
        }
        return strtodate.getTime();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label; unparseable input yields the
     * "just" text.
     */
    public static String ZhiJin(String strtime) {
        String str = null;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date strtodate;
        try {
            strtodate = formatter.parse(strtime);
        } catch (ParseException e) {
            e.printStackTrace();
            return FunSDK.TS("just");
        }
        // Elapsed millis from the given time to now; a time in the future gives a negative value
        // and so falls into the "just" branch.
        long datetime = getDate().getTimeInMillis() - strtodate.getTime();
        if (datetime <= 60 * 1000) {
            return FunSDK.TS("just");
        }
        // Whole days elapsed. Past the current month's length, for example 40 days when the month
        // has 30, the absolute date from getStrDate is returned instead.
        long i1 = datetime / (1000 * 60 * 60 * 24);
        long i2;
        if (i1 > getThisMonthDayCount()) {
            return getStrDate(getStringToDate(strtime));
        }
        if (i1 > 0) {
            return "" + (int) i1 + FunSDK.TS("day ago");
        } else {
            // Hours left after removing whole days; i1 is 0 on this path. For example, 90 minutes
            // elapsed is 5,400,000 ms, which gives 1 hour and returns "1" plus the hour text.
            i2 = datetime / (1000 * 60 * 60) - i1 * 24;
            if (i2 > 0) {
                return "" + (int) i2 + FunSDK.TS("hour ago");
            } else {
                // With 0 days and 0 hours this is the whole-minute count; because anything at or
                // under one minute has already returned, it is at least 1 here.
                i2 = datetime / (1000 * 60) - i1 * 24 * 60 - i2 * 60;
                if (i2 > 0) {
                    return "" + (int) i2 + FunSDK.TS("minute ago");
                }
            }
        }
        return str;
    }

    public static String getGMTTime() {
        // HTTP-style date in GMT, with day and month names written in the CHINA locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(getDate().getTime());
    }

    public static String getLimitGMTTime(int limitTime) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Moves the current time by limitTime minutes (a negative value moves it back), then
        // formats it as ISO-8601 in GMT with a literal Z suffix.
        calendar.add(Calendar.MINUTE, limitTime);
        return sdf.format(calendar.getTime());
    }
}
