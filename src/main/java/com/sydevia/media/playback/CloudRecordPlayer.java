/*
 * Plays back cloud-stored recordings for one device and turns the cloud file list of a searched
 * day into a per-slot record bitmap. searchFileByTime starts a cloud search for a whole day, and
 * the reply comes back through RecordPlayer.OnFunSDKResult. That method calls getRecordTimes,
 * which parses the JSON into cloudMediaFiles and marks the covered time. seekToTime opens the
 * cloud stream on first use, ending at the last second of the day in
 * cloudMediaFiles.searchCalendar, and after that only seeks the open handle.
 */
package com.sydevia.media.playback;

import android.content.Context;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.cloudmedia.CloudMediaFileInfoBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.ui.media.PlayVideoWnd;
import com.sydevia.xinterface.VideoBufferEndListener;

import java.util.Calendar;
import java.util.List;

/**
 * 云存储录像回放
 */

public class CloudRecordPlayer extends RecordPlayer<RecordPlayerAttribute<SearchRecordFile>> {

    /**
     * cloudMediaFiles is assigned only after the base constructor has registered the callback and
     * created the player, so until then getRecordTimes sees null and returns null.
     */
    public CloudRecordPlayer(Context context, int token, ViewGroup root, CloudMediaFilesBean cloudMediaFiles,String devId) {
        super(context, token, root, new RecordPlayerAttribute<SearchRecordFile>(new SearchRecordFile(),devId));
        this.cloudMediaFiles = cloudMediaFiles;
        setStreamType(2 , 0);//初始化后就设置类型
    }

    @Override
    public void onSendMsg(int code) {

    }

    @Override
    public void onPlayerError(PlayVideoWnd wnd, int errorCode) {

    }

    @Override
    public int seekToTime(int totalTime, int seekSecond) {
        // A handle of 0 means no stream is open yet. Calendar.MONTH counts from 0, hence the +1.
        // The local t_end here is separate from the field that searchFileByTime sets.
        if (mPlayerAttribute.lPlayHandle == 0) {
            Calendar temp = cloudMediaFiles.searchCalendar;
            int t_end = FunSDK.ToTimeType(new int[]{temp.get(Calendar.YEAR), temp.get(Calendar.MONTH) + 1, temp.get(Calendar.DAY_OF_MONTH), 23, 59, 59});
            // seekSecond is passed as the start of playback, stream type 0 selects "Main" and any
            // other type selects "Sub", and the picture goes to view 0.
            mPlayerAttribute.lPlayHandle = FunSDK.MediaCloudRecordPlay(mPlayerAttribute._userId, mPlayerAttribute.devId, mPlayerAttribute.nChnnel
                    , mPlayerAttribute.nStreamType == 0 ? "Main" : "Sub", seekSecond, t_end, mVideo.GetView(0), 0);
            FunSDK.MediaSetSound(mPlayerAttribute.lPlayHandle, mPlayerAttribute.bSound ? 100 : 0, 0);
        } else {
            FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, 0, seekSecond, 0);
        }
        return 0;
    }

    @Override
    public int searchFile() {
        return 0;
    }

    @Override
    public int searchFileByTime(int[] date) {
        // Both bounds cover the whole requested day, with date holding year, month and day. The
        // files found arrive later through OnFunSDKResult, not in this return value.
        int[] t_beginTime = new int[]{date[0], date[1], date[2], 0, 0, 0};
        int[] t_endTime = new int[]{date[0], date[1], date[2], 23, 59, 59};
        t_begin = FunSDK.ToTimeType(t_beginTime);
        t_end = FunSDK.ToTimeType(t_endTime);

        return CloudDirectory.SearchMediaByTime(mPlayerAttribute._userId ,mPlayerAttribute.devId,mPlayerAttribute.nChnnel,"",t_begin,t_end,0);
    }

    int t_begin ;
    int t_end ;
    @Override
    public byte[] getRecordTimes(int type, byte[] data, String reserved, int n) {
        byte[] timeByte = null;
        // parseJson fills cloudMediaFiles from the reply string, and only a successful parse with
        // at least one file yields a bitmap; otherwise the result is null. 720 bytes of 120 s each
        // span 86,400 s, one day, so start times are used as seconds within that day. Bit 0x01
        // marks the first 60 s of a slot and 0x10 the second.
        if (cloudMediaFiles != null && cloudMediaFiles.parseJson(reserved) && cloudMediaFiles.fileNum > 0) {
            timeByte = new byte[12 * 60];
            List<CloudMediaFileInfoBean> info = cloudMediaFiles.fileList;
            for (CloudMediaFileInfoBean cloudMediaFileInfoBean : info) {
                long filetime = cloudMediaFileInfoBean.getFileTimeLong();

                long begintime = cloudMediaFileInfoBean.getStartTimes();

                // Each step jumps to the next 120 s boundary, and the loop ends at the file's end
                // or past slot 719. Bits are ORed, so overlapping files merge into the same bytes.
                for (long st = begintime; st < begintime + filetime && st / 120 < timeByte.length; st = st / 120 * 120 + 120) {
                    //app的时间为每60s显示一个范围,故需要旧的时间除以2才为新的时间
                    int index_st = (int) (st / 120);
                    // The end check runs before the start check, so a file within one slot only
                    // gets the end rule. Example: start 130, length 200 gives byte 1 = 0x11 and
                    // byte 2 = 0x11.
                    if (st / 120 == (begintime + filetime - 1) / 120) {
                        //末尾时间
                        if ((begintime + filetime - 1) % 120 < 60) {
                            timeByte[index_st] |= 0x01;
                        } else {
                            // Example: start 60, length 30 ends at second 89, in slot 0. 89 % 120
                            // is past 60 and st % 120 is 60, so only 0x10 is set.
                            timeByte[index_st] |= (st % 120 < 60) ? 0x11 : 0x10;
                        }
                    } else if (st == begintime) {
                        //开头时间
                        if (st % 120 < 60) {
                            timeByte[index_st] |= 0x11;
                        } else {
                            timeByte[index_st] |= 0x10;
                        }
                    } else {
                        timeByte[index_st] |= 0x11;
                    }
                    System.out.println("times:"+cloudMediaFileInfoBean.toString()+"index:"+index_st+" "+timeByte[index_st]);
                }
            }
        }
        return timeByte;
    }

    /**
     * Takes the first entry's start, while getEndTimes takes the last entry's end, so the span
     * they give depends on the list order. Both return 0 when there is no list or it is empty.
     */
    public long getStartTimes() {
        if (cloudMediaFiles != null && cloudMediaFiles.fileNum > 0) {
            List<CloudMediaFileInfoBean> info = cloudMediaFiles.fileList;
            return info.get(0).getStartTimes();
        }
        return 0;
    }

    public long getEndTimes() {
        if (cloudMediaFiles != null && cloudMediaFiles.fileNum > 0) {
            List<CloudMediaFileInfoBean> info = cloudMediaFiles.fileList;
            return info.get(info.size() - 1).getEndTimes();
        }
        return 0;
    }

    public CloudMediaFilesBean cloudMediaFiles;

    public CloudMediaFilesBean getCloudMediaFiles() {
        return cloudMediaFiles;
    }

    public void setVideoBufferEndListener(VideoBufferEndListener videoBufferEndListener) {
        this.mBufferEndListener = videoBufferEndListener;
    }
}
