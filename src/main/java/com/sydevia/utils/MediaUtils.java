package com.sydevia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The phone's media library: pictures the app saves are added to it, so that the gallery shows
 * them.
 */
public class MediaUtils {
    private static MediaUtils sInstance;
    private final Context mContext;

    /** The media library of the application context belongs to. */
    public static synchronized MediaUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MediaUtils(app);
        }
        return sInstance;
    }

    private MediaUtils(Context context) {
        mContext = context;
    }

    /** Adds the JPEG picture at path to the media library; null when it isn't there. */
    public Uri saveImage(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
