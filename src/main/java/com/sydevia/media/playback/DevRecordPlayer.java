/*
 * Plays back recordings stored on the device itself, addressed by the H264_DVR_FINDINFO passed in.
 * searchFileByTime copies the requested date into that struct and sends a day-long search by time.
 * The answer reaches RecordPlayer.OnFunSDKResult, where getRecordTimes unpacks the bitmap from
 * SDK_SearchByTimeResult. seekToTime then reuses the same struct, so the date set by the last
 * search is the date played. Only the time of day and the stream type are filled in before the
 * first playback opens.
 */
package com.sydevia.media.playback;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.mobile.main.DataCenter;
import com.ui.media.PlayVideoWnd;
import com.sydevia.xinterface.VideoBufferEndListener;

public class DevRecordPlayer extends RecordPlayer<RecordPlayerAttribute<SearchRecordFile>> {
    /**
     * Private and read only in seekToTime; this class leaves it at 0.
     */
    private int mStreamType = 0;
    private H264_DVR_FINDINFO fileInfo;

    public DevRecordPlayer(Context context, int token, ViewGroup root, H264_DVR_FINDINFO fileInfo) {
        // A null devId is replaced in RecordPlayer.initData by the device currently selected in
        // DataCenter.
        super(context, token, root, new RecordPlayerAttribute<SearchRecordFile>(new SearchRecordFile(),null));
        this.fileInfo = fileInfo;
    }

    public DevRecordPlayer(Context context, int token, ViewGroup root, H264_DVR_FINDINFO fileInfo, String devId) {
        super(context, token, root, new RecordPlayerAttribute<SearchRecordFile>(new SearchRecordFile(), devId));
        this.fileInfo = fileInfo;
    }

    @Override
    public void onSendMsg(int code) {

    }

    @Override
    public void onPlayerError(PlayVideoWnd wnd, int errorCode) {

    }

    @Override
    public int seekToTime(int totalTime, int seekSecond) {
        System.out.println("Record:SeekToTime[%d]" + totalTime);
        // Example: totalTime 3725 gives a start of 1:02:05, and the end is always 23:59:59 of the
        // day already in fileInfo. After the first open, later calls only seek by seekSecond and
        // do not use totalTime.
        if (mPlayerAttribute.lPlayHandle == 0) {
            fileInfo.st_2_startTime.st_3_dwHour = totalTime / 60 / 60;
            fileInfo.st_2_startTime.st_4_dwMinute = (totalTime / 60) % 60;
            fileInfo.st_2_startTime.st_5_dwSecond = totalTime % 60;

            fileInfo.st_3_endTime.st_3_dwHour = 23;
            fileInfo.st_3_endTime.st_4_dwMinute = 59;
            fileInfo.st_3_endTime.st_5_dwSecond = 59;
            fileInfo.st_6_StreamType = mStreamType;
            // fileInfo is serialized with its channel, date, times and stream type, and the
            // picture goes to view 0. start(0) follows so that playback begins right away.
            mPlayerAttribute.lPlayHandle = FunSDK.MediaNetRecordPlayByTime(
                    mPlayerAttribute._userId, mPlayerAttribute.devId, G.ObjToBytes(fileInfo),
                    mVideo.GetView(0) , 0);
            FunSDK.MediaSetSound(mPlayerAttribute.lPlayHandle, mPlayerAttribute.bSound ? 100 : 0, 0);
            start(0);
        } else {
            FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, 0, seekSecond, 0);
        }
        return 0;
    }



    @Override
    public int searchFile() {
        // Delegates to SearchRecordFile with the same fileInfo; no search by time is made here.
        mPlayerAttribute.mSearchFile.searchFile(mPlayerAttribute.devId, fileInfo);
        return 0;
    }

    @Override
    public int searchFileByTime(int[] date) {
        // When called with only a date, Java picks this fixed-arity overload rather than the
        // varargs one. No record type mask is set, and the file type stays 0.
        System.out.println("Record:SearchFile:chn=" + fileInfo.st_0_nChannelN0 + " Time:" + date[0] + "-" + date[1] + "-" + date[2]);
        fileInfo.st_3_endTime.st_0_dwYear = fileInfo.st_2_startTime.st_0_dwYear = date[0];
        fileInfo.st_3_endTime.st_1_dwMonth = fileInfo.st_2_startTime.st_1_dwMonth = date[1];
        fileInfo.st_3_endTime.st_2_dwDay = fileInfo.st_2_startTime.st_2_dwDay = date[2];
        SDK_SearchByTime bt = new SDK_SearchByTime();
        bt.st_6_nHighStreamType = 0;
        bt.st_7_nLowStreamType = fileInfo.st_6_StreamType;
        // Channels below 32 go into the low 32-bit mask and the rest into the high one: channel 3
        // gives low mask 0x8, and channel 35 gives high mask 0x8. The test reads DataCenter's
        // selected channel.
        if (DataCenter.Instance().nOptChannel < 32) {
            bt.st_1_nLowChannel = 1 << fileInfo.st_0_nChannelN0;
        } else {
            bt.st_0_nHighChannel = 1 << (fileInfo.st_0_nChannelN0 - 32);
        }
        bt.st_2_nFileType = 0;
        bt.st_3_stBeginTime.st_0_year = date[0];
        bt.st_3_stBeginTime.st_1_month = date[1];
        bt.st_3_stBeginTime.st_2_day = date[2];
        bt.st_3_stBeginTime.st_4_hour = 0;
        bt.st_3_stBeginTime.st_5_minute = 0;
        bt.st_3_stBeginTime.st_6_second = 0;
        bt.st_4_stEndTime.st_0_year = date[0];
        bt.st_4_stEndTime.st_1_month = date[1];
        bt.st_4_stEndTime.st_2_day = date[2];
        bt.st_4_stEndTime.st_4_hour = 23;
        bt.st_4_stEndTime.st_5_minute = 59;
        bt.st_4_stEndTime.st_6_second = 59;

        // The reply is handled asynchronously in OnFunSDKResult, and 0 is returned whatever the
        // request does.
        FunSDK.DevFindFileByTime(mPlayerAttribute._userId, mPlayerAttribute.devId, G.ObjToBytes(bt), 10000, 0);
        return 0;
    }

    public int searchFileByTime(int[] date, int... recordType) {
        System.out.println("Record:SearchFile:chn=" + fileInfo.st_0_nChannelN0 + " Time:" + date[0] + "-" + date[1] + "-" + date[2] + "recordType  :" + recordType);
        fileInfo.st_3_endTime.st_0_dwYear = fileInfo.st_2_startTime.st_0_dwYear = date[0];
        fileInfo.st_3_endTime.st_1_dwMonth = fileInfo.st_2_startTime.st_1_dwMonth = date[1];
        fileInfo.st_3_endTime.st_2_dwDay = fileInfo.st_2_startTime.st_2_dwDay = date[2];
        SDK_SearchByTime bt = new SDK_SearchByTime();
        bt.st_6_nHighStreamType = 0;
        bt.st_7_nLowStreamType = fileInfo.st_6_StreamType;
        if (DataCenter.Instance().nOptChannel < 32) {
            bt.st_1_nLowChannel = 1 << fileInfo.st_0_nChannelN0;
        } else {
            bt.st_0_nHighChannel = 1 << (fileInfo.st_0_nChannelN0 - 32);
        }
        // Each record type n sets bit n: types 0 and 2 give 0b101, which is 5, and with no types
        // the mask is 0. The mask is also stored in fileInfo, which seekToTime later serializes.
        int typeSum =  0 ;
        for (int n : recordType) {
            typeSum |= 1<<n ;
        }
        fileInfo.SetFileTypes(1,typeSum);
        bt.SetFileTypes(1, typeSum);
        bt.st_3_stBeginTime.st_0_year = date[0];
        bt.st_3_stBeginTime.st_1_month = date[1];
        bt.st_3_stBeginTime.st_2_day = date[2];
        bt.st_3_stBeginTime.st_4_hour = 0;
        bt.st_3_stBeginTime.st_5_minute = 0;
        bt.st_3_stBeginTime.st_6_second = 0;
        bt.st_4_stEndTime.st_0_year = date[0];
        bt.st_4_stEndTime.st_1_month = date[1];
        bt.st_4_stEndTime.st_2_day = date[2];
        bt.st_4_stEndTime.st_4_hour = 23;
        bt.st_4_stEndTime.st_5_minute = 59;
        bt.st_4_stEndTime.st_6_second = 59;

        FunSDK.DevFindFileByTime(mPlayerAttribute._userId, mPlayerAttribute.devId, G.ObjToBytes(bt), 10000, 0);
        return 0;
    }

    @Override
    public byte[] getRecordTimes(int type, byte[] data, String reserved, int n) {
        // A null payload yields null, which OnFunSDKResult reports as an empty result. Only the
        // bitmap of the first entry in the result is returned.
        if (data == null)
            return null;
        SDK_SearchByTimeResult result = new SDK_SearchByTimeResult();
        G.BytesToObj(result, data);
        return result.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return super.OnFunSDKResult(msg, msgContent);
    }

    public void setVideoBufferEndListener(VideoBufferEndListener videoBufferEndListener) {
        this.mBufferEndListener = videoBufferEndListener;
    }

}
