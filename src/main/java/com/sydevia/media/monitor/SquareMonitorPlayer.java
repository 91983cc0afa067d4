/*
 * Plays a stream identified by a uuid instead of a device id, in window 0. start() opens it with
 * FunSDK.MediaByVideoId on window 0's view and then hands it to the base player. A player error of
 * -5 leads to a rebuild: after 500 ms mHandler stops the window, recreates its surface view and
 * calls restart(). restart() reopens the same uuid after another 500 ms, but only while the
 * context is the top activity.
 */
package com.sydevia.media.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.utils.XUtils;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.xinterface.VideoBufferEndListener;

public class SquareMonitorPlayer extends XMMediaPlayer<PlayerAttribute> {



	private Context mContext;

	public SquareMonitorPlayer(Context context, int chnCount,String uuidStr,
			ViewGroup parentView) {
		super(context, chnCount, parentView);
		mContext = context;
		createPlayer(new SquareMonitorPlayerAttribute());
		mPlayerAttribute._userId = FunSDK.RegUser(this);
		((SquareMonitorPlayerAttribute)mPlayerAttribute).uuid = uuidStr;
	}

	/**
	 * Stream type and pause are reset on every call, so there is no fallback to another stream
	 * type. The handle returned is not checked before super.start(0).
	 */
	public void start() {
		mPlayerAttribute.nStreamType = 0;
		mPlayerAttribute.nPause = 0;
		mPlayerAttribute.lPlayHandle = FunSDK.MediaByVideoId(mPlayerAttribute._userId,((SquareMonitorPlayerAttribute)mPlayerAttribute).uuid,mVideo.GetView(0),0);
		mPlayerAttribute.nPause = 0;
		super.start(0);
	}

	@Override
	public void onSendMsg(int msgID) {

	}

	@Override
	public void onPlayerError(PlayVideoWnd v, final int error) {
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
	 * Handles every message the same way, whatever its what, using arg1 as the window index.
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
			mVideo.createPlayerView(n, SquareMonitorPlayer.this, 0);
			// 重新启动播放
			restart();
		}
	};

	/**
	 * The uuid set in the constructor is reused unchanged. If another activity is on top when the
	 * delay ends, no retry is made or scheduled.
	 */
	private void restart() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (XUtils.isTopActivity(mContext)) {
					mPlayerAttribute.nStreamType = 0;
					mPlayerAttribute.nPause = 0;
					//循环播放
					mPlayerAttribute.lPlayHandle = FunSDK.MediaByVideoId(mPlayerAttribute._userId,((SquareMonitorPlayerAttribute)mPlayerAttribute).uuid,mVideo.GetView(0),0);
					mPlayerAttribute.nPause = 0;
					SquareMonitorPlayer.this.restart(0);
				}
			}
		}, 500);
	}

	public void setVideoBufferEndListener(
			VideoBufferEndListener mBufferEndListener) {
		this.mBufferEndListener = mBufferEndListener;
	}
}
