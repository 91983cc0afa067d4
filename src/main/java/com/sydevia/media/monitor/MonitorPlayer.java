/*
 * Plays a device's live video in window 0 of an XMMediaPlayer and manages two-way talk for that
 * device. Each constructor registers the player with FunSDK and stores the device id. start()
 * opens a real-time stream, or adopts a preloaded handle through preload(), and then hands control
 * to the base player. FunSDK results come back through OnFunSDKResult: a failed open stops the
 * stream and, depending on isRestart, calls restart(); a successful open updates device info and
 * shows a hint toast. Talk calls go to a TalkManager that must first be set by createTalk or
 * setTalkManager, and do nothing without one. Sound flags live in the selected window's
 * PlayerAttribute.
 */
package com.sydevia.media.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.ATTR_WITH_HEITH;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.media.FishEyeParams;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.entity.PreloadReview;
import com.sydevia.componentview.BaseView;
import com.sydevia.manager.TalkManager;
import com.sydevia.media.RetryPassResult;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.widget.MyDirection;
import com.sydevia.xinterface.PtzControlListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayInfoListener;
import com.sydevia.xinterface.VideoPlayInfoYUVListener;

import org.greenrobot.eventbus.EventBus;

public class MonitorPlayer extends XMMediaPlayer<PlayerAttribute> {
	private static final int CHANNEL_COUNT = 1;
	private Context mContext;
	private TalkManager mTalkManager;
	private MyDirection mDirection;
	/**
	 * Holds the 8 bytes read from attribute 10008 in the 5517 branch; its width divided by its
	 * height becomes videoScale.
	 */
	private ATTR_WITH_HEITH _WH;
	private int mChnCount = 1;
	/**
	 * Set when message 5501 fails with -210009; the next restart() opens stream type 1 instead and
	 * clears the flag, so the switch happens once per failure.
	 */
	private Boolean mDssfail = false;
	private boolean isTalking = false;
	/**
	 * Nonzero only when a stream was opened before this player existed; start() hands it to
	 * preload(), which resets it to 0, so only the first start reuses it.
	 */
	private int mPreviewHandle = 0;
	/**
	 * Kept only from the first setExtendFunctionView call; destroy() notifies it and drops the
	 * reference.
	 */
	private BaseView mExtendFunctionView;
	// 记录视频真实尺寸
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Takes the device from DataCenter's currently operated device id rather than from a
	 * parameter. Every constructor leaves PTZ disabled until changed through getPtz().
	 */
	public MonitorPlayer(final Context context, int chnCount) {
		super(context, chnCount);
		mChnCount = chnCount;
		mContext = context;
		createPlayer(new MonitorPlayerAttribute());
		// The id returned here is the user id that later MediaRealPlay and SetIntAttr calls pass
		// back to FunSDK.
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
		mDirection = new MyDirection(mContext);
		mDirection.setDisablePTZ(true);
	}
	
	/**
	 * Looks up the device record by id so that devName can become the channel name when message
	 * 5508 arrives; a missing record leaves devName unset.
	 */
	public MonitorPlayer(Context mContext, int mChnCount, String strDevId,
			int nChnCount) {
		super(mContext, mChnCount);
		this.mChnCount = mChnCount;
		this.mContext = mContext;
		createPlayer(new MonitorPlayerAttribute());
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		mPlayerAttribute.devId = strDevId;
		mDirection = new MyDirection(mContext);
		mDirection.setDisablePTZ(true);
		_WH = new ATTR_WITH_HEITH();

		SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo2(strDevId);
		if (devInfo != null) {
			((MonitorPlayerAttribute)mPlayerAttribute).devName = G.ToStringByHtml(devInfo.st_1_Devname);
		}
	}

	public MonitorPlayer(Context mContext, int mChnCount, String strDevId,
			int devType, int nChnCount) {
		super(mContext, mChnCount);
		this.mChnCount = mChnCount;
		this.mContext = mContext;
		createPlayer(new MonitorPlayerAttribute());
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		mPlayerAttribute.devId = strDevId;
		mPlayerAttribute.devType = devType;
		mDirection = new MyDirection(mContext);
		mDirection.setDisablePTZ(true);
		_WH = new ATTR_WITH_HEITH();

		SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo2(strDevId);
		if (devInfo != null) {
			((MonitorPlayerAttribute)mPlayerAttribute).devName = G.ToStringByHtml(devInfo.st_1_Devname);
		}
	}

	/**
	 * Same setup as the five-argument constructor, plus a preloaded play handle that makes the
	 * first start() go through preload() instead of MediaRealPlay.
	 */
	public MonitorPlayer(Context context, int chnCount, String strDevId,
			int devType, int nChnCount, int previewHandle) {
		this(context, chnCount, strDevId, devType, nChnCount);
		mPreviewHandle = previewHandle;
	}

	@Override
	public void onClickPlayBtn(View v, int n) {

	}

	public MonitorPlayer(final Context context, int chnCount,
			ViewGroup parentView) {
		super(context, chnCount, parentView);
		mChnCount = chnCount;
		mContext = context;
		createPlayer(new MonitorPlayerAttribute());
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		mPlayerAttribute.devId = DataCenter.Instance().strOptDevID;
		_WH = new ATTR_WITH_HEITH();
		mDirection = new MyDirection(mContext);
		mDirection.setDisablePTZ(true);
	}

	public MyDirection getPtz() {
		return (mDirection);
	}

	public void setSurface(ViewGroup vTable) {
		super.setSurface(vTable);
	}

	public void pause() {
		super.pause(0);
	}

	public void stop() {
		destroyTalk();
		super.stop(0);
	}

	/**
	 * Talk is torn down only when requested and a manager exists, whereas stop() always calls
	 * destroyTalk, which checks for a manager itself.
	 */
	public void stop(boolean bLockTalk) {
		if (mTalkManager != null && bLockTalk) {
			destroyTalk();
		}
		super.stop(0);
	}

	/**
	 * 销毁资源
	 */
	public void destroy() {
		// Teardown order: talk first, then the extension view, then the base player, and finally
		// onDestroy.
		if (mTalkManager != null) {
			destroyTalk();
		}
		if (null != mExtendFunctionView) {
			mExtendFunctionView.onActivityDestroyed(null);
			mExtendFunctionView = null;
		}
		super.destroy();
		onDestroy();
	}

	/**
	 * Returns false, without touching the params, while no video window exists.
	 */
	public boolean setFishEyeParams(FishEyeParams params) {
		if (mVideo != null) {
			return updateFishEyeParams(params);
		}
		return false;
	}

	public void start() {
		// 如果通道数达到上限则不播放
		if (DataCenter.Instance().GetDevInfo().nNetConnnectType == 1) {
			SystemInfoBean info = DataCenter.Instance().GetDevInfo().info;
			if (info != null && info.Status != null) {
				int tot = DataCenter.Instance().GetDevInfo().info.Status[0];
				if (tot > 0) {
					if (mVideo.getOpenWndList().size() >= tot) {
						mVideo.setState(0, 6);
						return;
					}
				}
			}

		}

		PlayerAttribute info =(PlayerAttribute) mVideo.GetObject(0);
		if (info == null) {
			return;
		}
		// A nonzero handle means a stream is already open, so this calls pause(0) instead of
		// opening a second one.
		if (info.lPlayHandle != 0) {
			pause(0);
		} else {
			// 如果设备ID都没拿到，就不发播放，避免出一些意外
			if (info.devId == null) {
				return;
			}
			// 先判断预加载有没有加载鱼眼数据
			SDK_FishEyeFrame fishFrame = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
			if(fishFrame != null) {
				if (isNeedCorrectFishEye()){
					detectPrivateFrameData(fishFrame);
				}
			}

			if (mPreviewHandle != 0) {
				preload(info);
			}else {
				info.lPlayHandle = FunSDK.MediaRealPlay(info._userId, info.devId, 0,
						info.nStreamType, mVideo.GetView(0), 0);

				// 禁止分辨率自适应
				FunSDK.SetIntAttr(info.lPlayHandle,
						10015,
						1);
				// 允许秒开及设置缓冲门限
				FunSDK.SetIntAttr(info.lPlayHandle,
						10012,
						100);
				info.nPause = 0;

				if (SPUtil.getInstance(mContext).getSettingParam(
						"Dev_Face_Check", 0) == 1) {
					// 码流检测，如果发现夹杂私有数据帧就需要更新
					FunSDK.SetIntAttr(info.lPlayHandle,
							10014, info._userId);
				}
			}
			// Runs after both the preload path and a fresh MediaRealPlay.
			super.start(0);
		}
	}

	/**
	 * Adopts the preloaded handle once. It clears mPreviewHandle, attaches window 0's view, and if
	 * the attach fails it stops that handle and opens a fresh main stream. On success it applies
	 * the same attributes as start() and replays events stored during preloading: a stored
	 * buffer-end state goes through the 5517 branch, and a stored fish-eye frame goes to
	 * handleFishFrame.
	 */
	private void preload(PlayerAttribute info) {
		info.lPlayHandle = mPreviewHandle;
		mPreviewHandle = 0;
		System.out.println("info.lPlayHandle:"+info.lPlayHandle);

		//设置播放画面
		int playResult = FunSDK.MediaSetPlayView(info.lPlayHandle, mVideo.GetView(0),0);
		// Both branches below therefore use stream type 0, whatever type was requested.
		info.nStreamType = 0;
		Log.preloadLog(info.devId + "_PlayResult_" + playResult);
		if (playResult < 0) {
			FunSDK.MediaStop(info.lPlayHandle);
			info.lPlayHandle = FunSDK.MediaRealPlay(info._userId, info.devId, 0,
					info.nStreamType, mVideo.GetView(0), 0);
		}else {
			// 可接收数据 加载监听
			FunSDK.SetIntAttr(info.lPlayHandle, 10020,
					info._userId);
			// 禁止分辨率自适应
			FunSDK.SetIntAttr(info.lPlayHandle,
					10015,
					1);
			// 允许秒开及设置缓冲门限
			FunSDK.SetIntAttr(info.lPlayHandle, 10012,
					100);
			// The value read here is not used.
			FunSDK.GetIntAttr(info.lPlayHandle, 10021);
			info.nPause = 0;

			int bufferEndState = Define.getBufferEndState(mContext,info.devId);
			Log.preloadLog(info.devId + "_EndState_" +bufferEndState );
			if (bufferEndState > 0){
				// A synthetic result whose only meaningful field is the sender handle, which the
				// 5517 branch passes to MediaGetThumbnail; arg1, arg2 and arg3 stay 0.
				Message msg = Message.obtain();
				msg.what = 5517;
				MsgContent cnt = new MsgContent();
				cnt.sender = info.lPlayHandle;
				OnFunSDKResult(msg,cnt);
			}

			String fishFrameStr = Define.getFishFrame(mContext,info.devId);
			if(!TextUtils.isEmpty(fishFrameStr)) {
				int channelNo = 0;
				// The stored value has the form "<frame kind>___<frame>" (PreloadReview). Fewer than two
				// parts are ignored, and a kind that fails to parse stays 0.
				String[] split = fishFrameStr.split("___");
				if(split != null && split.length >= 2 ) {
					try {
						channelNo = Integer.parseInt(split[0]);
					}catch (Exception e){
						e.printStackTrace();
					}
					SDK_FishEyeFrame fishFrame = PreloadReview.getFishFrame(split[1]);
					handleFishFrame(fishFrame,channelNo);
				}

			}

		}
	}

	/**
	 * Records the requested stream type on window 0, and start() uses it for MediaRealPlay. A
	 * preloaded handle overrides it with 0.
	 */
	public void start(int nStreamType) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(0);
		if (info == null) {
			return;
		}
		info.nStreamType = nStreamType;
		start();
	}

	/**
	 * Reopens window 0 after 500 ms on a Handler bound to the calling thread's looper. If the
	 * context is no longer the top activity when the delay ends, nothing is retried and no later
	 * attempt is scheduled. The handle is replaced without checking the result; the base
	 * restart(0) then continues playback.
	 */
	private void restart() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (XUtils.isTopActivity(mContext)) {
					PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(0);
					if (info == null) {
						return;
					}
					// 判断视频主码流通道数超出情况
					if (mDssfail) {
						info.nStreamType = 1;
						mDssfail = false;
					}
					//循环播放
					info.lPlayHandle = FunSDK.MediaRealPlay(info._userId, info.devId, 0, info.nStreamType, mVideo.GetView(0), 0);
					FunSDK.SetIntAttr(info.lPlayHandle, 10012, 100);
					info.nPause = 0;
					MonitorPlayer.this.restart(0);
				}
			}
		}, 500);
	}

	/**
	 * Requires window 0's attribute; if it is missing, no manager is created and every talk method
	 * below stays a no-op.
	 */
	public void createTalk(final TalkManager.OnTalkButtonListener listener) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetObject(0);
		if (info == null) {
			return;
		}
		mTalkManager = new TalkManager(info.devId, listener);
	}

	/**
	 * 半双工和打开视频工
	 * 
	 */
	public void openVoiceBySound() {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
		if (null != info) {
			info.bSound = true;
			// Volume 100 on the selected window's handle, and 0 in closeVoiceBySound below.
			FunSDK.MediaSetSound(info.lPlayHandle, 100, 0);
		}
	}

	/**
	 * 半双工和视频工关闭声音
	 */
	public void closeVoiceBySound() {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
		if (null != info) {
			info.bSound = false;
			FunSDK.MediaSetSound(info.lPlayHandle, 0, 0);
		}
	}

	/**
	 * 关闭语音对讲
	 */
	public void closeTalkVoice() {
		if (mTalkManager != null) {
			mTalkManager.sendStopTalkCommand();
		}
	}

	/**
	 * 半双工开始语音对讲
	 */
	public void startTalkByHalfDuplex() {
		// The talking flag and the mute apply even when no manager exists; only the talk start
		// itself needs one.
		setTalking(true);
		closeVoiceBySound();
		if (mTalkManager != null) {
			mTalkManager.startTalkByHalfDuplex();
		}
	}

	/**
	 * 半双工停止语音对讲
	 */
	public void stopTalkByHalfDuplex() {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
		if (null != info) {
			// Only the sound flag is restored here; setTalking(false) runs only when a manager
			// exists.
			info.bSound = true;
		}
		if (mTalkManager != null) {
			setTalking(false);
			mTalkManager.stopTalkByHalfDuplex();
		}
	}

	/**
	 * 全双工开始语音对讲
	 */
	public void startTalkByDoubleDirection(boolean isDssDevice) {
		if (mTalkManager != null) {
			mTalkManager.startTalkByDoubleDirection(isDssDevice);
		}
	}

	/**
	 * 全双工停止语音对讲
	 */
	public void stopTalkByDoubleDirection() {
		if (mTalkManager != null) {
			mTalkManager.stopTalkByDoubleDirection();
		}
	}

	/**
	 * 全双工上传声音
	 */
	public void doubleDirectionSound(boolean bSound) {
		if (mTalkManager != null) {
			PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
			if (null != info) {
				info.bSound = bSound;
			}
			// The boolean maps to volume 100 or 0.
			mTalkManager.doubleDirectionSound(bSound ? 100 : 0);
		}
	}

	/**
	 * 上传音频
	 */
	public void doubleDirectionUploadTalk(boolean isDssDevice) {
		if (mTalkManager != null) {
			mTalkManager.uploadTalk(isDssDevice);
		}
	}

	/**
	 * 销毁对讲
	 */
	public void destroyTalk() {
		if (mTalkManager != null) {
			mTalkManager.stopTalkThread();
			mTalkManager.sendStopTalkCommand();
		}
	}

	public boolean isVoice() {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
		if (info != null) {
			return info.bSound;
		} else {
			return false;
		}
	}

	public void setVoice(boolean bVoice) {
		PlayerAttribute info = (PlayerAttribute) mVideo.GetSelectedObject();
		if (info != null) {
			info.bSound = bVoice;
		}
	}

	@Override
	public void onSendMsg(int what) {
		// Messages 5501 and 5508 both reopen the stream through start() and post a successful
		// RetryPassResult for this device; any other id is ignored.
		switch (what) {
		case 5501:
			start();
			EventBus.getDefault().post(new RetryPassResult(getDevId(), true));
			break;
		case 5508:
			start();
			EventBus.getDefault().post(new RetryPassResult(getDevId(), true));
			break;
		default:
			break;
		}
	}

	@Override
	public void OnVisibility(Object sender, boolean visibility) {

	}

	@Override
	public void OnClickWnd(Object sender, boolean selected) {

	}

	@Override
	public int OnWndRoll(int win, int lValue0, int lValue1) {
		return 0;
	}

	@Override
	public void onPlayerError(PlayVideoWnd v, final int error) {
		// Only error -5 is handled. The window index comes from the view's tag, and the rebuild is
		// delayed 500 ms through mHandler.
		if (error == -5) {
			int n = (Integer) v.getTag();
			// 延时切换到软解码重新播放
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = n;
			mHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Handles every message the same way, whatever its what: it rebuilds the window at arg1 by
	 * stopping it, replacing its surface view and calling restart().
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(
					mContext,
					"很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码",
					Toast.LENGTH_SHORT).show();
			int n = msg.arg1;
			// 停止播放
			stop(n);
			// 销毁旧SurfaceView
			mVideo.DestorySurfaceView(n);
			// 重建SurfaceView
			mVideo.createPlayerView(n, MonitorPlayer.this, 0);
			// 重新启动播放
			restart();
		}
	};

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		switch(msg.what) {
			case 5501:
				// The base handler runs first, and this branch returns 0 itself, so the final
				// super call is not reached for 5501.
				super.OnFunSDKResult(msg, msgContent);
				// A negative result stops the stream, which also destroys talk. For example,
				// -11301 ends there; -210009 sets mDssfail, shows a toast and retries on stream
				// type 1; any error not listed in isRestart, such as -1, retries on the same
				// stream type.
				if (msg.arg1 < 0) {
					stop();
					// Errors that isRestart rejects, other than -210009, leave the stream stopped with no retry.
					if (!isRestart(msg.arg1) && msg.arg1 != -210009) {
						return 0;
					}
					if (msg.arg1 == -210009) {
						mDssfail = true;
						Toast.makeText(mContext, FunSDK.TS("DSS_open_fail"),
								Toast.LENGTH_SHORT).show();
					}

					restart();
				} else {
					PlayerAttribute info = (PlayerAttribute) mVideo
							.GetSelectedObject();
					if (info != null) {
						// arg3 is stored for the device and chooses the hint: the values 3, 5, 6
						// and 7 each get their own text, and anything else gets the generic
						// Video_Hint.
						DataCenter.Instance().UpdateDeviceInfo(info.devId,
								msgContent.arg3);
					}
					if (msgContent.arg3 == 3) {
						Toast.makeText(mContext, FunSDK.TS("DSS_Video_Hint"),
								Toast.LENGTH_LONG).show();
					}else if(msgContent.arg3== 5){
						Toast.makeText(mContext, FunSDK.TS("RPS_Video_Hint"),
								Toast.LENGTH_LONG).show();
					}
					else if (msgContent.arg3 == 6) {
						Toast.makeText(mContext,
								FunSDK.TS("RTS_P2P_Video_Hint"),
								Toast.LENGTH_LONG).show();
					} else if(msgContent.arg3 == 7){
						Toast.makeText(mContext,
								FunSDK.TS("RTS_Proxy_Video_Hint"),
								Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(mContext, FunSDK.TS("Video_Hint"),
								Toast.LENGTH_LONG).show();
					}
				}
				return 0;
			case 5524:
				// YUV data is forwarded only when the play-info listener implements the YUV
				// interface; other listeners never see 5524.
				if (mPlayInfoListener instanceof VideoPlayInfoYUVListener) {
					((VideoPlayInfoYUVListener)mPlayInfoListener).OnResultYUVData(msg.arg2,  msgContent.arg3, msgContent.pData);
				}
				break;
			case 5508:
				// -11301 stops playback. Otherwise a cached fish-eye frame sets the channel name
				// from devName, and the listener is told only when a selected window exists.
				if (msg.arg1 == -11301) {
					stop();
				} else {
					PlayerAttribute info = (PlayerAttribute) mVideo
							.GetSelectedObject();
					if (info != null) {
						SDK_FishEyeFrame fishFrame = FishEyeParamsCache.getInstance().getFishFrame(info.devId);
						if(fishFrame != null) {
							new FishEyeParams(fishFrame);
							mVideo.setChnName(0, ((MonitorPlayerAttribute)info).devName);
						}

						if (mPlayInfoListener != null) {
							mPlayInfoListener.OnPlayInfo(msg, msgContent);
						}
					}
				}
				break;
			case 5517: {
				PlayerAttribute info = (PlayerAttribute) mVideo
						.GetSelectedObject();
				if (info != null) {
					// Saves a thumbnail as <devId>_<channel>.jpg in the temp photo folder, taken
					// from the handle in msgContent.sender.
					FunSDK.MediaGetThumbnail(
							msgContent.sender,
							MyApplication.PATH_PHOTO_TEMP
									+ "/" + info.devId + "_" + info.nChnnel
									+ ".jpg", -1);
					byte[] param = new byte[8];
					FunSDK.GetAttr(info.lPlayHandle,
							10008, param);
					G.BytesToObj(_WH, param);
					// For example, 1920 by 1080 gives about 1.78. A zero height yields Infinity or
					// NaN in float division rather than an exception.
					info.videoScale = (float) _WH.st_0_width
							/ (float) _WH.st_1_height;
				}
				break;
			}
			default:
				break;
		}
		// Messages 5524, 5508 and 5517 fall through to the base handler after their own work, as
		// does every unlisted id.
		return super.OnFunSDKResult(msg, msgContent);
	}

	/**
	 * 判断错误是否需要重连
	 */
	public boolean isRestart(final int error) {
		// Errors listed here end playback, except -210009, which 5501 retries on the sub stream.
		// Any other negative 5501 result schedules restart().
		switch (error) {
			case -400008:
			case -215130:
			case -215121:
			case -215120:
			case -215103:
			case -215102:
			case -210009:
			case -99985:
			case -11303:
			case -11301:
			case -11300:
				return false;
			default:
				return true;
		}
	}

	public float getScale() {
		return mPlayerAttribute.videoScale;
	}

	public void setVideoBufferEndListener(
			VideoBufferEndListener mBufferEndListener) {
		this.mBufferEndListener = mBufferEndListener;
	}

	public void setVideoPlayInfoListener(VideoPlayInfoListener listener) {
		mPlayInfoListener = listener;
	}

	public void setDirectionListener(PtzControlListener listener) {
		if (null != mDirection) {
			mDirection.setPtzControlListener(listener);
		}
	}

	/**
	 * 0 means no stream has been opened on this attribute; start() relies on that value.
	 */
	public int getlPlayHandle() {
		return mPlayerAttribute.lPlayHandle;
	}

	public TalkManager getTalkManager() {
		return mTalkManager;
	}

	public void setTalkManager(TalkManager mTalkManager) {
		this.mTalkManager = mTalkManager;
	}

	public boolean isTalking() {
		return isTalking;
	}

	public void setTalking(boolean talking) {
		isTalking = talking;
	}
	

	public BaseView getExtendFunctionView() {
		return mExtendFunctionView;
	}

	/**
	 * Only the first view is kept and later calls are ignored. A null argument throws at the log
	 * call before the check.
	 */
	public void setExtendFunctionView(BaseView view){
		android.util.Log.d("dev------灯泡 ：",view.getClass().getSimpleName());
		if (null == mExtendFunctionView){
			mExtendFunctionView = view;
		}
	}



}
