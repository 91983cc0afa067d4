package com.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.base.BaseActivity;
import com.mobile.main.MyApplication;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept in one SharedPreferences file. Values are typed by the default the
 * caller passes: getSettingParam("key", 0) reads an int, ("key", "") a String, ("key", false) a
 * boolean.
 */
public class SPUtil {
    private static final String SP_NAME = "app_settings";
    /** Application states returned by ApplicationRunningState. */
    public static final int APP_FOREGROUND = 100;
    public static final int APP_BACKGROUND = 200;
    public static final int APP_EXITED = 300;

    private static SPUtil mInstance;
    private final Context mAppContext;
    private final SharedPreferences mSp;

    private SPUtil(Context appContext) {
        mAppContext = appContext;
        mSp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The settings of the application context belongs to (made anew for a new application). */
    public static synchronized SPUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mAppContext != app) {
            mInstance = new SPUtil(app);
        }
        return mInstance;
    }

    public String getSettingParam(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public int getSettingParam(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public long getSettingParam(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public boolean getSettingParam(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void setSettingParam(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void setSettingParam(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void setSettingParam(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public void setSettingParam(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public boolean getDeviceListDisplayAsSimple() {
        return mSp.getBoolean("device_list_display_as_simple", false);
    }

    public void setDeviceListDisplayAsSimple(boolean simple) {
        setSettingParam("device_list_display_as_simple", simple);
    }

    /** True only the first time it is asked; the guide page is shown once. */
    public boolean isFirstTimeUseXWorld() {
        return isFirstTime("first_time_use_xworld");
    }

    /** True only the first time it is asked; the playback guide is shown once. */
    public boolean isFirstTimeUsePlayBack() {
        return isFirstTime("first_time_use_playback");
    }

    private boolean isFirstTime(String key) {
        boolean first = mSp.getBoolean(key, true);
        if (first) {
            setSettingParam(key, false);
        }
        return first;
    }

    /**
     * Removes every setting whose key contains one of the given parts (the per-device ability
     * caches are stored as sn + part or part + sn).
     */
    public void clearGeneralCache(String... keyParts) {
        List<String> keys = new ArrayList<>();
        for (String key : mSp.getAll().keySet()) {
            for (String part : keyParts) {
                if (key.contains(part)) {
                    keys.add(key);
                    break;
                }
            }
        }
        SharedPreferences.Editor editor = mSp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static boolean isTopActivity(Activity activity) {
        return XUtils.isTopActivity(activity);
    }

    /**
     * APP_FOREGROUND while a screen of the app is showing, APP_BACKGROUND while screens are open
     * but none is showing, APP_EXITED when no screen is open.
     */
    public static int ApplicationRunningState(Context context) {
        MyApplication app = MyApplication.getInstance();
        if (app == null || !app.hasActivity()) {
            return APP_EXITED;
        }
        Activity cur = APP.CurActive();
        if (cur instanceof BaseActivity) {
            BaseActivity.ACTIVITY_STATE state = ((BaseActivity) cur).getActivityState();
            if (state == BaseActivity.ACTIVITY_STATE.ON_RESUME || state == BaseActivity.ACTIVITY_STATE.ON_START) {
                return APP_FOREGROUND;
            }
        }
        return APP_BACKGROUND;
    }
}
