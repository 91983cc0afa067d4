package com.sydevia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.sydevia.config.Config;
import com.sydevia.data.DownloadInfo;
import com.xm.csee.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Base of the download services. startService hands it a DownloadInfo as "download_info"; it is
 * queued and the subclass's download() fetches the queue's head under the FunSDK handle mUserId,
 * one file at a time, showing its state in the notification mBuilder. With "download_stop" true
 * the file is taken off the queue, or stopped when it is the one downloading.
 * A record file is written under its name with Config.TEMP_PREFIX before it until it is complete.
 */
public abstract class DownLoadService extends Service implements IFunSDKResult {
    private static final String CHANNEL_ID = "download";

    protected final Queue<DownloadInfo> mDownloadQueue = new LinkedList<>();
    /** The file being (or last) downloaded */
    protected DownloadInfo mCurrentInfo;
    protected boolean mIsDownloading;
    /** The SDK's handle of the running download */
    protected int mDownloadVal;
    /** -1, or what DevStopDownLoad answered once the running download was told to stop */
    protected int mStopDownload = -1;
    /** The last progress shown, in percent */
    protected int mDownloadPos;
    protected int mUserId;
    protected NotificationManager mManager;
    protected NotificationCompat.Builder mBuilder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The kind of file downloaded, sent with each broadcast ("fileType") */
    public abstract int getFileType();

    /** Starts downloading the head of mDownloadQueue, if there is one */
    public abstract void download();

    @Override
    public void onCreate() {
        super.onCreate();
        mUserId = FunSDK.RegUser(this);
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    FunSDK.TS("Download"), NotificationManager.IMPORTANCE_LOW));
        }
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setOnlyAlertOnce(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadInfo info = intent == null ? null : (DownloadInfo) intent.getSerializableExtra("download_info");
        if (info != null) {
            if (intent.getBooleanExtra("download_stop", false)) {
                stop(info);
            } else {
                add(info);
            }
        }
        return START_NOT_STICKY;
    }

    /** Queues a copy of info whose file name is the temporary one, unless the file is queued or downloading */
    private void add(DownloadInfo info) {
        DownloadInfo task = new DownloadInfo(info.getPosition(), info.getDevId(), info.getObj());
        task.setChnId(info.getChnId());
        task.setDevType(info.getDevType());
        task.setFileName(info.getFileName());
        if (info.getObj() instanceof H264_DVR_FILE_DATA && !info.getFileName().contains(Config.TEMP_PREFIX)) {
            File file = new File(info.getFileName());
            task.setFileName(new File(file.getParentFile(), Config.TEMP_PREFIX + file.getName()).getPath());
        }
        synchronized (mDownloadQueue) {
            if (mIsDownloading && sameFile(mCurrentInfo, info)) {
                return;
            }
            for (DownloadInfo queued : mDownloadQueue) {
                if (sameFile(queued, info)) {
                    return;
                }
            }
            mDownloadQueue.offer(task);
        }
        downloadNext();
    }

    /** Takes info's file off the queue; stops it when it is downloading, the queue going on at the SDK's answer */
    private void stop(DownloadInfo info) {
        synchronized (mDownloadQueue) {
            for (Iterator<DownloadInfo> it = mDownloadQueue.iterator(); it.hasNext(); ) {
                if (sameFile(it.next(), info)) {
                    it.remove();
                }
            }
        }
        if (mIsDownloading && sameFile(mCurrentInfo, info)) {
            mStopDownload = FunSDK.DevStopDownLoad(mDownloadVal);
            mIsDownloading = false;
            // The subclass goes on with the queue on the SDK's answer to the stop, which still
            // refers to mCurrentInfo; a refused stop gets no answer, so then it goes on here
            if (mStopDownload < 0) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadNext();
                    }
                });
            }
        }
    }

    /** Starts the next queued file unless one is downloading */
    protected void downloadNext() {
        if (!mIsDownloading) {
            mStopDownload = -1;
            mDownloadPos = 0;
            download();
        }
    }

    private static boolean sameFile(DownloadInfo a, DownloadInfo b) {
        return a != null && b != null && a.getFileName().replace(Config.TEMP_PREFIX, "")
                .equals(b.getFileName().replace(Config.TEMP_PREFIX, ""));
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
