package com.sydevia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build switches, read from the application's meta-data in the manifest.
 */
public class MacroUtils {

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The switch named, false when the manifest lacks it. */
    public static boolean getBoolean(Context context, String key) {
        Bundle data = metaData(context);
        return data != null && data.getBoolean(key, false);
    }

    /** The value named as text, null when the manifest lacks it. */
    public static String getValue(Context context, String key) {
        Bundle data = metaData(context);
        Object value = data == null ? null : data.get(key);
        return value == null ? null : value.toString();
    }

    /** The record buttons of the live screen show a word instead of an icon. */
    public static boolean recordDisplayAsWord(Context context) {
        return getBoolean(context, "RECORD_DISPLAY_AS_WORD");
    }

    /** The live screen shows the network speed. */
    public static boolean networkSpeedRateDisplay(Context context) {
        return getBoolean(context, "NETWORK_SPEED_RATE_DISPLAY");
    }

    /** Alarm messages can be deleted. */
    public static boolean supportAlarmMessageDelete(Context context) {
        return getBoolean(context, "SUPPORT_ALARM_MESSAGE_DELETE");
    }

    /** The video square tab is offered. */
    public static boolean videoSquareDisplay(Context context) {
        return getBoolean(context, "VIDEO_SQUARE_DISPLAY");
    }

    /** Facebook sign-in is offered. */
    public static boolean isSupportFacebookLogin(Context context) {
        return getBoolean(context, "SUPPORT_FACEBOOK_LOGIN");
    }
}
