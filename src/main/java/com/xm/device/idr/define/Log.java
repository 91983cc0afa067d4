/*
 * Writes tagged messages to logcat at info level and appends the same text, with a timestamp, to a
 * single logs.txt file. Each public method pairs a fixed tag with these two steps, gated by
 * mIsOpen and mIsWrite. The file is located once, when the class first loads, so Define.APP must
 * be set before then. Otherwise the lookup returns null and file logging stays off for the rest of
 * the process.
 */
package com.xm.device.idr.define;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    public static final String TAG = "IDR_MODULE";

    public static final String LOG_SLEEP = "IDR_MODULE SLEEP";
    public static final String LOG_CALL = "IDR_MODULE CALL";
    public static final String LOG_WEAK = "IDR_MODULE WEAK";
    public static final String LOG_STATE = "IDR_MODULE STATE";
    public static final String LOG_PRELOAD_REVIEW = "IDR_MODULE PRELOAD";
    public static final String LOG_QUICK_C = "IDR_MODULE QUICK_C";
    public static final String LOG_SERVICE = "IDR_MODULE S_SERVICE";

    /**
     * Both flags are constant true, so every method below logs to logcat and tries the file.
     */
    private static final Boolean mIsOpen = true;
    private static final Boolean mIsWrite = mIsOpen;
    /**
     * Resolved once during static initialisation; a null result is never retried.
     */
    private static File mLogFile = getLogFile();
    /**
     * Gives second-resolution timestamps in the default time zone.
     */
    private static SimpleDateFormat mLogSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void sleepServiceLog(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_SERVICE, msg);
        if (mIsWrite) {
            write(LOG_SERVICE, msg);
        }
    }

    public static void quickConfig(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_QUICK_C, msg);
        if (mIsWrite) {
            write(LOG_QUICK_C, msg);
        }
    }

    public static void preloadLog(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_PRELOAD_REVIEW, msg);
        if (mIsWrite) {
            write(LOG_PRELOAD_REVIEW, msg);
        }
    }

    public static void stateLog(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_STATE, msg);
        if (mIsWrite) {
            write(LOG_STATE, msg);
        }
    }

    public static void weakLog(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_WEAK, msg);
        if (mIsWrite) {
            write(LOG_WEAK, msg);
        }
    }

    public static void sleepLog(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_SLEEP, msg);
        if (mIsWrite) {
            write(LOG_SLEEP, msg);
        }
    }

    public static void callLog(String msg) {
        if (!mIsOpen) return;
        android.util.Log.i(LOG_CALL, msg);
        if (mIsWrite) {
            write(LOG_CALL, msg);
        }
    }

    public static void write(String tag, String msg) {
        // Without APP, or without an existing file, the message goes only to logcat.
        if (Define.APP == null) return;
        if (mLogFile == null || !mLogFile.exists()) {
            return;
        }
        // Each line holds the timestamp, the tag and the message separated by " - ", followed by
        // CRLF.
        String logString = mLogSDF.format(new Date()) + " - " + tag + " - " + msg;
        // Opens the file in append mode on each call and closes it through try-with-resources.
        // Errors are swallowed, so logging never throws to the caller.
        try (BufferedWriter bf = new BufferedWriter(new FileWriter(mLogFile, true))) {
            bf.write(logString);
            bf.write("\r\n");
            bf.flush();
        } catch (Exception e) {
        }
    }

    private static File getLogFile() {
        try {
            File logFile = null;
            // When external storage is mounted, the app's external "Log" files directory is
            // preferred; otherwise a Log folder under the internal files directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (Define.APP.getExternalFilesDir("Log") == null) {
                    return null;
                } else {
                    logFile = new File(Define.APP.getExternalFilesDir("Log").getPath() + "/");
                }
            } else {
                if (Define.APP.getFilesDir() == null) {
                    return null;
                } else {
                    logFile = new File(Define.APP.getFilesDir().getPath() + "/Log/");
                }
            }
            if (!(logFile.exists())) {
                // If the folder cannot be made, the file creation below fails quietly, and write
                // skips the file because it does not exist.
                logFile.mkdir();
            }

            File curFile = new File(logFile.getPath() + "/" + "logs" + ".txt");
            // An existing file is reused, so logs build up across runs.
            if (curFile.exists()) return curFile;

            try {
                curFile.createNewFile();
            } catch (Exception ex) {
            }
            return curFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
