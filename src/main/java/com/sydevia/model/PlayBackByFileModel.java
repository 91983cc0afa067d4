/*
 * Holds the record files found on a device for one day and turns playback-screen actions into
 * searches, seeks and downloads. A search call shows a loading dialog, fills an H264_DVR_FINDINFO
 * for the chosen date and passes it to a SearchRecordFile. The listener built in the constructor
 * later replaces mList with the result, forwards it to the caller's listener and dismisses the
 * dialog. seekFilePosition and isEffectiveTimes scan that shared mList, and seekFilePosition
 * caches its match in mCurData. popDownloadData adds an entry to DataCenter's download list and
 * starts VideoDownLoadService when the file is not yet on disk.
 */
package com.sydevia.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.TimeUtils;
import com.ui.controls.dialog.LoadingDialog;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.media.playback.SearchRecordFile;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileDataUtils;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayBackByFileModel {

    /**
     * Replaced on each successful search and cleared on error, so after a failed search readers
     * see an empty list; it may end with a null entry.
     */
    public List<H264_DVR_FILE_DATA> mList;
    /**
     * Last file matched by seekFilePosition, with its index in seekPosition; reused while it still
     * contains the sought time.
     */
    public H264_DVR_FILE_DATA mCurData;
    public String mDevId;
    /**
     * When true, each successful search appends a null to mList, so every loop over the list must
     * skip null entries.
     */
    public boolean mIsSupportLive = false;
    private Activity mActivity;
    private SearchRecordFile mSearchFile;

    public PlayBackByFileModel(Activity activity, SearchFile.OnSearchResultListener searchResultListener) {
        this.mActivity = activity;
        // Default device id; each searchFile call overwrites it, and popDownloadData builds file
        // names from it.
        this.mDevId = DataCenter.Instance().strOptDevID;
        this.mList = new ArrayList<>();
        mSearchFile = new SearchRecordFile();
        mSearchFile.setSort(true);
        mSearchFile.setOnSearchResultListener(new SearchFile.OnSearchResultListener() {
            @Override
            public void searchResult(Object obj) {
                mList.clear();
                // The result object is cast unchecked, so the search must deliver a list of
                // H264_DVR_FILE_DATA.
                mList.addAll((List<H264_DVR_FILE_DATA>) obj);
                if (mIsSupportLive) {
                    mList.add(null);
                }
                if (searchResultListener != null) {
                    // The caller gets the raw result, not mList, so it never sees the appended
                    // null entry.
                    searchResultListener.searchResult(obj);
                }
                LoadingDialog.getInstance(mActivity).dismiss();
            }

            @Override
            public void searchError(Message msg, MsgContent msgContent) {
                mList.clear();
                if (searchResultListener != null) {
                    searchResultListener.searchError(msg, msgContent);
                }
                // Dismissed on both the result and error paths, pairing with the show in
                // searchFile.
                LoadingDialog.getInstance(mActivity).dismiss();
            }
        });
    }

    public void searchFile(String devID, Date date, int endType, int channel) {
        mDevId = devID;
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        info.st_1_nFileType = 0;
        info.st_6_StreamType = channel;
        // The channel goes into the stream-type field, while initSearchInfo's channel argument is
        // fixed at 0, so st_0_nChannelN0 is always 0 here.
        initSearchInfo(info, date, 0, endType);
        mSearchFile.searchFile(devID, info);
    }

    public void searchFile(String devID, Date date, int endType, int channel, int... fileTypes) {
        mDevId = devID;
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();

        int fileType = 0;
        // Each type sets bit 1 << type; types 0 and 2 give 0b101 = 5, duplicates set the same bit
        // once, and no types leave 0.
        for (int type : fileTypes) {
            fileType = fileType | 1 << type;
        }

        info.SetFileTypes(1, fileType);

        info.st_6_StreamType = channel;
        initSearchInfo(info, date, 0, endType);
        mSearchFile.searchFile(devID, info);
    }

    /**
     * Start is 00:00:00 of date's day; end is 23:59:59 when endType is 0, otherwise date's own
     * time, e.g. 14:05:30 with endType 1 searches 00:00:00 to 14:05:30.
     */
    private void initSearchInfo(H264_DVR_FINDINFO info, Date date, int channel, int endType) {
        int STA_TIME = 0;
        int END_TIME = 24;
        int C = 60;
        Calendar cl = Calendar.getInstance();
        cl.setTime(date);
        info.st_2_startTime.st_0_dwYear = cl.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added.
        info.st_2_startTime.st_1_dwMonth = cl.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = cl.get(Calendar.DAY_OF_MONTH);
        info.st_2_startTime.st_3_dwHour = STA_TIME;
        info.st_2_startTime.st_4_dwMinute = STA_TIME;
        info.st_2_startTime.st_5_dwSecond = STA_TIME;
        info.st_3_endTime.st_0_dwYear = cl.get(Calendar.YEAR);
        info.st_3_endTime.st_1_dwMonth = cl.get(Calendar.MONTH) + 1;
        info.st_3_endTime.st_2_dwDay = cl.get(Calendar.DAY_OF_MONTH);
        if (endType == 0) {
            info.st_3_endTime.st_3_dwHour = END_TIME - 1;
            info.st_3_endTime.st_4_dwMinute = C - 1;
            info.st_3_endTime.st_5_dwSecond = C - 1;
        } else {
            info.st_3_endTime.st_3_dwHour = cl.get(Calendar.HOUR_OF_DAY);
            info.st_3_endTime.st_4_dwMinute = cl.get(Calendar.MINUTE);
            info.st_3_endTime.st_5_dwSecond = cl.get(Calendar.SECOND);
        }
        info.st_0_nChannelN0 = channel;
    }

    /**
     * 跳转到指定时间点
     *
     * @param times 指定时间点
     * @return 返回对应文件下所需要跳转的位置
     */
    public int seekFilePosition(String[] times) {
        // Only the first two characters of times[2] are used, so that element must have at least
        // two characters.
        return seekFilePosition(TimeUtils.getLongTimes(times[0], times[1], times[2].substring(0, 2)));
    }

    public int seekFilePosition(long times) {
        // 如果调用此方法之前已经有缓存了，直接从缓存中拿出来用
        int position = 0;
        // The cache is used only when mCurData still contains the time and its stored index is
        // inside the current list.
        if (mCurData != null && mCurData.isContain(times) && mList != null && mCurData.seekPosition < mList.size()) {
            position = mCurData.seekPosition;
        } else {
            int flag = 0;
            int cur_position = 0;
            // A match is a file whose contrast is 0, or the first later file whose contrast sign
            // differs from the first file's; e.g. results -1, -1, 1 stop at index 2.
            for (H264_DVR_FILE_DATA data : mList) {
                // Null entries are skipped before cur_position advances, which is harmless because
                // the only null is appended at the end.
                if (data == null) {
                    continue;
                }
                if (data.contrast(times) == 0) {
                    mCurData = data;
                    mCurData.seekPosition = cur_position;
                    break;
                }
                if (flag == 0) {
                    flag = data.contrast(times);
                } else if (flag != 0) {
                    // 只要前后值相乘为-1，表明两个值一个是一正一负的（一个是在之前，一个是在之后），所以处于这两个值之间，能一定找到其中一条录像
                    int a = data.contrast(times);
                    if (a * flag == -1) {
                        mCurData = data;
                        mCurData.seekPosition = cur_position;
                        break;
                    }
                }
                cur_position++;
            }
            // If nothing matched and a trailing null exists, cur_position equals the null's index
            // and that index is returned; without one, the previous mCurData index or 0 is used.
            if (cur_position < mList.size()) {
                position = cur_position;
            } else if (mCurData != null) {
                position = mCurData.seekPosition;
            }
        }
        return position;
    }

    /**
     * 通过点击的时间，判断点击的时间点是否有视频文件，可以用来设置一些属性
     *
     * @param times 指定时间点
     * @return 是否是有视频的时间点
     */
    public boolean isEffectiveTimes(long times) {
        // Same scan as seekFilePosition but read-only: true when some file contains times or the
        // contrast sign flips after the first file.
        int flag = 0;
        for (H264_DVR_FILE_DATA data : mList) {
            if (data == null) {
                continue;
            }
            if (data.contrast(times) == 0) {
                return true;
            }
            if (flag == 0) {
                flag = data.contrast(times);
            } else if (flag != 0) {
                // 只要前后值相乘为-1，表明两个值一个是一正一负的（一个是在之前，一个是在之后），所以处于这两个值之间，能一定找到其中一条录像
                int a = data.contrast(times);
                if (a * flag == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void stopSearchFile(String devId) {
        mSearchFile.stopSearchFile(devId);
    }

    public void setSupportThumb(boolean isSupport) {
        mSearchFile.setThumb(isSupport);
    }

    /**
     * Already on disk and listed does nothing; on disk but unlisted adds an entry with state 3 and
     * progress 100 without a service; absent from disk removes any stale task with that name, then
     * adds a status -1 entry and starts VideoDownLoadService.
     */
    public void popDownloadData(int channel, H264_DVR_FILE_DATA fileData){
        String strFileName = MyApplication.PATH_VIDEO+ File.separator+DataUtils.getDownloadFileNameByData(mDevId, fileData, 0, false);
        DownloadInfo mDownloadInfo;
        if(FileUtils.isFileExists(strFileName) > 0){
            //文件存在
            int index = DownloadTaskActivity.seachPosition(strFileName);
            if(index != -1){
                return;
            }else{
                fileData.downloadStatus = 3;
                mDownloadInfo = new DownloadInfo(channel, mDevId, fileData);
                mDownloadInfo.setDownloadState(3);
                mDownloadInfo.setFileName(strFileName);
                mDownloadInfo.setProgress(100);
            }
        }else{
            int index = DownloadTaskActivity.seachPosition(strFileName);
            // A listed task whose file is gone is dropped so the re-added entry does not duplicate
            // it.
            if(index != -1){
                //从下载任务列表中删除此任务
                DataCenter.Instance().mDownloadList.remove(index);
            }
            fileData.downloadStatus = -1;
            mDownloadInfo = new DownloadInfo(channel, mDevId, fileData);
            mDownloadInfo.setFileName(strFileName);
            // 启动视频下载服务
            Intent mIntent = new Intent(mActivity, VideoDownLoadService.class);
            mIntent.putExtra("download_info", mDownloadInfo);
            mActivity.startService(mIntent);
        }
        // Both paths that do not return reach here, so each call adds at most one entry.
        DataCenter.Instance().mDownloadList.add(mDownloadInfo);
    }

    @Deprecated
    public void removeVideoData(int type) {
        // Type 1 drops entries whose translated type string equals the regular-record label, type
        // 2 keeps only those, and any other type changes nothing; iterating backwards keeps
        // unvisited indices valid as items are removed.
        if (type == 1) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                H264_DVR_FILE_DATA data = mList.get(i);
                // 移除常规录像
                String strtemp = FileDataUtils.getStrFileType(mActivity, G.ToString(data.st_2_fileName));
                if (strtemp.equals(FunSDK.TS("record_regular"))) {
                    mList.remove(data);
                }
            }

        } else if (type == 2) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                H264_DVR_FILE_DATA data = mList.get(i);
                // 只保留常规录像
                String strtemp = FileDataUtils.getStrFileType(mActivity, G.ToString(data.st_2_fileName));
                if (!strtemp.equals(FunSDK.TS("record_regular"))) {
                    mList.remove(data);
                }
            }
        }
    }

}
