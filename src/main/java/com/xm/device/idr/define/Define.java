/*
 * Holds static state and SharedPreferences helpers for IDR devices. An in-memory list tracks which
 * serial numbers are playing, and a one-slot array marks a single device whose call should not be
 * shown. Per-device settings go into one preferences file, under keys made of a constant prefix
 * followed by the serial number. clearBufferEndState and putBufferEndState need APP to be set,
 * while the other preference helpers take a Context. The last methods sort integer device types
 * into door and IDR groups.
 */
package com.xm.device.idr.define;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class Define {
    /**
     * This Application is used by the buffer-end helpers and by Log's file lookup; nothing here
     * assigns it.
     */
    public static Application APP;

    public static final String SP_K_BUFFERED_END = "IDR_BUFFERED_END";

    public static final String SP_K_USERNAME = "IDR_USERNAME_RECORD";
    public static final String SP_K_IDR_LAST_CALL_ID = "IDR_LAST_CALL_ID";
    public static final String SP_K_IDR_FISH_FRAME = "IDR_FISH_FRAME";
    public static final String SP_K_IDR_TALK_MODE = "IDR_TALK_MODE";
    public static final String SP_K_IDR_CALL_SHOCK = "IDR_CALL_SHOCK";
    public static final String SP_K_IDR_POWER = "IDR_SAVE_POWER";
    public static final String SP_K_IDR_CALL_RING = "IDR_CALL_RING";
    public static final String SP_K_OPEN_CALL_UI = "IDR_OPEN_CALL_VIEW";
    public static final String SP_K_LOW_BATTERY_PUSH = "LOW_BATTERY_PUSH";

    private static final String SP_NAME = "IDR_SP_NAME";

    //正在播放的设备
    private static final CopyOnWriteArrayList<String> curPlayDevices = new CopyOnWriteArrayList<>();
    /**
     * A one-element array that holds a single serial number; null means no device is suppressed.
     */
    private static final String[] NotShowCallDevSN = new String[1];

    public static final void clearPlayDevices() {
        curPlayDevices.clear();
    }

    public static final void exitPlayDevices(String sn) {
        if (!(TextUtils.isEmpty(sn))) {
            curPlayDevices.remove(sn);
        }
    }

    /**
     * A non-empty array replaces the whole list, while null or empty input leaves it unchanged.
     * Empty entries are skipped, but duplicates are kept, so {"A","","A"} gives [A, A].
     */
    public static final void addToPlayDevices(String[] devSNs) {
        if (devSNs != null && devSNs.length != 0) {
            curPlayDevices.clear();
            for (int i = 0; i < devSNs.length; i++) {
                if (!TextUtils.isEmpty(devSNs[i])) {
                    curPlayDevices.add(devSNs[i]);
                }
            }
        }
    }

    /**
     * Unlike the array overload, this adds only when absent, so repeated calls keep one entry per
     * sn.
     */
    public static final void addToPlayDevices(String sn) {
        if (!(TextUtils.isEmpty(sn))) {
            if (curPlayDevices.contains(sn)) return;
            curPlayDevices.add(sn);
        }
    }

    public static final boolean playDevicesContains(String sn) {
        if (TextUtils.isEmpty(sn)) return false;
        return curPlayDevices.contains(sn);
    }

    public static final boolean isFirstLogin(Context context, String sn) {
        // The bare serial number is the key that putName writes, so a device counts as a first
        // login until putName has run for it.
        return !getIDRSharedPreferences(context).contains(sn);
    }

    public static final boolean putName(Context context, String sn, String name) {
        // A null name is stored as an empty string so the key still exists and isFirstLogin
        // becomes false.
        if (name == null) {
            name = "";
        }
        return getIDRSharedPreferences(context).edit().putString(sn, name).commit();
    }

    public static final SharedPreferences getIDRSharedPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Going through the application context gives every caller
        // the same file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, 0);
    }

    public static final boolean putPower(Context context, String sn, int high, int low) {
        // Packs two values into one int as high shifted left 8 bits plus low. For example, high 3
        // and low 40 give 3*256+40 = 808. The two parts split back cleanly only when low stays
        // within 0..255.
        int power = (high << 8) + low;
        return getIDRSharedPreferences(context).edit().putInt(SP_K_IDR_POWER + sn, power).commit();
    }

    public static final int getPower(Context context, String sn) {
        // Returns -1 when nothing has been stored for this sn.
        return getIDRSharedPreferences(context).getInt(SP_K_IDR_POWER + sn, -1);
    }

    public static final boolean putCallShock(Context context, String sn, boolean shock) {
        return getIDRSharedPreferences(context).edit().putBoolean(SP_K_IDR_CALL_SHOCK + sn, shock).commit();
    }

    public static final boolean getCallShock(Context context, String sn) {
        return getIDRSharedPreferences(context).getBoolean(SP_K_IDR_CALL_SHOCK + sn, false);
    }

    public static final int getRing(Context context, String sn) {
        return getIDRSharedPreferences(context).getInt(SP_K_IDR_CALL_RING + sn, -1);
    }

    public static final boolean putRing(Context context, String sn, int ring) {
        return getIDRSharedPreferences(context).edit().putInt(SP_K_IDR_CALL_RING + sn, ring).commit();
    }

    public static final Long getLastCallID(Context context, String sn) {
        // Returns -1, boxed into Long, when no id has been stored.
        return getIDRSharedPreferences(context).getLong(SP_K_IDR_LAST_CALL_ID + sn, -1);
    }

    public static final boolean putLastCallID(Context context, String sn, long id) {
        return getIDRSharedPreferences(context).edit().putLong(SP_K_IDR_LAST_CALL_ID + sn, id).commit();
    }

    public static final String getFishFrame(Context context, String sn) {
        return getIDRSharedPreferences(context).getString(SP_K_IDR_FISH_FRAME + sn, null);
    }

    public static final boolean putFishFrame(Context context, String sn, String frame) {
        // A null context returns false without writing.
        if (context == null) return false;
        return getIDRSharedPreferences(context).edit().putString(SP_K_IDR_FISH_FRAME + sn, frame).commit();
    }

    public static final void clearBufferEndState(String sn) {
        getIDRSharedPreferences(APP).edit().remove(SP_K_BUFFERED_END + sn).commit();
    }

    public static final int getBufferEndState(Context context, String sn) {
        // This is a read-once value: the key is removed right after reading, so a second call
        // returns -1 until putBufferEndState writes again. The removal goes through APP, not the
        // passed context.
        int state = getIDRSharedPreferences(context).getInt(SP_K_BUFFERED_END + sn, -1);
        clearBufferEndState(sn);
        return state;
    }

    public static final boolean putBufferEndState(String sn, int state) {
        // Returns false without writing when APP has not been set.
        if (Define.APP == null) return false;
        return getIDRSharedPreferences(APP).edit().putInt(SP_K_BUFFERED_END + sn, state).commit();
    }

    public static boolean isNotShowCall(String sn) {
        if (NotShowCallDevSN[0] == null) return false;
        // Calling equals on the stored value makes a null sn simply return false.
        return NotShowCallDevSN[0].equals(sn);
    }

    public static void setNotShowCall(String sn) {
        // An empty sn leaves the previous value in place.
        if (TextUtils.isEmpty(sn)) return;
        NotShowCallDevSN[0] = sn;
    }

    public static void clearNotShowCall() {
        for (int i = 0, length = NotShowCallDevSN.length; i < length; i++) {
            NotShowCallDevSN[i] = null;
        }
    }

    public static final boolean putTalkMode(Context context, String sn, boolean mode) {
        return getIDRSharedPreferences(context).edit().putBoolean(SP_K_IDR_TALK_MODE + sn, mode).commit();
    }

    public static final boolean getTalkMode(Context context, String sn) {
        return getIDRSharedPreferences(context).getBoolean(SP_K_IDR_TALK_MODE + sn, false);
    }

    public static final boolean getLowBatteryPush(Context context, String sn) {
        // Defaults to true, so low-battery pushes stay on until they are turned off.
        return getIDRSharedPreferences(context).getBoolean(SP_K_LOW_BATTERY_PUSH + sn, true);
    }

    public static final boolean putLowBatteryPush(Context context, String sn, boolean push) {
        return getIDRSharedPreferences(context).edit().putBoolean(SP_K_LOW_BATTERY_PUSH + sn, push).commit();
    }

    public static boolean isShowCallUI(int devtype) {
        // True for any type in either group. Every type in isDoor also appears in isIDR, so the
        // result currently equals isIDR.
        return isIDR(devtype) ? true : (isDoor(devtype));
    }

    public static boolean isDoor(int devtype) {
        switch (devtype) {
            case 286326823:
            case 286326833:
            case 286326835:
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isIDR(int devtype) {
        switch (devtype) {
            case 21:
            case 26:
            case 285409282:
            case 286326823:
            case 286326833:
            case 286326835:
            case 286457857:
            {
                return true;
            }
        }
        return false;
    }
}
