/*
 * Plays local media files passed in the "filePaths" extra. One LocalVideoPlayer per window is
 * bound to a MultiWinLayout, with one window by default. Players start in onResume, stop in onStop
 * and are destroyed in onDestroy. Window 0 alone drives the controls: its play-info callbacks move
 * the time bar and label, its state callbacks set the bar range and the play button, and seeking
 * and play/pause act on it. While the user drags the bar, mIsSeek freezes updates until release. A
 * single tap toggles the title bar and seek bar through AutoHideManager.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.TimeUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.media.video.LocalVideoPlayer;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.xinterface.OnPlayInfoListener;
import com.sydevia.xinterface.OnPlayStateListener;

import java.util.Date;

public class LocalVideoActivity extends BaseActivity implements MultiWinLayout.OnMultiWndListener,
        OnPlayInfoListener, OnPlayStateListener, SeekBar.OnSeekBarChangeListener, ButtonCheck.OnButtonClickListener {

	/**
	 * initPlayer creates this many players, one per path, so mFilePaths needs at least this many
	 * entries.
	 */
	private static final int DEFAULT_WND_COUNT = 1;
	private AutoHideManager mViewHideManager;
	private XTitleBar mTitleBar;

	private FrameLayout mWndLayout;
	private RelativeLayout.LayoutParams mWndLP;
	private MultiWinLayout mSurface;
	/**
	 * Entry 0 also sets the title and decides whether the seek bar joins the auto-hide views.
	 */
	private String[] mFilePaths; // 文件名

	private int mWndCount = DEFAULT_WND_COUNT; // 窗口数

	private LocalVideoPlayer[] mLocalVideoPlayers; // 播放对象

	/**
	 * True from the first user move of the bar until release. While it is set, onPlayInfo leaves
	 * the bar and label alone.
	 */
	private boolean mIsSeek; // 是否seek

	private SeekBar mTimeSB; // 时间选择条
	private ButtonCheck mPlayBtn; // 播放控制按钮

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lcoal_video);
		// Read before initView and initPlayer, because both index into it.
		mFilePaths = getIntent().getStringArrayExtra("filePaths");
		initView();

		initPlayer();
	}

	private void initView() {
		mViewHideManager = new AutoHideManager();

		mTitleBar = findViewById(R.id.local_video_title);
		mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		// 设置title文件名
		String[] split = mFilePaths[0].split("/");
		if (split != null) {
			mTitleBar.setLeftTitleText(split[split.length - 1]);
		}
		mViewHideManager.addView(mTitleBar);


		// 如果是录像文件或者是fvideo文件就显示seekbar
		if (FunSDK.MediaGetDecParam(mFilePaths[0]) != null && !mFilePaths[0].endsWith(".jpg")
			|| mFilePaths[0].endsWith(".fvideo")) {
			mViewHideManager.addView(findViewById(R.id.local_video_bottom_sb));
		}

		mSurface = findViewById(R.id.mywndviews);
		mSurface.setViewCount(DEFAULT_WND_COUNT);

		mWndLayout = findViewById(R.id.layout_wnd);
		mWndLayout.setOnClickListener(this);
		mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
		// The window's height is set equal to the screen width.
		mWndLP.height = (int) (mScreenWidth / 1.0f);

		mTimeSB = findViewById(R.id.bottom_seekbar);
		mTimeSB.setOnSeekBarChangeListener(this);

		mPlayBtn = findViewById(com.ui.libs.R.id.play_iv);
		mPlayBtn.setOnButtonClick(this);

		mViewHideManager.show();
	}

	private void initPlayer() {
		// The array length matches mWndCount, and player i plays mFilePaths[i].
		mLocalVideoPlayers = new LocalVideoPlayer[mWndCount];
		for (int i = 0; i < mWndCount; i++) {
			mLocalVideoPlayers[i] = new LocalVideoPlayer(this, 1, mFilePaths[i]);
			mLocalVideoPlayers[i].setOnPlayInfoListener(this);
			mLocalVideoPlayers[i].setOnPlayStateListener(this);
		}
		mSurface.bindingPlayer(mLocalVideoPlayers);
		mSurface.setOnMultiWndListener(this);
	}

	/**
	 * Skips the window at wndIndex, so -1 starts every player. Voice is opened for each window.
	 */
	private void startPlayers(int wndIndex) {
		if (mWndCount <= 0 || mLocalVideoPlayers == null) {
			return;
		}
		for (int i = 0; i < mWndCount; i++) {
			if (wndIndex != i) {
				mLocalVideoPlayers[i].start();
                mLocalVideoPlayers[i].openVoice(0);
			}
			mLocalVideoPlayers[i].openVoice(0);
		}
	}

	/**
	 * Uses the same skip rule as startPlayers.
	 */
	private void pausePlayers(int wndIndex) {
		if (mWndCount <= 0 || mLocalVideoPlayers == null) {
			return;
		}
		for (int i = 0; i < mWndCount; i++) {
			if (wndIndex != i) {
				mLocalVideoPlayers[i].pause();
			}
		}
	}

	/**
	 * Skips the window at wndIndex, so -1 stops every player. Voice is closed for each window.
	 */
	private void stopPlayers(int wndIndex) {
		if (mWndCount <= 0 || mLocalVideoPlayers == null) {
			return;
		}
		for (int i = 0; i < mWndCount; i++) {
			if (wndIndex != i) {
				mLocalVideoPlayers[i].stop();
                mLocalVideoPlayers[i].closeVoice(0);
			}
            mLocalVideoPlayers[i].closeVoice(0);
		}
	}

	private void destroyPlayers() {
		if (mLocalVideoPlayers != null) {
			for (LocalVideoPlayer player : mLocalVideoPlayers) {
				player.destroy();
			}
			// Nulling the array makes the start, pause and stop helpers return early afterwards.
			mLocalVideoPlayers = null;
		}
	}

	@Override
	protected void onResume() {
		// Index -1 matches no window, so every player starts.
		startPlayers(-1);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Nothing stops here, so players keep running until onStop.
		super.onPause();
	}

	@Override
	protected void onStop() {
		stopPlayers(-1);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		destroyPlayers();
		super.onDestroy();
	}

	@Override
	public boolean onSelectedWnd(int wndIndex, boolean isSelected) {
		return false;
	}

	@Override
	public void onSingleWnd(int wndIndex, boolean isSingle) {

	}

	@Override
	public boolean onDoubleTap(View v, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(View v, MotionEvent e) {

		// Each confirmed single tap flips the auto-hide views between shown and hidden.
		if (mViewHideManager.isVisible()) {
			mViewHideManager.hide();
		} else {
			mViewHideManager.show();
		}
		return false;
	}

	@Override
	public void onLongPress(View v, MotionEvent e) {
	}

	@Override
	public void OnClicked(int id) {
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onPlayInfo(String[] dates, String[] ymdhms) {
		if (!mIsSeek) {
			// 只显示第一个窗口的播放时间
			int year = Integer.parseInt(dates[0]);
			int month = Integer.parseInt(dates[1]);
			int day = Integer.parseInt(dates[2]);
			int hour = Integer.parseInt(ymdhms[0]);
			int minute = Integer.parseInt(ymdhms[1]);
			int second = Integer.parseInt(ymdhms[2].substring(0, 2));
			// This Date constructor counts years from 1900 and months from 0, hence the two
			// offsets. It uses the local time zone.
			Date date = new Date(year - 1900, month - 1, day, hour, minute, second);

			// Milliseconds are turned into seconds, then player 0's start time is subtracted. The
			// result sets both the bar position and the left label.
			int times = (int) (date.getTime() / 1000 - mLocalVideoPlayers[0].getStartTime());
			((TextView) findViewById(R.id.seekbar_left_tv)).setText(TimeUtils.formatTimes(times));
			mTimeSB.setProgress(times);
		}
	}

	@Override
	public void onState(int state, int index, int errKind) {
		// Only player 0 is consulted, whatever index reports.
		if (mLocalVideoPlayers[0] == null) {
			return;
		}
		// The state is compared with 0, 4 and 1 in turn. The first sets the bar range and the play
		// button, the second handles completion, and the third handles pause.
		if (mLocalVideoPlayers[0].getPlayState(index) == 0) {
			// 初始化时间条
			mTimeSB.setMax(mLocalVideoPlayers[0].getTotalTimes() - 1);
			((TextView) findViewById(R.id.seekbar_right_tv))
					.setText(TimeUtils.formatTimes(mLocalVideoPlayers[0].getTotalTimes() - 1));
			mPlayBtn.setBtnValue(1);
		} else if (mLocalVideoPlayers[0].getPlayState(index) == 4) {
			// The completed toast and the button reset happen only for ".fvideo" and ".mp4" files.
			if (mFilePaths[0].endsWith(".fvideo") || mFilePaths[0].endsWith(".mp4")) {
				Toast.makeText(this, FunSDK.TS("Play_completed"), Toast.LENGTH_SHORT).show();
				mPlayBtn.setBtnValue(0);
			}
		} else if (mLocalVideoPlayers[0].getPlayState(index) == 1) {
			Toast.makeText(this, FunSDK.TS("Play_Pause"), Toast.LENGTH_SHORT).show();
			mPlayBtn.setBtnValue(0);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress from onPlayInfo passes fromUser as false, so only a drag sets mIsSeek.
		if (fromUser) {
			mIsSeek = true;
			((TextView) findViewById(R.id.seekbar_left_tv)).setText(TimeUtils.formatTimes(progress));
		}
		super.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keeps the controls visible while the bar is being dragged.
		mViewHideManager.setAutoHide(false);
		super.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mIsSeek) {
			// Seeks only if the user moved the bar; a touch without movement leaves mIsSeek false
			// and skips this.
			mLocalVideoPlayers[0].seekToTime(seekBar.getProgress());
			mIsSeek = false;
			mLocalVideoPlayers[0].openVoice(0);
		}
		mViewHideManager.setAutoHide(true);
		mViewHideManager.show();
		super.onStopTrackingTouch(seekBar);
	}

	@Override
	public boolean onButtonClick(ButtonCheck ptr, boolean isChecked) {
		if (ptr.getId() == com.ui.libs.R.id.play_iv) {// 播放暂停开始
			// A value of 0 starts player 0 and any other value pauses it. onState sets the value
			// back as the state changes.
			if (mPlayBtn.getBtnValue() == 0) {
				mLocalVideoPlayers[0].start();
			} else {
				mLocalVideoPlayers[0].pause();
			}
		}
		return false;
	}
}
