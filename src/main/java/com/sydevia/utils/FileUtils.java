/*
 * Static helpers over java.io.File for the app's files. They test, delete, measure and copy files
 * and whole folders, format byte counts for display, and read or write a file in one piece. They
 * also unpack the face model assets into the app's private files folder. deleteFiles and
 * getFileOrFilesSize walk folders depth-first by recursion, and copyFile and validateFaceModel
 * share the one buffered copy loop.
 */
package com.sydevia.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers for the app's pictures, videos and caches.
 */
public class FileUtils {
    private static final String FACE_MODEL = "face_model";

    /** Size in bytes of an existing file, 0 when there is none. */
    public static long isFileExists(String path) {
        // A null path gives 0 like a missing file or a folder, since isFile is false for both.
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so a file skips the loop; a folder's children go
        // first because a folder can only be deleted once it is empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFiles(f);
            }
        }
        file.delete();
    }

    /** Bytes held by a file or by everything in a folder. */
    public static long getFileOrFilesSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // An empty or unreadable folder adds nothing, so its size stays 0.
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileOrFilesSize(f);
            }
        }
        return size;
    }

    public static String FormetFileSize(long size) {
        return FormetFileSize(size, 0);
    }

    /**
     * A size for display in the largest fitting unit ("1.50MB"); unit says what the number
     * counts: 0 bytes, 1 KB, 2 MB.
     */
    public static String FormetFileSize(long size, int unit) {
        // The count is divided by 1024 until it falls below 1024 or reaches TB: 1572864 with unit
        // 0 gives 1536 KB, then 1.5, so "1.50MB"; 2048 with unit 2 gives "2.00GB".
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int i = unit;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new DecimalFormat("0.00").format(value) + units[i];
    }

    public static boolean copyFile(String from, String to) {
        File src = new File(from);
        if (!src.isFile()) {
            return false;
        }
        File dst = new File(to);
        // The destination's folders are made first so the output stream can open; if that fails
        // the IOException below yields false.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // Both streams are closed even when copying throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read gives -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public static boolean rename(File from, File to) {
        return from.renameTo(to);
    }

    /** The path with doubled separators made single; its folder is made if missing. */
    public static String filePathFormat(String path) {
        // "a//b///c.jpg" becomes "a/b/c.jpg".
        String formatted = path.replaceAll("/+", "/");
        File parent = new File(formatted).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return formatted;
    }

    public static byte[] readSDFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            // One read may return fewer bytes than asked, so reading repeats until the array is
            // full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        }
        return data;
    }

    public static void writeSDFile(String path, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    /**
     * The folder of the face detection model, filled from the assets of the same name the first
     * time.
     */
    public static String validateFaceModel(Context context) {
        File dir = new File(context.getFilesDir(), FACE_MODEL);
        dir.mkdirs();
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(FACE_MODEL);
            if (names != null) {
                for (String name : names) {
                    File out = new File(dir, name);
                    // Files already present are kept as they are, so only names still missing are
                    // copied on a later call.
                    if (!out.exists()) {
                        // The copy goes to a ".tmp" name and is renamed when complete, so an
                        // interrupted copy never sits under the final name, which the exists check
                        // would then skip for good.
                        File tmp = new File(dir, name + ".tmp");
                        try {
                            try (InputStream in = assets.open(FACE_MODEL + "/" + name);
                                 OutputStream os = new FileOutputStream(tmp)) {
                                copy(in, os);
                            }
                            if (!tmp.renameTo(out)) {
                                throw new IOException("Cannot move " + tmp + " to " + out);
                            }
                        } finally {
                            // After a successful rename the temporary file is gone; after a
                            // failure its partial content is removed.
                            if (tmp.exists()) {
                                tmp.delete();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read error stops the remaining names, but the folder's path is still returned.
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }
}
