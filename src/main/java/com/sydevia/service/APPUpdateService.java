/*
 * Each start command runs one download on its own thread and posts the result back to the main
 * thread through mHandler, where the installer opens or a failure toast shows, and then that start
 * is stopped by its id. The download always writes to the same file name in the upgrade folder, so
 * each download replaces the last file.
 */
package com.sydevia.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the app update it is given (extra "install_url", else the URL stored with the update
 * prompt, "app_update_url") into the upgrade folder, then opens the system installer on it.
 */
public class APPUpdateService extends Service {
    private static final String APK_NAME = "app_update.apk";
    /**
     * Toasts and startActivity must not run on the download thread, so its result is posted to the
     * main looper here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent counts as one with no extra, so the saved URL is used.
        String url = intent == null ? null : intent.getStringExtra("install_url");
        if (TextUtils.isEmpty(url)) {
            url = SPUtil.getInstance(this).getSettingParam("app_update_url", "");
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, FunSDK.TS("Download_Failure"), Toast.LENGTH_SHORT).show();
            // stopSelf(startId) stops the service only when this is its latest start, so a
            // download begun by a later command keeps running.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Toast.makeText(this, FunSDK.TS("Download_Start"), Toast.LENGTH_SHORT).show();
        // The anonymous Runnable needs an effectively final value, and url is reassigned above.
        final String from = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(from);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null) {
                            install(apk);
                        } else {
                            Toast.makeText(APPUpdateService.this, FunSDK.TS("Download_Failure"), Toast.LENGTH_SHORT).show();
                        }
                        stopSelf(startId);
                    }
                });
            }
        }, "APPUpdate").start();
        // If the process is killed, the service is not restarted and the download is not resumed.
        return START_NOT_STICKY;
    }

    /** The downloaded file, or null when the download failed. */
    private File download(String url) {
        File dir = new File(MyApplication.PATH_UPGRADE_FILE);
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // throws and the download fails below.
        dir.mkdirs();
        File apk = new File(dir, APK_NAME);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return apk;
        } catch (IOException e) {
            // A partly written file is removed, so no incomplete package stays in the folder.
            apk.delete();
            return null;
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because a Service starts the activity outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
