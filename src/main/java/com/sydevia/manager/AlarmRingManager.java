/*
 * Plays one notification-style ringtone for the whole process through a lazily created singleton.
 * The sound comes from the URI saved under the RingTongUri setting, else the system default
 * notification sound, else a sound packaged in the app. The chosen Ringtone is cached in mRingtone
 * and shared by play, stopPlay and isPlaying. play() stops the sound itself after 45 seconds,
 * while play(String) leaves it running until stopPlay.
 */
package com.sydevia.manager;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import com.mobile.utils.SPUtil;

/**
 * 铃声管理类
 */
public class AlarmRingManager {

	private static AlarmRingManager mInstance;
	private Ringtone mRingtone;
	private Context mContext;
	private Handler mHandler;

	/**
	 * Handler() binds to the calling thread's Looper, so the first getInstance call must come from
	 * a thread that has one, such as the main thread.
	 */
	private AlarmRingManager(Context c) {
		mContext = c;

		// 加载自定义 铃声 uri
		String uri = SPUtil.getInstance(mContext).getSettingParam(
				"RingTongUri", null);
		createRingtone(uri);
		mHandler = new Handler();
	}

	/**
	 * The context from the first call is kept for the life of the process; contexts passed later
	 * are ignored.
	 */
	public synchronized static AlarmRingManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new AlarmRingManager(c);
		}
		return mInstance;
	}

	/**
	 * 根据 uri 生成 Ringtone 对象， uri地址为null，则加载默认铃声
	 * 
	 * @param uri
	 * @return
	 */
	public synchronized Ringtone createRingtone(String uri) {

		// A null uri, a null parse result or a parse exception all fall back to the system default
		// notification URI.
		Uri uri2play = getSystemDefultNotificationUri();
		if (uri != null) {
			try {
				uri2play = Uri.parse(uri);
				if (uri2play == null) {
					uri2play = getSystemDefultNotificationUri();
				}
			} catch (Exception e) {
				uri2play = getSystemDefultNotificationUri();
			}

		}
		// 最后还是为null，加载自带铃声
		if (uri2play == null) {
			uri2play = Uri.parse("android.resource://"
					+ mContext.getPackageName() + "/2131558400");
		}
		if (mContext != null && uri2play != null) {
			mRingtone = RingtoneManager.getRingtone(
					mContext.getApplicationContext(), uri2play);
			return mRingtone;
		}
		return null;
	}

	/**
	 * 根据已生成的 Ringtone 来播放，播放的为自定义 铃声
	 * 
	 * @return
	 */
	public synchronized boolean play() {

		if (mRingtone == null) {
			createRingtone(null);
		}

		if (mRingtone != null && !mRingtone.isPlaying()) {
			mRingtone.play();
			// 最多播放 45 秒
			if (mHandler != null) {
				// Cancels the stop scheduled by an earlier play, so each start gets the full 45
				// 000 ms (1000 * 45).
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mRingtone.stop();
					}
				}, 1000 * 45);
			}
			return true;
		}

		return false;
	}

	/**
	 * 传入 铃声 uri 播放
	 * 
	 * @param uri
	 */
	public synchronized boolean play(String uri) {
		// The uri is used only when no ringtone exists yet; otherwise the cached one plays, and no
		// 45-second stop is scheduled.
		if (mRingtone == null) {
			createRingtone(uri);
		}
		if (mRingtone != null && !mRingtone.isPlaying()) {
			mRingtone.play();
			return true;
		}
		return false;
	}

	/**
	 * 停止播放
	 */
	public synchronized void stopPlay() {
		if (mRingtone != null && mRingtone.isPlaying()) {
			mRingtone.stop();
		}
	}

	/**
	 * 获取用户所设置的通知uri
	 * 
	 * @return
	 */
	public Uri getUserNotificationUri() {
		String uriActStr = SPUtil.getInstance(mContext).getSettingParam(
				"RingTongUri", null);
		Uri uriAct = getSystemDefultNotificationUri();
		if (uriActStr != null) {
			uriAct = Uri.parse(uriActStr);
			if (uriAct == null) {
				uriAct = getSystemDefultNotificationUri();
			}
		}
		return uriAct;
	}

	/**
	 * 获取系统默认的通知Uri
	 * 
	 * @return
	 */
	private Uri getSystemDefultNotificationUri() {
		if (mContext != null) {
			return RingtoneManager.getActualDefaultRingtoneUri(mContext,
					RingtoneManager.TYPE_NOTIFICATION);
		}

		return null;
	}

	public boolean isPlaying(){
		if(mRingtone == null) return false;
		return mRingtone.isPlaying();
	}

}
