/*
 * Holds the playback logic shared by device and cloud recordings. Subclasses start searches and
 * playback, while this class receives every FunSDK reply for the player. Search replies are turned
 * into 144 groups for the timeline and handed to the search listener. Start, current-time and end
 * messages drive pausing, progress reports and the end listener, and each message is then passed
 * on to XMMediaPlayer.OnFunSDKResult.
 */
package com.sydevia.media.playback;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.xinterface.OnPlayInfoListener;
import com.sydevia.xinterface.VideoPlayEndListener;

/**
 * <p>回放播放器 处理设备录像与云录像共同的特性</p>
 * 
 */
public abstract class RecordPlayer<T extends RecordPlayerAttribute<SearchRecordFile>> extends
        XMMediaPlayer<RecordPlayerAttribute<SearchRecordFile>> {

    protected SearchFile.OnSearchResultListener mSearchResultLs;
    protected VideoPlayEndListener playEndListener;
    /**
     * Set by the latest search reply; it becomes true once any slot is reported as holding a
     * record.
     */
    private boolean mHasRecords = false;
    private OnPlayInfoListener mRecordPlayerLs;

    public RecordPlayer(Context context, int token, ViewGroup root, T mPlayerAttribute) {
        super(context, token, root);
        // The attribute must be in place before initData, which fills in its user id and device id
        // and creates the player from it.
        this.mPlayerAttribute = mPlayerAttribute;
        initData();
    }

    public void setOnSearchResultListener(SearchFile.OnSearchResultListener ls) {
        mSearchResultLs = ls;
    }

    private void initData() {
        // 获取FunSDK UserId,设置CallBack
        mPlayerAttribute._userId = FunSDK.RegUser(this);
        if (mPlayerAttribute.devId == null) {
            mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
        }

        createPlayer(mPlayerAttribute);
    }

    /**
     * 搜索SD卡中的录像文件
     */
    public abstract int searchFile();// 搜索实际文件

    /**
     * 搜索指定时间录像文件,days
     */
    public abstract int searchFileByTime(int[] days);

    /**
     * 跳转播放指定时间，seconds
     * 
     * @param sec
     * @param seq
     */
    public abstract int seekToTime(int sec, int seq);

    /**
     * @param recordInfo
     *            :录像文件
     * @param length
     *            :录像文件长度
     * @return 录像时间数组
     */
    public abstract byte[] getRecordTimes(int length, byte[] recordInfo, String strInfo, int n);

    /**
     * 录像回放监听FunSDK返回数据
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
    	switch (msg.what) {
		// 录像查询结果
		case 5102:
		case 5131:
		case 6200:
		case 6203: {
			mHasRecords = false;
			if(msg.arg1 >= 0){
				// Each subclass decodes its own reply format here, and a null buffer is reported
				// as an empty result.
				byte[] recordBuffer = getRecordTimes(msg.arg2, msgContent.pData, msgContent.str, 1);
				if (recordBuffer != null) {
					char[][] timeArray = new char[24 * 6][];
					int index1 = 0;
					// Bytes are grouped five at a time. A 720-byte day of 120 s slots gives 144
					// groups of 10 minutes, matching the 24 * 6 array, so the length must be a
					// multiple of 5 and at most 720.
					for (int i = 0; i < recordBuffer.length; i += 5, index1 += 1) {
						char[] temp = new char[] {
								(char) recordBuffer[i],
								(char) recordBuffer[i + 1],
								(char) recordBuffer[i + 2],
								(char) recordBuffer[i + 3],
								(char) recordBuffer[i + 4] };
						timeArray[index1] = temp;
					}
					// The record type of each byte goes to the search helper, and any non-negative
					// result counts as having records. Without one, both listeners get null.
					for (int i = 0; i < recordBuffer.length; i++) {
						int res = mPlayerAttribute.mSearchFile.showRecordType(i,
								recordBuffer[i]);
						if(!mHasRecords && res >= 0)
							mHasRecords = true;
					}
					if (mSearchResultLs != null) {
						if(mSearchResultLs instanceof SearchFile.OnExSearchResultListener){
							((SearchFile.OnExSearchResultListener)mSearchResultLs).searchExInfo(mHasRecords?msgContent.str:null);
						}
						mSearchResultLs.searchResult(mHasRecords ? timeArray : null);
					}
				} else {
					if (mSearchResultLs != null) {
						mSearchResultLs.searchResult(null);
					}
				}
			}else{
				if (mSearchResultLs != null) {
					mSearchResultLs.searchError(msg, msgContent);
				}
			}
		}
			break;

		// 视频资料开始播放
		case 5501:
		case 5511: {
			System.out.println("EUIMSG.START_PLAY: id= " + msg.what + " result:"
					+ msg.arg1+"pause:"+mPlayerAttribute.nPause);
			// A failed start is reported only when a stream handle exists, and then the stream is
			// stopped.
			if (msg.arg1 < 0 && mPlayerAttribute.lPlayHandle != 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, false);
				stop(0);
			} else {
				// nPause set to 1 asks for the stream to be paused once it has started, and
				// clearing the flag makes this happen only once.
				if (mPlayerAttribute.nPause == 1) {
					FunSDK.MediaPause(mPlayerAttribute.lPlayHandle, 0, 0);
					mPlayerAttribute.nPause = 0;
					mVideo.setState(0, 0);
				}
			}
		}
			break;
		// 当前播放的日期和时间
		case 5508:
			// The string holds a date and a time separated by a space, in the form Y-M-D h:m:s. It
			// is reported only while getPlayState(0) is 0.
			String[] sValue = msgContent.str.split(" ");
			if (sValue != null && sValue.length >= 2) {
				if (getPlayState(0) == 0) {
					String[] sDate = sValue[0].split("-");
					String[] sTime = sValue[1].split(":");
					if (mRecordPlayerLs != null) {
						mRecordPlayerLs.onPlayInfo(sDate, sTime);
					}
				}
			}
			break;
		// 播放结束
		case 5509:{
			if(playEndListener != null){
				playEndListener.onPlayEnd();
			}
		}
			break;
		default:
			break;
		}
        // Every case breaks out to here, so the base class still sees each message.
        return super.OnFunSDKResult(msg, msgContent);
    }

    public void setOnPlayInfoListener(OnPlayInfoListener listener) {
        mRecordPlayerLs = listener;
    }

    public void switchSurfaceView(String fishJson) {
        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(fishJson);
        // Nothing happens when no fisheye frame is cached for this JSON.
        if (frame != null) {
            detectPrivateFrameData(frame);
        }
    }

    /**
     * 设置录像播放速度
     */
    public void setPlaySpeed(int nSpeed) {
        // With no open stream the request is dropped, and mSpeed keeps its old value.
        if (mPlayerAttribute.lPlayHandle != 0) {
            mPlayerAttribute.mSpeed = nSpeed;
            FunSDK.MediaSetPlaySpeed(mPlayerAttribute.lPlayHandle, mPlayerAttribute.mSpeed, 0);
        }
    }

    /**
     * 获取录像播放速度
     */
    public int getPlaySpeed() {
        return mPlayerAttribute.mSpeed;
    }

    public void setPlayEndListener(VideoPlayEndListener listener) {
        playEndListener = listener;
    }
}
