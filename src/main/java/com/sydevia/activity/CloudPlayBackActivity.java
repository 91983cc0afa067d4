/*
 * Plays back one device's cloud recordings for a single day. MyOnCreate reads the date, time and
 * device id from the Intent into mCalender, wires the file-list and time-bar fragments, creates a
 * CloudRecordPlayer and searches that day. searchResult fills both fragments and may seek to a
 * requested time. After that, seeks from either fragment come back through onSeekToTime, and the
 * player's onPlayInfo ticks keep the time bar, the file list and the per-file seek bar in step.
 * The lifecycle pauses the player in onPause, stops it in onStop and destroys it in onDestroy;
 * onResume either resumes or seeks back to the last reported position.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.R;
import com.sydevia.dialog.CalendarDlg;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.media.playback.CloudRecordPlayer;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.utils.MyToast;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.PlayBackGuideHover;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.xinterface.OnMediaFileOperationListener;
import com.sydevia.xinterface.OnNetPlayBackListener;
import com.sydevia.xinterface.OnPlayInfoListener;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayEndListener;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * h264文件在线回放
 */
public class CloudPlayBackActivity extends BaseActivity
		implements SearchFile.OnExSearchResultListener, OnNetPlayBackListener, OnPlayInfoListener,
		ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, OnPlayStateListener,
		VideoWndCtrl.OnViewSimpleGestureListener, CalendarDlg.OnCalendarListener, VideoBufferEndListener,
		SquareProgressBar.OnSpeedPlayBtnClickListener,
        VideoPlayEndListener, OnMediaFileOperationListener {

	private FragmentManager mFragmentManager;
	/**
	 * Both fragments are declared in the layout and looked up by id, so they exist as soon as
	 * setContentView returns and before initLayout calls their setters.
	 */
	private PlayBackByFileFragment mFileFragment;
	private PlayBackByTimeFragment mTimeFragment;

	/**
	 * Record-type filters; onTouch stops the user from unchecking whichever box is the only one
	 * still checked.
	 */
	private CheckBox mRecordRegular;
	private CheckBox mRecordAlarm;
	private LinearLayout mToolbar;
	/**
	 * Each control has a portrait twin and a full-screen "Scr" twin, and the handlers update both
	 * so they show the same state.
	 */
	private ButtonCheck mBcStop, mBcStopScr;
	private ButtonCheck mBcSnapshot, mBcSnapshotScr;
	private RingProgressView mBcMontage, mBcMontageScr;
	private ButtonCheck mBcFull, mBcFullScr;
	private XTitleBar mXtbTitle;
	private ButtonCheck mBcAudio, mBcAudioScr;

	private LinearLayout mFullLayout;
	private TextView mNoticeMessage;
	private ImageView mIvInterval;
	private FrameLayout mWndLayout;
	/**
	 * Layout params of the video frame, changed in place: 4:3 height in portrait, match-parent in
	 * landscape.
	 */
	private android.view.ViewGroup.LayoutParams mWndLP;
	/**
	 * Path of the last snapshot (set in onMediaSave) or recording (set in montage), shared when
	 * the notice banner is tapped.
	 */
	private String mSharePath;

	private RelativeLayout mSurface;

	/**
	 * The day being browsed. initData sets it, onDate changes only its date, and searchFile and
	 * seekToTime read it.
	 */
	private Calendar mCalender;

	/**
	 * Snapshot of mCalender fields, refreshed at the start of every search.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;

	private CheckBox mSmartPlaySwitch;

	/**
	 * Set only by setFullScreen/quitFullScreen when the configuration changes, not when
	 * fullScreen() requests a rotation.
	 */
	private boolean isFullScreen = false;
	private AutoHideManager mViewHideManager;
	/**
	 * Chooses what a tap on the notice banner shares: 1 shares mSharePath as a picture, 2 as a
	 * video, and any other value shares nothing.
	 */
	private int flag = 0;

	private SwitchFishEyeView mSwitchFishEyeView;

	/**
	 * Runs the delayed banner hide and the delayed restart after play end; onDestroy clears its
	 * pending callbacks.
	 */
	public Handler mHandler = new Handler();

	private String mDevId;

	/**
	 * True while the time bar uses MIN_UNIT; the interval icon toggles it.
	 */
	private boolean isHrs;
	private static final int HRS_UNIT = 60;
	private static final int MIN_UNIT = 10;
	public CloudRecordPlayer mRecordPlayer;
	/**
	 * True only when the Intent carried "sec"; searchResult then seeks to the requested time
	 * instead of leaving the start to the fragments.
	 */
	private boolean mHasInitTimes = false;
	/**
	 * Wall-clock time of a recent play-end callback, or -1 when unset; onPlayEnd uses it to ignore
	 * repeated end events.
	 */
	private long playEndTimeDelayPlay = -1;
	/**
	 * Read once through isSeekToLastPlay, which clears it. It starts true only when no start time
	 * was passed in.
	 */
	private boolean mIsSeekToLastPlay = true;
	/**
	 * Set after a date is picked from the calendar and reported to the fragments through
	 * isSeekToFirstPlay.
	 */
	private boolean mIsSeekToFirstPlay = false;
	/**
	 * Current position in seconds, taken from the latest onPlayInfo. onResume seeks back to it
	 * because onStop stopped the player.
	 */
	private int mCutPlayTimes = 0;
	SeekBar mPlayBackSb;
	TextView mChangePlaySpeedTv;
	/**
	 * Last seek-bar progress (0..100), kept so onStopTrackingTouch can seek to where the drag
	 * ended.
	 */
	private int mFileSeekProgress;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// Order matters: initData must run before initLayout because setDevId uses mDevId,
		// initPlayer must run before initFishLayout because the fish-eye view receives
		// mRecordPlayer, and the search runs last because it needs the player.
		setContentView(R.layout.activity_remoteplayback);
		mCalender = Calendar.getInstance();
		initData();
		initLayout();
		initPlayer();
		// 初始化全景显示
		initFishLayout();
		setListener();
		searchFile(0);
	}

	/**
	 * @Description:初始化界面布局
	 */
	private void initLayout() {
		mViewHideManager = new AutoHideManager();
		mFragmentManager = getSupportFragmentManager();
		mFileFragment = (PlayBackByFileFragment) mFragmentManager.findFragmentById(R.id.record_by_file_fragment);
		mTimeFragment = (PlayBackByTimeFragment) mFragmentManager.findFragmentById(R.id.record_by_time_fragment);

		// Registers this activity for the file list's seek, speed-button and delete callbacks; the
		// time bar reports seeks here too.
		mFileFragment.setDevId(mDevId, 1);
		mFileFragment.setOnPlayBackListener(this);
		mFileFragment.setOnSpeedPlayBtnClickListener(this);
        mFileFragment.setOnMediaFileOperationListener(this);
		mTimeFragment.setOnPlayBackListener(this);

		mToolbar = (LinearLayout) findViewById(R.id.playback_controls_layout);

		mBcAudio = (ButtonCheck) findViewById(R.id.playback_voice);
		mBcAudio.setOnButtonClick(this);

		mNoticeMessage = (TextView) findViewById(R.id.show_notice_message);
		// Alpha 76 of 255 gives the banner a black background at about 30% opacity.
		mNoticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
		mNoticeMessage.setOnClickListener(this);

		mRecordRegular = (CheckBox) findViewById(R.id.record_regular);
		mRecordAlarm = (CheckBox) findViewById(R.id.record_alarm);
		// The touch listener checks each tap before the box toggles and can consume it; the change
		// listener then reruns the search.
		mRecordAlarm.setOnTouchListener(this);
		mRecordAlarm.setOnCheckedChangeListener(this);
		mRecordRegular.setOnTouchListener(this);
		mRecordRegular.setOnCheckedChangeListener(this);

		mBcSnapshot = (ButtonCheck) findViewById(R.id.playback_takephoto);
		mBcSnapshot.setOnButtonClick(this);

		mBcStop = (ButtonCheck) findViewById(R.id.playback_stop);
		mBcStop.setOnButtonClick(this);

		mBcMontage = (RingProgressView) findViewById(R.id.playback_montage);
		mBcMontage.setOnClickListener(this);

		mBcFull = (ButtonCheck) findViewById(R.id.playback_scr);
		mBcFull.setOnButtonClick(this);

		// 全屏是控制按钮
		mBcAudioScr = (ButtonCheck) findViewById(R.id.playback_voice_scr);
		mBcAudioScr.setOnButtonClick(this);

		mBcSnapshotScr = (ButtonCheck) findViewById(R.id.playback_takephoto_scr);
		mBcSnapshotScr.setOnButtonClick(this);

		mBcStopScr = (ButtonCheck) findViewById(R.id.playback_stop_scr);
		mBcStopScr.setOnButtonClick(this);

		mBcMontageScr = (RingProgressView) findViewById(R.id.playback_montage_scr);
		mBcMontageScr.setOnClickListener(this);

		mBcFullScr = (ButtonCheck) findViewById(R.id.playback_scr_scr);
		mBcFullScr.setOnButtonClick(this);

		mFullLayout = (LinearLayout) findViewById(R.id.playback_controls_layout_scr);

		((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
		((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
		((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);
		((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);
		((ButtonCheck) findViewById(R.id.edit_delete)).setOnButtonClick(this);

		// Delete stays visible in the bottom edit menu, while share is hidden further down.
		SetViewVisibility(R.id.edit_delete, View.VISIBLE);

		mXtbTitle = (XTitleBar) findViewById(R.id.playback_title);
		mXtbTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

			@Override
			public void onLeftclick() {
				// In full screen the back arrow only rotates back to portrait; otherwise it closes
				// the activity.
				if (isFullScreen)
					fullScreen();
				else
					finish();
			}
		});
		mXtbTitle.setRightIvClick(mDataPickClick);

		// The title bar joins the auto-hide set, so single taps and drag handling show and hide it
		// together with the other controls.
		mViewHideManager.addView(mXtbTitle);

		mIvInterval = (ImageView) findViewById(R.id.remoteplay_interval_iv);
		mIvInterval.setOnClickListener(this);

		mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
		mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
		// Portrait video height keeps a 4:3 ratio to the screen width, e.g. a width of 1080 gives
		// 1080 / (4/3) = 810 px.
		mWndLP.height = (int) (mScreenWidth / (4f / 3));

		mSurface = (RelativeLayout) findViewById(R.id.mywndviews);
		int orientation = getRequestedOrientation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A requested orientation of 0 is SCREEN_ORIENTATION_LANDSCAPE. The controls start hidden
		// when landscape was requested or when the window height equals the display height;
		// otherwise nothing is done.
		if (orientation != 0 && mWndLP.height != dm.heightPixels) {
		} else {
			mViewHideManager.hide();
		}
		mSmartPlaySwitch = (CheckBox) findViewById(R.id.smart_play_switch);
		mSmartPlaySwitch.setOnClickListener(this);
		((ButtonCheck) findViewById(R.id.edit_share)).setVisibility(View.GONE);
		mPlayBackSb = (SeekBar) findViewById(R.id.playback_progress_sb);
		mChangePlaySpeedTv = (TextView) findViewById(R.id.change_play_speed_tv);
		// The record-type layout inside the time fragment is hidden for cloud playback.
		mTimeFragment.setRecordLayoutVisable(false);
	}

	/**
	 * @Description:初始化全景显示
	 */
	private void initFishLayout() {
		// The fish-eye switch sits at the bottom-left of the video frame in portrait;
		// setFullScreen moves it to the left middle.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
		mSwitchFishEyeView = new SwitchFishEyeView(this.getApplication(), mRecordPlayer);
		mSwitchFishEyeView.setLayoutParams(layoutParams);
		mWndLayout.addView(mSwitchFishEyeView);
	}

	private float[] getToolBarLoc() {
		// Returns [x, y, height] of the toolbar so the first-use guide can place itself over it.
		float[] location = new float[3];
		location[0] = mToolbar.getX();
		location[1] = mToolbar.getY();
		location[2] = mToolbar.getHeight();
		return location;
	}

	/**
	 * @Description:解析参数中的时间内容
	 */
	private void initData() {
		// Each missing extra falls back to the current time. "month" goes straight into
		// Calendar.MONTH, so callers must pass it 0-based (January = 0).
		int year = getIntent().getIntExtra("year", mCalender.get(Calendar.YEAR));
		int month = getIntent().getIntExtra("month", mCalender.get(Calendar.MONTH));
		int day = getIntent().getIntExtra("day", mCalender.get(Calendar.DAY_OF_MONTH));
		int hour = getIntent().getIntExtra("hour", mCalender.get(Calendar.HOUR_OF_DAY));
		int min = getIntent().getIntExtra("min", mCalender.get(Calendar.MINUTE));
		int sec = getIntent().getIntExtra("sec", mCalender.get(Calendar.SECOND));
		mCalender.set(Calendar.YEAR, year);
		mCalender.set(Calendar.MONTH, month);
		mCalender.set(Calendar.DAY_OF_MONTH, day);
		mCalender.set(Calendar.HOUR_OF_DAY, hour);
		mCalender.set(Calendar.MINUTE, min);
		mCalender.set(Calendar.SECOND, sec);
		// Only the presence of "sec" decides whether an explicit start time was given, regardless
		// of the other extras.
		if (getIntent().hasExtra("sec")) {
			mHasInitTimes = true;
			mIsSeekToLastPlay = false;
			mIsSeekToFirstPlay = false;
		} else {
			mHasInitTimes = false;
			mIsSeekToLastPlay = true;
		}

		mDevId = getIntent().getStringExtra("devId");

	}
    private void setListener() {
        // While the time bar is dragged, the file list shows the thumbnail for the dragged second
        // and hides it when the drag ends.
        mTimeFragment.setOnTimeSeekBarListener(new PlayBackByTimeFragment.OnTimeSeekBarListener() {

            @Override
            public void onStartChanged() {

            }

            @Override
            public void onStopChanged() {
                mFileFragment.hideThumbByTime();
            }

            @Override
            public void onChanged(int second) {
                mFileFragment.showThumbByTime(second);
            }
        });
        mPlayBackSb.setOnSeekBarChangeListener(this);

    }
    @Override
    protected void onResume() {
        // The surface is rebound to the device each time the activity returns. If window 0 reports
        // state 1 it is resumed; otherwise a stopped player is re-seeked to the last known
        // position.
        mRecordPlayer.switchSurfaceView(mDevId);
        mSwitchFishEyeView.setFishShow(mDevId);
        mViewHideManager.show();
        if (mRecordPlayer.getPlayState(0) == 1) {
            resumePlayBack();
        } else {
            if (mCutPlayTimes > 0)
                seekToTime(mCutPlayTimes);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses window 0 only; onResume resumes it from here when the state is still 1.
        mRecordPlayer.videoPause(0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops window 0, which is why onResume may have to seek rather than resume.
        mRecordPlayer.stop(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mCutPlayTimes = 0;
        // Clears the saved position so nothing re-seeks, then releases the player.
        mRecordPlayer.destroy();
        super.onDestroy();
        // Drops pending banner-hide and restart runnables so they cannot touch views or the player
        // after destruction.
        this.mHandler.removeCallbacksAndMessages(null);
    }



    /**
	 * 时间选择按钮监听
	 */
	XTitleBar.OnRightClickListener mDataPickClick = new XTitleBar.OnRightClickListener() {
		@Override
		public void onRightClick() {
			showCalendarDlg();
		}
	};


    /**
     * @Description:初始化云回放播放器
     */
    private void initPlayer() {
        H264_DVR_FINDINFO mFindinfo = new H264_DVR_FINDINFO();
        mFindinfo.st_2_startTime.st_0_dwYear = mCalender.get(Calendar.YEAR);
        mFindinfo.st_2_startTime.st_1_dwMonth = mCalender.get(Calendar.MONTH) + 1;
        mFindinfo.st_2_startTime.st_2_dwDay = mCalender.get(Calendar.DAY_OF_MONTH);
        mFindinfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
        mFindinfo.st_6_StreamType = 0;
        // The player draws into mSurface. Its media-file bean is seeded from mCalender, so the
        // player is tied to the day chosen in initData.
        mRecordPlayer = new CloudRecordPlayer(CloudPlayBackActivity.this, 1, mSurface,
                new CloudMediaFilesBean(mCalender), mDevId);
        // Every player callback (search, play info, state, gestures, buffer end, play end, media
        // save) comes back to this activity.
        mRecordPlayer.setOnSearchResultListener(this);
        mRecordPlayer.setOnPlayInfoListener(this);
        mRecordPlayer.setOnPlayStateListener(this);
        mRecordPlayer.setOnViewSimpleGestureListener(this);
        mRecordPlayer.setVideoBufferEndListener(this);
        mRecordPlayer.setPlayEndListener(this);
        mRecordPlayer.setMediaSaveListener(this);
    }

    private void searchFile(int filetype) {
        // The loading dialog is dismissed in searchResult or searchError.
        getLoadingDlg().show(FunSDK.TS("Searching"));
        mYear = mCalender.get(Calendar.YEAR);
        mMonth = mCalender.get(Calendar.MONTH);
        mDay = mCalender.get(Calendar.DAY_OF_MONTH);
        mHour = mCalender.get(Calendar.HOUR);
        mMinute = mCalender.get(Calendar.MINUTE);
        mSecond = mCalender.get(Calendar.SECOND);
        // Calendar months are 0-based, so the player gets a 1-based month, e.g. March 5 becomes
        // {year, 3, 5}. The search covers the whole day.
        int[] times = {mYear, mMonth + 1, mDay};
        mRecordPlayer.searchFileByTime(times);
    }
    /**
     * @Description:按类型搜索文件
     */
    private void searchFileByType(int filetype, int... fileType) {
        // Shows the loading dialog and searches the whole day in mCalender through the same player
        // call as searchFile.
        getLoadingDlg().show(FunSDK.TS("Searching"));
        mYear = mCalender.get(Calendar.YEAR);
        mMonth = mCalender.get(Calendar.MONTH);
        mDay = mCalender.get(Calendar.DAY_OF_MONTH);
        mHour = mCalender.get(Calendar.HOUR);
        mMinute = mCalender.get(Calendar.MINUTE);
        mSecond = mCalender.get(Calendar.SECOND);
        int[] times = {mYear, mMonth + 1, mDay};
        mRecordPlayer.searchFileByTime(times);
    }

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.playback_montage:
		case R.id.playback_montage_scr:
			montage();
			break;
		case R.id.remoteplay_interval_iv:
			// Each tap flips between the MIN_UNIT and HRS_UNIT scales and swaps the icon to match.
			if (!isHrs) {
				//分钟
				isHrs =true;
				mIvInterval.setBackgroundResource(R.drawable.remoteplay_min);
				mTimeFragment.changeInterval(MIN_UNIT);
			} else {
				//小时
				mIvInterval.setBackgroundResource(R.drawable.remoteplay_hrs);
				mTimeFragment.changeInterval(HRS_UNIT);
				isHrs=false;
			}
			break;
		case R.id.show_notice_message:
			// flag picks the share type for mSharePath; 0 does nothing.
			if (flag == 1) {
				ShareToPlatform.getInstance(this).sharePicture(mSharePath);
			}
			if (flag == 2) {
				ShareToPlatform.getInstance(this).shareVideo(mSharePath);
			}
			break;

		default:
			break;
		}
	}

    @Override
    public void searchResult(Object mobj) {
        // Both views are cleared first, so a new search never mixes with old results.
        mTimeFragment.clearData();
        mFileFragment.onClearData();
        // A null result means the day has no recordings: VR controls are hidden, the player is
        // released, and both fragments show empty states.
        if (mobj == null) {

            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
            mRecordPlayer.destroy();
            mTimeFragment.setShow(true);
            mTimeFragment.setData(mCalender, mTimeFragment.getmModel().getDataNoRecord());
            mTimeFragment.resetTime();
            mFileFragment.onClearData();
            mFileFragment.setShow(true);
            mFileFragment.noRecordFile();
            MyToast.makeTextLong(CloudPlayBackActivity.this, FunSDK.TS("Video_Not_Found"), true);
            getLoadingDlg().dismiss();
        } else {
            // A non-null result is the per-day record map for the time bar; the file list is built
            // from the player's file bean.
            mTimeFragment.setData(mCalender, (char[][]) mobj);
            mTimeFragment.setShow(true);
            CloudMediaFilesBean cloudMediaFilesBean = mRecordPlayer.getCloudMediaFiles();
            mFileFragment.setData(cloudMediaFilesBean.cloudMediaInfoToH264FileData());
            mFileFragment.setShow(true);
            // The guide overlay is shown only while the shared preference marks playback as first
            // used.
            if (SPUtil.getInstance(CloudPlayBackActivity.this).isFirstTimeUsePlayBack()) {
                showFistUseHover();
            }
            mSwitchFishEyeView.setFishShow(mDevId);
            getLoadingDlg().dismiss();

            // Turns the Intent's hour, minute and second into the day offset that seekToTime
            // expects.
            if (mHasInitTimes) {
                seekToTime((int) TimeUtils.getLongTimes(mCalender.get(Calendar.HOUR_OF_DAY),
                        mCalender.get(Calendar.MINUTE), mCalender.get(Calendar.SECOND)));
            }
        }
    }

	@Override
	public void searchExInfo(String mobj) {
		// Forwards extra search info to the file list when it exists.
		if (mFileFragment != null)
			mFileFragment.searchExInfo(mobj);
	}

	private void showFistUseHover() {
		PlayBackGuideHover playBackGuideHover = new PlayBackGuideHover(CloudPlayBackActivity.this, getToolBarLoc());
		playBackGuideHover.showHover();
	}
    @Override
    public void searchError(Message msg, MsgContent ex) {
        getLoadingDlg().dismiss();
        // msg.what, msg.arg1 and ex.str are passed to the shared error display.
        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
    }


	public void resumePlayBack() {
		mRecordPlayer.videoResume(0);
	}

	private void seekToTime(int To) {
		// Setting scroll to true lets onPlayInfo update the views again after the seek.
		mTimeFragment.setScroll(true);
		// Absolute time = the day's midnight (via FunSDK.ToTimeType with h:m:s = 0) plus the
		// offset To. The player receives both the offset and the absolute value.
		int nTime = FunSDK.ToTimeType(
				new int[] { mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH) + 1, mCalender.get(Calendar.DAY_OF_MONTH), 0, 0, 0 })
				+ To;
		mRecordPlayer.seekToTime(To, nTime);
		mTimeFragment.setSecond(0);
	}

	/*
	 * 重新进行拖动调用定位播放
	 * 
	 * @param secondTime
	 */
	@Override
	public void onSeekToTime(Class<?> from, int secondTime) {
		// Seeks, then updates whichever view did not start the seek so both show the same
		// position.
		seekToTime(secondTime);
		if (from == mFileFragment.getClass()) {
			// A file-list seek starts at the beginning of a file, so the per-file bar is reset to
			// 0.
			mPlayBackSb.setProgress(0);// 按文件回放，助手进度清零
			mTimeFragment.updateTime(secondTime);
		} else {
			mFileFragment.onUpdateTime(secondTime);
		}
	}
	
	/*
	 * @return 
	 * 回放上次时间段
	 */
	@Override
	public boolean isSeekToLastPlay() {
		// One-shot flag: true is returned at most once, and later calls get false.
		boolean ret = mIsSeekToLastPlay;
		if (ret) {
			mIsSeekToLastPlay = false;
		}
		return ret;
	}
	/*
	 * @return 日历点击回放第一个时间段
	 */
	@Override
	public boolean isSeekToFirstPlay() {
		return mIsSeekToFirstPlay;
	}
	@Override
	public boolean isUnNormalPlay() {
		// Any speed other than 0, fast or slow, counts as abnormal play.
		return mRecordPlayer.getPlaySpeed() != 0;
	}

	@Override
	public void onPlayInfo(String[] playTime, String[] times0) {

		// No updates while the time fragment's scroll flag is off; seekToTime turns it back on.
		if (!mTimeFragment.isScroll())
			return;
		// times0 needs hour, minute and second entries; the second field may carry extra
		// characters, so only its first two are used below.
		if (times0.length < 3) {
			return;
		}

		mTimeFragment.updateTime(times0);
		mFileFragment.onUpdateTime(times0);

		// 右边进度条
		H264_DVR_FILE_DATA playFileData = mFileFragment.getCurPlayFileData();
		if (null != playFileData) {
			mCutPlayTimes  = (int) TimeUtils.getLongTimes(times0[0], times0[1],
					times0[2].substring(0, 2));
			long startTime = playFileData.getLongStartTime();
			long endTime = playFileData.getLongEndTime();
			if (endTime > startTime) {
				// Per-file progress in percent, e.g. file 3600..4200 s at 3900 s gives 100*300/600
				// = 50. The endTime > startTime check avoids dividing by zero.
				int gress = (int) (100 * (mCutPlayTimes - startTime) / (endTime - startTime));
				mPlayBackSb.setProgress(gress);
			}
		}

	}


	@Override
	public boolean onButtonClick(ButtonCheck vb, boolean value) {
		switch (vb.getId()) {
		case R.id.playback_takephoto_scr:
		case R.id.playback_takephoto: {
			// The loading dialog is closed in onMediaSave once the snapshot is written.
			LoadingDialog.getInstance(this).show();
			mRecordPlayer.capture(0, MyApplication.PATH_PHOTO);
		}
			break;
		case R.id.playback_voice:
			changeAudio();
			// After toggling, the full-screen twin is set to match the player's real voice state.
			mBcAudioScr.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
			return true;
		case R.id.playback_voice_scr:
			changeAudio();
			mBcAudio.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
			return true;
		case R.id.playback_stop_scr:
		case R.id.playback_stop:
			mRecordPlayer.pause(0);
			break;
		case R.id.playback_scr_scr:
		case R.id.playback_scr:
			fullScreen();
			break;
		case R.id.edit_cancle:
			// Cancel toggles the bottom menu, which also pauses video, leaves edit mode, deselects
			// every file and resets the select-all button.
			showFileMenu();
			mFileFragment.changeMode();
			mFileFragment.selectedAllFile(false);
			ButtonCheck editSelect = (ButtonCheck) findViewById(R.id.edit_select);
			editSelect.setBtnValue(0);
			break;
		case R.id.edit_download: {
			// 下载
			mFileFragment.downloadFiles();
			// After queuing downloads, the download task screen is opened.
			startActivity(new Intent(this, DownloadTaskActivity.class));
		}
			break;
		case R.id.edit_select:
			ButtonCheck editSelect1 = (ButtonCheck) findViewById(R.id.edit_select);
			// A button value of 0 means select all; any other value deselects all.
			mFileFragment.selectedAllFile(editSelect1.getBtnValue() == 0);
			return true;
		case R.id.edit_share: {
			// 分享
			Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
		}
			break;
		case R.id.edit_delete: {
			mFileFragment.deleteFiles();
		}
			break;
		default:
			break;
		}
		return false;
	}

	private void changeAudio() {
		// Toggles audio on window 0 based on the player's current state, not on the button value.
		if (mRecordPlayer.isVoice(0)) {
			mRecordPlayer.closeVoice(0);
		} else {
			mRecordPlayer.openVoice(0);
		}
	}

	private void montage() {
		// While recording, a stop is allowed only after either ring reports at least 4 cut times;
		// otherwise a minimum-length toast is shown. A non-null path from stopRecord resets both
		// rings and sets flag 2 so the banner shares a video.
		if (mRecordPlayer.isRecord(0)) {
			int times = mBcMontage.getCutTimes();
			int times2 = mBcMontageScr.getCutTimes();
			if (times >= 4 || times2 >= 4) {
				mSharePath = mRecordPlayer.stopRecord(0);
				if (mSharePath != null) {
					if (mSharePath.endsWith(".mp4"))
						showOperateMsg("montage_notice");
					flag = 2;
					mBcMontage.onStop(); // 停止录制, 使进度球复原
					mBcMontageScr.onStop();
				}
			} else {
				Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
			}
		} else {
			// The rings start only if the player confirms that recording began.
			if (mRecordPlayer.startRecord(0, MyApplication.PATH_VIDEO)) {
				mBcMontage.onStart(); // 开启进度球
				mBcMontageScr.onStart();
			}
		}
	}

	private void fullScreen() {
		// 显示全屏
		this.setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// After 3000 ms the orientation goes back to following the sensor, so the device can
		// rotate the screen again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CloudPlayBackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);
	}

	/**
	 * @fn onConfigurationChanged
	 * @brief Activity配置改变时调用,对界面进行更改
	 * @param newConfig
	 *            配置信息
	 * @return void
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientations other than landscape or portrait leave the layout unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen();

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			quitFullScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void setFullScreen() {
		// The full-screen control bar joins the auto-hide set only while in landscape.
		mViewHideManager.addView(mFullLayout);
		mViewHideManager.show();
		// FILL_PARENT is the older name of MATCH_PARENT, so the video fills the screen.
		mWndLP.height = LinearLayout.LayoutParams.FILL_PARENT;
		mWndLP.width = LinearLayout.LayoutParams.FILL_PARENT;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = true;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);// 居于屏幕左侧中间
		mSwitchFishEyeView.setLayoutParams(layoutParams);
	}

	private void quitFullScreen() {
		// Hiding before removal leaves the full-screen bar hidden once it leaves the set; showing
		// afterwards brings back the portrait controls.
		mViewHideManager.hide();
		mViewHideManager.removeView(mFullLayout);
		mViewHideManager.show();
		mWndLP.height = (int) (mScreenWidth / (4f / 3));
		mWndLP.width = mScreenWidth;

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears the full-screen flag and the no-limits flag so the status bar and normal insets
		// come back.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = false;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
		mSwitchFishEyeView.setLayoutParams(layoutParams);

	}

	/**
	 * @fn showOperateMsg
	 * @brief 显示信息
	 * @param str
	 *            显示的信息
	 * @return void
	 */
	private void showOperateMsg(String str) {
		// The key is translated through FunSDK.TS before display.
		mNoticeMessage.setText(FunSDK.TS(str));
		int vcon = mNoticeMessage.getVisibility();

		mNoticeMessage.setVisibility(View.VISIBLE);
		// The banner hides itself after 3000 ms through mHandler, so onDestroy can cancel this.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNoticeMessage.setVisibility(View.GONE);
			}
		}, 3000);
	}

	public void showFileMenu() {
		// Flips the bottom edit menu between visible and gone, and always pauses playback.
		findViewById(R.id.playback_bottom_menu)
				.setVisibility(findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
		mRecordPlayer.videoPause(0);
	}

	public void showFileMenu(boolean show) {
		// Sets the menu to the requested visibility and always pauses playback.
		SetViewVisibility(R.id.playback_bottom_menu, show ? View.VISIBLE : View.GONE);
		mRecordPlayer.videoPause(0);
	}

	@Override
	public void onState(int type, int PlayState, int result) {

		// State 0 restores the stop button and shows the matching 360 or 180 VR control. Any other
		// state marks stop, ends both recording rings and, unless window 0 is in state 1, resets
		// the speed to normal.
		if (mRecordPlayer.getPlayState(PlayState) == 0) {
			mBcStop.setBtnValue(0);
			mBcStopScr.setBtnValue(0);

			if (mRecordPlayer.isFishSW360(PlayState))
				mSwitchFishEyeView.show360VR();
			else if (mRecordPlayer.isFishSW180(PlayState))
				mSwitchFishEyeView.show180VR();
			// 非拖动快进快退才需要重设声音
			if (result != 9 && result != 10) {
				mBcAudioScr.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
				mBcAudio.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
			}
		} else {
			mBcStop.setBtnValue(1);
			mBcStopScr.setBtnValue(1);
			mBcMontage.onStop();
			mBcMontageScr.onStop();
			if (mRecordPlayer.getPlayState(0) != 1) {
				mRecordPlayer.setPlaySpeed(0);
				mChangePlaySpeedTv.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Captures whether window 0 was in state 0 when the calendar opened.
	 */
	public boolean isPlaying;// 是否正在播放
	public void showCalendarDlg() {
		CalendarDlg m_CalendarDlg = new CalendarDlg(CloudPlayBackActivity.this, mCalender, "h264", 1, 0);
		m_CalendarDlg.setOnCalendarListener(this);
		m_CalendarDlg.onShow();
		// Read before the pause so it reflects the state before the dialog appeared.
		isPlaying = mRecordPlayer.getPlayState(0) == 0;
		mRecordPlayer.videoPause(0);
	}

	@Override
	public void onDate(int id, Date date) {
		// Date.getYear() counts from 1900 and getMonth() is 0-based like Calendar, so the date
		// copies directly. The time-of-day fields are left as they were.
		mRecordPlayer.stop(0);
		mCalender.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		// onTouch keeps at least one filter checked, so one of these branches normally runs.
		if (mRecordAlarm.isChecked() && mRecordRegular.isChecked()) {
			searchFileByType(0, 0x03FFFFFF);
		} else if (mRecordAlarm.isChecked()) {
			searchFileByType(0, 0, 12, 8, 18);
		} else if (mRecordRegular.isChecked()) {
			searchFileByType(0, 17, 7);
		}
		// Set after the search call, so the fragments see it when the results arrive.
		mIsSeekToFirstPlay = true;
	}

	@Override
	public boolean onDoubleTapEvent(View cr, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(View cr, MotionEvent e) {
		mSwitchFishEyeView.touchOutSideHidden();
		return false;
	}

	@Override
	public boolean onDown(View cr, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(View cr, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(View cr, MotionEvent e) {

	}

	@Override
	public boolean onScroll(View cr, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLive(boolean toLive) {

	}

	@Override
	public boolean onSingleTapConfirmed(View cr, MotionEvent e) {
		// A single tap toggles all auto-hide views and closes any open fish-eye menu.
		if (mViewHideManager.isVisible()) {
			mViewHideManager.hide();
		} else {
			mViewHideManager.show();
		}
		mSwitchFishEyeView.touchOutSideHidden();
		return false;
	}

	@Override
	public boolean onSingleTapUp(View cr, MotionEvent e) {
		return false;
	}

	/**
	 * @fn OnFunSDKResult
	 * @brief FunSDK回调函数
	 * @param msg
	 *            消息内容结构体
	 * @param ex
	 *            扩展字段
	 * @return 错误类型
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Returns 0 without handling the message.
		return 0;
	}

	@Override
	public boolean isSortFileShow() {
		// Returns true for every call.
		return true;
	}

	@Override
	public void onPlayEnd() {
		// End events are throttled: the first records the time and restarts; a repeat within 60 s
		// is ignored; a later one resets the stamp to -1 and restarts. E.g. ends at 0 s, 30 s, 70
		// s and 80 s restart at 0 s, skip 30 s, and restart at 70 s and 80 s.
		if (playEndTimeDelayPlay == -1) {
			playEndTimeDelayPlay = System.currentTimeMillis();
		} else {
			if ((System.currentTimeMillis() - playEndTimeDelayPlay) < 1 * 60 * 1000) {
				return;
			}
			playEndTimeDelayPlay = -1;
		}
		Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
		mSwitchFishEyeView.hidden360VR();
		mSwitchFishEyeView.hidden180VR();
		mRecordPlayer.destroy();
		// After releasing the player, playback restarts from offset 0 of the day after 1 s.
		this.mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				seekToTime(0);
			}
		}, 1000);// 延时播放
	}

	@Override
	public void videoBufferEnd(MsgContent msg) {
		Log.i(TAG, "videoBufferEnd");
		// Buffering has ended, so the stop button shows state 0 and the VR control matching the
		// stream is shown.
		mBcStop.setBtnValue(0);
		mBcStopScr.setBtnValue(0);
		if (mRecordPlayer.isFishSW360(0)) {
			mSwitchFishEyeView.show360VR();
		} else if (mRecordPlayer.isFishSW180(0)) {
			mSwitchFishEyeView.show180VR();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		// Progress is stored on every change, including programmatic ones from onPlayInfo.
		mFileSeekProgress = progress;
		if (fromUser) {
			H264_DVR_FILE_DATA fileData = mFileFragment.getCurPlayFileData();
			if (null != fileData) {
				// Converts the percentage to seconds into the file, e.g. file 3600..4200 at 50
				// gives 300, and the indicator shows time 3900.
				int filesecond = (int) (progress * (fileData.getLongEndTime() - fileData.getLongStartTime())) / 100;
				((BubbleSeekBar) seekBar).moveIndicator(TimeUtils.formatTimes((int) fileData.getLongStartTime() + filesecond));
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.playback_progress_sb) {
			H264_DVR_FILE_DATA fileData = mFileFragment.getCurPlayFileData();
			if (null != fileData) {
				// The target time is start + span*progress/100, e.g. 3600 + 600*50/100 = 3900. The
				// 100L keeps the arithmetic in long before the cast.
				int filesecond = (int) ((fileData.getLongEndTime() - fileData.getLongStartTime()) * mFileSeekProgress
						/ 100L + fileData.getLongStartTime());
				seekToTime(filesecond);
			}
			// Auto-hide is turned off while the bar is dragged and turned back on when the
			// drag ends.
			mViewHideManager.setAutoHide(true);
			mViewHideManager.show();
			((BubbleSeekBar) seekBar).hideIndicator();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.playback_progress_sb) {
			((BubbleSeekBar) seekBar).showIndicator(0);
			mViewHideManager.setAutoHide(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 控制选中按钮的逻辑关系
		if (buttonView.getId() == R.id.record_regular) {
			if (isChecked && mRecordAlarm.isChecked()) {
				// all_record
				mRecordPlayer.stop(0);
				searchFileByType(0, 0x03FFFFFF);
			} else if (!isChecked && mRecordAlarm.isChecked()) {
				// only motion record
				mRecordPlayer.stop(0);
				searchFileByType(0, 0, 12, 8, 18);
			}
		} else if (buttonView.getId() == R.id.record_alarm) {
			if (isChecked && mRecordRegular.isChecked()) {
				// all record
				mRecordPlayer.stop(0);
				searchFileByType(0, 0x03FFFFFF);
			} else if (!isChecked && mRecordRegular.isChecked()) {
				// only timer
				mRecordPlayer.stop(0);
				searchFileByType(0, 17, 7);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, if the touched box is checked and the other is not, the event is consumed and
		// a toast shown, so the last checked box cannot be cleared. Example: regular on, alarm off
		// gives !(true & false) && true, so the tap is blocked.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.record_regular:
				if (!(mRecordRegular.isChecked() & mRecordAlarm.isChecked()) && mRecordRegular.isChecked()) {
					Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
					return true;
				}
				break;
			case R.id.record_alarm:
				if (!(mRecordRegular.isChecked() & mRecordAlarm.isChecked()) && mRecordAlarm.isChecked()) {
					Toast.makeText(CloudPlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void onSpeedPlay(int state) {
		// State 0 returns to normal speed. Slow (2) goes -1 → -2 → -1, and fast (1) goes 1 → 2 →
		// 1, starting from ±1 when coming from the other direction. The label shows speed×2, e.g.
		// 2 shows "4x".
		int playSpeed = mRecordPlayer.getPlaySpeed();
		if (state == 0) {
			mChangePlaySpeedTv.setVisibility(View.GONE);
			playSpeed = 0;
		} else if (state == 2) {
			// 慢放
			playSpeed = playSpeed < 0 && playSpeed > -2 ? playSpeed - 1 : -1;
			mChangePlaySpeedTv.setVisibility(View.VISIBLE);
			mChangePlaySpeedTv.setText(FunSDK.TS("speed_slow_play") + playSpeed * 2 + "x");
		} else if (state == 1) {
			// 快放
			playSpeed = playSpeed > 0 && playSpeed < 2 ? playSpeed + 1 : 1;
			mChangePlaySpeedTv.setVisibility(View.VISIBLE);
			mChangePlaySpeedTv.setText(FunSDK.TS("speed_fast_play") + playSpeed * 2 + "x");
		}

		mRecordPlayer.setPlaySpeed(playSpeed);
	}

	@Override
	public void onMediaSave(int type, String path, int timeLen) {
		// Closes the dialog opened for a snapshot. A non-empty path with type >= 0 shows the
		// banner and sets flag 1 so a tap shares a picture.
		LoadingDialog.getInstance(this).dismiss();
		mSharePath = path;
		if (StringUtils.isNotEmpty(mSharePath) && type >= 0) {
			showOperateMsg("snapshot_notice"); // 显示截图的缩略图和分享
			flag = 1;
		}
	}

    @Override
    public void onDeleteFile(boolean result) {
        // After a successful delete, the day is searched again so both views drop the removed
        // files.
        if (result) {
            searchFile(0);
        }
    }

}
