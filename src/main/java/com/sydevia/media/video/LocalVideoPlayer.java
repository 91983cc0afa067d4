/*
 * Plays one local recording file through FunSDK in window index 0. The constructor registers with
 * FunSDK and stores the file path in the player attribute. start opens playback, or toggles pause
 * when a handle is already open, and seekToTime seeks or opens. OnFunSDKResult keeps the file's
 * start and end times from message 5501, reports the play position from 5508, then hands every
 * message to the base class.
 */
package com.sydevia.media.video;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.utils.TimeUtils;
import com.ui.media.FishEyeVidType;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.xinterface.OnPlayInfoListener;

/**
 * 本地回放，播放器
 */

public class LocalVideoPlayer extends XMMediaPlayer<PlayerAttribute> {

    private long mStartTime, mEndTime;
    private int mChnCount = 1;
    private final static int CHNNAL_COUNT = 1;
    private OnPlayInfoListener mPlayInfoLs;
    private Context mContext;

    public LocalVideoPlayer(Context context, int cnt, String filePath) {
        super(context, cnt);
        mChnCount = cnt;
        mContext = context;
        createPlayer(new LocalVideoPlayerAttribute());
        // 配置播放
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        ((LocalVideoPlayerAttribute) mPlayerAttribute).filePath = filePath;
    }

    @Override
    public void onSendMsg(int index) {

    }

    public void start() {
        int tmp = 0;
        LocalVideoPlayerAttribute attribute = (LocalVideoPlayerAttribute) mVideo.GetObject(tmp);
        if (attribute == null) {
            return;
        }

        // A nonzero handle means playback is already open, so a second call to start acts as pause
        // or resume.
        if (attribute.lPlayHandle != 0) {
            pause(tmp);
            return;
        }
        // Without a path nothing is opened and the base start is not called.
        if (attribute.filePath == null) {
            return;
        }
        attribute.lPlayHandle = FunSDK.MediaLocRecordPlay(mPlayerAttribute._userId, ((LocalVideoPlayerAttribute) mPlayerAttribute).filePath, mVideo.GetView(tmp, FishEyeVidType.GENERAL_VIDEO), 0);

        // The same attribute is set after opening in seekToTime.
        FunSDK.SetIntAttr(attribute.lPlayHandle, 10012, 100);
        attribute.nPause = 0;

        super.start(tmp);
    }

    @Override
    public void onPlayerError(PlayVideoWnd vb, int escape) {

    }

    /**
     * 暂停/继续
     */
    public void pause() {
        super.pause(0);
    }

    /**
     * 停止
     */
    public void stop() {
        super.stop(0);
    }

    /**
     * 跳转到指定时间
     */
    public void seekToTime(int per) {
        // With no open handle this opens the file instead of seeking, and per is not used on that
        // path.
        if (mPlayerAttribute.lPlayHandle != 0) {
            FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, per, 0, 0);
        } else {
            mPlayerAttribute.lPlayHandle = FunSDK.MediaLocRecordPlay(mPlayerAttribute._userId, ((LocalVideoPlayerAttribute) mPlayerAttribute).filePath, mVideo.GetView(0, FishEyeVidType.GENERAL_VIDEO), 0);
            FunSDK.SetIntAttr(mPlayerAttribute.lPlayHandle, 10012, 100);
            mPlayerAttribute.nPause = 0;
        }
    }

    // 返回信息
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5501: {
                // getTotalTimes is the difference of these two values.
                mStartTime = msg.arg2;
                mEndTime = msgContent.arg3;
                // A positive seq is used as the seek position as soon as the times arrive.
                if (msgContent.seq > 0) {
                    // 本地回放跳转到指定时间
                    FunSDK.MediaSeekToTime(mPlayerAttribute.lPlayHandle, msgContent.seq, 0, 0);
                }
                break;
            }
            case 5508: {
                // 获取当前播放的位置时间，定时获取
                String str = msgContent.str;
                // The text is expected as a date and a time separated by a space, with dashes in
                // the date and colons in the time; anything with fewer than two parts is ignored.
                String[] timeParts = str.split(" ");
                if (timeParts == null || timeParts.length < 2) {
                    break;
                }
                // The position is reported and written to the window only while getPlayState(0)
                // returns 0.
                if (getPlayState(0) == 0) {
                    String[] dayTime = timeParts[0].split("-");
                    String[] playTime = timeParts[1].split(":");
                    if (mPlayInfoLs != null) {
                        mPlayInfoLs.onPlayInfo(dayTime, playTime);
                    }
                    mVideo.setChnTime(0, TimeUtils.getTimeFromPlayInfo(msgContent.str));
                }
                break;
            }
            case 5511: {
                // 文件打开失败
                Log.e("", "");
                break;
            }
        }

        // Every message, whether handled here or not, also goes to the base class.
        return super.OnFunSDKResult(msg, msgContent);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getTotalTimes() {
        return (int) (mEndTime - mStartTime);
    }

    public void setOnPlayInfoListener(OnPlayInfoListener playInfoLs) {
        mPlayInfoLs = playInfoLs;
    }

    @Override
    public void destroy() {
        // Cleared first so the listener is dropped before the base teardown runs.
        mPlayInfoLs = null;
        super.destroy();
    }
}
