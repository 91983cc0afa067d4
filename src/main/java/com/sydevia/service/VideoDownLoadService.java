/*
 * Runs queued video downloads through FunSDK one after another, and turns each SDK callback into a
 * notification update and a "com.sydevia.video_download" broadcast. download() takes the next
 * DownloadInfo from the inherited queue and starts a file, cloud or time-range download, keeping
 * the returned handle in mDownloadVal. FunSDK then calls OnFunSDKResult, which sends start,
 * progress, end and stop messages to private helpers. These fill the broadcast intent with
 * download_fileName and a download_status code: 1 start, 2 progress, 3 done, 4 stopped, 7 failed.
 * The complete and failed paths call download() again, so queued items keep starting without
 * outside calls.
 */
package com.sydevia.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.DataCenter;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.config.Config;
import com.sydevia.data.DownloadInfo;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Downloads queued video files one at a time through FunSDK and reports each SDK callback as a
 * notification plus a "com.sydevia.video_download" broadcast.
 */
public class VideoDownLoadService extends DownLoadService implements IFunSDKResult {

    /**
     * One notification id is shared by every state, so each notify call replaces the previous
     * download notification instead of adding another.
     */
    private final static int DOWNLOAD_NOTIFY_TAG = 233;

    /**
     * FunSDK calls this for each download event: msg.what picks the event and msg.arg1 carries the
     * result or total size. The method always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        int pos;
        boolean sendResult = true;
        Intent intent = new Intent();
        intent.setAction("com.sydevia.video_download");
        //将文件类型传递给接收意图，以区分图片和视频文件
        intent.putExtra("fileType", getFileType());
        //点击通知栏点击意图
        Intent notifyIntent = new Intent(this, DownloadTaskActivity.class);
        // A fresh random request code is made on each callback, and tapping the notification opens
        // DownloadTaskActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
        // Any negative arg1 counts as failure, whatever the message type. downloadFailed sends its
        // own broadcast, so the method returns before the shared send below.
        if (msg.arg1 < 0) {
            downloadFailed(intent);
            return 0;
        }
        switch (msg.what) {
            case 5116: // 下载开始
                downloadStart(intent);
                break;
            case 5118: // 下载进度
                if (msg.arg1 > 0) {
                    // arg1 is the total and arg2 the amount received, so arg1 = 2000 and arg2 =
                    // 500 gives 25. A zero total skips this step, and the intent is still
                    // broadcast without a status.
                    pos = (int) (((float) msg.arg2 / msg.arg1) * 100);
                    sendResult = downloadProgress(intent, pos);
                }

                break;
            case 5117: // 下载结束
                // On the end message, an arg1 of zero counts as failure and any positive value as
                // success.
                if (msg.arg1 == 0) {
                    downloadFailed(intent);
                } else {
                    downloadComplete(intent);
                }
                break;
            case 5530: // 下载停止
                downloadStop(intent);
                break;
        }
        // downloadProgress returns false for updates below its change threshold, and those send
        // nothing.
        if (sendResult) {
            sendBroadcast(intent);
        }
        return 0;
    }

    @Override
    public int getFileType() {
        return 1;
    }

    @Override
    public void download() {
        // Returns at once on an empty queue; otherwise it marks the service busy and takes the
        // head of the queue as the current item.
        synchronized (mDownloadQueue) {
            if (mDownloadQueue.size() <= 0) {
                return;
            }
        }
        mIsDownloading = true;
        mCurrentInfo = mDownloadQueue.poll();
        Object obj = mCurrentInfo.getObj();
        if (obj instanceof H264_DVR_FILE_DATA) {
            H264_DVR_FILE_DATA info = (H264_DVR_FILE_DATA) obj;
            if (info.downloadType == 0) {//表示本地
                // Local recordings are fetched by file description, with the stream type
                // recomputed from the record first.
                info.st_6_StreamType = DataUtils.getStreamType(info);
                mDownloadVal = FunSDK.DevDowonLoadByFile(mUserId, mCurrentInfo.getDevId(), G.ObjToBytes(info), mCurrentInfo.getFileName(), mCurrentInfo.getPosition());
            } else if (info.downloadType == 1) {//表示云端
                // Cloud recordings are fetched by time span. Both timestamps are packed from their
                // year-to-second fields by FunSDK.ToTimeType, and stream type 0 selects "Main"
                // while any other value selects "Sub".
                int beginTime = FunSDK.ToTimeType(new int[]{info.st_3_beginTime.st_0_year, info.st_3_beginTime.st_1_month, info.st_3_beginTime.st_2_day, info.st_3_beginTime.st_4_hour, info.st_3_beginTime.st_5_minute, info.st_3_beginTime.st_6_second});
                int endTime = FunSDK.ToTimeType(new int[]{info.st_4_endTime.st_0_year, info.st_4_endTime.st_1_month, info.st_4_endTime.st_2_day, info.st_4_endTime.st_4_hour, info.st_4_endTime.st_5_minute, info.st_4_endTime.st_6_second});
                System.out.println("devId---->" + mCurrentInfo.getDevId() + "filePath:" + mCurrentInfo.getFileName());
                mDownloadVal = FunSDK.MediaCloudRecordDownload(mUserId, mCurrentInfo.getDevId(), mCurrentInfo.getChnId(), info.st_6_StreamType == 0 ? "Main" : "Sub", beginTime, endTime, mCurrentInfo.getFileName(), mCurrentInfo.getPosition());
            }
        } else if (obj instanceof H264_DVR_FINDINFO) {
            // Search criteria are sent as bytes for a download by time range.
            mDownloadVal = FunSDK.DevDowonLoadByTime(mUserId, mCurrentInfo.getDevId(), G.ObjToBytes(obj), mCurrentInfo.getFileName(), mCurrentInfo.getPosition());
        }
    }

    /**
     * 下载异常
     *
     * @param intent 意图
     */
    private void downloadFailed(Intent intent) {
        // Callbacks that arrive while no download is current are ignored.
        if (null == mCurrentInfo) {
            return;
        }
        mIsDownloading = false;
        // Empties the bar, lets the user swipe the notification away, and broadcasts status 7 with
        // Config.TEMP_PREFIX stripped from the name. The next queued item then starts.
        mBuilder.setContentTitle(FunSDK.TS("Download_Failure")).setProgress(100, 0, false);
        mBuilder.setAutoCancel(true);
        mManager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.getNotification());
        intent.putExtra("download_fileName", mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, ""));
        intent.putExtra("download_status", 7);
        sendBroadcast(intent);
        download();
    }

    /**
     * 开始下载
     *
     * @param intent 意图
     */
    private void downloadStart(Intent intent) {
        if (null == mCurrentInfo) {
            return;
        }
        // Shows an indeterminate bar until progress arrives. OnFunSDKResult sends the broadcast
        // itself.
        mBuilder.setContentTitle(FunSDK.TS("Download_Start")).setProgress(100, 0, true);
        mBuilder.setAutoCancel(false);
        mManager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.getNotification());
        intent.putExtra("download_fileName", mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, ""));
        intent.putExtra("download_status", 1);
    }

    /**
     * 更新下载进度
     *
     * @param intent noti意图
     * @param pos    当前进度
     */
    private boolean downloadProgress(Intent intent, int pos) {
        if (null == mCurrentInfo) {
            return false;
        }
        // Out-of-range values are clamped to 100.
        if (pos < 0 || pos > 100) {
            pos = 100;
        }
        // mStopDownload stays -1 while running. onDestroy stores the stop call's result in it;
        // after that, a progress callback reports status 4 and deletes the temporary file.
        if (mStopDownload == -1) {
            // Posts only a jump of more than 2 points, or reaching 100. With mDownloadPos at 25, a
            // value of 27 is dropped and 28 is shown.
            if ((100 == pos) || (Math.abs(pos - mDownloadPos) > 2)) {
                // The title counts the current item plus those still queued, so 3 queued items
                // show 4.
                mBuilder.setContentTitle
                        (String.format(FunSDK.TS("Downloading"), String.valueOf(mDownloadQueue.size() + 1)))
                        .setProgress(100, pos, false);
                mBuilder.setAutoCancel(false);
                mManager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.getNotification());
                mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, "");
                intent.putExtra("download_fileName", mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, ""));
                intent.putExtra("download_status", 2);
                intent.putExtra("download_progress", pos);
                mDownloadPos = pos;
            } else {
                return false;
            }
        } else {
            mBuilder.setContentTitle(FunSDK.TS("Download_Stop")).setProgress(0, 0, false);
            mBuilder.setAutoCancel(true);
            mManager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.getNotification());
            intent.putExtra("download_fileName", mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, ""));
            intent.putExtra("download_status", 4);
            FileUtils.deleteFile(mCurrentInfo.getFileName());
        }
        return true;
    }

    /**
     * 下载完成
     *
     * @param intent noti 意图
     */
    private void downloadComplete(Intent intent) {

        if (null == mCurrentInfo) {
            return;
        }

        Object obj = mCurrentInfo.getObj();
        if (null == obj) {
            return;
        }
        // Only file-based downloads are renamed from the temporary name to the final one. This
        // happens only when the names differ, the temporary file exists and the target does not.
        if (obj instanceof H264_DVR_FILE_DATA) {
            String src = mCurrentInfo.getFileName();
            String to = src.replace(Config.TEMP_PREFIX, "");
            if (!StringUtils.contrast(src, to)) {
                File srcFile = new File(src);
                File toFile = new File(to);
                if (srcFile.exists() && !toFile.exists()) {
                    FileUtils.rename(srcFile, toFile);
                }
            }
        }

        mBuilder.setContentTitle(FunSDK.TS("Download_S")).setProgress(100, 100, false);
        mBuilder.setAutoCancel(true);
        mManager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.getNotification());
        intent.putExtra("download_status", 3);
        intent.putExtra("download_fileName", mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, ""));

        // Marks the matching entry in the shared download list as finished. The lookup key drops
        // "_thumb", and an index outside the list is skipped.
        List<DownloadInfo> downList = DataCenter.Instance().mDownloadList;
        int pos = DownloadTaskActivity.seachPosition(mCurrentInfo.getFileName().replace("_thumb", ""));
        if (pos >= 0 && pos < downList.size()) {
            downList.get(pos).setProgress(100);
            downList.get(pos).setDownloadState(3);
        }
        // Clears the current item and the progress baseline before download(), so the next item's
        // threshold starts from 0.
        mCurrentInfo = null;
        mIsDownloading = false;
        mDownloadPos = 0;
        download();
    }

    /**
     * 下载停止
     *
     * @param intent 停止
     */
    private void downloadStop(Intent intent) {

        if (null == mCurrentInfo) {
            return;
        }

        // An empty bar with auto-cancel marks the notification as final. OnFunSDKResult broadcasts
        // status 4.
        mBuilder.setContentTitle(FunSDK.TS("Download_Stop")).setProgress(0, 0, false);
        mBuilder.setAutoCancel(true);
        mManager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.getNotification());
        intent.putExtra("download_fileName", mCurrentInfo.getFileName().replace(Config.TEMP_PREFIX, ""));
        intent.putExtra("download_status", 4);
        // Deletes the partly written file under its temporary name, then goes on with the queue.
        FileUtils.deleteFile(mCurrentInfo.getFileName());
        downloadNext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Under the queue lock, pending items are dropped, and an active transfer with a positive
        // handle is stopped. The stop result goes into mStopDownload, which makes later progress
        // callbacks report a stop. The FunSDK user is then unregistered.
        synchronized (mDownloadQueue) {
            mDownloadQueue.clear();
            if (mDownloadVal > 0) {
                mStopDownload = FunSDK.DevStopDownLoad(mDownloadVal);
            }
            mManager.cancel(DOWNLOAD_NOTIFY_TAG);
            FunSDK.UnRegUser(mUserId);
        }
    }

}
