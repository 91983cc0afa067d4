package com.sydevia.utils;

import android.util.Log;

/**
 * Debug log of the device-command repositories and the alarm screen.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
