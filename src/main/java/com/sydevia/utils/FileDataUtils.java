package com.sydevia.utils;

import android.content.Context;

import com.lib.FunSDK;

/**
 * Reads what a device's file name tells of the file. Records are named
 * "<day>/rec_<HHmmss>_<HHmmss>_<type><stream>.h264" and pictures "<day>/pic_<HHmmss>_<type><n>.jpg",
 * where type is R (regular), A (alarm), M (motion) or H (manual) and n the picture's order number
 * within its second.
 */
public class FileDataUtils {
    private static final String TYPES = "RAMH";
    private static final String[] TYPE_KEYS = {"record_regular", "record_alarm", "record_motion", "record_manual"};

    /** The last part of the name without extension ("A0", "M2"), or null when the name has none. */
    private static String typePart(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        String part = name.substring(name.lastIndexOf('_') + 1);
        return part.length() > 1 && TYPES.indexOf(part.charAt(0)) >= 0 ? part : null;
    }

    /** The number after the type letter, or def when there is none. */
    private static int numberOf(String part, int def) {
        try {
            return part == null ? def : Integer.parseInt(part.substring(1));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isPicture(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".jpg");
    }

    /**
     * The file's type as the record map codes it: 1 regular, 2 alarm, 3 motion, 4 manual, 0 when
     * the name gives none.
     */
    public static int getIntFileType(String fileName) {
        String part = typePart(fileName);
        return part == null ? 0 : TYPES.indexOf(part.charAt(0)) + 1;
    }

    /** The file's type in words ("record_regular" ... in the user's language), "" when unknown. */
    public static String getStrFileType(Context context, String fileName) {
        int type = getIntFileType(fileName);
        return type == 0 ? "" : FunSDK.TS(TYPE_KEYS[type - 1]);
    }

    /** A record's stream (0 main, 1 sub); 0 for a picture or a name without one. */
    public static int getStreamType(String fileName) {
        return isPicture(fileName) ? 0 : numberOf(typePart(fileName), 0);
    }

    /** A picture's order number within its second; def for a record or a name without one. */
    public static int getOrderNum(String fileName, int def) {
        return isPicture(fileName) ? numberOf(typePart(fileName), def) : def;
    }
}
