/*
 * Runs a device file search through FunSDK and delivers the decoded, time-sorted results to a
 * listener. The constructor registers the instance as a FunSDK result receiver, and the returned
 * id is used by the two-argument searchFile, stopDevSearchPic and onDestroy. When message 5101
 * arrives, OnFunSDKResult rebuilds the shared list from the result bytes and sorts it by each
 * record's begin time before passing it to the listener; a negative count is reported as an error
 * instead. The expected order is construct, set the listener and options, search, and finally
 * onDestroy to unregister.
 */
package com.sydevia.media.playback;

import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SearchFile implements IFunSDKResult {

    private int mUerId;
    /**
     * Read by the comparator each time a result is sorted; the default false gives descending
     * begin time.
     */
    private boolean mIsSort = false;

    private boolean mIsThumb = false;
    /**
     * One list instance for the object's life; each result clears and refills it, so a reference
     * from getSearchFileList always shows the newest result.
     */
    private List<H264_DVR_FILE_DATA> mDataList;

    public final static String TAG = "SearchFile";

    protected OnSearchResultListener mSearchResultLs;

    public SearchFile() {
        mDataList = new ArrayList<H264_DVR_FILE_DATA>();
        mUerId = FunSDK.RegUser(this);
    }

    public interface OnSearchResultListener {
        void searchResult(Object datas);

        void searchError(Message msg, MsgContent ex);
    }

    public interface OnExSearchResultListener extends OnSearchResultListener {
        void searchExInfo(String jsonStr);
    }

    /**
     * 设置升序、降序
     *
     * @param isSort true升序，false降序
     */
    public void setSort(boolean isSort) {
        mIsSort = isSort;
    }

    public boolean isSort() {
        return mIsSort;
    }

    /**
     * 设置检索缩略图
     */
    public void setThumb(boolean isThumb) {
        mIsThumb = isThumb;
    }

    public boolean isThumbnail() {
        return mIsThumb;
    }

    /**
     * 检索
     */
    public void searchFile(int userId, String deviceSn, H264_DVR_FINDINFO info) {
        FunSDK.DevFindFile(userId, deviceSn, G.ObjToBytes(info), 2000, 10000, 0);
    }

    /**
     * 检索
     */
    public void searchFile(String devId, H264_DVR_FINDINFO info) {
        // Sends only when registration returned a nonzero id; a running thumbnail search is
        // stopped before the new search starts.
        if (mUerId != 0) {
            stopDevSearchPic(devId);
            FunSDK.DevFindFile(mUerId, devId, G.ObjToBytes(info), 2000, 10000, 0);
        }
    }

    /**
     * 停止检索
     */
    public void stopSearchFile(String devId) {
        stopDevSearchPic(devId);
    }

    /**
     * 停止检索
     */
    public void stopDevSearchPic(String devId) {
        // Has an effect only when thumbnail search was enabled through setThumb.
        if (mIsThumb) {
            FunSDK.StopDevSearchPic(mUerId, devId, 0);
        }
    }

    public List<H264_DVR_FILE_DATA> getSearchFileList() {
        return mDataList;
    }


    // 返回信息
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5101: {
                // arg1 carries the record count; a count of zero still reaches the listener, with
                // an empty list.
                if (msg.arg1 >= 0) {
                    mDataList.clear();

                    // Every slot is allocated before the result bytes are decoded into the array.
                    H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[msg.arg1];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = new H264_DVR_FILE_DATA();
                    }
                    G.BytesToObj(files, msgContent.pData);
                    for (int i = 0; i < files.length; i++) {
                        Log.e(TAG, files[i].toString());
                        mDataList.add(files[i]);
                    }

                    if (!mDataList.isEmpty()) {
                        // Example with ascending set: begin times 10:00 and 09:00 come out as
                        // 09:00, 10:00; descending reverses that.
                        Collections.sort(mDataList, new Comparator<H264_DVR_FILE_DATA>() {
                            @Override
                            public int compare(H264_DVR_FILE_DATA o1, H264_DVR_FILE_DATA o2) {
                                int ret = 0;
                                if (mIsSort) {
                                    // 升序
                                    ret = o1.st_3_beginTime.getTime(0).compareTo(o2.st_3_beginTime.getTime(0));
                                } else {
                                    // 降序
                                    ret = o2.st_3_beginTime.getTime(0).compareTo(o1.st_3_beginTime.getTime(0));
                                }
                                return ret;
                            }
                        });
                    }

                    if (mSearchResultLs != null) {
                        mSearchResultLs.searchResult(mDataList);
                    }
                } else {
                    // A negative count is passed on as an error with the raw message and content.
                    if (mSearchResultLs != null) {
                        mSearchResultLs.searchError(msg, msgContent);
                    }
                }
                break;
            }
        }

        return 0;
    }

    public void setOnSearchResultListener(OnSearchResultListener searchResultLs) {
        mSearchResultLs = searchResultLs;
    }

    public void onDestroy() {
        mSearchResultLs = null;
        FunSDK.UnRegUser(mUerId);
    }

}
