/*
 * A button that counts down in whole seconds on a single-thread scheduler and reports each tick to
 * an OnCountdownListener. onStartCountDown stops any running countdown, then starts a fresh
 * Countdown task and may take a screen wake lock. Each tick decrements the count and either
 * reports the new value or stops. mLock guards the count, the task and the scheduler across the UI
 * and scheduler threads.
 */
package com.sydevia.widget;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.Button;

import com.ui.base.APP;
import com.sydevia.xinterface.OnCountdownListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountDownView extends Button {

	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initCountTime(int ctime) {
		mCountTime = ctime;
	}

	private int mCountTime;
	private Countdown mCountdown;
	private ScheduledExecutorService mTimeService;
	/**
	 * Monitor shared by start, stop and the ticking task.
	 */
	private byte[] mLock = new byte[1];
	private boolean mbStop;

	public boolean onStartCountDown(int ctime) {
		onStopCountDown();
		synchronized (mLock) {
			mbStop = false;
			mCountTime = ctime;
			mCountdown = new Countdown();
			mTimeService = Executors.newScheduledThreadPool(1);
			// The first tick comes after one second. Starting at 3 reports 2 and then 1, and the
			// third tick reaches 0 and stops, which fires onEnd.
			mTimeService.scheduleAtFixedRate(mCountdown, 1000, 1000, TimeUnit.MILLISECONDS);
			// The screen is kept bright while counting, but only when a current activity is
			// available.
			if (wakeLock == null && APP.CurActive() != null) {
				PowerManager mPowerManage = (PowerManager) APP.CurActive().getSystemService(Context.POWER_SERVICE);
				wakeLock = mPowerManage.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
				wakeLock.acquire();
			}
			if (mCountDownLs != null) {
				mCountDownLs.onBegin();
			}
		}
		return true;
	}

	public boolean onStopCountDown() {
		synchronized (mLock) {
			// onEnd fires only if a countdown was actually running. The wake lock is released
			// either way.
			if (mCountdown != null && mTimeService != null) {
				mTimeService.shutdown();
				mTimeService = null;
				mCountdown = null;
				mbStop = true;
				if (mCountDownLs != null) {
					mCountDownLs.onEnd();
				}
			}
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
		return true;
	}

	private OnCountdownListener mCountDownLs;

	public void setXMCountDownListener(OnCountdownListener mCountDownLs) {
		this.mCountDownLs = mCountDownLs;
	}

	private PowerManager.WakeLock wakeLock = null;

	class Countdown implements Runnable {
		@Override
		public void run() {
			synchronized (mLock) {
				// A tick from a replaced or stopped task does nothing; only the current task may
				// count.
				if (this != mCountdown) {
					return;
				}
				// With no listener set, the first tick stops the countdown.
				if ((--mCountTime) > 0 && mCountDownLs != null) {
					mCountDownLs.onCountdown(mCountTime);
				} else {
					onStopCountDown();
				}
			}
		}
	}
}
