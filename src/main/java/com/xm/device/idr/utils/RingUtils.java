package com.xm.device.idr.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.lib.FunSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings a doorbell's call can ring with: the phone's default ringtone (position -1) and the
 * phone's ringtones by their position in RingtoneManager's list (the position Define.putRing keeps
 * per device).
 */
public class RingUtils {

    public static class Ring {
        private final int pos;
        private final String title;

        Ring(int pos, String title) {
            this.pos = pos;
            this.title = title;
        }

        /** -1 for the default ringtone. */
        public int getPos() {
            return pos;
        }

        public String getTitle() {
            return title;
        }
    }

    /** The default ringtone first, then the phone's ringtones. */
    public static List<Ring> getSystemRings(Context context) {
        List<Ring> rings = new ArrayList<>();
        rings.add(new Ring(-1, FunSDK.TS("ring_sys_default")));
        Cursor cursor = ringtoneManager(context).getCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rings.add(new Ring(cursor.getPosition(), cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)));
            }
            cursor.close();
        }
        return rings;
    }

    public static Ringtone getDefaultRingtone(Context context) {
        return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    /** The phone's ringtone at pos of getSystemRings; null if there is none. */
    public static Ringtone getRingtone(Context context, int pos) {
        RingtoneManager manager = ringtoneManager(context);
        Cursor cursor = manager.getCursor();
        if (cursor == null) {
            return null;
        }
        Ringtone ringtone = pos >= 0 && pos < cursor.getCount() ? manager.getRingtone(pos) : null;
        cursor.close();
        return ringtone;
    }

    private static RingtoneManager ringtoneManager(Context context) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        return manager;
    }
}
