package com.sydevia.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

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

    /**
     * Adds the JPEG picture at path to the media library (a copy among the phone's pictures; before
     * Android 10 the file itself); the library's address, or null.
     */
    public Uri saveImage(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            return uri;
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            return null;
        }
    }
}
