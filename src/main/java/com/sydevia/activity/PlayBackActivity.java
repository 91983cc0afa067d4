/*
 * Plays back recordings stored on a device for one chosen day. MyOnCreate builds the layout and
 * the DevRecordPlayer, then calls IDRModel.onCreate; its success callback calls startPlay, which
 * either seeks to a saved position or searches the day using the record types picked in the two
 * checkboxes. The player reports search results, play time, state, buffering, end of play and
 * saved media back through the listener methods implemented here. Those results feed a time-line
 * fragment and a file-list fragment, whose seek requests come back through onSeekToTime. mCalender
 * (the selected day) and mCutPlayTimes (the last played time, reused after a restart) are shared
 * across these paths.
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
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.ui.base.APP;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.MainActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.devset.MessageNotificationActivity;
import com.sydevia.dialog.CalendarDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.playback.DevRecordPlayer;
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

public class PlayBackActivity extends BaseActivity
		implements SearchFile.OnSearchResultListener,
		OnNetPlayBackListener, OnPlayInfoListener, ButtonCheck.OnButtonClickListener,
		CompoundButton.OnCheckedChangeListener, OnPlayStateListener, VideoWndCtrl.OnViewSimpleGestureListener,
		CalendarDlg.OnCalendarListener, VideoBufferEndListener, SquareProgressBar.OnSpeedPlayBtnClickListener,
		VideoPlayEndListener, OnMediaFileOperationListener {
	private static final String TAG = "zyy---------";
	/**
	 * Interval values handed to mTimeFragment.changeInterval when the interval icon is tapped.
	 */
	private static final int MIN_UNIT = 10;
	private static final int HRS_UNIT = 60;

	private FragmentManager mFragmentManager;
	private PlayBackByFileFragment mFileFragment;
	private PlayBackByTimeFragment mTimeFragment;

	private LinearLayout mToolbar;
	private ButtonCheck mBcAudio;
	private ButtonCheck mBcAudioScr;
	private ButtonCheck mBcSnapshot;
	private ButtonCheck mBcSnapshotScr;
	private ButtonCheck mBcStop;
	private ButtonCheck mBcStopScr;
	private RingProgressView mBcMontage;
	private RingProgressView mBcMontageScr;
	private ButtonCheck mBcFull;
	private ButtonCheck mBcFullScr;
	private LinearLayout mFullLayout;

	private RelativeLayout mSurface;
	private FrameLayout mWndLayout;
	private ViewGroup.LayoutParams mWndLP;

	private XTitleBar mXtbTitle;
	private ImageView mIvInterval;
	/**
	 * Toggled by the interval icon; it is true while the time line uses MIN_UNIT and false while
	 * it uses HRS_UNIT.
	 */
	private boolean isHrs;

	/**
	 * Set by showCalendarDlg to whether channel 0 was playing (state 0) just before the dialog
	 * paused it.
	 */
	public boolean isPlaying;
	public DevRecordPlayer mRecordPlayer;
	private Calendar mCalender;
	private boolean isFullScreen = false;
	/**
	 * Time in milliseconds of the first play-end report in a pair, or -1 when none is pending;
	 * onPlayEnd uses it to ignore repeated end reports for 60 seconds.
	 */
	private long playEndTime = -1;
	private TextView mNoticeMessage;
	/**
	 * Path of the last capture (from onMediaSave) or recording (from montage), shared when the
	 * notice text is tapped.
	 */
	private String mSharePath;
	/**
	 * Chooses what tapping the notice shares: 1 after a saved snapshot, 2 after a finished
	 * recording, 0 before either.
	 */
	private int flag = 0;
	private SeekBar mPlayBackSb; // 录像进度条
	private TextView mChangePlaySpeedTv; // 变速提示--快放或慢放

	// Handle
	public Handler mHandler = new Handler();

	private IDRModel mIDRModel;
	/**
	 * Requested start as year, month, day, hour, minute and second from the intent; any missing
	 * extra falls back to the matching Calendar field of now, so the month is zero-based like
	 * Calendar.MONTH.
	 */
	private int[] time;
	private String mDevId;
	/**
	 * When this names the alarm picture or message notification activity, the first onSeekToTime
	 * snaps to the start of the file holding the requested time; it is cleared after that one use.
	 */
	private String fromActivity = "";
	/**
	 * When true, onDestroy puts the device in the sleep queue and exits play on the current
	 * device.
	 */
	private boolean isActDestroySleepDev = false;
	/**
	 * Single-bit values 0, 1 and 2; ALL_RECORD is the value passed as the deviationTime argument
	 * of both search methods.
	 */
	public static final int ALL_RECORD = 0;
	public static final int ALARM_RECORD = (1 << 0);
	public static final int GENERAL_RECORD = (1 << 1);
	private CheckBox mRecordRegular; // 普通录像
	private CheckBox mRecordAlarm; // 报警录像
	private SwitchFishEyeView mSwitchFishEyeView;
	/**
	 * Current play time computed in onPlayInfo; when above zero, startPlay seeks here instead of
	 * starting a new search. onDestroy resets it to 0.
	 */
	private int mCutPlayTimes = 0;
	private CheckBox mSmartPlaySwitch;
	private AutoHideManager mViewHideManager;

	/**
	 * Shared by MyOnCreate, onRestart and the password retry, so every successful preparation ends
	 * in startPlay.
	 */
	private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
		@Override
		public void onError(Message msg, MsgContent ex) {
			getLoadingDlg().dismiss();

			// An arg1 of -11301 opens the password dialog, which can retry; any other error shows
			// a toast and closes the screen.
			if (msg.arg1 == -11301) {
				passError(msg);
			} else {
				Toast.makeText(getApplicationContext(), "查询录像失败，请重试...", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public void onFail(int type) {
			// Only a type of 3 is handled: the device-sleep message is shown and the user is sent
			// to MainActivity. Other types are ignored.
			if (type == 3) {
				Toast.makeText(PlayBackActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG)
						.show();
				openActivity(MainActivity.class);
				finish();
			}
		}

		@Override
		public void onSuccess(Boolean success) {
			// A false result does nothing, so the screen stays as it was.
			if (success) {
				startPlay();
			}
		}
	};

	/**
	 * The dialog's resend callback calls mIDRModel.onCreate again with mCreateCallBack, so a
	 * corrected password comes back through onSuccess into startPlay; the searching dialog is
	 * shown only when onCreate returns true.
	 */
	private void passError(Message msg) {
		XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevId),
				msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
					@Override
					public void onSendMsg(int seq) {
						if (mIDRModel.onCreate(mCreateCallBack)) {
							getLoadingDlg().show(FunSDK.TS("Searching"));
						}
					}
				});
	}

	/**
	 * Binds the surface and fish-eye panel to the device, shows the controls, then picks one of
	 * three paths: pause if the player reports state 1, seek to mCutPlayTimes if a position is
	 * saved, or else load the requested day and search it.
	 */
	private void startPlay() {
		mRecordPlayer.switchSurfaceView(mDevId);
		mSwitchFishEyeView.setFishShow(mDevId);
		mViewHideManager.show();
		if (mRecordPlayer.getPlayState(0) == 1) {
			// PlayBackActivity后台或全屏，暂停视频
			pausePlayBack();
		} else {
			// After onRestart the saved position from onPlayInfo is above zero, so playback
			// resumes there without searching again.
			if (mCutPlayTimes > 0) {
				seekToTime(mCutPlayTimes);
			} else {
				// Rebuilds the requested moment from the intent values; only the fields shown are
				// set, and the milliseconds of mCalender are left as they were.
				mCalender.set(time[0], time[1], time[2], time[3], time[4], time[5]);
				// Both boxes checked uses the untyped search. onDate and onCheckedChanged use a
				// typed search with the types of both lists for the same case.
				if (mRecordAlarm.isChecked() && mRecordRegular.isChecked()) {
					// 搜索两种录像
					searchFile(ALL_RECORD);
				} else if (mRecordAlarm.isChecked()) {
					// The int arguments after ALL_RECORD are record type codes passed unchanged to
					// the player search and to the file fragment.
					searchFileByType(ALL_RECORD, 0, 12, 8, 18); // 报警录像
				} else if (mRecordRegular.isChecked()) {
					searchFileByType(ALL_RECORD, 17, 7); // 定时录像
				}
			}
		}
	}

	/**
	 * Coming back from the background runs the model's resume and restart with the same callback,
	 * so playback comes back through startPlay, which resumes at mCutPlayTimes.
	 */
	@Override
	protected void onRestart() {
		mIDRModel.onResume();
		mIDRModel.onRestart(mCreateCallBack);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIDRModel.onResume();
	}

	/**
	 * mCalender must exist before initData, which reads its fields as defaults; initData must run
	 * before initLayout and initPlayer, which use mDevId; initPlayer must run before
	 * initFishLayout, which takes mRecordPlayer.
	 */
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_remoteplayback);
		mCalender = Calendar.getInstance();
		initData();
		initLayout();
		initPlayer();
		initFishLayout();
		setListener();
		// The device type extra defaults to 0 when absent.
		mIDRModel = new IDRModel(PlayBackActivity.this, getIntent().getIntExtra("devType", 0), mDevId);
		mIDRModel.onCreate(mCreateCallBack);
	}

	private void initLayout() {
		mViewHideManager = new AutoHideManager();
		mFragmentManager = getSupportFragmentManager();
		mFileFragment = (PlayBackByFileFragment) mFragmentManager.findFragmentById(R.id.record_by_file_fragment);
		mTimeFragment = (PlayBackByTimeFragment) mFragmentManager.findFragmentById(R.id.record_by_time_fragment);
		// Needs mDevId, so initData must have run first.
		mFileFragment.setDevId(mDevId, 0);
		mFileFragment.setOnPlayBackListener(this);
		mFileFragment.setOnSpeedPlayBtnClickListener(this);
		mTimeFragment.setOnPlayBackListener(this);
		mToolbar = findViewById(R.id.playback_controls_layout);
		mBcAudio = findViewById(R.id.playback_voice);
		mBcAudio.setOnButtonClick(this);

		//提示信息显示
		mNoticeMessage = findViewById(R.id.show_notice_message);
		// Alpha 0x4c is 76 of 255, about 30 percent black behind the notice text.
		mNoticeMessage.setBackgroundColor(Color.argb(0x4c, 0, 0, 0));
		mNoticeMessage.setOnClickListener(this);

		mRecordRegular = findViewById(R.id.record_regular);
		mRecordAlarm = findViewById(R.id.record_alarm);
		// The touch listener keeps the last checked box from being unchecked (see onTouch); the
		// checked-change listener runs a new search when the selection changes.
		mRecordAlarm.setOnTouchListener(this);
		mRecordAlarm.setOnCheckedChangeListener(this);
		mRecordRegular.setOnTouchListener(this);
		mRecordRegular.setOnCheckedChangeListener(this);

		mBcSnapshot = findViewById(R.id.playback_takephoto);
		mBcSnapshot.setOnButtonClick(this);
		mBcStop = findViewById(R.id.playback_stop);
		mBcStop.setOnButtonClick(this);
		mBcMontage = findViewById(R.id.playback_montage);
		mBcMontage.setOnClickListener(this);
		mBcFull = findViewById(R.id.playback_scr);
		mBcFull.setOnButtonClick(this);

		mBcAudioScr = findViewById(R.id.playback_voice_scr);
		mBcAudioScr.setOnButtonClick(this);
		mBcSnapshotScr = findViewById(R.id.playback_takephoto_scr);
		mBcSnapshotScr.setOnButtonClick(this);
		mBcStopScr = findViewById(R.id.playback_stop_scr);
		mBcStopScr.setOnButtonClick(this);
		mBcMontageScr = findViewById(R.id.playback_montage_scr);
		mBcMontageScr.setOnClickListener(this);
		mBcFullScr = findViewById(R.id.playback_scr_scr);
		mBcFullScr.setOnButtonClick(this);

		mFullLayout = findViewById(R.id.playback_controls_layout_scr);

		// 编辑模式
		ButtonCheck bc = findViewById(R.id.edit_download);
		bc.setOnButtonClick(this);
		bc = findViewById(R.id.edit_cancle);
		bc.setOnButtonClick(this);
		bc = findViewById(R.id.edit_share);
		bc.setOnButtonClick(this);
		bc = findViewById(R.id.edit_select);
		bc.setOnButtonClick(this);

		mXtbTitle = findViewById(R.id.playback_title);
		// While in full screen the back arrow leaves full screen instead of closing the screen.
		mXtbTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				if (isFullScreen) {
					fullScreen();
				} else {
					finish();
				}
			}
		});
		mXtbTitle.setRightIvClick(mDataPickClick);

		mViewHideManager.addView(mXtbTitle);
		mIvInterval = findViewById(R.id.remoteplay_interval_iv);
		mIvInterval.setOnClickListener(this);
		mWndLayout = findViewById(R.id.layout_wnd);
		// Cast to RelativeLayout.LayoutParams; the height is the screen width divided by
		// 1.3333334, a 4:3 window, so a width of 1080 pixels gives 810.
		mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
		mWndLP.height = (int) (mScreenWidth / 1.3333334f);

		mSurface = findViewById(R.id.mywndviews);
		// return current setting screen direction.
		// 0: SCREEN_ORIENTATION_LANDSCAPE; 1:SCREEN_ORIENTATION_PORTRAIT
		// 8:SCREEN_ORIENTATION_REVERSE_LANDSCAPE
		int orientation = this.getRequestedOrientation();

		// return w,h,xdpi,ydpi,density,desity
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The controls start hidden when landscape (0) is requested or the 4:3 height already
		// equals the display height.
		if (orientation == 0 || mWndLP.height == dm.heightPixels) {
			//播放窗口全屏时，底部控件自动隐藏

			mViewHideManager.hide();
		}

		mSmartPlaySwitch = findViewById(R.id.smart_play_switch);
		mSmartPlaySwitch.setOnClickListener(this); // 智能播放

		// 屏蔽分享功能
		bc = findViewById(R.id.edit_share);
		bc.setVisibility(View.GONE);

		// 快放或慢放拖动条
		mPlayBackSb = findViewById(R.id.playback_progress_sb);
		// These two views serve the per-file progress bar and the speed label that onSpeedPlay
		// updates.
		mChangePlaySpeedTv = findViewById(R.id.change_play_speed_tv);
	}

	/**
	 * The fish-eye panel takes mRecordPlayer, so this must run after initPlayer; it starts at the
	 * bottom left of the video window, and the full-screen methods later move it.
	 */
	private void initFishLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		//初始化360功能面板
		mSwitchFishEyeView = new SwitchFishEyeView(getApplication(), mRecordPlayer);
		mSwitchFishEyeView.setLayoutParams(params);
		mWndLayout.addView(mSwitchFishEyeView);
	}

	/**
	 * Returns the toolbar's x, y and height, which the first-use guide uses to place itself.
	 */
	private float[] getToolBarLoc() {
		return new float[]{mToolbar.getX(), mToolbar.getY(), mToolbar.getHeight()};
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent == null) {
			finish();
		}

		// Each extra falls back to the matching field of mCalender, which still holds the current
		// time here.
		time = new int[6];
		time[0] = intent.getIntExtra("year", mCalender.get(Calendar.YEAR));
		time[1] = intent.getIntExtra("month", mCalender.get(Calendar.MONTH));
		time[2] = intent.getIntExtra("day", mCalender.get(Calendar.DAY_OF_MONTH));
		time[3] = intent.getIntExtra("hour", mCalender.get(Calendar.HOUR_OF_DAY));
		time[4] = intent.getIntExtra("min", mCalender.get(Calendar.MINUTE));
		time[5] = intent.getIntExtra("sec", mCalender.get(Calendar.SECOND));
		// The device id read here is used by initLayout, initPlayer, IDRModel and every search.
		mDevId = intent.getStringExtra("devId");
		fromActivity = intent.getStringExtra("fromActivity");

		isActDestroySleepDev = intent.getBooleanExtra("is_activity_destroy_sleep_dev", false);
	}

	/**
	 * Dragging the time bar shows a thumbnail in the file fragment and releasing it hides it; the
	 * player progress bar reports to this activity's SeekBar methods.
	 */
	private void setListener() {
		mTimeFragment.setOnTimeSeekBarListener(new PlayBackByTimeFragment.OnTimeSeekBarListener() {
			@Override
			public void onStartChanged() {

			}

			@Override
			public void onChanged(int progress) {
				mFileFragment.showThumbByTime(progress);
			}

			@Override
			public void onStopChanged() {
				mFileFragment.hideThumbByTime();
			}
		});

		// 进度条控制视频播放快慢
		mPlayBackSb.setOnSeekBarChangeListener(this);
	}

	/**
	 * Only pauses; onStop then stops channel 0 and notifies the model.
	 */
	@Override
	protected void onPause() {
		mRecordPlayer.videoPause(0);
		super.onPause();
	}

	@Override
	protected void onStop() {
		mIDRModel.onStop();
		mRecordPlayer.stop(0);
		super.onStop();
	}

	/**
	 * Clears the saved position so a new instance starts from a search; the model is cleared
	 * before the player is destroyed.
	 */
	@Override
	public void onDestroy() {
		mCutPlayTimes = 0;
		mIDRModel.clear();

		// Only when the intent asked for it is the device queued for sleep and play on the current
		// device exited.
		if (isActDestroySleepDev) {
			IDRModel.addToSleepQueue(this, mDevId);
			Define.exitPlayDevices(this.GetCurDevId());
		}

		if (mRecordPlayer != null) {
			mRecordPlayer.destroy();
			mRecordPlayer.onDestroy();
		}


		// Drops pending delayed posts so none of them runs against a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Builds the search info for the date then in mCalender, which is still the current date
	 * because startPlay sets the intent time later; the month gets +1 because Calendar months
	 * start at 0.
	 */
	private void initPlayer() {
		H264_DVR_FINDINFO dFindInfo = new H264_DVR_FINDINFO();
		dFindInfo.st_2_startTime.st_0_dwYear = mCalender.get(Calendar.YEAR);
		dFindInfo.st_2_startTime.st_1_dwMonth = mCalender.get(Calendar.MONTH) + 1;
		dFindInfo.st_2_startTime.st_2_dwDay = mCalender.get(Calendar.DAY_OF_MONTH);

		// The channel comes from the shared DataCenter selection and the stream type is fixed at
		// 0.
		dFindInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		dFindInfo.st_6_StreamType = 0;

		// All player callbacks are routed to this activity, so each listener method below runs in
		// response to this player.
		mRecordPlayer = new DevRecordPlayer(this, 1, mSurface, dFindInfo, this.mDevId);
		mRecordPlayer.setOnSearchResultListener(this);
		mRecordPlayer.setOnPlayInfoListener(this);
		mRecordPlayer.setOnPlayStateListener(this);
		mRecordPlayer.setOnViewSimpleGestureListener(this);
		mRecordPlayer.setPlayEndListener(this);
		mRecordPlayer.setVideoBufferEndListener(this);
		mRecordPlayer.setMediaSaveListener(this);
	}

	/**
	 * 查找文件
	 */
	private void searchFile(int deviationTime) {
		getLoadingDlg().show(FunSDK.TS("Searching"));
		mYear = mCalender.get(Calendar.YEAR);
		mMonth = mCalender.get(Calendar.MONTH);
		mDay = mCalender.get(Calendar.DAY_OF_MONTH);
		mHour = mCalender.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalender.get(Calendar.MINUTE);
		mSecond = mCalender.get(Calendar.SECOND);
		int[] timedata = new int[]{mYear, mMonth + 1, mDay};
		mRecordPlayer.searchFileByTime(timedata);
		mFileFragment.onUpdateTime(mDevId, mCalender.getTime(), deviationTime);
	}

	/**
	 * Same as searchFile, but the record type codes go to both the player search and the file
	 * fragment so both filter by them.
	 */
	private void searchFileByType(int deviationTime, int... RecordType) {
		getLoadingDlg().show(FunSDK.TS("Searching"));
		mYear = mCalender.get(Calendar.YEAR);
		mMonth = mCalender.get(Calendar.MONTH);
		mDay = mCalender.get(Calendar.DAY_OF_MONTH);
		mHour = mCalender.get(Calendar.HOUR);
		mMinute = mCalender.get(Calendar.MINUTE);
		mSecond = mCalender.get(Calendar.SECOND);
		int[] timedata = new int[]{mYear, mMonth + 1, mDay};
		mRecordPlayer.searchFileByTime(timedata, RecordType); // 设置搜索文件类型
		mFileFragment.onUpdateTime(mDevId, mCalender.getTime(), deviationTime, RecordType);
	}

	/**
	 * Handles plain view clicks: recording, time-line interval and tapping the notice to share.
	 */
	@Override
	public void OnClicked(int id) {
		switch (id) {
			case R.id.playback_montage:
			case R.id.playback_montage_scr:
				/* 剪辑 */
				montage();
				break;
			case R.id.remoteplay_interval_iv:
				// Each tap flips between MIN_UNIT and HRS_UNIT and swaps the icon to match.
				if (!isHrs) {
					isHrs = true;
					mIvInterval.setBackgroundResource(R.drawable.remoteplay_min);
					mTimeFragment.changeInterval(MIN_UNIT);
				} else {
					mIvInterval.setBackgroundResource(R.drawable.remoteplay_hrs);
					mTimeFragment.changeInterval(HRS_UNIT);
					isHrs = false;
				}
				break;
			// flag tells which share runs for mSharePath; at 0 nothing is shared.
			case R.id.show_notice_message:
				if (flag == 1) {
					// 分享截取的图片
					ShareToPlatform.getInstance(PlayBackActivity.this).sharePicture(mSharePath);
				} if (flag == 2) {
					// 分享录制的视频
					ShareToPlatform.getInstance(PlayBackActivity.this).shareVideo(mSharePath);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 搜索文件结果
	 */
	@Override
	public void searchResult(Object userData) {
		mTimeFragment.clearData();
		mFileFragment.onClearData();
		if (userData == null) {
			//搜索结果为空
			mSwitchFishEyeView.hidden180VR();
			mSwitchFishEyeView.hidden360VR();
			mRecordPlayer.destroy();
			mTimeFragment.setShow(true);
			mTimeFragment.setData(mCalender, mTimeFragment.getmModel().getDataNoRecord());
			mTimeFragment.resetTime();
			mFileFragment.onClearData();
			mFileFragment.setShow(true);
			MyToast.makeTextLong(this, FunSDK.TS("Video_Not_Found"), true);

		} else {
			mTimeFragment.setData(this.mCalender, (char[][]) userData);
			mTimeFragment.setShow(true);
			mFileFragment.setShow(true);
			// The guide hover appears only while preferences report first use of playback.
			if (SPUtil.getInstance(this).isFirstTimeUsePlayBack()) {
				showFistUseHover();
			}
			mSwitchFishEyeView.setFishShow(mDevId);
		}
	}

	private void showFistUseHover() {
		new PlayBackGuideHover(PlayBackActivity.this, getToolBarLoc()).showHover();
	}

	/**
	 * 搜索文件失败
	 */
	@Override
	public void searchError(Message msg, MsgContent ex) {
		if (msg.arg1 == -70153) {
			Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
	}

	// 暂停回放
	public void pausePlayBack() {
		mRecordPlayer.pause(0);
	}

	// 继续回放

	public void resumePlayBack() {
		mRecordPlayer.videoResume(0);
	}

	/**
	 * second is an offset from midnight of the selected day: currentTime is that midnight from
	 * FunSDK.ToTimeType, so 37815 seeks to midnight + 37815. The time fragment is put into scroll
	 * mode, which onPlayInfo needs before it updates.
	 */
	private void seekToTime(int second) {
		mTimeFragment.setScroll(true);
		int readTime = second;
		int currentTime = FunSDK.ToTimeType(new int[]{mCalender.get(Calendar.YEAR),
				(mCalender.get(Calendar.MONTH) + 1), mCalender.get(Calendar.DAY_OF_MONTH), 0, 0, 0});
		mRecordPlayer.seekToTime(readTime, currentTime + readTime);
		mTimeFragment.setSecond(0);
	}

	@Override
	public void onSeekToTime(Class<?> c, int second) {
		if (isFinishing()) {
			return;
		}

		// 10:30:15 maps to 37815 seconds; seekFilePosition returns the index of the file for that
		// second, and that file's start time replaces second.
		if (AlarmPicViewActivity.class.getSimpleName().equals(fromActivity) || MessageNotificationActivity.class.getSimpleName().equals(fromActivity)) {
			// Seconds since midnight of the time passed in the intent. For example, 10:30:15 gives
			// 37815. On the first seek only, the start of the file that contains it replaces the
			// requested second.
			int index = this.mFileFragment.getmModel().seekFilePosition(time[3] * 3600 + time[4] * 60 + time[5]);
			H264_DVR_FILE_DATA dvrFileData = this.mFileFragment.getmModel().mList.get(index);
			second = (int) dvrFileData.getLongStartTime();
			fromActivity = "";
		}

		seekToTime(second);

		// A seek from the file list also resets the per-file progress bar to 0.
		if (c == mFileFragment.getClass()) {
			mPlayBackSb.setProgress(0);
			mTimeFragment.updateTime(second);
		} else {
			mFileFragment.onUpdateTime(second);
		}
	}

	/**
	 * Any non-zero speed, fast or slow, counts as non-normal play.
	 */
	@Override
	public boolean isUnNormalPlay() {
		return mRecordPlayer.getPlaySpeed() != 0;
	}

	/**
	 * Last progress reported by the per-file bar, 0 to 100, read when the drag ends.
	 */
	private int mFileSeekProgress; //选择的进度

	// 更新回放时间
	@Override
	public void onPlayInfo(String[] playinfo, String[] playtime) {
		if (mTimeFragment.isScroll() && playtime.length >= 3) {
			mTimeFragment.updateTime(playtime);
			mFileFragment.onUpdateTime(playtime);

			H264_DVR_FILE_DATA dvrFileData = mFileFragment.getCurPlayFileData();
			if (dvrFileData == null) {
				return;
			}

			//videoSeekTo和mFileFragment同步
			String time = playtime[2].substring(0, 2);
			// Only the first two characters of playtime[2] are used.
			mCutPlayTimes = (int) TimeUtils.getLongTimes(playtime[0], playtime[1], time);

			long startTime = dvrFileData.getLongStartTime();
			long endTime = dvrFileData.getLongEndTime();

			//防止视频结束时间比开始时间小
			if (endTime <= startTime) {
				return;
			}

			// Progress is the share of the file already played: with start 36000, end 36600 and
			// current 36300, (300 * 100) / 600 gives 50.
			int progress = (int) (((mCutPlayTimes - startTime) * 100L) / (endTime - startTime));
			mPlayBackSb.setProgress(progress);
		}
	}

	private int mDay, mMonth, mYear, mHour, mMinute, mSecond;

	/**
	 * Returns true only for the two audio buttons and the select-all button, false for all others;
	 * each audio button syncs the other one after toggling.
	 */
	@Override
	public boolean onButtonClick(ButtonCheck bc, boolean pre) {
		switch (bc.getId()) {
			case R.id.playback_voice:
				// 语音播放
				changeAudio();
				//刷新底部控件
				mBcAudioScr.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
				return true;
			case R.id.playback_voice_scr:
				changeAudio();
				mBcAudio.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
				return true;
			case R.id.playback_stop:
			case R.id.playback_stop_scr:
				// 停止播放
				mRecordPlayer.pause(0);
				break;
			case R.id.playback_takephoto:
			case R.id.playback_takephoto_scr:
				// 播放截图
				LoadingDialog.getInstance(this).show();
				// The loading dialog stays up until onMediaSave reports the saved file.
				mRecordPlayer.capture(0, MyApplication.PATH_PHOTO);

				break;
			case R.id.playback_scr:
			case R.id.playback_scr_scr:
				// 全屏
				fullScreen();
				break;
			// 编辑模式
			case R.id.edit_download:
				mFileFragment.downloadFiles();
				// Download is started in the file fragment before the download task screen opens.
				startActivity(new Intent(this, DownloadTaskActivity.class));
				break;
			case R.id.edit_select:
				// Selects all when the select button's value is 0, otherwise clears the selection.
				mFileFragment.selectedAllFile((((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0));
				return true;
			case R.id.edit_cancle:
				// Cancelling edit toggles the menu, switches the fragment mode, clears the
				// selection and resets the select button.
				showFileMenu();
				mFileFragment.changeMode();
				mFileFragment.selectedAllFile(false);
				ButtonCheck bc0 = findViewById(R.id.edit_select);
				bc0.setBtnValue(0);
				break;
			case R.id.edit_share:
				// 隐藏分享功能
				Toast.makeText(PlayBackActivity.this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}

		return false;
	}

	/**
	 * Flips the sound on channel 0 based on what the player reports.
	 */
	private void changeAudio() {
		if (mRecordPlayer.isVoice(0)) {
			mRecordPlayer.closeVoice(0);
		} else {
			mRecordPlayer.openVoice(0);
		}
	}

	/**
	 * Toggles recording on channel 0. Stopping needs at least one ring view to report 4 or more
	 * cut times, otherwise only a toast shows. A stop that returns a path stops both rings and
	 * sets flag to 2; the notice shows only for .mp4 paths.
	 */
	private void montage() {
		// 剪辑视频
		if (mRecordPlayer.isRecord(0)) {

			if (mBcMontage.getCutTimes() < 4 && mBcMontageScr.getCutTimes() < 4) {
				Toast.makeText(this.getBaseContext(),
						FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
			} else {
				mSharePath = mRecordPlayer.stopRecord(0);
				if (mSharePath == null) {
					// A null path returns before the rings stop and before flag changes.
					return;
				}
				// 判断是剪辑还是抓图
				if (mSharePath.endsWith(".mp4")) {
					showOperateMsg("montage_notice");
				}
				mBcMontage.onStop();
				mBcMontageScr.onStop();
				flag = 2;
			}
		} else {
			// The rings start only when the player confirms recording started.
			if (mRecordPlayer.startRecord(0, MyApplication.PATH_VIDEO)) {
				mBcMontage.onStart();
				mBcMontageScr.onStart();
			}
		}
	}

	// 设置全屏 -------------------------------------------------------
	private void fullScreen() {
		if (isFullScreen) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape enters full screen and portrait leaves it; other values change nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			quitFullScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The full-screen toolbar is added to the auto-hide set and shown, the video window fills the
	 * screen and the fish-eye panel moves to the vertical center at the left.
	 */
	private void setFullScreen() {
		mViewHideManager.addView(mFullLayout);
		mViewHideManager.show();

		mWndLP.height = LinearLayout.LayoutParams.MATCH_PARENT;
		mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = true;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
		mSwitchFishEyeView.setLayoutParams(params);
	}

	/**
	 * Hides before removing the full-screen toolbar so it is left hidden, then shows the rest. The
	 * window returns to 4:3 (width 1080 gives 810), the full-screen flags are cleared and the
	 * fish-eye panel goes back to the bottom left.
	 */
	private void quitFullScreen() {

		mViewHideManager.hide();
		mViewHideManager.removeView(mFullLayout);
		mViewHideManager.show();

		mWndLP.height = (int) (mScreenWidth / 1.3333334f);
		mWndLP.width = mScreenWidth;
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = false;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		mSwitchFishEyeView.setLayoutParams(params);

	}

	/**
	 * The text is a key translated by FunSDK.TS; each call posts its own hide after 3 seconds.
	 */
	private void showOperateMsg(String msg) {
		mNoticeMessage.setText(FunSDK.TS(msg));
		int visibility = mNoticeMessage.getVisibility();
		mNoticeMessage.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNoticeMessage.setVisibility(View.GONE);
			}
		}, 3000);
	}

	/**
	 * These three callbacks always return true.
	 */
	@Override
	public boolean isSortFileShow() {
		return true;
	}

	@Override
	public boolean isSeekToFirstPlay() {
		return true;
	}

	@Override
	public boolean isSeekToLastPlay() {
		return true;
	}


	/**
	 * Returns 0 without handling any result.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}


	/**
	 * Flips the bottom menu between shown and gone; playback is paused either way.
	 */
	public void showFileMenu() {
		findViewById(R.id.playback_bottom_menu).setVisibility(findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		mRecordPlayer.videoPause(0);
	}

	/**
	 * Sets the bottom menu to the given visibility and pauses playback.
	 */
	public void showFileMenu(boolean show) {
		SetViewVisibility(R.id.playback_bottom_menu, show ? View.VISIBLE : View.GONE);
		mRecordPlayer.videoPause(0);
	}

	//录像状态回调
	@Override
	public void onState(int iState, int nChn, int iMsgCode) {
		// 播放状态为0表示正在播放
		if (mRecordPlayer.getPlayState(nChn) == 0) {
			mBcStop.setBtnValue(0);
			mBcStopScr.setBtnValue(0);

			if (mRecordPlayer.isFishSW360(nChn)) {
				mSwitchFishEyeView.show360VR();
			} else if (mRecordPlayer.isFishSW180(nChn)) {
				mSwitchFishEyeView.show180VR();
			}
			if (iMsgCode == 9 || iMsgCode == 10) {
			    //关闭视频时不刷新状态
			} else {
				mBcAudioScr.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
				mBcAudio.setBtnValue(mRecordPlayer.isVoice(0) ? 1 : 0);
			}
		} else {
			mBcStop.setBtnValue(1);
			mBcStopScr.setBtnValue(1);
			mBcMontage.onStop();
			mBcMontageScr.onStop();
			// Speed is reset to normal and its label hidden unless channel 0 reports state 1.
			if (mRecordPlayer.getPlayState(0) != 1) {
				mRecordPlayer.setPlaySpeed(0);
				mChangePlaySpeedTv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The title bar's right icon opens the date picker.
	 */
	XTitleBar.OnRightClickListener mDataPickClick = new XTitleBar.OnRightClickListener() {
		@Override
		public void onRightClick() {
			showCalendarDlg();
		}
	};

	// 弹出日期选择对话框
	public void showCalendarDlg() {
		final CalendarDlg calendarDlg = new CalendarDlg(this, this.mCalender, "h264", 0, 0);
		calendarDlg.setOnCalendarListener(this);
		calendarDlg.onShow();
		isPlaying = mRecordPlayer.getPlayState(0) == 0;
		mRecordPlayer.videoPause(0);
	}

	/**
	 * 日期设置OK回调
	 */
	@Override
	public void onDate(int type, Date mData) {
		mRecordPlayer.stop(0);
		mCalender.set(mData.getYear() + 1900, mData.getMonth(), mData.getDate());
		if (mRecordAlarm.isChecked() && mRecordRegular.isChecked()) {
			// 定时和报警录像都选择
			searchFileByType(ALL_RECORD, 0, 12, 8, 18, 17, 7);

		} else if (mRecordAlarm.isChecked()) {
			// 报警录像
			searchFileByType(ALL_RECORD, 0, 12, 8, 18);
		} else if (mRecordRegular.isChecked()) {
			// 普通录像
			searchFileByType(ALL_RECORD, 17, 7);
		}
		// The time fragment gets the new date after the search is started.
		mTimeFragment.updateDate(mCalender);
	}

	/**
	 * A double tap only hides the fish-eye panel; the event is not consumed.
	 */
	@Override
	public boolean onDoubleTap(View view, MotionEvent event) {
		mSwitchFishEyeView.touchOutSideHidden();

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(View view, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(View view, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(View view, MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(View view, MotionEvent event) {
	}

	@Override
	public boolean onScroll(View view, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * A single tap toggles the auto-hidden controls and hides the fish-eye panel.
	 */
	@Override
	public boolean onSingleTapConfirmed(View view, MotionEvent event) {
		if (mViewHideManager.isVisible()) {
			mViewHideManager.hide();
		} else {
			mViewHideManager.show();
		}

		mSwitchFishEyeView.touchOutSideHidden();

		return false;
	}

	@Override
	public boolean onSingleTapUp(View view, MotionEvent event) {
		return false;
	}

	/**
	 * The first end report records its time and restarts playback; reports within 60 seconds of it
	 * are ignored; the first report after that clears the mark and restarts, so the next one is
	 * treated as a first again.
	 */
	@Override
	public void onPlayEnd() {
		if (playEndTime == -1) {
			playEndTime = System.currentTimeMillis();
		} else if ((System.currentTimeMillis() - playEndTime) < 60 * 1000) {
			return;
		} else {
			playEndTime = -1;
		}
		 Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
		mSwitchFishEyeView.hidden360VR();
		mSwitchFishEyeView.hidden180VR();
		mRecordPlayer.destroy();
		mBcAudio.setBtnValue(0);
		mBcAudioScr.setBtnValue(0);

		// seekToTime(0) targets midnight of the selected day, after the player was destroyed
		// above.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 立即播放无法显示视频，延后显示
				seekToTime(0);
			}
		}, 1000);
	}

	/**
	 * Buffering is done, so the stop buttons show playing and the matching fish-eye mode is shown
	 * for channel 0.
	 */
	@Override
	public void videoBufferEnd(MsgContent msg) {
		Log.i(TAG, "videoBufferEnd");
		mBcStop.setBtnValue(0);
		mBcStopScr.setBtnValue(0);
		if (mRecordPlayer.isFishSW360(0)) {
			mSwitchFishEyeView.show360VR();
		} else if (mRecordPlayer.isFishSW180(0)) {
			mSwitchFishEyeView.show180VR();
		}
	}

	/**
	 * Keeps the latest progress for onStopTrackingTouch. A user drag shows the matching time:
	 * start 36000, end 36600 and progress 25 give 600 * 25 / 100 = 150, so the bubble shows 36150
	 * formatted.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		mFileSeekProgress = progress;
		if (fromUser) {
			H264_DVR_FILE_DATA dvrFileData = mFileFragment.getCurPlayFileData();
			if (dvrFileData == null) {
				return;
			}
			//指示器提示时间信息
			long startTime = dvrFileData.getLongStartTime();
			long endTime = dvrFileData.getLongEndTime();
			int times = (int)((endTime -startTime) * progress )/100;
			((BubbleSeekBar)seekBar).moveIndicator(TimeUtils.formatTimes((int)startTime + times));
		}
	}

	/**
	 * Auto-hide stays off while the user drags, so the controls cannot vanish mid-drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.playback_progress_sb) {
			((BubbleSeekBar)seekBar).showIndicator(0);
			mViewHideManager.setAutoHide(false);
		}
	}

	/**
	 * Seeks to the file start plus its span times the saved progress: start 36000, end 36600 and
	 * progress 25 seek to 36150. Auto-hide is then turned back on and the controls shown.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.playback_progress_sb) {
			H264_DVR_FILE_DATA dvrFileData = mFileFragment.getCurPlayFileData();
			if (dvrFileData != null) {
				long startTime = dvrFileData.getLongStartTime();
				long endTime = dvrFileData.getLongEndTime();
				seekToTime((int)((endTime - startTime) * mFileSeekProgress / 100 + startTime));
			}
			mViewHideManager.setAutoHide(true);
			mViewHideManager.show();

			((BubbleSeekBar)seekBar).hideIndicator();
		}
	}

	/**
	 * Searches only when the other box is checked, stopping playback first. Both checked searches
	 * both type lists; one left checked searches just its list. onTouch keeps a user from
	 * unchecking the last checked box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.record_regular) {
			if (isChecked && mRecordAlarm.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(ALL_RECORD, 0, 12, 8, 18, 17, 7);
			} else if (!isChecked && mRecordAlarm.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(ALL_RECORD, 0, 12, 8, 18);
			}
		} else if (buttonView.getId() == R.id.record_alarm) {
			if (isChecked && mRecordRegular.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(ALL_RECORD, 0, 12, 8, 18, 17, 7);
			} else if (!isChecked && mRecordRegular.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(ALL_RECORD, 17, 7);
			}
		}
	}

	/**
	 * Consuming ACTION_DOWN on the only checked box stops the CheckBox from toggling and shows
	 * Cancel_Tip, so at least one record type stays selected. When both are checked the touch goes
	 * through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
				case R.id.record_regular:
					if ((mRecordRegular.isChecked() & mRecordAlarm.isChecked())) {
					} else if(mRecordRegular.isChecked()){
						Toast.makeText(PlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
						return true;
					}
					break;
				case R.id.record_alarm:
					if ((mRecordRegular.isChecked() & mRecordAlarm.isChecked())) {
					} else if (mRecordAlarm.isChecked()) {
						Toast.makeText(PlayBackActivity.this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
						return true;
					}
					break;

				default:
					break;
			}
		}
		return false;
	}

	/**
	 * speedInt 0 is normal, 1 fast and 2 slow. Fast goes 1, 2, then back to 1, and any other start
	 * becomes 1; the label shows 2 * speed, so 2x then 4x. Slow goes -1, -2, then back to -1,
	 * showing -2x and -4x.
	 */
	@Override
	public void onSpeedPlay(int speedInt) {
		int speed = mRecordPlayer.getPlaySpeed();
		if (speedInt == 0) {
			//正常播放
			mChangePlaySpeedTv.setVisibility(View.GONE);
			speed = 0;
		} else if (speedInt == 2) {
			//慢放
			if (speed < 0 && speed > -2) {
				--speed;
			} else {
				speed = -1;
			}
			mChangePlaySpeedTv.setVisibility(View.VISIBLE);
			mChangePlaySpeedTv.setText(FunSDK.TS("speed_slow_play") + (2 * speed) + "x");
		} else if (speedInt == 1) {
			//快放
			if (speed > 0 && speed < 2) {
				++speed;
			} else {
				speed = 1;
			}
			mChangePlaySpeedTv.setVisibility(View.VISIBLE);
			mChangePlaySpeedTv.setText(FunSDK.TS("speed_fast_play") + (2 * speed) + "x");
		}

		mRecordPlayer.setPlaySpeed(speed);
	}

	/**
	 * Ends the capture loading dialog; the notice and flag 1 are set only when the path is
	 * non-empty and nType is 0 or more.
	 */
	@Override
	public void onMediaSave(int nType, String filePath, int retcode) {
		LoadingDialog.getInstance(this).dismiss();
		mSharePath = filePath;
		if (StringUtils.isNotEmpty(mSharePath) && nType >= 0) {
			showOperateMsg("snapshot_notice");
			flag = 1;
		}
	}

	/**
	 * No action is taken for live or delete-file events.
	 */
	@Override
	public void onLive(boolean islive) {

	}

	@Override
	public void onDeleteFile(boolean success) {

	}
}
