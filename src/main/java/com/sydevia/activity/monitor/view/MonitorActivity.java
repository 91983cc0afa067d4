/*
 * Runs the live preview screen for one or more cameras. The activity keeps an array of
 * MonitorPlayer objects, one slot per window, and a parallel array of IDRModel objects that run
 * the wake-up and battery steps for IDR devices. At startup it reads device ids and types from the
 * intent, then builds views, players and the fish-eye switcher. It then either plays at once with
 * play handles passed in the intent, or waits for the IDRModel wake callback, which calls playAll.
 * Player events, SDK replies in OnFunSDKResult and presenter callbacks all act on the window that
 * mSurface reports as selected, and they share mWndCount, per-device caches and SPUtil flags keyed
 * by device id. Switching between one and four windows, or receiving a new intent, destroys both
 * arrays and rebuilds them through initPlayer, and orientation changes move the controls between
 * the portrait and landscape layouts.
 */
package com.sydevia.activity.monitor.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.base.APP;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.PanoramaView;
import com.ui.controls.RippleButton;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xm.device.idr.model.DevBatteryManager;
import com.xm.device.idr.model.IDRModel;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.w.FaceFrameView;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.activity.SwitchNetWorkActivity;
import com.sydevia.activity.monitor.listener.MonitorContract;
import com.sydevia.activity.monitor.presenter.MonitorPresenter;
import com.sydevia.adapter.SpinnerAdapter;
import com.sydevia.componentview.BaseView;
import com.sydevia.componentview.DoubleLight;
import com.sydevia.componentview.DoubleLightBoxCameraView;
import com.sydevia.componentview.FishEyeBulbView;
import com.sydevia.componentview.MusicLightView;
import com.sydevia.componentview.StateChangeListener;
import com.sydevia.componentview.TimeSettingListener;
import com.sydevia.componentview.WhileLightView;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.Contacts.ContactsRepository;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.manager.TalkManager;
import com.sydevia.manager.TipManager;
import com.sydevia.media.RetryPassResult;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.media.monitor.MonitorPlayerAttribute;
import com.sydevia.model.DevEncodeSetModel;
import com.sydevia.popup.FragmentSportsFilChoicePopup;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.DeviceTypeUtil;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.utils.MacroUtils;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.utils.SpecialFunction;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.FishEyePlatformBean;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;
import com.sydevia.xinterface.OnMediaFileOperationListener;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.OnUpdateSurfaceViewListener;
import com.sydevia.xinterface.OnUserFrameListener;
import com.sydevia.xinterface.PtzControlListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayInfoYUVListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements the button, window, spinner, player, light-view and presenter listener
 * interfaces itself, so all of those components call back into this one object. Most callbacks
 * work on mMonitorPlayers[mSurface.getSelectedId()], which makes the selected window index the
 * main piece of shared state.
 */
public class MonitorActivity extends BasePermissionActivity implements
        ButtonCheck.OnButtonClickListener, MultiWinLayout.OnMultiWndListener,
        OnPlayStateListener, AdapterView.OnItemSelectedListener,
        VideoBufferEndListener, PtzControlListener,
        VideoPlayInfoYUVListener, CompoundButton.OnCheckedChangeListener,
        StateChangeListener, TimeSettingListener, OnUserFrameListener, OnMediaFileOperationListener,
        OnUpdateSurfaceViewListener, MonitorContract.IMonitorView, View.OnLongClickListener {

    private static final String TAG = "zyy--------       ";
    /**
     * Only 1 and 4 are ever assigned. Whenever it is not 1, setFullScreen, quitFullScreen,
     * onDoubleTap and the scale helpers index four players directly.
     */
    private int mWndCount = 1; // 窗口个数

    private MultiWinLayout mSurface; // 顶部显示视频的View
    private ButtonCheck mBcAudio, mBcAudioScr; // 音频
    private ButtonCheck mBcChangeStream, mBcChangeStreamScr; // 切换码流
    private Spinner mBcSplit; // 分屏
    private ButtonCheck mBcSplitScr; // 切换分屏
    private RingProgressView mBcMontage, mBcMontageScr; // 录像

    private ButtonCheck mBcFullScreen, mBcFullScreenScr; // 横竖切换
    private ButtonCheck mBcSnapshot; // 快照
    private ButtonCheck mBcView; // 查看
    private RippleButton mBcIntercom, mBcIntercomScr; // 对讲
    private BatteryView mBatteryView; // 电量显示

    /**
     * Holds the path of the last snapshot from onMediaSave or the last finished recording from
     * montage. Tapping the notice text shares it as a picture or a video, depending on mFlag.
     */
    private String mSharePath;

    private int mFlag = 0;// 分享图片还是视频 1位图片 2位视频
    private boolean mIsFullScreen = false; // 是否横屏
    /**
     * mDevIds and mDevTypes are parallel arrays taken from the intent, and index i of each
     * describes window i. Index 0 alone decides IDR handling in many methods, such as the wake
     * callbacks, onDestroy and checkSDCard.
     */
    private String[] mDevIds;// 通道ID
    private int[] mDevTypes;// 通道类型
    /**
     * initPlayer sizes this array to mWndCount, and it is rebuilt on every split and every new
     * intent. MultiWinLayout is bound to the same array through bindingPlayer.
     */
    private MonitorPlayer[] mMonitorPlayers; // 视频播放类
    private AutoHideManager mViewHideManager; // 视频控制栏显示隐藏控制类

    private SpinnerAdapter cunstomAdapter;

    private TextView mNoticeMessage; // 提示信息

    private FrameLayout mWndLayout;
    private RelativeLayout.LayoutParams mWndLP;
    private LinearLayout mFullLayout, mFullLayoutRight;// 全屏时的下方view的布局
    /**
     * Optional play handles from the intent extra "reviewHandles". MyOnCreate plays at once when
     * this array is present and its first entry is nonzero. The field is then set to null, so
     * later rebuilds in splitWnd or reInit create players without handles.
     */
    private int[] mReviewHandle;

    private ImageView mPTZZoomIn;
    private ImageView mPTZZoomOut;
    private LinearLayout mPTZZoomLl;

    /**
     * Watches the system auto-rotate setting. It is registered only inside playAll and
     * unregistered in onDestroy.
     */
    private RotationObserver mObserver;

    /**
     * This main-thread handler is shared by the notice auto-hide in showOperateMsg, the network
     * receiver and the rotation observer. The network receiver clears every pending callback on it
     * before posting its own, which also drops a pending notice hide.
     */
    public final Handler mHandler = new Handler();
    private Button mBtnLowLux; // 星光模式按钮
    /**
     * Stays true until the split spinner's first handled selection; onItemSelected then replaces
     * that position with getDefaultPosition and clears the flag.
     */
    private boolean mIsFirstSelect;

    /**
     * Filled from the "Camera.ParamEx" config reply. While it is null, the starlight button click
     * does nothing.
     */
    private CameraParamExBean mCameraParamEx;
    private HandleConfigData<Object> mConfigData;
    private NetworkChangeBroadcastReceiver mReceiver;
    private TextView mShowRate;
    private boolean mBeShowRate = false;

    /**
     * Stays null until the user switches stream once, and until then startPlayer uses
     * getDefStreamType. After a switch each device id maps to true for stream 0 and false for
     * stream 1. A device with no entry plays stream 1.
     */
    private Map<String, Boolean> mRecordStreamType;
    /**
     * Portrait size of mSurface, captured the first time setFullScreen runs after portrait.
     * quitFullScreen passes it back to changeSurfaceViewRatio. Both values are 0 until the first
     * switch to landscape.
     */
    private int mSurfaceWidth = 0, mSurfaceHeight = 0;
    private String mFromActivity = null;
    /**
     * Parallel to mMonitorPlayers and rebuilt with it; every slot is nulled by reInit and
     * splitWndIDRHandle before initPlayer fills a new array.
     */
    private IDRModel[] mIDRModel;

    private TextView mTxtSD;
    private LinearLayout mExtendViewContain;     // 拓展功能布局
    private CheckBox mLightSwitch;           // 灯开关
    /**
     * Caches SystemFunction replies by device id, so onSelectedWnd can rerun the feature checks
     * for a window without sending a new request.
     */
    private Map<String, SystemFunctionBean> mSysTemFunMaps = new HashMap<>();
    /**
     * Caches the door-lock state by device id so checkSupportDoorlock sends the
     * "Consumer.IsDoorLockAdded" request once per device. onRestart clears it, which makes the
     * next check ask the device again.
     */
    private Map<String, DoorLockAdded> mDoorLockAddedMaps = new HashMap<>();
    private AlertDialog lightSetDlg;                 // 横屏灯光设置弹窗
    private ArrowView mArrowView;
    TourFragment mTourFragment;
    private DoorLockFragment mDoorLockFragment;
    private PanoramaView mPanoramaView;
    private ImageView mShowPanorama;
    private FishEyePlatformBean mFishEyePlatform;   //平台鱼眼信息
    private SwitchFishEyeView mSwitchFishEyeView; // 切换视角

    private NumberPickDialog mNumberPickDialog;
    private TipView mTipView;
    private TipView mTipViewScr;

    private FaceFrameView faceFrameView;
    private MonitorPresenter mMonitorPresenter;

    /**
     * Receives the result of the first IDRModel.onCreate wake step from MyOnCreate or from a
     * password retry. Success starts playback; errors close the screen for IDR devices.
     */
    private CallBack mCreateCallBack = new CallBack() {
        @Override
        public void onError(Message msg, MsgContent ex) {
            mIDRModel[0].dismissWait();
            // Error -11301 goes to the password dialog instead of closing the screen. The dialog's
            // retry calls onCreate again with this same callback, so a correct password ends in
            // onSuccess.
            if (msg.arg1 == -11301) {
                passError(msg);
                return;
            }
            // Other errors end the activity only when the first device is IDR. For other devices
            // the wait is dismissed and the screen stays open with nothing playing.
            if (Define.isIDR(mDevTypes[0])) {
                Toast.makeText(getApplicationContext(),
                        FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT)
                        .show();
                MonitorActivity.this.finish();
            }
        }

        @Override
        public void onSuccess(Object msg) {
            // For IDR devices the SD label and battery view are made visible before playback
            // starts; the battery listener fills them in later.
            if (Define.isIDR(mDevTypes[0])) {
                mTxtSD.setVisibility(View.VISIBLE);
                mBatteryView.setVisibility(View.VISIBLE);
            }
            playAll();
        }

        @Override
        public void onFail(int errorNum) {
        }
    };

    /**
     * Shows the password error dialog for the first device. The retry listener starts the wake
     * step again with mCreateCallBack and shows the wait dialog only when onCreate returns true.
     */
    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevIds[0]), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int msg) {
                if (mIDRModel[0].onCreate(mCreateCallBack)) {
                    mIDRModel[0].showWait(MonitorActivity.this);
                }
            }
        });
    }

    /**
     * Requested by the battery listener when it reports storage state 1. On success the size text
     * replaces the SD label; errors and failures leave the label as it was.
     */
    private CallBack<List<StorageInfo>> mStorageSizeCallBack = new CallBack<List<StorageInfo>>() {

        @Override
        public void onSuccess(List<StorageInfo> msg) {
            mTxtSD.setText(SDStorage.getSize(msg));
            mTxtSD.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Message msg, MsgContent ex) {

        }

        @Override
        public void onFail(int errorNum) {

        }
    };

    // 电量与SD卡状态监听
    private DevBatteryManager.OnBatteryLevelListener mOnBatteryLevelListener = new DevBatteryManager.OnBatteryLevelListener() {

        // 记录是否提示过低电量
        private boolean mLowPowPrompted = false;

        @Override
        public void onBatteryLevel(int nStorageState, int nStatus,
                                   int nLowLevel) {
            // Worked cases: -2 and 2 show the loading text, -1 and 0 show the no-SD text, and 1
            // asks for the storage size, whose reply fills the label later. Other values leave the
            // label unchanged.
            switch (nStorageState) {
                case -2:
                    mTxtSD.setText(FunSDK.TS("Loading"));
                    break;
                // 无SD卡
                case -1:
                case 0:
                    mTxtSD.setVisibility(View.VISIBLE);
                    mTxtSD.setText(FunSDK.TS("no_sd"));
                    break;
                // 有SD卡
                case 1:
                    mIDRModel[0].requestStorageSize(mStorageSizeCallBack);
                    break;
                // 正在读取SD卡
                case 2:
                    mTxtSD.setText(FunSDK.TS("Loading"));
                    break;
                default:
                    break;
            }
            // When the status equals DISCHARGING the method returns before the battery view is
            // touched, so the view keeps its previous visibility, charging flag and level.
            final int DISCHARGING = 3;
            if (nStatus == DISCHARGING) {
                return;
            }
            // 开启电量显示
            if (mBatteryView.getVisibility() != View.VISIBLE) {
                mBatteryView.setVisibility(View.VISIBLE);
            }
            // 是否充电
            final int CHARGING = 1;
            boolean isCharging = nStatus == CHARGING;
            mBatteryView.setCharging(isCharging);
            // 设置电量
            mBatteryView.setLevel(nLowLevel);
            // 低电量提示
            if (!isCharging && nLowLevel >= 0 && nLowLevel <= 2 && !mLowPowPrompted) {
                if (Define.getLowBatteryPush(MonitorActivity.this, GetCurDevId())) {
                    mLowPowPrompted = true;
                    Toast.makeText(MonitorActivity.this,
                            FunSDK.TS("Door_Bell_Low_Electric"),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    /**
     * Receives the IDRModel.onRestart result from onRestart and from the network receiver. A true
     * result restarts playback; a false result leaves the players stopped with no message.
     */
    private CallBack mRestartCallBack = new CallBack<Boolean>() {

        @Override
        public void onSuccess(Boolean msg) {
            if (msg) {
                playAll();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            // Error handling matches mCreateCallBack: -11301 opens the password dialog, and other
            // errors close the screen for IDR devices, with a different toast text.
            mIDRModel[0].dismissWait();
            if (msg.arg1 == -11301) {
                passError(msg);
                return;
            }
            if (Define.isIDR(mDevTypes[0])) {
                Toast.makeText(getApplicationContext(),
                        FunSDK.TS("Wake_Up_DoorBell"), Toast.LENGTH_SHORT)
                        .show();
                MonitorActivity.this.finish();
            }
        }

        @Override
        public void onFail(int errorNum) {
            // errorNum 3 shows the cannot-wake toast and returns to MainActivity. Other failure
            // numbers are ignored.
            if (errorNum == 3) {
                Toast.makeText(MonitorActivity.this,
                        FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"),
                        Toast.LENGTH_LONG).show();
                MonitorActivity.this.openActivity(MainActivity.class);
                MonitorActivity.this.finish();
            }
        }
    };

    // 按下开始对讲，抬起结束对讲
    public View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {
        // Shared by the portrait and landscape talk buttons. Both paths act on the selected
        // window's player and keep both button copies in step.
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Without record-audio permission both talk buttons are reset, and false is returned
            // so the touch is not consumed.
            if (!checkPermission(FunSDK.TS("No_Permission_RECORD_AUDIO"), "android.permission.RECORD_AUDIO")) {
                mBcIntercom.clearState();
                mBcIntercomScr.clearState();
                return false;
            }
            try {
                // For an IDR device in double-direction mode, each press toggles talking: the
                // first press starts two-way talk and the next press stops it. In any other case
                // talk is half-duplex and lasts only while the finger is down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewHideManager.setAutoHide(false);
                    mViewHideManager.show();
                    if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])
                            && Define.getTalkMode(MonitorActivity.this, GetCurDevId())) {
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            Log.d(TAG, "双向对讲开启");
                            // Starting two-way talk also sets both audio buttons to 1, so the
                            // button state matches the sound path that double-direction talk
                            // opens.
                            mBcAudio.setBtnValue(1);
                            mBcAudioScr.setBtnValue(1);
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(true);
                            // Disabling the up gesture and calling actionDown keeps both buttons
                            // in their pressed look after the finger lifts, which matches the
                            // toggle behaviour.
                            mBcIntercom.setUpGestureEnable(false);
                            mBcIntercomScr.setUpGestureEnable(false);
                            mBcIntercomScr.actionDown();
                            mBcIntercom.actionDown();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(true);
                        } else {
                            // If the voice flag is set, only the upload is switched off and
                            // listening continues; otherwise the whole two-way session is stopped.
                            // Either way the pending 60-second power toast is cancelled.
                            if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                                mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionUploadTalk(false);
                            } else {
                                mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                            }
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            Log.d(TAG, "双向对讲关闭");
                            mBcIntercom.clearState();
                            mBcIntercomScr.clearState();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        }
                    } else {
                        // Half-duplex talk sets both audio buttons to 0 while the finger is down;
                        // release sets them back to 1 and reopens the sound.
                        mMonitorPlayers[mSurface.getSelectedId()].startTalkByHalfDuplex();
                        Log.d(TAG, "单向对讲开启");
                        mBcAudio.setBtnValue(0);
                        mBcAudioScr.setBtnValue(0);
                    }
                    // The orientation is pinned to the current one while talking, so turning the
                    // phone cannot trigger onConfigurationChanged during a press.
                    if (!mIsFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release handling runs only for half-duplex talk, because in double-direction
                    // mode the session is ended by the next press, not by lifting the finger.
                    if (!Define.isIDR(mDevTypes[mSurface.getSelectedId()])
                            || !Define.getTalkMode(MonitorActivity.this, GetCurDevId())) {
                        Log.d(TAG, "单向对讲关闭");
                        // While half-duplex talk is held, the controls stay visible with auto-hide
                        // off; release turns auto-hide back on.
                        mViewHideManager.setAutoHide(true);
                        mViewHideManager.show();
                        mMonitorPlayers[mSurface.getSelectedId()].closeTalkVoice();
                        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        mMonitorPlayers[mSurface.getSelectedId()].openVoiceBySound();
                        mBcAudio.setBtnValue(1);
                        mBcAudioScr.setBtnValue(1);
                    }
                    // After release, sensor rotation comes back only when the system auto-rotate
                    // setting is 1. Otherwise the orientation stays pinned.
                    if (getSystemSettingAccelerometer() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true claims the gesture, which Android needs before it delivers the
            // matching ACTION_UP or ACTION_CANCEL to this listener.
            return true;
        }
    };

    /**
     * Starts true, so the selection the spinner reports after setAdapter is handled once.
     * onItemSelected clears it, and only a touch on the spinner in onTouch sets it again, so later
     * setSelection calls made in code do not run the selection switch.
     */
    private boolean mSpinnerIsTouched = true;

    /**
     * The window flags let the screen appear over the lock screen and keep it on. The init calls
     * run in a fixed order: initData reads the arrays that initView and initPlayer index,
     * initPlayer needs mSurface from initView, and initFishLayout needs the players.
     */
    @Override
    public void MyOnCreate(Bundle initState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(com.ui.libs.R.style.SampleTheme);
        setContentView(R.layout.activity_monitor);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        initView();
        initPlayer();
        initFishLayout();
        // 注册事件总线
        EventBus.getDefault().register(this);
        // 监听网络变化
        IntentFilter myIntentFilter = new IntentFilter();

        // This receiver's first broadcast only records the network type; later broadcasts restart
        // playback.
        myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        mReceiver = new NetworkChangeBroadcastReceiver();
        // 注册广播接收器
        registerReceiver(mReceiver, myIntentFilter);
        // The observer is created here but registered only when playAll runs.
        mObserver = new RotationObserver(mHandler);

        // 播放预览
        if (mReviewHandle != null && mReviewHandle[0] != 0) {
            playAll();
        } else {
            if (mIDRModel[0].onCreate(mCreateCallBack)) {
                mIDRModel[0].showWait(this);
            }
        }
        // The handles are used once; nulling them makes later initPlayer calls from splitWnd and
        // reInit build players without them.
        mReviewHandle = null;
        // The panoramic PTZ query is made only for a single window; the presenter answers through
        // onShowPanorama.
        if (mWndCount == 1) {
            mMonitorPresenter.getPanoramicPTZ(mDevIds[mSurface.getSelectedId()]);
        }
    }

    /**
     * Handles a password retry for the first device. Battery reporting restarts only when the
     * event's serial matches mDevIds[0] and that device is IDR. Events with an empty serial, or
     * that arrive before the arrays exist, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassResult event) {
        com.xm.device.idr.define.Log.weakLog(event.getSn());
        if (TextUtils.isEmpty(event.getSn())) {
            return;
        }
        if (mDevIds != null && mDevIds.length > 0 && mIDRModel != null
                && mIDRModel.length > 0 && mIDRModel[0] != null) {
            if (!event.getSn().equals(mDevIds[0])) {
                return;
            }
            if (!Define.isIDR(mDevTypes[0])) {
                return;
            }
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
        }
    }

    /**
     * Starts every player, re-registers the rotation observer, attaches light views from cached
     * device flags, then resets the audio buttons and orientation. It runs on the first play and
     * after successful wake or restart callbacks.
     */
    private void playAll() {
        startPlayers(-1);
        // Unregistering before registering keeps repeated playAll calls from adding the observer
        // more than once.
        mObserver.stopObserver();
        mObserver.startObserver();
        // Only players without a light view are considered, so running playAll again keeps views
        // that were built earlier.
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            if (monitorPlayer.getExtendFunctionView() == null) {
                // The flags come from videoBufferEnd's ability checks. The order is box camera
                // first, then double light, then music light, else the plain white light view. A
                // device that has the white-light flag skips the LED check through continue.
                boolean whiteLight = 1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_WhiteLight", 0);
                if (whiteLight) {
                    if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "SupportDoubleLightBoxCamera", 0)) {
                        monitorPlayer.setExtendFunctionView(new DoubleLightBoxCameraView(this, monitorPlayer.getDevId()));
                    } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_support_double_light", 0)) {
                        monitorPlayer.setExtendFunctionView(new DoubleLight(this, monitorPlayer.getDevId()));
                    } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "support_music_light", 0)) {
                        monitorPlayer.setExtendFunctionView(new MusicLightView(this, monitorPlayer.getDevId()));
                    } else {
                        monitorPlayer.setExtendFunctionView(new WhileLightView(this, monitorPlayer.getDevId()));
                    }
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                    continue;
                }
                // The LED flag is 1 only after the FishEyePlatform reply reported LED support;
                // initControlLight then adds the fish-eye bulb view.
                if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_LedAbility", 0)) {
                    initControlLight(monitorPlayer);
                }
            }
        }
        // Controls are shown and both audio buttons set to 0, which matches the muted selected
        // window set at the end.
        mViewHideManager.show();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);

        // A system auto-rotate setting of 0 forces portrait; otherwise the sensor decides.
        if (getSystemSettingAccelerometer() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // 当前选中窗口默认静音
        mMonitorPlayers[mSurface.getSelectedId()].setVoice(false);
    }

    /**
     * Requests SystemInfo with sequence 0. videoBufferEnd makes the same request with the player's
     * play handle as the sequence, which is what OnFunSDKResult compares when it caches the reply
     * for a player.
     */
    private void getSystemInfo(String devId) {
        FunSDK.DevGetConfigByJson(GetId(), devId, "SystemInfo", 8192, -1, 5000, 0);
    }

    /**
     * Asks for SystemFunction with sequence 0. The reply is stored under the device selected when
     * it arrives, and it drives the tour, door-lock, starlight, bind-flag and zoom checks.
     */
    private void getSystemFunction(String devId) {
        FunSDK.DevGetConfigByJson(GetId(), devId, "SystemFunction", 8192, 0,
                5000, 0);
    }

    /**
     * The "devIds" and "devTypes" extras must be present and of equal length, because later
     * methods index them by window number. The screen size read here drives every portrait size
     * calculation.
     */
    private void initData() {
        mScreenHeight = XUtils.getScreenHeightNoStateBar(this);
        mScreenWidth = XUtils.getScreenWidth(this);

        mIsFirstSelect = true;
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        mFromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        mConfigData = new HandleConfigData<Object>();
        // The presenter gets this activity as both context and view. onResume, onPause and
        // onDestroy pass its lifecycle on.
        mMonitorPresenter = new MonitorPresenter(this, this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Finds and wires every control. Most buttons report to onButtonClick or OnClicked on this
        // activity, and the portrait and landscape copies of a control share the same handler.
        mBatteryView = findViewById(R.id.batteryView);

        mViewHideManager = new AutoHideManager();

        ((XTitleBar) findViewById(R.id.monitor_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // StringUtils.contains is true when mFromActivity occurs inside
                // SwitchNetWorkActivity's simple name and false when it is null. A screen opened
                // from network switching therefore resets the login type and reopens MainActivity
                // before finishing.
                if (StringUtils.contains(SwitchNetWorkActivity.class.getSimpleName(), mFromActivity)) {
                    DataCenter.Instance().setLoginSType(1);
                    Intent intent = new Intent(MonitorActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        ((XTitleBar) findViewById(R.id.monitor_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The settings target follows the selected window's type: the door-lock settings
                // for IDR door devices, the IDR settings with the last SD state for other IDR
                // devices, and the general settings otherwise. Nothing opens when the id is empty.
                DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
                if (!com.lib.sdk.bean.StringUtils.isStringNULL(DataCenter.Instance().strOptDevID)) {
                    if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                        if (Define.isDoor(mDevTypes[mSurface.getSelectedId()])) {
                            startActivity(new Intent(MonitorActivity.this, DoorLockMainSetActivity.class));
                        } else {
                            IDRMainSetActivity.actionStart(MonitorActivity.this, mIDRModel[0].getLastStorageStatus(), false);
                        }
                    } else {
                        startActivity(new Intent(MonitorActivity.this, DevSettingActivity.class));
                    }
                }
            }
        });

        ((XTitleBar) findViewById(R.id.monitor_title_scr)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // In landscape the title's back arrow only asks for portrait;
                // onConfigurationChanged then restores the portrait layout.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        ((XTitleBar) findViewById(R.id.monitor_title_scr)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The landscape settings icon opens the IDR settings for any IDR device and has no
                // door-lock branch.
                DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                    IDRMainSetActivity.actionStart(MonitorActivity.this, mIDRModel[0].getLastStorageStatus(), false);
                } else {
                    startActivity(new Intent(MonitorActivity.this, DevSettingActivity.class));
                }
            }
        });

        mSurface = (MultiWinLayout) findViewById(R.id.mywndviews);

        // mWndCount is still 1 here, so the layout starts with one window.
        mSurface.setViewCount(mWndCount);

        mBcAudio = (ButtonCheck) findViewById(R.id.monitor_voice);
        mBcAudio.setOnButtonClick(this);

        mBcChangeStream = (ButtonCheck) findViewById(R.id.monitor_type);
        mBcChangeStream.setOnButtonClick(this);

        mBcSplitScr = (ButtonCheck) findViewById(R.id.monitor_split_scr);
        mBcSplitScr.setOnButtonClick(this);

        int[] splitDatas = null;
        mBcSplit = (Spinner) findViewById(R.id.monitor_split);
        // IDR devices and login type 3 get only the 1:1 and scaled options. The four-window
        // option, the landscape split button and the "hide" view are removed, so spinner position
        // 2 cannot be chosen.
        if (Define.isIDR(mDevTypes[0])
                || DataCenter.Instance().getLoginSType(this) == 3) {
            splitDatas = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
        } else {
            splitDatas = new int[]{R.drawable.video_win1_sel,
                    R.drawable.video_win3_sel, R.drawable.video_win4_sel};
        }
        cunstomAdapter = new SpinnerAdapter(this, splitDatas);
        mBcSplit.setAdapter(cunstomAdapter);
        mBcSplit.setOnItemSelectedListener(this);
        // The spinner's touch goes to onTouch, which sets mSpinnerIsTouched and blocks the split
        // while talking.
        mBcSplit.setOnTouchListener(this);
        mBcMontage = (RingProgressView) findViewById(R.id.monitor_montage);
        mBcMontage.setOnClickListener(this);

        mBcFullScreen = (ButtonCheck) findViewById(R.id.monitor_scr);
        mBcFullScreen.setOnButtonClick(this);

        mBcAudioScr = (ButtonCheck) findViewById(R.id.monitor_voice_scr);
        mBcAudioScr.setOnButtonClick(this);

        mBcChangeStreamScr = (ButtonCheck) findViewById(R.id.monitor_type_scr);
        mBcChangeStreamScr.setOnButtonClick(this);

        mBcMontageScr = (RingProgressView) findViewById(R.id.monitor_montage_scr);
        // 轮巡
        mMonitorTourLl = (LinearLayout) findViewById(R.id.monitor_tour_ll);
        mMonitorTour = (ButtonCheck) findViewById(R.id.monitor_tour);
        mMonitorTour.setOnButtonClick(this);

        // When the macro asks for it, both record buttons use the word-style image instead of the
        // default one.
        if (MacroUtils.recordDisplayAsWord(this)) {
            mBcMontage.setImageResource(R.drawable.record_selector_word);
            mBcMontageScr.setImageResource(R.drawable.record_selector_word);
        }
        mBcMontageScr.setOnClickListener(this);

        mBcFullScreenScr = (ButtonCheck) findViewById(R.id.monitor_scr_scr);
        mBcFullScreenScr.setOnButtonClick(this);

        mBcView = (ButtonCheck) findViewById(R.id.monitor_view);
        mBcView.setOnButtonClick(this);

        mBcIntercom = (RippleButton) findViewById(R.id.monitor_talk);
        mBcIntercom.setOnTouchListener(mIntercomTouchLs);

        mBcSnapshot = (ButtonCheck) findViewById(R.id.monitor_snapshot);
        mBcSnapshot.setOnButtonClick(this);
        mBcIntercomScr = (RippleButton) findViewById(R.id.monitor_talk_scr);
        mBcIntercomScr.setOnTouchListener(mIntercomTouchLs);
        mGSensorSwitch = (ButtonCheck) findViewById(R.id.monitor_gsensor_scr);
        mGSensorSwitch.setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.monitor_snapshot_scr)).setOnButtonClick(this);

        mNoticeMessage = (TextView) findViewById(R.id.show_notice_message);

        // Alpha 76 out of 255 gives the notice a dark background at about 30% opacity.
        mNoticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        mNoticeMessage.setOnClickListener(this);

        mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        mWndLayout.setOnClickListener(this);
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // In portrait the video area is as tall as the screen is wide, which makes it square;
        // quitFullScreen restores the same value.
        mWndLP.height = (int) (mScreenWidth / 1.0f);
        mFullLayout = (LinearLayout) findViewById(R.id.monitor_controls_layout_scr);
        mFullLayoutRight = (LinearLayout) findViewById(R.id.monitor_controls_right_scr);

        mBtnLowLux = (Button) findViewById(R.id.low_lux);
        mBtnLowLux.setOnClickListener(this);

        mFragmentSportsFilChoicePopup = new FragmentSportsFilChoicePopup(this);
        mFragmentSportsFilChoicePopup.setOnClickListener(this);
        mPtz_up_arrow = (ImageView) findViewById(R.id.ptz_up_arrow);
        mPtz_down_arrow = (ImageView) findViewById(R.id.ptz_down_arrow);
        mPtz_right_arrow = (ImageView) findViewById(R.id.ptz_right_arrow);
        mPtz_left_arrow = (ImageView) findViewById(R.id.ptz_left_arrow);
        // The speed label is shown only when the macro enables it, and OnPlayInfo updates it only
        // in that case.
        mBeShowRate = MacroUtils.networkSpeedRateDisplay(this);
        mShowRate = (TextView) findViewById(R.id.show_network_speed);
        mTxtSD = (TextView) findViewById(R.id.txtSD);

        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        } else {
            mShowRate.setVisibility(View.GONE);
        }
        mExtendViewContain = (LinearLayout) findViewById(R.id.extend_view_content);
        mLightSwitch = (CheckBox) findViewById(R.id.light_switch);
        mLightSwitch.setOnCheckedChangeListener(this);
        mNumberPickDialog = new NumberPickDialog();
        mNumberPickDialog.setTimeSettingListener(this);
        mArrowView = (ArrowView) findViewById(R.id.arrow_view);

        mTipView = (TipView) findViewById(R.id.tip_view);
        mTipViewScr = (TipView) findViewById(R.id.tip_view_src);
        mTipView.setText(FunSDK.TS("4G_Network_Tips"));
        mTipViewScr.setText(FunSDK.TS("4G_Network_Tips"));
        mTipView.setOnClickListener(this);
        mTipViewScr.setOnClickListener(this);

        mShowPanorama = (ImageView) findViewById(R.id.show_panorama);
        mShowPanorama.setOnClickListener(this);
        mShowPanorama.setOnLongClickListener(this);

        mPanoramaView = (PanoramaView) findViewById(R.id.panoramaView);
        mPanoramaView.setOnPanormaViewListener(mMonitorPresenter);

        mPTZZoomIn = (ImageView) findViewById(R.id.ptz_zoom_in);
        mPTZZoomOut = (ImageView) findViewById(R.id.ptz_zoom_out);
        mPTZZoomLl = (LinearLayout) findViewById(R.id.ptz_zoom_ll);
        mPTZZoomIn.setOnTouchListener(this);
        mPTZZoomOut.setOnTouchListener(this);

        // Keeps the portrait tip's triangle under the stream button on every layout pass. Worked
        // example: a button at x=300 that is 120 wide points the triangle at x=360, at the
        // button's top edge.
        mBcChangeStream.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mBcChangeStream.getLocationInWindow(location);
                int width = mBcChangeStream.getWidth();
                mTipView.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
            }
        });

        // The landscape tip is repositioned only while its stream button is visible, since a
        // hidden button reports no useful position.
        mBcChangeStreamScr.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBcChangeStreamScr.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    mBcChangeStreamScr.getLocationInWindow(location);
                    int width = mBcChangeStreamScr.getWidth();
                    mTipViewScr.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
                }
            }
        });
        faceFrameView = findViewById(R.id.face_frame_view);
        // The stream icons start from the first device's abilities; onSelectedWnd and onNewIntent
        // call this again for other devices.
        SetStreamTypes(mDevIds[0], 0);

    }

    /**
     * Sets the normal and selected images of both stream buttons from the device's ability mask. A
     * null or empty id leaves the buttons unchanged.
     */
    void SetStreamTypes(String devId, int streamType) {
        if (null == devId || devId.length() == 0) {
            return;
        }
        int[] nHdToIndex = new int[]{R.drawable.smooth, R.drawable.sd,
                R.drawable.hd, R.drawable.fhd, R.drawable.super_d,
                R.drawable.video_2k, R.drawable.video_3k, R.drawable.video_4k};
        int nLowPixel = 0;
        int nHighPixel = 0;
        // The ability mask is read for the devId passed in.
        int nDiv = FunSDK.GetDSSAbility(devId, 0);
        // The loop scans bits 7 down to 0: the highest set bit becomes nHighPixel, the next set
        // bit becomes nLowPixel, and the scan stops. Example: a mask of 10 has bits 3 and 1,
        // giving fhd as the selected image and sd as the normal one. With one set bit the low
        // index stays 0, and a mask of 0 gives smooth for both.
        int i = 7;
        for (; i >= 0; --i) {
            if (nHighPixel == 0 && (nDiv & (1 << i)) != 0) {
                nHighPixel = i;
            } else if ((nDiv & (1 << i)) != 0) {
                nLowPixel = i;
                break;
            }
        }
        // Both the landscape and portrait buttons get the same pair of images, so either one shows
        // the same choice.
        mBcChangeStreamScr.setNormalBg(nHdToIndex[nLowPixel]);
        mBcChangeStreamScr.setSelectedBg(nHdToIndex[nHighPixel]);


        mBcChangeStream.setNormalBg(nHdToIndex[nLowPixel]);
        mBcChangeStream.setSelectedBg(nHdToIndex[nHighPixel]);
        mBcChangeStream.invalidate();
    }

    /**
     * These four arrows are shown and faded by showDirectionArrow when the device turns.
     */
    private ImageView mPtz_up_arrow, mPtz_down_arrow, mPtz_right_arrow,
            mPtz_left_arrow;
    /**
     * The tour row and button are shown by checkSupportPtzTour, and the button's value follows the
     * tour fragment's visibility.
     */
    LinearLayout mMonitorTourLl;
    ButtonCheck mMonitorTour;
    private ButtonCheck mGSensorSwitch;
    private FragmentSportsFilChoicePopup mFragmentSportsFilChoicePopup;

    /**
     * Creates a new fish-eye view switcher bound to the selected player and pins it to the bottom
     * start corner of the video frame. Callers remove the previous switcher first, so the frame
     * holds one at a time.
     */
    private void initFishLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        mSwitchFishEyeView = new SwitchFishEyeView(getApplication(),
                mMonitorPlayers[mSurface.getSelectedId()]);
        mSwitchFishEyeView.setLayoutParams(params);
        mWndLayout.addView(mSwitchFishEyeView);
    }

    /**
     * Handles touches on the split spinner and on the two zoom buttons. Zoom gets false on press
     * and true on release or cancel, and returning true keeps the release events coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the split spinner arms mSpinnerIsTouched. While the selected player
                // is talking the press is consumed, so the spinner does not open.
                if (v.getId() == R.id.monitor_split) {
                    mSpinnerIsTouched = true;
                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                        Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (v.getId() == R.id.ptz_zoom_in) {
                    mMonitorPlayers[mSurface.getSelectedId()].getPtz().setZoomIn(false);
                    return true;
                } else if (v.getId() == R.id.ptz_zoom_out) {
                    mMonitorPlayers[mSurface.getSelectedId()].getPtz().setZoomOut(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.getId() == R.id.ptz_zoom_in) {
                    mMonitorPlayers[mSurface.getSelectedId()].getPtz().setZoomIn(true);
                    return true;
                } else if (v.getId() == R.id.ptz_zoom_out) {
                    mMonitorPlayers[mSurface.getSelectedId()].getPtz().setZoomOut(true);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Adds the fish-eye bulb view when the player has no light view yet. In a single window the
     * light switch takes the talk buttons' place. INVISIBLE keeps their layout space, so the row
     * does not shift.
     */
    public void initControlLight(MonitorPlayer monitorPlayer) {
        if (monitorPlayer.getExtendFunctionView() == null) {
            monitorPlayer.setExtendFunctionView(new FishEyeBulbView(this, monitorPlayer.getDevId()));
        }
        if (mWndCount == 1) {
            mLightSwitch.setVisibility(View.VISIBLE);
            mBcIntercomScr.setVisibility(View.INVISIBLE);
            mBcIntercom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the screen for the ids from a new intent: switcher, IDR models and players are torn
     * down, then recreated as one window. A model whose serial matches the new first device is
     * only cleared, and all others are destroyed.
     */
    private void reInit() {
        mWndLayout.removeView(mSwitchFishEyeView);
        for (int i = 0; i < mIDRModel.length; i++) {
            IDRModel IDRModel = mIDRModel[i];
            if (mDevIds[0].equals(IDRModel.getSN())) {
                IDRModel.clear();
            } else {
                IDRModel.onDestroy();
            }
            mIDRModel[i] = null;
        }
        // The players have to be destroyed before initPlayer replaces the array, or the old ones
        // would keep their sessions.
        destroyPlayers();

        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        }

        // A new intent always returns to one window, whatever was shown before.
        mWndCount = 1;
        mViewHideManager.setAutoHide(true);
        mViewHideManager.show();
        mSurface.setViewCount(mWndCount);
        initPlayer();
        // 四分屏下关闭VR视图的双击
        for (MonitorPlayer mMonitorPlayer : mMonitorPlayers) {
            // mWndCount was just set to 1, so this loop turns double tap on for every VR view.
            if (mMonitorPlayer.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) (mMonitorPlayer.getVideo().GetView(0))).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) (mMonitorPlayer.getVideo().GetView(0))).setDoubleTap(true);
                }
            }
        }

        initFishLayout();

        // Both stream buttons are reset to 1, and startPlayer sets them again when playback
        // begins.
        mBcChangeStream.setBtnValue(1);
        mBcChangeStreamScr.setBtnValue(1);

        // The spinner position is restored from the saved scale only in portrait; in landscape
        // setFullScreen resizes the video instead.
        if (!mIsFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (mIsFullScreen) {
            setFullScreen();
        }
        // The split options are rebuilt from the new first device: IDR devices lose the
        // four-window entry, others get all three.
        int[] splitDatas = null;
        if (Define.isIDR(mDevTypes[0])) {
            splitDatas = new int[]{R.drawable.video_win1_sel,
                    R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
        } else {
            splitDatas = new int[]{R.drawable.video_win1_sel,
                    R.drawable.video_win3_sel, R.drawable.video_win4_sel};
        }
        if (cunstomAdapter == null) {
            cunstomAdapter = new SpinnerAdapter(this, splitDatas);
            mBcSplit.setAdapter(cunstomAdapter);
        } else {
            cunstomAdapter.refresh(splitDatas);
        }
    }

    /**
     * Reuses this activity for a new set of devices. The light UI and the pending talk toast are
     * cleared first, then the new extras replace the arrays before reInit rebuilds the players.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLightSwitch.setVisibility(View.GONE);
        mExtendViewContain.removeAllViews();
        mExtendViewContain.setVisibility(View.GONE);
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        // 重新读取参数并刷新界面
        setIntent(intent);
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        mFromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        // The stream icons are set for the new first device before the players exist.
        SetStreamTypes(mDevIds[0], 0);
        reInit();
        // Nulling the handles after reInit means only this rebuild uses the handles from the new
        // intent.
        mReviewHandle = null;
    }

    /**
     * Resumes every IDR model, then restarts playback. With one window, only the IDR model of the
     * selected window is asked to restart, and mRestartCallBack plays when it succeeds. With four
     * windows, playAll runs directly.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (IDRModel aMIDRModel : mIDRModel) {
            aMIDRModel.onResume();
        }

        if (mWndCount == 1) {
            // More than one player with mWndCount 1 means a window was enlarged by double tap. The
            // selected index is passed as the exception, unless startPlayers sees a single window
            // that supports more windows, in which case it starts only the selected player.
            if (mMonitorPlayers.length > 1) {
                startPlayers(mSurface.getSelectedId());
            }

            // Each model's sleep delay is removed and the ids are registered as playing before any
            // restart.
            String[] deviceId = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; i++) {
                mIDRModel[i].removeSleepDelay();
                deviceId[i] = mDevIds[i];
            }
            Define.addToPlayDevices(deviceId);

            // A true result means the restart is waiting on the device: the screen is held in
            // portrait and the wait dialog is shown.
            if (mIDRModel[mSurface.getSelectedId()]
                    .onRestart(mRestartCallBack)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIDRModel[0].showWait(this);
            }

            // The talk button text is refreshed because the talk mode setting may have changed on
            // another screen.
            if (Define.getTalkMode(MonitorActivity.this, mMonitorPlayers[mSurface.getSelectedId()].getDevId()) && Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
            } else {
                mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
            }
        } else {
            String[] deviceId = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; i++) {
                mIDRModel[i].removeSleepDelay();
                deviceId[i] = mDevIds[i];
            }
            Define.addToPlayDevices(deviceId);
            playAll();
        }
        // Clearing the door-lock cache makes the next SystemFunction check ask the device again.
        mDoorLockAddedMaps.clear();
        // The panoramic data is requested again only if the panorama button is already shown.
        if (mShowPanorama.getVisibility() == View.VISIBLE) {
            mMonitorPresenter.getPanoramicPTZ(mDevIds[mSurface.getSelectedId()]);
        }
    }

    /**
     * Every IDR model is resumed, and for an IDR first device setNotShowCall is given mDevIds[0];
     * onStop calls Define.clearNotShowCall.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (IDRModel aMIDRModel : mIDRModel) {
            aMIDRModel.onResume();
        }

        if (Define.isIDR(mDevTypes[0])) {
            Define.setNotShowCall(mDevIds[0]);
        }

        // The presenter is told to restart its config view; onPause stops it.
        if (mMonitorPresenter != null) {
            mMonitorPresenter.onConfigViewReStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMonitorPresenter != null) {
            mMonitorPresenter.onConfigViewStop();
        }
    }

    /**
     * Stops playback and talk before the activity is hidden: the 60-second power toast is
     * cancelled, every player is stopped, both talk buttons are reset and the selected player's
     * talking flag is cleared.
     */
    @Override
    protected void onStop() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        stopPlayers(-1);
        mBcIntercom.clearState();
        mBcIntercomScr.clearState();
        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
        // Every IDR model is stopped, and for an IDR first device Define.clearNotShowCall runs,
        // reversing onResume.
        for (IDRModel aMIDRModel : mIDRModel) {
            aMIDRModel.onStop();
        }
        if (Define.isIDR(mDevTypes[0])) {
            Define.clearNotShowCall();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        if (Define.isIDR(mDevTypes[0])) {
            // Before teardown the first IDR device's wake state is posted on the event bus. A
            // value of 10000 is sent as 10003, and other values are sent unchanged.
            int weakUpState = mIDRModel[0].getWeakUpState();
            // 通知唤醒状态
            if (weakUpState == 10000) {
                weakUpState = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(mDevIds[0], weakUpState));
        }
        // Models and players are destroyed before the bus, receiver and observer are unregistered.
        for (IDRModel aMIDRModel : mIDRModel) {
            aMIDRModel.onDestroy();
        }
        destroyPlayers();

        // 取消注册广播
        EventBus.getDefault().unregister(this);
        // The receiver is unregistered only when MyOnCreate managed to create it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        mObserver.stopObserver();

        // 恢复键盘锁定状态
        if (StringUtils.contains(mFromActivity, AlarmPushService.class.getSimpleName())) {
            // Screens opened from AlarmPushService re-enable the keyguard on exit.
            // StringUtils.contains returns false for a null mFromActivity, so other callers skip
            // this.
            KeyguardManager.KeyguardLock kl = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                    .newKeyguardLock(getLocalClassName());
            if (kl != null) {
                kl.reenableKeyguard();
            }
        }
        // The presenter's config view is destroyed last, before super.onDestroy.
        if (mMonitorPresenter != null) {
            mMonitorPresenter.onConfigViewDestroy();
        }
        super.onDestroy();
    }

    /**
     * Builds mWndCount players and IDR models, wires every listener to this activity, and binds
     * the array to the layout. The loop also stops at mDevIds.length, so with fewer ids than
     * windows the remaining slots stay null; startPlayer skips null entries.
     */
    private void initPlayer() {

        mMonitorPlayers = new MonitorPlayer[mWndCount];
        mIDRModel = new IDRModel[mWndCount];
        String[] deviceId = new String[mWndCount];
        for (int i = 0; i < mWndCount && i < mDevIds.length; i++) {
            // Players get the intent's play handle when one was passed, so MyOnCreate can use it
            // directly through playAll.
            if (mReviewHandle != null) {
                mMonitorPlayers[i] = new MonitorPlayer(this, 1, mDevIds[i], mDevTypes[i], i,
                        mReviewHandle[i]);
            } else {
                mMonitorPlayers[i] = new MonitorPlayer(this, 1, mDevIds[i], mDevTypes[i], i);
            }
            mMonitorPlayers[i].setOnPlayStateListener(this);
            mMonitorPlayers[i].setVideoBufferEndListener(this);
            mMonitorPlayers[i].setDirectionListener(this);
            mMonitorPlayers[i].setVideoPlayInfoListener(this);
            mMonitorPlayers[i].setFrameCallBack(this);
            mMonitorPlayers[i].setMediaSaveListener(this);
            mMonitorPlayers[i].setUpdateSurfaceViewListener(this);

            // The talk callbacks report results as codes: 17 opens talk, and 18 resets talk and,
            // for IDR devices, also mutes the audio buttons.
            mMonitorPlayers[i].createTalk(new TalkManager.OnTalkButtonListener() {
                // 创建对讲连接结果：17成功，18失败
                @Override
                public void OnCreateLinkResult(int result) {
                    if (result == 17) {
                        // 门铃对讲60s后提示耗电
                        if (Define.isIDR(mDevTypes[0])) {
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            // For IDR devices a 60-second timer shows a power warning if the
                            // selected player is still talking. Earlier timers are cleared first,
                            // so only the latest one fires.
                            mIDRTalkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMonitorPlayers[mSurface.getSelectedId()]
                                            .isTalking()) {
                                        Toast.makeText(getApplicationContext(),
                                                FunSDK.TS("Long_Time_Notice_Power_Consumption"),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 60 * 1000);
                        }
                        Log.d(TAG, "对讲创建连接成功");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    } else if (result == 18) {
                        Log.d(TAG, "对讲创建连接失败");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();

                        // 创建对讲连接失败然后再停止说话逻辑
                        mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                        mBcIntercom.clearState();
                        mBcIntercomScr.clearState();
                        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);

                        // 双向对讲门铃处理
                        if (Define.isIDR(mDevTypes[0])) {
                            // For IDR devices a failed link also cancels the power timer, sets
                            // both audio buttons to 0 and clears the voice flag.
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            mBcAudio.setBtnValue(0);
                            mBcAudioScr.setBtnValue(0);
                            mBcIntercomScr.clearState();
                            mBcIntercom.clearState();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                            mMonitorPlayers[mSurface.getSelectedId()].setVoice(false);
                        }
                    }
                }

                // 对讲语音操作
                @Override
                public void OnVoiceOperateResult(int operateType, int result) {
                    // 打开对讲语音操作
                    if (operateType == 1 && result == 17) {
                        // The voice flag is set only when operation type 1 succeeds. The intercom
                        // touch handler and the audio button read this flag to choose between the
                        // upload-only path and the full stop.
                        mMonitorPlayers[mSurface.getSelectedId()].setVoice(true);
                    }
                }

                @Override
                public void OnCloseTalkResult(int result) {
                }

                // 对讲按钮是否按下
                @Override
                public boolean isPressed() {
                    // The talk manager is always told the button is not pressed.
                    return false;
                }

                @Override
                public void onUpdateUI() {

                }
            });
            // Each IDR model is created and resumed right away, so the wake step in MyOnCreate or
            // onRestart can run.
            mIDRModel[i] = new IDRModel(this, mDevTypes[i], mDevIds[i]);
            mIDRModel[i].onResume();
            deviceId[i] = mDevIds[i];
            // The talk label depends on the first device's talk mode, and it is set only for a
            // single window.
            if (mWndCount == 1) {
                if (Define.isIDR(mDevTypes[0]) && Define.getTalkMode(MonitorActivity.this, mMonitorPlayers[0].getDevId())) {
                    mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                    mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                } else {
                    mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                    mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
                }
            }
        }
        // The ids are registered as playing together once the loop has finished.
        Define.addToPlayDevices(deviceId);
        // Binding the array lets MultiWinLayout report window selection and taps back to this
        // activity.
        mSurface.bindingPlayer(mMonitorPlayers);
        mSurface.setOnMultiWndListener(this);
    }


    /**
     * Returns 0 or 1, which startPlayer passes to start(). A device that DevIsSearched finds gets
     * 0. Devices flagged as fish-eye, or of types 10, 9, 17 or 5, get 0 only when the
     * STREAM_TYPE_IN_LAN macro is "Main". Everything else gets 1.
     */
    private int getDefStreamType(String devId, int devType) {
        // DevIsSearched fills this 244-byte buffer, and only its return value is used here.
        byte[] devInfo = new byte[244];
        DataCenter.Instance().GetDevInfo();
        int ret = FunSDK.DevIsSearched(devId, devInfo);
        if (1 == ret) {
            return 0;
        } else if (SPUtil.getInstance(this).getSettingParam("is_fish" + devId, false)
                || devType == 10 || devType == 9 || devType == 17 || devType == 5) {
            if (com.lib.sdk.bean.StringUtils.contrast(MacroUtils.getValue(this, "STREAM_TYPE_IN_LAN"), "Main")) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Starts every player except the given index; -1 matches no index. A single window that
     * supports more windows starts only the selected player and ignores the exception.
     */
    private void startPlayers(int except) {
        if (mSurface.isSingleWnd() && mSurface.isSupportMoreWnd()) {
            startPlayer(mMonitorPlayers[mSurface.getSelectedId()]);
        } else {
            for (int i = 0; i < mMonitorPlayers.length; ++i) {
                if (except != i) {
                    startPlayer(mMonitorPlayers[i]);
                }
            }
        }
    }

    /**
     * Starts one player and sets both stream buttons to match. Default stream 0 sets the buttons
     * to 1, and stream 1 sets them to 0. The same mapping applies to the user's recorded choice.
     */
    private void startPlayer(MonitorPlayer monitorPlayer) {
        if (monitorPlayer == null) {
            return;
        }
        String devId = monitorPlayer.getDevId();
        int devType = monitorPlayer.getDevType();
        //如果不是用户主动切换码流，则按照默认的码流方式播放
        if (mRecordStreamType == null) {
            if (getDefStreamType(devId, devType) == 0) {
                mBcChangeStream.setBtnValue(1);
                mBcChangeStreamScr.setBtnValue(1);
                monitorPlayer.start(0);
            } else {
                mBcChangeStream.setBtnValue(0);
                mBcChangeStreamScr.setBtnValue(0);
                monitorPlayer.start(1);
            }
        } else {//用户手动切换码流后，按记录的主副码流播放
            // A device the user never switched has no entry and falls back to stream 1.
            Boolean streamType = mRecordStreamType.get(devId);
            if (streamType == null) {
                streamType = false;
            }
            if (streamType) {
                mBcChangeStream.setBtnValue(1);
                mBcChangeStreamScr.setBtnValue(1);
                monitorPlayer.start(0);
            } else {
                mBcChangeStream.setBtnValue(0);
                mBcChangeStreamScr.setBtnValue(0);
                monitorPlayer.start(1);
            }
        }
    }

    private void pausePlayers(int except) {
        // pausePlayers runs over mWndCount and stopPlayers over the whole array. except -1
        // affects every window.
        for (int i = 0; i < mWndCount; ++i) {
            if (except != i) {
                mMonitorPlayers[i].pause();
            }
        }
    }

    /**
     * Unlike pausePlayers, this covers the whole array. Any null slot left by initPlayer would be
     * dereferenced here.
     */
    private void stopPlayers(int except) {
        for (int i = 0; i < mMonitorPlayers.length; ++i) {
            if (except != i) {
                mMonitorPlayers[i].stop();
            }
        }
    }

    /**
     * The record rings stop and both audio buttons drop to 0 before the players go, so no control
     * shows a state from the destroyed sessions.
     */
    private void destroyPlayers() {
        mBcMontage.onStop();
        mBcMontageScr.onStop();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);

        for (MonitorPlayer mMonitorPlayer : mMonitorPlayers) {
            mMonitorPlayer.destroy();
        }
    }

    /**
     * Handles plain clicks from the file popup, the record buttons, the notice, the starlight,
     * panorama and tip views, all routed here by id.
     */
    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.popup_record:
                // For IDR devices, playback and the album need the SD card; checkSDCard shows the
                // reason and the popup stays open.
                if (!checkSDCard()) {
                    return;
                }
                Intent intentPlayBack = new Intent(this, PlayBackActivity.class);
                intentPlayBack.putExtra("devId", mDevIds[mSurface.getSelectedId()]);
                intentPlayBack.putExtra("devType", mDevTypes[mSurface.getSelectedId()]);
                intentPlayBack.putExtra("is_activity_destroy_sleep_dev", false);
                startActivity(intentPlayBack);
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case R.id.popup_cloud:
                String devId = mDevIds[mSurface.getSelectedId()];
                // Both cloud abilities are read from the local cache with no callback, so the
                // check gives an answer at once.
                boolean supportCloudPicture = SysAbilityManager.getInstance().isSupport(this, devId, "xmc.css.pic.support", false, null);
                boolean supportCloudVideo = SysAbilityManager.getInstance().isSupport(this, devId, "xmc.css.vid.support", false, null);
                // A non-master account on a device with cloud picture or video support gets a
                // toast instead of the cloud page.
                if (!ContactsRepository.isMasterAccount(GetCurDevId()) && (supportCloudPicture || supportCloudVideo)) {
                    Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                } else {
                    Intent intentCloudWeb = new Intent(this, CloudWebActivity.class);
                    startActivity(intentCloudWeb);
                }
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case R.id.popup_album:
                if (!checkSDCard()) {
                    return;
                }
                openActivity(DeviceMediaActivity.class);
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case R.id.popup_cancel:
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;


            case R.id.monitor_montage:
            case R.id.monitor_montage_scr:
                montage();
                break;
            case R.id.show_notice_message:
                // mFlag 1 shares the snapshot, 2 shares the recording, and 0 means nothing has
                // been saved yet.
                if (mFlag == 1) {
                    ShareToPlatform.getInstance(this).sharePicture(mSharePath);
                }
                if (mFlag == 2) {
                    ShareToPlatform.getInstance(this).shareVideo(mSharePath);
                }
                break;
            case R.id.low_lux:
                // 切换星光模式
                if (mCameraParamEx == null) {
                    break;
                }
                // Flips the starlight mode locally and updates the icon before the device answers.
                // The write is sent with sequence 1010, and a failed write shows the Save_Failed
                // toast in OnFunSDKResult.
                if (mCameraParamEx.LowLuxMode == 1) {
                    mCameraParamEx.LowLuxMode = 0;
                    mBtnLowLux
                            .setBackgroundResource(R.drawable.starlight_nor);
                } else {
                    mCameraParamEx.LowLuxMode = 1;
                    mBtnLowLux
                            .setBackgroundResource(R.drawable.starlight_sel);
                }
                FunSDK.DevSetConfigByJson(
                        GetId(),
                        GetCurDevId(),
                        "Camera.ParamEx",
                        HandleConfigData.getSendData(
                                HandleConfigData.getFullName("Camera.ParamEx", 0),
                                "0x01", mCameraParamEx),
                        DataCenter.Instance().nOptChannel, 5000, 1010);
                break;
            // When the panorama view holds a valid image, the button toggles it; otherwise it
            // opens the panoramic PTZ screen.
            case R.id.show_panorama:
                if (mPanoramaView.isEffective()) {
                    mPanoramaView.setVisibility(mPanoramaView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else {
                    Intent intent = new Intent(this, PanoramicPTZActivity.class);
                    startActivity(intent);
                }
                break;
            // Tapping a tip records it for the selected device, so videoBufferEnd will not show
            // the 4G tip for that device again.
            case R.id.tip_view:
            case R.id.tip_view_src:
                // 记录已提示过
                TipManager.getInstance().insertTipRecord(mMonitorPlayers[mSurface.getSelectedId()].getDevId());
                break;
            default:
                break;
        }
    }

    /**
     * A long press on the panorama button always opens the PTZ screen, and the press is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == mShowPanorama) {
            Intent intent = new Intent(this, PanoramicPTZActivity.class);
            startActivity(intent);
        }
        return true;
    }


    /**
     * Receives every SDK reply for this activity. Negative arg1 is a failure: the loading dialog
     * is closed and the error is shown. Other replies are sorted by message type and then by the
     * config name in ex.str.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) {
            getLoadingDlg().dismiss();
            // Config-read failures are shown through ErrorManager, except -11301, which the wake
            // callbacks handle. A failed config write shows the Save_Failed toast.
            if (msg.what == 5128 && msg.arg1 != -11301) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                Log.e("预览报错", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + ex.str);
            } else if (msg.what == 5129) {
                Toast.makeText(getApplicationContext(),
                        FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT)
                        .show();
            }
            return 0;
        }

        switch (msg.what) {
            // 获取配置
            case 5128:
                // The Camera.ParamEx reply fills mCameraParamEx and sets the starlight icon to
                // match LowLuxMode.
                if ("Camera.ParamEx".equals(ex.str)) {
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), CameraParamExBean.class)) {
                            mCameraParamEx = (CameraParamExBean) mConfigData.getObj();
                            if (mCameraParamEx != null) {
                                if (mCameraParamEx.LowLuxMode == 1) {
                                    mBtnLowLux
                                            .setBackgroundResource(R.drawable.starlight_sel);
                                } else {
                                    mBtnLowLux
                                            .setBackgroundResource(R.drawable.starlight_nor);
                                }
                            }
                        }
                    }

                } else if ("SystemInfo".equals(ex.str)) {
                    // A SystemInfo reply is cached only for the player whose play handle equals
                    // the reply's sequence. Versions are saved in SPUtil under that player's id.
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                            SystemInfoBean systemInfoBean = (SystemInfoBean) mConfigData.getObj();

                            for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                if (ex.seq == monitorPlayer.getlPlayHandle()) {
                                    // 缓存数据
                                    DataCenter.Instance().getSystemInfoBeanMap().put(monitorPlayer.getDevId(), systemInfoBean);
                                    SPUtil.getInstance(this).setSettingParam("device_software" + monitorPlayer.getDevId(), systemInfoBean.getSoftWareVersion());
                                    SPUtil.getInstance(this).setSettingParam("device_hardware" + monitorPlayer.getDevId(), systemInfoBean.getHardWare());
                                }
                            }

                            //判断是否支持角度矫正
                            SpecialFunction.getInstance().checkDontDewarpDevice(systemInfoBean.getHardWare(), systemInfoBean.getBuildTime(), systemInfoBean.getSerialNo());

                            //不支持角度矫正的设备按普通视频播放
                            if (SpecialFunction.getInstance().isDontDewarp(systemInfoBean.getSerialNo())) {
                                // If the serial is marked as not dewarpable, the matching player
                                // is switched to plain video fish-eye parameters; only the first
                                // match is changed.
                                for (int i = 0; i < mWndCount; i++) {
                                    if (systemInfoBean.getSerialNo().equals(mMonitorPlayers[i].getDevId())) {
                                        FishEyeParams fishEyeParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
                                        mMonitorPlayers[i].setFishEyeParams(fishEyeParams);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if ("SystemFunction".equals(ex.str)) {
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean systemFunctionBean = (SystemFunctionBean) mConfigData.getObj();
                            // The bean is stored for the device that is selected when the reply
                            // arrives, which is then assumed to be the one that asked.
                            mSysTemFunMaps.put(mDevIds[mSurface.getSelectedId()], systemFunctionBean);
                            // An empty id shows a toast and skips every feature check.
                            if (isDevSnEmpty()) {
                                return 0;
                            }
                            checkSupportPtzTour(mDevTypes[mSurface.getSelectedId()], systemFunctionBean);
                            checkSupportDoorlock(mDevIds[mSurface.getSelectedId()], mDevTypes[mSurface.getSelectedId()], systemFunctionBean);
                            checkSupportLowLuxMode(mDevIds[mSurface.getSelectedId()], systemFunctionBean);
                            checkSupportAppBindFlag(mDevIds[mSurface.getSelectedId()], systemFunctionBean);
                            checkSupportZoom(systemFunctionBean);
                        }
                    }
                } else if ("Consumer.IsDoorLockAdded".equals(ex.str)) {
                    // The door-lock reply closes the loading dialog that checkSupportDoorlock
                    // opened. It fills the cache and shows or hides the door-lock fragment from
                    // the ADD flag.
                    getLoadingDlg().dismiss();
                    if (ex.pData == null) {
                        return 0;
                    }
                    if (mConfigData.getDataObj(G.ToString(ex.pData), DoorLockAdded.class)) {
                        DoorLockAdded doorLockAdded = (DoorLockAdded) mConfigData.getObj();
                        mDoorLockAddedMaps.put(mDevIds[mSurface.getSelectedId()], doorLockAdded);
                        toggleDoorLockBottomView(mDevIds[mSurface.getSelectedId()], mDevTypes[mSurface.getSelectedId()], doorLockAdded.ADD);
                    }
                } else if ("General.AppBindFlag".equals(ex.str)) {
                    if (ex.pData == null) {
                        return 0;
                    }
                    HandleConfigData<DevAppBindFlagBean> bindFlagHandleConfigData = new HandleConfigData<>();
                    if (bindFlagHandleConfigData.getDataObj(G.ToString(ex.pData), DevAppBindFlagBean.class)) {
                        DevAppBindFlagBean bindFlagBean = bindFlagHandleConfigData.getObj();
                        if (bindFlagBean == null) {
                            return 0;
                        }
                        // An app bind flag that is not yet set is set to true and written straight
                        // back to the device; a flag that is already set causes no write.
                        if (!bindFlagBean.isBeBinded()) {
                            bindFlagBean.setBeBinded(true);
                            FunSDK.DevSetConfigByJson(GetId(), mDevIds[mSurface.getSelectedId()], "General.AppBindFlag",
                                    HandleConfigData.getSendData("General.AppBindFlag", "0x08", bindFlagBean), -1, 5000, 0);
                        }
                    }

                }
                break;
            // 设置配置
            case 5129:
                // Any successful config write only closes the loading dialog.
                getLoadingDlg().dismiss();
                break;
            // 通用命令
            case 5131:
                if (ex.pData != null) {
                    if ("FishEyePlatform".equals(ex.str)) {
                        HandleConfigData<FishEyePlatformBean> mobileDevicesListData = new HandleConfigData<>();
                        if (mobileDevicesListData.getDataObj(G.ToString(ex.pData), FishEyePlatformBean.class)) {
                            mFishEyePlatform = mobileDevicesListData.getObj();
                            if (mFishEyePlatform != null) {
                                for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                    if (ex.seq == monitorPlayer.getlPlayHandle()) {
                                        // LED support is saved as 1 or -1 in SPUtil. The 0 default
                                        // therefore means not asked yet, which videoBufferEnd uses
                                        // to decide whether to send the FishEyePlatform query.
                                        if (mFishEyePlatform.LedAbility == 1) {
                                            SPUtil.getInstance(getApplication()).setSettingParam(monitorPlayer.getDevId() + "_LedAbility", 1);
                                            initControlLight(monitorPlayer);
                                        } else {
                                            SPUtil.getInstance(getApplication()).setSettingParam(monitorPlayer.getDevId() + "_LedAbility", -1);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("WifiRouteInfo".equals(ex.str)) {
                        // Only Ret 100 is used. The signal object sits under the key named by the
                        // reply's Name field.
                        JSONObject jsonObject = (JSONObject) JSONObject.parse(G.ToString(ex.pData));
                        if (jsonObject.getInteger("Ret") == 100) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject(jsonObject.getString("Name"));
                            if (jsonObject1 != null) {
                                int intValue = jsonObject1.getInteger("SignalLevel");
                                Drawable drawable = null;
                                // Worked thresholds: 85 is strong, 65 is general, 45 is weak, 10
                                // is weak_more, and below 5 is none.
                                if (intValue >= 80) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_strong);
                                } else if (intValue >= 60) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_general);
                                } else if (intValue >= 40) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_weak);
                                } else if (intValue >= 5) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_weak_more);
                                } else {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_none);
                                }
                                // The icon goes to the player whose play handle matches the
                                // sequence that videoBufferEnd sent.
                                for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                    if (ex.seq == monitorPlayer.getlPlayHandle()) {
                                        monitorPlayer.setWifiSignal(drawable);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Checks the selected window through isDevSnEmpty(int).
     */
    private boolean isDevSnEmpty() {
        return isDevSnEmpty(mSurface.getSelectedId());
    }

    /**
     * An empty id shows the unavailable toast and, in portrait, resets the spinner to the saved
     * scale. The caller then skips its work.
     */
    private boolean isDevSnEmpty(int index) {
        boolean isDevSnEmpty = TextUtils.isEmpty(mDevIds[index]);
        if (isDevSnEmpty) {
            APP.ShowToast(FunSDK.TS("Current_channel_not_available"));
            if (!mIsFullScreen) {
                mBcSplit.setSelection(getPosition());
            }
        }
        return isDevSnEmpty;
    }

    /**
     * Indexes 0 to 20 read DevEncodeSetModel.s_scale, and any other index gives 4:3.
     */
    private float GetResFromIndex(int index) {
        if (index >= 0 && index <= 20) {
            return DevEncodeSetModel.s_scale[index];
        } else {
            return 4.0f / 3.0f;
        }
    }

    /**
     * Only IDR devices are checked, using the last storage state from the first model: 1 passes,
     * -2 and 2 say to wait, and anything else says there is no card.
     */
    private boolean checkSDCard() {
        // 非IDR设备不检测
        if (!Define.isIDR(mDevTypes[0])) {
            return true;
        }

        int lastStorageStatus = mIDRModel[0].getLastStorageStatus();
        if (lastStorageStatus == -2) {
            Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
        } else if (lastStorageStatus == 2) {
            // SD卡加载中
            Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
        } else if (lastStorageStatus == 1) {
            // 有SD卡
            return true;
        } else {
            // 没有SD卡
            Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Handles ButtonCheck presses. Most cases return early with false when the selected window has
     * an empty id. The true and false results are given per case.
     */
    @Override
    public boolean onButtonClick(ButtonCheck button, boolean bChecked) {
        switch (button.getId()) {
            case R.id.monitor_scr:
            case R.id.monitor_scr_scr:
                // Only the orientation is requested here; onConfigurationChanged does the layout
                // switch.
                int orientation = mIsFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                setRequestedOrientation(orientation);
                return false;
            case R.id.monitor_voice:
            case R.id.monitor_voice_scr:
                if (com.lib.sdk.bean.StringUtils.isStringNULL(mDevIds[mSurface.getSelectedId()])) {
                    return false;
                }

                // In half-duplex mode the sound cannot change during talk. Otherwise, turning it
                // off closes both the sound and the talk voice, and turning it on opens only the
                // sound.
                if (!(Define.isIDR(mDevTypes[mSurface.getSelectedId()]) && Define.getTalkMode(this, GetCurDevId()))) {
                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return false;
                    }
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        mMonitorPlayers[mSurface.getSelectedId()].closeVoiceBySound();
                        mMonitorPlayers[mSurface.getSelectedId()].closeTalkVoice();
                    } else {
                        mMonitorPlayers[mSurface.getSelectedId()].openVoiceBySound();
                    }
                } else {
                    // In two-way mode, turning the sound off ends the session only when no talk is
                    // held. Turning it on starts a listen-only session first when needed.
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionSound(false);
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                        }
                    } else {
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(false);
                        }
                        mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionSound(true);
                    }
                }
                return true;
            case R.id.monitor_type_scr:
            case R.id.monitor_type:
                if (com.lib.sdk.bean.StringUtils.isStringNULL(mDevIds[mSurface.getSelectedId()])) {
                    return false;
                }
                changeStream();
                return true;
            case R.id.monitor_view:
                if (com.lib.sdk.bean.StringUtils.isStringNULL(mDevIds[mSurface.getSelectedId()])) {
                    return false;
                }
                // 查询云服务能力集
                SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.service.support", true, new SysAbilityManager.OnSysAbilityResultLisener<Boolean>() {
                    // The cloud entry's visibility is set when the ability query answers, and the
                    // popup is shown at once without waiting for it.
                    @Override
                    public void onSupportResult(Boolean support) {
                        mFragmentSportsFilChoicePopup.setPopupCloudVisiable(support);
                    }
                });
                mFragmentSportsFilChoicePopup.onShowPopup();
                return false;
            case R.id.monitor_snapshot_scr:
            case R.id.monitor_snapshot:
                if (com.lib.sdk.bean.StringUtils.isStringNULL(mDevIds[mSurface.getSelectedId()])) {
                    return false;
                }
                // The loading dialog stays up until onMediaSave closes it.
                LoadingDialog.getInstance(this).show();
                mMonitorPlayers[mSurface.getSelectedId()].capture(0, MyApplication.PATH_PHOTO);
                return false;
            case R.id.monitor_split_scr:
                splitWnd();
                mViewHideManager.hide();
                return true;
            case R.id.monitor_tour:
                if (com.lib.sdk.bean.StringUtils.isStringNULL(mDevIds[mSurface.getSelectedId()])) {
                    return false;
                }
                // The tour panel opens only when channel 0's play state is 0; any other state
                // shows the buffering toast.
                if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(0) != 0) {
                    Toast.makeText(this, FunSDK.TS("waiting_buffering"),
                            Toast.LENGTH_LONG).show();
                } else {
                    toggleTourFragment();
                }
                return false;
            case R.id.monitor_gsensor_scr:
                if (com.lib.sdk.bean.StringUtils.isStringNULL(mDevIds[mSurface.getSelectedId()])) {
                    return false;
                }

                // The G-sensor state is read from the player, and this toggle does not write the
                // saved "gsensor_switch" setting.
                if (mMonitorPlayers[mSurface.getSelectedId()].isGSensorOpened()) {
                    mMonitorPlayers[mSurface.getSelectedId()].closeGSensor();
                } else {
                    mMonitorPlayers[mSurface.getSelectedId()].openGSensor();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The first call adds the tour fragment under its class name; later calls show or hide it. The
     * tour button is set to 1 when shown and 0 when hidden.
     */
    public void toggleTourFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        if (mTourFragment == null) {
            mTourFragment = TourFragment.newInstance();
        }

        if (fragmentManager.findFragmentByTag(TourFragment.class.getName()) == null) {
            transaction.add(R.id.fragment_container, mTourFragment, TourFragment.class.getName()).commit();
            mMonitorTour.setBtnValue(1);
        } else {
            if (mTourFragment.isHidden()) {
                transaction.show(mTourFragment).commit();
                mMonitorTour.setBtnValue(1);
            } else {
                transaction.hide(mTourFragment).commit();
                mMonitorTour.setBtnValue(0);
            }
        }
    }

    /**
     * The tour row appears only for device type 7 with SupportPTZTour. In every other case it is
     * hidden, and so is the fragment.
     */
    private void checkSupportPtzTour(int deviceType, SystemFunctionBean systemFunctionBean) {
        if (deviceType != 7 || systemFunctionBean == null || systemFunctionBean.OtherFunction == null || !systemFunctionBean.OtherFunction.SupportPTZTour) {
            mMonitorTourLl.setVisibility(View.GONE);
            hideTourFragment();
        } else {
            mMonitorTourLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tour fragment only when it exists and is visible. The transaction is started
     * either way and committed only in that case.
     */
    public void hideTourFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        if (mTourFragment != null && !mTourFragment.isHidden()) {
            transaction.hide(mTourFragment).commit();
            mMonitorTour.setBtnValue(0);
        }
    }

    /**
     * Toggles the selected player's stream by stopping it and starting the other one: stream 1
     * goes to 0, and stream 0 goes to 1.
     */
    private void changeStream() {
        boolean bStream = (mMonitorPlayers[mSurface.getSelectedId()].getStreamType(0) == 1);
        if (bStream) {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(0);
        } else {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(1);
        }

        //记录各设备的码流
        if (mRecordStreamType == null) {
            mRecordStreamType = new HashMap<String, Boolean>();
        }
        // Every player's current stream is stored, with true meaning stream 0, so later
        // startPlayer calls keep these choices instead of the defaults.
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            boolean reverseStreamType = monitorPlayer.getStreamType(0) == 0;
            mRecordStreamType.put(monitorPlayer.getDevId(), reverseStreamType);
        }
    }

    /**
     * The selected window's model is cleared and the others are destroyed. All slots are nulled
     * because initPlayer allocates a new array.
     */
    private void splitWndIDRHandle() {
        // 选中的窗口只清理，其余销毁
        for (int i = 0; i < mIDRModel.length; i++) {
            IDRModel IDRModel = mIDRModel[i];
            if (i != mSurface.getSelectedId()) {
                IDRModel.onDestroy();
            } else {
                IDRModel.clear();
            }
            mIDRModel[i] = null;

        }
    }

    /**
     * Switches between one and four windows. It tears down the switcher, models and players,
     * changes mWndCount, then rebuilds and starts everything and restores the layout for the
     * current orientation.
     */
    private void splitWnd() {
        mWndLayout.removeView(mSwitchFishEyeView);
        splitWndIDRHandle();
        destroyPlayers();

        if (mWndCount == 1) {
            // The transition tip appears only once, because the "trans_tip" setting is set to
            // false after the first time.
            if (SPUtil.getInstance(this).getSettingParam("trans_tip", true)) {
                Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                toast.setMargin(0, 0.15f);
                toast.show();
                SPUtil.getInstance(this).setSettingParam("trans_tip", false);
            }
            // Going to four windows hides the speed label and the light UI, which only work with a
            // single window.
            mWndCount = 4;
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            mLightSwitch.setVisibility(View.GONE);
            mExtendViewContain.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);

            if (mBeShowRate) {
                mShowRate.setVisibility(View.GONE);
            }
        } else {
            if (mBeShowRate) {
                mShowRate.setVisibility(View.VISIBLE);
            }
            mWndCount = 1;
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
        }
        // The layout count changes before initPlayer, so bindingPlayer receives an array of the
        // new size.
        mSurface.setViewCount(mWndCount);
        initPlayer();
        // 四分屏下关闭VR视图的双击
        for (MonitorPlayer mMonitorPlayer : mMonitorPlayers) {
            if (mMonitorPlayer.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) (mMonitorPlayer.getVideo().GetView(0))).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) (mMonitorPlayer.getVideo().GetView(0))).setDoubleTap(true);
                }
            }
        }
        initFishLayout();

        // The new players are started right after they are rebuilt.
        startPlayers(-1);

        // In landscape, setFullScreen runs again to size the new players.
        if (!mIsFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (mIsFullScreen) {
            setFullScreen();
        }
    }

    /**
     * The layout for the new orientation is applied before super.onConfigurationChanged runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Switches to the landscape layout: the portrait title is hidden, the landscape controls join
     * auto-hide, button states are copied over, the window goes full screen and the players are
     * resized to the screen.
     */
    private void setFullScreen() {
        // The portrait size is saved only when coming from portrait, so repeat calls from splitWnd
        // or reInit do not overwrite it with full-screen sizes.
        if (!mIsFullScreen) {
            mSurfaceHeight = mSurface.getHeight();
            mSurfaceWidth = mSurface.getWidth();
        }
        mIsFullScreen = true;
        ((XTitleBar) findViewById(R.id.monitor_title)).setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        mSwitchFishEyeView.setLayoutParams(params);

        // The landscape bars and title join the auto-hide group, and quitFullScreen removes them
        // again.
        mViewHideManager.addView(mFullLayout);
        mViewHideManager.addView(mFullLayoutRight);
        mViewHideManager.addView(findViewById(R.id.monitor_title_scr));

        mTipViewScr.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);

        mViewHideManager.show();

        // The landscape audio and stream buttons copy the portrait values, and quitFullScreen
        // copies them back.
        mBcAudioScr.setBtnValue(mBcAudio.getBtnValue());
        mBcChangeStreamScr.setBtnValue(mBcChangeStream.getBtnValue());

        mWndLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mWndLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The landscape G-sensor button shows the saved "gsensor_switch" value.
        mGSensorSwitch.setBtnValue(SPUtil.getInstance(this).getSettingParam("gsensor_switch", 0));
        if (mWndCount == 1) {
            mBcSplitScr.setBtnValue(0);
            this.mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(XUtils.getScreenWidth(this), XUtils.getScreenHeight(this));
        } else {
            mBcSplitScr.setBtnValue(1);
            // In four-window mode each player gets half the screen in each direction. Example:
            // 2000 by 1080 gives each window 1000 by 540.
            for (int index = 0; index < 4; ++index) {
                this.mMonitorPlayers[index].changeVideoSize(XUtils.getScreenWidth(this) / 2, XUtils.getScreenHeight(this) / 2);
            }
        }
        // The G-sensor opens for every player only when the saved switch is 1, and quitFullScreen
        // closes it under the same condition.
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                monitorPlayer.openGSensor();
            }
        }

        // An open portrait light panel is emptied and closed, because landscape uses a dialog
        // instead.
        if (mExtendViewContain.getVisibility() == View.VISIBLE) {
            mExtendViewContain.removeAllViews();
            mExtendViewContain.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
        }
    }

    /**
     * Returns to the portrait layout. The landscape controls leave auto-hide, the button states
     * are copied back, the full-screen flag is cleared, and the players are resized from the saved
     * portrait size.
     */
    private void quitFullScreen() {
        mIsFullScreen = false;
        ((XTitleBar) findViewById(R.id.monitor_title)).setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.BOTTOM;
        mSwitchFishEyeView.setLayoutParams(params);

        // The controls are hidden before they leave auto-hide, so none stay visible in portrait.
        mViewHideManager.hide();
        mViewHideManager.removeView(mFullLayout);
        mViewHideManager.removeView(mFullLayoutRight);
        mViewHideManager.removeView((XTitleBar) findViewById(R.id.monitor_title_scr));
        mTipViewScr.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);

        // The portrait buttons copy the landscape values, reversing setFullScreen.
        mBcChangeStream.setBtnValue(mBcChangeStreamScr.getBtnValue());
        mBcAudio.setBtnValue(mBcAudioScr.getBtnValue());

        mWndLP.height = (int) (mScreenWidth / 1.0f);
        mWndLP.width = mScreenWidth;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The full-screen flag is cleared through the attributes, and FLAG_LAYOUT_NO_LIMITS is
        // cleared as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Saved scale position 0 gives square windows. Other positions keep the player's own ratio
        // inside the saved portrait size.
        if (mWndCount == 1) {
            if (getPosition() == 0) {
                this.mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
            } else {
                this.mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(this.mMonitorPlayers[mSurface.getSelectedId()].getScale(), 1, mSurfaceWidth, mSurfaceHeight);
            }
        } else {
            mBcSplitScr.setBtnValue(1);
            if (getPosition() == 0) {
                for (int i = 0; i < 4; ++i) {
                    this.mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; ++i) {
                    // The four-window ratio is applied only when a portrait size was saved; with
                    // zeros the players keep their size.
                    if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                        this.mMonitorPlayers[i].changeSurfaceViewRatio(this.mMonitorPlayers[mSurface.getSelectedId()].getScale(), 4, mSurfaceWidth, mSurfaceHeight);
                    }
                }
            }
        }
        // The G-sensor is closed for every player when the saved switch is on, matching
        // setFullScreen.
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                monitorPlayer.closeGSensor();
            }
        }
        // The landscape light dialog is dismissed, and its dismiss listener unchecks the light
        // switch.
        if (lightSetDlg != null) {
            lightSetDlg.dismiss();
        }
    }

    /**
     * Starts or stops recording on the selected player. Stopping needs a cut count of at least 4
     * on the portrait ring; below that a minimum-time toast appears and recording continues.
     */
    private void montage() {
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            if (mBcMontage.getCutTimes() >= 4) {
                mSharePath = mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0);
                if (mSharePath != null) {
                    // The notice shows only for .mp4 paths, but any non-null path resets the rings
                    // and sets mFlag to 2 for video sharing.
                    if (mSharePath.endsWith(".mp4")) {
                        showOperateMsg("montage_notice");
                    }
                    mBcMontage.onStop();
                    mBcMontageScr.onStop();
                    mFlag = 2;
                }
            } else {
                Toast.makeText(getBaseContext(),
                        FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }

        } else {
            // The rings start only when startRecord reports success.
            if (mMonitorPlayers[mSurface.getSelectedId()].startRecord(0, MyApplication.PATH_VIDEO)) {
                mBcMontage.onStart();
                mBcMontageScr.onStart();
            }
        }
    }

    /**
     * Shows a translated notice and posts a hide after 5 seconds. Each call posts its own hide,
     * and the network receiver can clear these from mHandler.
     */
    private void showOperateMsg(String msg) {
        mNoticeMessage.setText(FunSDK.TS(msg));
        int visibility = mNoticeMessage.getVisibility();
        if (visibility != View.VISIBLE) {
            mNoticeMessage.setVisibility(View.VISIBLE);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoticeMessage.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * A tap toggles the control bars and closes the open fish-eye mode menu. Returning false
     * leaves the tap to the layout.
     */
    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent e) {
        if (mViewHideManager.isVisible()) {
            mViewHideManager.hide();
        } else {
            mViewHideManager.show();
        }
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    /**
     * Called when the layout enlarges or restores a window. Restoring to four windows starts every
     * other player. Enlarging pauses the others, so the chosen id keeps playing.
     */
    @Override
    public void onSingleWnd(int id, boolean bSingle) {
        if (!bSingle) {
            mWndCount = 4;
            mViewHideManager.setAutoHide(false);
            mViewHideManager.show();
            startPlayers(id);
        } else {
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            pausePlayers(id);
        }
    }

    /**
     * Double tap in the layout. A single window sets mWndCount to 1 and restores that player's
     * light controls and size; otherwise four windows are restored and the light UI is removed.
     */
    @Override
    public boolean onDoubleTap(View v, MotionEvent e) {
        if (mSurface.isSingleWnd()) {
            mWndCount = 1;
            mBcSplitScr.setBtnValue(0);
            // The light view type decides the controls: a white light shows the switch and the
            // talk buttons, a fish-eye bulb swaps the talk buttons for the switch, a box camera
            // shows the switch, and no view hides it.
            BaseView baseView = mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView();
            if (baseView != null) {
                if (baseView instanceof WhileLightView) {
                    mLightSwitch.setVisibility(View.VISIBLE);
                    mBcIntercom.setVisibility(View.VISIBLE);
                    mBcIntercomScr.setVisibility(View.VISIBLE);
                } else if (baseView instanceof FishEyeBulbView) {
                    supportFishEyeLight();
                } else if (baseView instanceof DoubleLightBoxCameraView) {
                    mLightSwitch.setVisibility(View.VISIBLE);
                }
            } else {
                notSupportLight();
            }

            // In landscape the portrait screen sizes are swapped. Example: 1080 wide by 2000 tall
            // becomes 2000 by 1080.
            if (mIsFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);
            } else {
                if (getPosition() == 0) {
                    mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
                } else {
                    // The height follows the player's ratio. Example: width 1080 and scale 1.78
                    // give a height of about 606.
                    mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, (int) (mScreenWidth / mMonitorPlayers[mSurface.getSelectedId()].getScale()));
                }
            }

            // The fish-eye switcher is rebound to the enlarged player, and the operated device id
            // follows the selection.
            int channelId = mMonitorPlayers[mSurface.getSelectedId()].getChannelId();
            MulFishEyeModel(channelId);
            DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
        } else {
            // Back in four windows the light UI and the landscape second icon are hidden, because
            // they apply to one window only.
            mWndCount = 4;
            mBcSplitScr.setBtnValue(1);
            mLightSwitch.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            mExtendViewContain.setVisibility(View.GONE);
            ((XTitleBar) findViewById(R.id.monitor_title_scr)).setSecondRightIvVisible(View.GONE);
            if (mIsFullScreen) {
                for (int i = 0; i < 4; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2,
                            mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    if (getPosition() == 0) {
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                    } else {
                        // Example: width 1080 and scale 1.5 give a window 540 wide and 360 tall.
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, (int) ((mScreenWidth / (mMonitorPlayers[i].getScale() * 2))));
                    }
                }
            }
            // Both VR mode menus are hidden in the four-window view.
            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
        }
        return false;
    }

    /**
     * Hides and unchecks the light switch and shows both talk buttons; used when the enlarged
     * window has no light view.
     */
    private void notSupportLight() {
        mLightSwitch.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
        mBcIntercom.setVisibility(View.VISIBLE);
        mBcIntercomScr.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the light switch and hides both talk buttons for a fish-eye bulb; INVISIBLE keeps
     * their layout space.
     */
    private void supportFishEyeLight() {
        mLightSwitch.setVisibility(View.VISIBLE);
        // 鱼眼的灯泡
        mBcIntercom.setVisibility(View.INVISIBLE);
        mBcIntercomScr.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles a new window selection. It ends the player's talk, resets the stream and record
     * buttons for that player, mutes every window, and reapplies the feature checks from the cache
     * or asks again.
     */
    @Override
    public boolean onSelectedWnd(int id, boolean bSelected) {
        if (!bSelected) {
            return false;
        }

        System.out.println("zyy---------------id:   " + id);
        // Talk is torn down on the newly selected player, so no talk session carries over.
        mMonitorPlayers[id].destroyTalk();
        //设置主子码流
        SetStreamTypes(mMonitorPlayers[id].getDevId(), 0);
        // The stream buttons follow the player's stream: stream 1 gives button value 0, and any
        // other stream gives 1.
        if (mMonitorPlayers[id].getStreamType(0) == 1) {
            mBcChangeStream.setBtnValue(0);
            mBcChangeStreamScr.setBtnValue(0);
        } else {
            mBcChangeStream.setBtnValue(1);
            mBcChangeStreamScr.setBtnValue(1);
        }
        // stopRecord is called on the selected player, and the rings stop if it returned null or
        // recording is no longer active.
        String strFile = mMonitorPlayers[id].stopRecord(0);
        if (strFile == null || !mMonitorPlayers[id].isRecord(0)) {
            mBcMontage.onStop();
            mBcMontageScr.onStop();
        }

        // Every window is muted and the audio buttons drop to 0, so sound has to be turned on
        // again for the new window.
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            monitorPlayer.closeVoiceBySound();
        }

        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);

        // 切换到另一个通道，重新设置当前通道和设备的状态信息
        if (!isDevSnEmpty(id)) {
            // The shared operated device and type follow the selection, because the settings
            // screens read DataCenter.
            DataCenter.Instance().strOptDevID = mDevIds[id];
            DataCenter.Instance().mDevType = mDevTypes[id];
            // Features are checked only for a playing window. A cached SystemFunction is reused;
            // otherwise a new request goes out, and OnFunSDKResult runs the checks.
            if (mMonitorPlayers[id].getPlayState(0) == 0) {
                SystemFunctionBean systemFunctionBean = mSysTemFunMaps.get(mDevIds[id]);
                if (systemFunctionBean != null) {
                    checkSupportPtzTour(mDevTypes[id], systemFunctionBean);
                    checkSupportDoorlock(mDevIds[id], mDevTypes[id], systemFunctionBean);
                    checkSupportLowLuxMode(mDevIds[id], systemFunctionBean);
                    checkSupportZoom(systemFunctionBean);
                } else {
                    getSystemFunction(mDevIds[id]);
                }
            }
        }

        return false;
    }


    /**
     * Play state change for the selected window. Leaving state 0 resets the record rings. Entering
     * state 0 in single-window mode shows the right fish-eye menu or reapplies the spinner's
     * scale.
     */
    @Override
    public void onState(int id, int arg1, int state) {
        // The test itself calls stopRecord on the selected player whenever its state is not 0.
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(arg1) != 0
                && (mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0) == null
                || !mMonitorPlayers[mSurface.getSelectedId()].isRecord(0))) {
            mBcMontage.onStop();
            mBcMontageScr.onStop();
        }
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(arg1) == 0 && mWndCount == 1) {
            // 360 fish-eye video forces spinner position 0 and opens the 360 menu, unless a
            // fish-eye type was already chosen.
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(arg1)) {
                if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                    mSwitchFishEyeView.show360VR();
                }
                mBcSplit.setSelection(0, true);
            } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(arg1)) {
                if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                    mSwitchFishEyeView.show180VR();
                }
            } else if (!SPUtil.getInstance(this).getSettingParam("is_distortion_cm" + mDevIds[mSurface.getSelectedId()], false)
                    && !SPUtil.getInstance(this).getSettingParam("is_fish_hw" + mDevIds[mSurface.getSelectedId()], false)) {
                // Both the non-fish branch and the fish-hardware branch apply the spinner scale
                // the same way: position 1 keeps the player's ratio and 0 makes it square.
                if (mBcSplit.getSelectedItemPosition() == 1) {
                    changeViewScale4();
                } else if (mBcSplit.getSelectedItemPosition() == 0) {
                    changeViewScale1();
                }
            } else if (mBcSplit.getSelectedItemPosition() == 1) {
                changeViewScale4();
            } else if (mBcSplit.getSelectedItemPosition() == 0) {
                changeViewScale1();
            }
        }
    }

    /**
     * Rebinds the fish-eye switcher to the selected player, creating a new one if the bound player
     * has changed. When the channel is playing, the 180 or 360 menu is shown.
     */
    public void MulFishEyeModel(int channelId) {
        mWndLayout.removeView(mSwitchFishEyeView);
        // The switcher is removed first, so either path leaves exactly one in the frame.
        if (!mSwitchFishEyeView.getPlayer().equals(mMonitorPlayers[mSurface.getSelectedId()])) {
            initFishLayout();
        } else {
            mWndLayout.addView(mSwitchFishEyeView);
        }
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(channelId) == 0) {
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(channelId)) {
                mSwitchFishEyeView.show180VR();
            } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(channelId)) {
                mSwitchFishEyeView.show360VR();
            }
        }
        // In landscape the switcher's bottom start placement is set again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            mSwitchFishEyeView.setLayoutParams(params);
        }
    }

    /**
     * Updates the speed label from the player whose play handle sent the info. ex.str must split
     * on ';' into exactly two parts, and the number after '=' in the second part is the byte rate.
     * Example: "a;speed=2048" formats 2048 and adds "/S".
     */
    @Override
    public void OnPlayInfo(Message msg, MsgContent ex) {
        if (mBeShowRate) {
            for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                if (ex.sender == monitorPlayer.getlPlayHandle()) {
                    String str = ex.str;
                    String array_str[] = str.split(";");
                    if (array_str.length == 2) {
                        String netspeed = array_str[1].substring(
                                array_str[1].indexOf("=") + 1, array_str[1].length());
                        String desc = FileUtils
                                .FormetFileSize(Long.parseLong(netspeed)) + "/S";

                        mShowRate.setText(desc);

                    }
                }
            }
        }
    }

    /**
     * Light views ask for a time here. The picker opens and loads the time only when it is not
     * already added, so repeat requests are ignored.
     */
    @Override
    public void updateTime(int currentHour, int currentMinute, boolean isNight) {
        if (!mNumberPickDialog.isAdded()) {
            mNumberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            mNumberPickDialog.updateTime(currentHour, currentMinute, isNight);
        }
    }

    /**
     * The chosen time goes to the selected player's light view; that view must exist, since the
     * picker opens only from it.
     */
    @Override
    public void setTime(int hour, int minute, boolean isNight) {
        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTime(hour, minute, isNight);
        mNumberPickDialog.dismiss();
    }

    /**
     * Applies the split spinner choice only after a touch, or on the first report after
     * setAdapter. Position 0 is square, 1 keeps the video ratio, and 2 splits into four windows.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        if (mSpinnerIsTouched) {
            if (arg0.getId() == R.id.monitor_split) {
                // The first handled selection is replaced by the default for the selected device
                // and written back to the spinner.
                if (mIsFirstSelect) {
                    arg2 = getDefaultPosition();
                    mIsFirstSelect = false;
                    mBcSplit.setSelection(arg2, true);
                }
                switch (arg2) {
                    case 0:
                        changeViewScale1();
                        // The scale choice is saved under the first device's "video_scale" key,
                        // which getPosition reads later.
                        SPUtil.getInstance(this).setSettingParam("video_scale" + mDevIds[0], true);
                        break;
                    case 1:
                        changeViewScale4();
                        SPUtil.getInstance(this).setSettingParam("video_scale" + mDevIds[0], false);
                        break;
                    case 2: // 分屏
                        // A single device cannot be split; the toast shows and the method returns
                        // before clearing mSpinnerIsTouched.
                        if (mDevIds.length == 1) {
                            Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        splitWnd();
                        break;
                    default:
                        break;
                }
            }
            // Clearing the flag means the next selection runs only after another touch on the
            // spinner.
            mSpinnerIsTouched = false;
        }
    }

    /**
     * Makes the selected window square, or all four windows square in four-window mode. Does
     * nothing in landscape, where the screen size decides.
     */
    private void changeViewScale1() {
        if (this.mIsFullScreen) {
            return;
        }

        if (mWndCount == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(1.0f);
        } else {
            for (int i = 0; i < 4; i++) {
                mMonitorPlayers[i].changeSurfaceViewRatio(1.0f);
            }
        }
    }

    /**
     * Gives the window or windows the player's own aspect ratio. Four windows are fitted inside
     * the current layout size, and nothing happens in landscape.
     */
    private void changeViewScale4() {
        if (this.mIsFullScreen) {
            return;
        }
        if (mWndCount == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
        } else {
            for (int i = 0; i < 4; i++) {
                mMonitorPlayers[i].changeSurfaceViewRatio(mMonitorPlayers[i].getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
            }
        }
    }

    /**
     * Returns 0 for 360 fish-eye devices and type 5, otherwise the saved "video_scale" of the
     * selected device. Example: a saved true gives 0, and an unsaved key gives 1.
     */
    private int getDefaultPosition() {
        boolean defaultFishVideoScale = false;
        if (SPUtil.getInstance(this).getSettingParam("is_fish_sw_360" + mDevIds[mSurface.getSelectedId()], false) || mDevTypes[mSurface.getSelectedId()] == 5) {
            defaultFishVideoScale = true;
        } else {
            defaultFishVideoScale = SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[mSurface.getSelectedId()], false);
        }

        return defaultFishVideoScale ? 0 : 1;
    }

    /**
     * Same mapping as getDefaultPosition, but it reads only the first device's saved scale with no
     * fish-eye exception.
     */
    private int getPosition() {
        boolean defaultFishVideoScale = SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[0], false);

        return defaultFishVideoScale ? 0 : 1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * 横屏时返回竖屏，否则退出界面
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // As with the title back button, a screen opened from network switching resets the
            // login type and reopens MainActivity before finishing.
            if (StringUtils.contains(SwitchNetWorkActivity.class.getSimpleName(), mFromActivity)) {
                DataCenter.Instance().setLoginSType(1);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }


    /**
     * Runs when a player's first buffer ends. It sets double tap on VR views for every window,
     * then, for the player that sent the event, detects light and fish-eye features, shows the 4G
     * tip, asks for SystemInfo and Wi-Fi, sets sound and IDR mount, and finally asks for
     * SystemFunction.
     */
    @Override
    public void videoBufferEnd(MsgContent arg0) {
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            // Double tap on VR views is turned off in four-window mode and on otherwise, for every
            // player whatever the sender.
            if (monitorPlayer.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) (monitorPlayer.getVideo().GetView(0))).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) (monitorPlayer.getVideo().GetView(0))).setDoubleTap(true);
                }
            }

            if (arg0.sender == monitorPlayer.getlPlayHandle()) {
                // A "_WhiteLight" value of 0 means no support was found yet, so the abilities are
                // checked on each buffer end until one reports white light.
                boolean whiteLight = 0 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_WhiteLight", 0);
                if (whiteLight) {
                    // 按能力集选择灯的类型
                    if (FunSDK.GetDevAbility(monitorPlayer.getDevId(), "OtherFunction/SupportCameraWhiteLight") > 0) {
                        // Support is saved as 1, so later buffer ends and playAll use the cached
                        // branch instead of asking again.
                        Log.d(TAG, "支持基础白光灯");
                        // 支持白光灯
                        SPUtil.getInstance(getApplication()).setSettingParam(monitorPlayer.getDevId() + "_WhiteLight", 1);
                        // 初始化灯的类型
                        if (FunSDK.GetDevAbility(monitorPlayer.getDevId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                            // Detection order here is double light, then box camera, then music
                            // light, then plain white. The cached branches check box camera before
                            // double light.
                            Log.d(TAG, "支持双光      " + monitorPlayer.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(monitorPlayer.getDevId() + "_support_double_light", 1);
                            monitorPlayer.setExtendFunctionView(new DoubleLight(this, monitorPlayer.getDevId()));
                        } else if (FunSDK.GetDevAbility(monitorPlayer.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d(TAG, "支持双光枪机   " + monitorPlayer.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(monitorPlayer.getDevId() + "SupportDoubleLightBoxCamera", 1);
                            monitorPlayer.setExtendFunctionView(new DoubleLightBoxCameraView(this, monitorPlayer.getDevId()));
                        } else if (FunSDK.GetDevAbility(monitorPlayer.getDevId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d(TAG, "支持音乐灯     " + monitorPlayer.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(monitorPlayer.getDevId() + "support_music_light", 1);
                            monitorPlayer.setExtendFunctionView(new MusicLightView(this, monitorPlayer.getDevId()));
                        } else {
                            Log.d(TAG, "支持白光灯     " + monitorPlayer.getDevId());
                            monitorPlayer.setExtendFunctionView(new WhileLightView(this, monitorPlayer.getDevId()));
                        }

                        if (mWndCount == 1) {
                            mLightSwitch.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // 已缓存灯的类型，按缓存创建拓展功能
                    if (monitorPlayer.getExtendFunctionView() == null) {
                        // Cached flags rebuild the light view only when the player has none, for
                        // example after initPlayer created new players.
                        if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "SupportDoubleLightBoxCamera", 0)) {
                            monitorPlayer.setExtendFunctionView(new DoubleLightBoxCameraView(this, monitorPlayer.getDevId()));
                        } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_support_double_light", 0)) {
                            monitorPlayer.setExtendFunctionView(new DoubleLight(this, monitorPlayer.getDevId()));
                        } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "support_music_light", 0)) {
                            monitorPlayer.setExtendFunctionView(new MusicLightView(this, monitorPlayer.getDevId()));
                        } else {
                            monitorPlayer.setExtendFunctionView(new WhileLightView(this, monitorPlayer.getDevId()));
                        }
                    }
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                }

                // The fish-eye and tip handling below runs only in single-window mode.
                if (mWndCount == 1) {
                    mSwitchFishEyeView.setFishShow(monitorPlayer.getDevId());
                    // The 4G tip appears only on mobile data for a device not yet recorded in
                    // TipManager, and only when the stream button for the current orientation is
                    // 1. It hides itself after 10 seconds.
                    if (currentNetWorkType == ConnectivityManager.TYPE_MOBILE) {
                        if (!TipManager.getInstance().getTipRecord(monitorPlayer.getDevId())) {
                            if (mIsFullScreen) {
                                if (mBcChangeStreamScr.getBtnValue() == 1) {
                                    mTipViewScr.showViewAndDelayDisappear(10 * 1000);
                                    mTipView.setVisibility(View.GONE);
                                } else {
                                    mTipView.setVisibility(View.GONE);
                                    mTipViewScr.setVisibility(View.GONE);
                                }
                            } else {
                                if (mBcChangeStream.getBtnValue() == 1) {
                                    mTipView.showViewAndDelayDisappear(10 * 1000);
                                    mTipViewScr.setVisibility(View.GONE);
                                } else {
                                    mTipView.setVisibility(View.GONE);
                                    mTipViewScr.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        mTipView.setVisibility(View.GONE);
                        mTipViewScr.setVisibility(View.GONE);
                    }

                }

                //获取鱼眼信息
                if (SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_LedAbility", 0) == 0) {
                    // The FishEyePlatform query goes out only while the saved LED flag is 0. The
                    // reply saves 1 or -1, so each device is asked until it answers. The play
                    // handle is the sequence, which lets the reply find the player.
                    FunSDK.DevCmdGeneral(GetId(), monitorPlayer.getDevId(), 1360, "FishEyePlatform", 1024, 5000, HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, monitorPlayer.getlPlayHandle());
                } else if (SPUtil.getInstance(getApplication()).getSettingParam(monitorPlayer.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d(TAG, "支持鱼眼灯泡");
                    initControlLight(monitorPlayer);
                }

                // The spinner's scale is applied again because the first frames give the real
                // video ratio.
                if (mBcSplit.getSelectedItemPosition() == 1) {
                    if (mWndCount == 1) {
                        if (!mIsFullScreen) {
                            monitorPlayer.changeSurfaceViewRatio(monitorPlayer.getScale());
                        }
                    } else {
                        monitorPlayer.changeSurfaceViewRatio(monitorPlayer.getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
                    }
                } else if (mBcSplit.getSelectedItemPosition() == 0) {
                    changeViewScale1();
                }

                // SystemInfo is requested with the play handle as the sequence, so OnFunSDKResult
                // can cache the reply for this player.
                FunSDK.DevGetConfigByJson(GetId(), monitorPlayer.getDevId(), "SystemInfo", 1024, -1, 5000, monitorPlayer.getlPlayHandle());

                // 获取wifi信号强度
                if (FunSDK.GetDevAbility(monitorPlayer.getDevId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    // Wi-Fi strength is asked for only when the device reports the
                    // WifiRouteSignalLevel ability.
                    FunSDK.DevCmdGeneral(GetId(), monitorPlayer.getDevId(), 1020, "WifiRouteInfo", -1, 5000, null, 0, monitorPlayer.getlPlayHandle());
                }

                //按声音按钮状态设置当前窗口声音
                if (mMonitorPlayers[mSurface.getSelectedId()].equals(monitorPlayer)) {
                    // Only the selected window follows the portrait audio button; the others keep
                    // their sound state.
                    if (mBcAudio.getBtnValue() == 0) {
                        monitorPlayer.closeVoiceBySound();
                    } else {
                        monitorPlayer.openVoiceBySound();
                    }
                }

                // IDR devices are put into wall-mount mode with mount 1.
                if (Define.isIDR(DataCenter.Instance().getDeviceType(monitorPlayer.getDevId()))) {
                    // 门铃墙装模式
                    monitorPlayer.setDoorBellWallMode(true);
                    monitorPlayer.setMount(1);

                }

                // Battery reporting and the wait dialog use the first IDR model for whichever
                // player sent the event.
                mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
                mIDRModel[0].dismissWait();
            }
        }
        // SystemFunction is requested for the selected device after every buffer end.
        getSystemFunction(mDevIds[mSurface.getSelectedId()]);
    }

    /**
     * Flashes one PTZ arrow in single-window mode for devices that DeviceTypeUtil says can turn.
     * Codes: 0 down, 1 right, 2 up, 3 left; any other code shows nothing.
     */
    @Override
    public void showDirectionArrow(int Direction) {
        if (mWndCount == 1) {
            if (DeviceTypeUtil.IsTurnRoundDevice(DataCenter.Instance().strOptDevID,
                    DataCenter.Instance().getSystemInfoBeanMap())) {
                switch (Direction) {
                    case 1:
                        mPtz_right_arrow.setVisibility(View.VISIBLE);
                        mPtz_right_arrow.startAnimation(getAnimation(mPtz_right_arrow));
                        break;
                    case 0:
                        mPtz_down_arrow.setVisibility(View.VISIBLE);
                        mPtz_down_arrow.startAnimation(getAnimation(mPtz_down_arrow));
                        break;
                    case 2:
                        mPtz_up_arrow.setVisibility(View.VISIBLE);
                        mPtz_up_arrow.startAnimation(getAnimation(mPtz_up_arrow));
                        break;
                    case 3:
                        mPtz_left_arrow.setVisibility(View.VISIBLE);
                        mPtz_left_arrow.startAnimation(getAnimation(mPtz_left_arrow));
                        break;
                }
            }
        }
    }

    /**
     * The arrow view gets the direction only in single-window mode, and only when it exists.
     */
    @Override
    public void showDirectionArrow(ArrowView.Direction direction) {
        if (mWndCount == 1) {
            if (mArrowView != null) {
                mArrowView.setDirection(direction);
            }
        }
    }

    /**
     * Fades the view from full to half opacity over 1000 ms and hides it when the animation ends.
     */
    public Animation getAnimation(final View view) {
        AlphaAnimation alphaanim = new AlphaAnimation(1, 0.5f);
        // REVERSE has no effect here because the repeat count stays at its default of 0, so the
        // fade runs once.
        alphaanim.setRepeatMode(Animation.REVERSE);
        alphaanim.setDuration(1000);
        alphaanim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return alphaanim;
    }

    /**
     * Holds only the 60-second talk power timer, so clearing it cannot affect mHandler's notice or
     * network work.
     */
    private Handler mIDRTalkHandler = new Handler();


    /**
     * Restarts playback when connectivity changes. Work is posted to mHandler after clearing it,
     * so a burst of broadcasts leaves one pending check.
     */
    class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Skips restart handling for the first broadcast that reaches a new receiver.
         */
        private boolean isInit = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        return;
                    }
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    if (netInfo != null) {
                        // The network type is recorded even on the skipped first broadcast, so
                        // videoBufferEnd can compare it with TYPE_MOBILE.
                        currentNetWorkType = netInfo.getType();
                        if (isInit) {
                            isInit = false;
                            return;
                        }

                        // A connected network restarts playback, and any other state shows the
                        // not-connected toast.
                        if (netInfo.isConnected() && netInfo.isAvailable()) {
                            // IDR devices restart through the wake step. The first player is
                            // stopped and logged out, and the restart is asked for only if the
                            // model is resumed. A true result shows the wait dialog, and
                            // mRestartCallBack plays when it succeeds.
                            if (Define.isIDR(mDevTypes[0])) {
                                mMonitorPlayers[0].stop();
                                FunSDK.DevLogout(-1, mDevIds[0], 0);
                                if (mIDRModel[0].isResumed()
                                        && mIDRModel[0]
                                        .onRestart(mRestartCallBack)) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    mIDRModel[0].showWait(MonitorActivity.this);
                                }
                            } else {
                                // Other devices have every player stopped and started again on the
                                // new network.
                                for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                    monitorPlayer.stop();
                                    monitorPlayer.start();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    /**
     * Renames windows when the fish-eye devices change name. Events are handled only with message
     * id 2, and only for devices that have cached fish-eye frame data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        if (event.getMessageId() != 2) {
            return;
        }

        // 非鱼眼设备不处理
        if (FishEyeParamsCache.getInstance().getFishFrame(event.devId) == null) {
            return;
        }

        // The new name is looked up by matching each stored device's MAC string with the event id.
        // An empty result leaves every window unchanged.
        String devName = "";
        for (SDBDeviceInfo dev : DataCenter.Instance().GetDevList()) {
            if (G.ToString(dev.st_0_Devmac).equals(event.devId)) {
                devName = G.ToString(dev.st_1_Devname);
                break;
            }
        }

        // Every window showing that device takes the new name, both in its attribute object and on
        // screen.
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            MonitorPlayerAttribute video = (MonitorPlayerAttribute) monitorPlayer.getVideo().GetObject(0);
            if (!video.devId.equals(event.devId)) {
                continue;
            }
            if (!TextUtils.isEmpty(devName)) {
                video.devName = devName;
                monitorPlayer.getVideo().setChnName(0, devName);
            }
        }
    }

    /**
     * Stays -1 until the network receiver's first broadcast records the active network type.
     */
    private int currentNetWorkType = -1;

    /**
     * Applies the spinner scale when a player reports a frame. The index argument is not read,
     * which lets updateCallBack pass -1.
     */
    @Override
    public void onFrameCallBack(int nCurrentIndex) {
        if (mBcSplit.getSelectedItemPosition() == 1) {
            if (mWndCount == 1 && !mIsFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
            }
        } else if (mBcSplit.getSelectedItemPosition() == 0) {
            changeViewScale1();
        }
    }

    /**
     * Closes the snapshot loading dialog. An empty path stops here. A non-negative result shows
     * the snapshot notice and sets mFlag to 1 for picture sharing.
     */
    @Override
    public void onMediaSave(int result, String filePath, int fileType) {
        LoadingDialog.getInstance(this).dismiss();
        mSharePath = filePath;
        // mSharePath is set even for an empty path, so a later tap on the notice reads that value.
        if (!StringUtils.isNotEmpty(mSharePath)) {
            return;
        }
        if (result >= 0) {
            showOperateMsg("snapshot_notice");
            mFlag = 1;
        }
    }


    @Override
    public void onDeleteFile(boolean result) {

    }

    @Override
    public void onLongPress(View v, MotionEvent e) {

    }

    /**
     * Opens or closes the light panel of the selected player's light view. isPressed ignores
     * changes made in code, such as the unchecks in splitWnd and the dialog dismiss.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In landscape, checking opens the panel in a dialog, and dismissing the dialog unchecks
        // the switch and empties the dialog's layout. Unchecking in landscape does nothing more.
        if (buttonView.isPressed() && (buttonView.getId() == R.id.light_switch)) {
            if (mIsFullScreen) {
                // 横屏模式点击处理
                if (isChecked) {
                    final LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setBackgroundResource(R.color.transparent);
                    if (mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView() != null) {
                        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setStateChangeListener(this);
                        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTimeSettingListener(this);
                        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().showView(linearLayout, null);
                    }
                    // The dialog is created even when the player has no light view, in which case
                    // it shows an empty layout.
                    lightSetDlg = new AlertDialog.Builder(this).setView(linearLayout).create();
                    // 设置dialog消失的监听
                    lightSetDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mLightSwitch.setChecked(false);
                            if (linearLayout.getChildCount() > 0) {
                                linearLayout.removeAllViews();
                            }
                        }
                    });
                    lightSetDlg.setCancelable(true);
                    lightSetDlg.setCanceledOnTouchOutside(true);
                    lightSetDlg.show();
                }
                return;
            }
            // 竖屏模式点击处理
            if (isChecked) {
                // In portrait the panel is built inside mExtendViewContain with a show animation.
                // Old content is removed first, so reopening does not stack views.
                mExtendViewContain.setVisibility(View.VISIBLE);
                if (mExtendViewContain.getChildCount() > 0) {
                    mExtendViewContain.removeAllViews();
                }
                if (mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView() != null) {
                    mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setStateChangeListener(this);
                    mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTimeSettingListener(this);
                    mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().showView(mExtendViewContain, null);
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
                    mExtendViewContain.setAnimation(anim);
                } else {
                    Log.d(TAG, "当前设备没有拓展功能");
                }
            } else {
                // Unchecking hides the portrait panel with the hide animation but keeps its child
                // views.
                mExtendViewContain.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
                mExtendViewContain.setAnimation(anim);
            }
        }
    }

    @Override
    public void showWaitDialog() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void dismissDialog() {
        LoadingDialog.getInstance(this).dismiss();
    }


    /**
     * 刷新画面比例
     */
    @Override
    public void updateCallBack() {
        // Passing -1 is harmless, because onFrameCallBack does not read its index.
        onFrameCallBack(-1);
    }

    /**
     * 展示全景按钮
     */
    @Override
    public void onShowPanorama(boolean show, Bitmap bitmap, int width, int height) {
        // The panoramic support flag is saved per device. When supported, the split options drop
        // the four-window entry and the landscape split button is hidden.
        mShowPanorama.setVisibility(show ? View.VISIBLE : View.GONE);
        SPUtil.getInstance(this).setSettingParam("is_support_panoramicPTZ" + GetCurDevId(), show);
        if (show) {
            int[] splitDatas = {R.drawable.video_win1_sel,
                    R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
            if (cunstomAdapter == null) {
                cunstomAdapter = new SpinnerAdapter(this, splitDatas);
                mBcSplit.setAdapter(cunstomAdapter);
            } else {
                cunstomAdapter.refresh(splitDatas);
            }
            // With an image the panorama view is filled and its indicator set from a temp file
            // named after the selected device, then hidden until a PTZ move.
            if (bitmap != null) {
                String hotImagPath = MyApplication.PATH_PHOTO_TEMP +
                        File.separator + mDevIds[mSurface.getSelectedId()] + "_Panoramic_" + 0 + ".jpg";
                mPanoramaView.setVisibility(View.VISIBLE);
                mPanoramaView.initPanoramaView(9, width, height);
                mPanoramaView.setBitmap(bitmap);
                mPanoramaView.showIndicator(0);
                mPanoramaView.moveIndicator(hotImagPath);
                mPanoramaView.hideIndicator();
                mPanoramaView.setShowTouchFlag(true);
            }
        }
    }

    /**
     * PTZ start shows indicator 0.
     */
    @Override
    public void onPanoramaPTZStart() {
        mPanoramaView.showIndicator(0);
    }

    /**
     * The indicator moves only when the image file already exists.
     */
    @Override
    public void onPanoramaPTZMove(String hotImagPath) {
        if (FileUtils.isFileExist(hotImagPath)) {
            mPanoramaView.moveIndicator(hotImagPath);
        }
    }

    /**
     * PTZ end hides the indicator, which the next start shows again.
     */
    @Override
    public void onPanoramaPTZEnd() {
        mPanoramaView.hideIndicator();
    }

    /**
     * Runs face detection on YUV frames, one frame at a time. While the presenter's checking flag
     * is set, new frames are dropped. The work runs on a new thread, and the face frame view is
     * updated on the main looper.
     */
    @Override
    public void OnResultYUVData(final int width, final int height, final byte[] yuv) {
        if (mMonitorPresenter.isFaceChecking()) {
            return;
        }
        // The flag is set before the thread starts, so frames arriving meanwhile are skipped.
        mMonitorPresenter.setFaceChecking(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Frames with no positive size skip detection but still clear the flag in
                    // finally.
                    if (width > 0 && height > 0) {
                        // 空间分配
                        final int[] pixels = new int[width * height];
                        // 转换
                        FaceDetector.decodeYUV420P(pixels, yuv, width, height);
                        // 人脸检测与特征生成
                        final FaceFeature[] faceFeatures = FaceDetector.faceDetectV2(pixels, width, height, mMonitorPresenter.getFaceModePath());
                        // 刷新处理
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A null result gives the view an empty feature list, which clears
                                // old boxes.
                                if (faceFeatures != null) {
                                    faceFrameView.setFaceFeature(faceFeatures, width, height);
                                } else {
                                    faceFrameView.setFaceFeature(null, width, height);
                                }
                            }
                        });
                    }
                } finally {
                    // finally clears the flag even if decoding or detection throws, so later
                    // frames are not blocked.
                    mMonitorPresenter.setFaceChecking(false);
                }
            }
        }).start();
    }

    /**
     * Reacts to changes of the system auto-rotate setting. When auto-rotate is on, orientation
     * follows the sensor; when it is off, the screen is forced to portrait and leaves full screen
     * at once.
     */
    class RotationObserver extends ContentObserver {
        ContentResolver mResolver = getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        /**
         * The reaction is posted to mHandler, so it can be dropped when the network receiver
         * clears that handler.
         */
        @Override
        public void onChange(boolean selfChange) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (getSystemSettingAccelerometer() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        // quitFullScreen runs directly, because the portrait request alone may not
                        // reach onConfigurationChanged before the layout is needed.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        mIsFullScreen = false;
                        quitFullScreen();

                    }
                }
            });
        }

        /**
         * Watches only ACCELEROMETER_ROTATION, without descendant URIs.
         */
        public void startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    /**
     * Returns 1 when the system auto-rotate setting is on. A missing setting is printed and read
     * as 0, which the callers treat as portrait-only.
     */
    private int getSystemSettingAccelerometer() {
        int accelerometer = 0;
        try {

            accelerometer = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return accelerometer;
    }


    /**
     * 门锁模块
     */
    private void checkSupportDoorlock(String devId, int deviceType, SystemFunctionBean systemFunctionBean) {

        // Missing door-lock support hides the door-lock fragment and stops here.
        if (systemFunctionBean == null || systemFunctionBean.OtherFunction == null || !systemFunctionBean.OtherFunction.SupportDoorLock) {
            toggleDoorLockBottomView(devId, deviceType, false);
            return;
        }


        // Door devices are their own lock, so a cache entry with ADD true and their own id is
        // made, and the fragment is shown without asking the device.
        if (Define.isDoor(mDevTypes[mSurface.getSelectedId()])) {
            DoorLockAdded doorLockAdded = new DoorLockAdded();
            doorLockAdded.ADD = true;
            doorLockAdded.DoorLockID = new ArrayList<>();
            doorLockAdded.DoorLockID.add(devId);
            mDoorLockAddedMaps.put(devId, doorLockAdded);
            toggleDoorLockBottomView(devId, deviceType, true);

        } else {
            // Other devices use the cached ADD flag when it exists.
            if (mDoorLockAddedMaps.get(devId) != null) {
                // 显示
                if (mDoorLockAddedMaps.get(devId).ADD) {
                    toggleDoorLockBottomView(devId, deviceType, true);
                } else {
                    toggleDoorLockBottomView(devId, deviceType, false);
                }
            } else {
                // With no cache entry the loading dialog is shown and "Consumer.IsDoorLockAdded"
                // is requested. OnFunSDKResult fills the cache and shows or hides the fragment.
                getLoadingDlg().show();
                FunSDK.DevGetConfigByJson(GetId(), devId, "Consumer.IsDoorLockAdded", 8192, -1, 5000, 0);
            }
        }


    }

    /**
     * 星光模式（低照度）模块
     */
    private void checkSupportLowLuxMode(String devId, SystemFunctionBean systemFunctionBean) {
        // With starlight support, Camera.ParamEx is requested so the button icon can match the
        // device.
        if (systemFunctionBean == null || !systemFunctionBean.OtherFunction.SupportLowLuxMode) {
            return;
        }

        FunSDK.DevGetConfigByJson(GetId(), devId, "Camera.ParamEx", 1024, -1, 5000, 0);
    }

    private void checkSupportAppBindFlag(String devId, SystemFunctionBean systemFunctionBean) {

        // The bind flag is read only for master accounts on devices that support it. The reply
        // handler marks the device as bound.
        if (systemFunctionBean == null || !systemFunctionBean.OtherFunction.SupportAppBindFlag) {
            return;
        }

        if (!ContactsRepository.isMasterAccount(devId)) {
            return;
        }

        FunSDK.DevGetConfigByJson(GetId(), devId, "General.AppBindFlag", 1024, -1, 5000, 0);

    }

    /**
     * The zoom buttons are shown only when SupportBallTelescopic is set, and hidden for a null
     * bean.
     */
    private void checkSupportZoom(SystemFunctionBean systemFunctionBean) {

        if (systemFunctionBean == null || !systemFunctionBean.OtherFunction.SupportBallTelescopic) {
            mPTZZoomLl.setVisibility(View.GONE);
            return;
        }

        mPTZZoomLl.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the door-lock fragment for a device, or removes it. The fragment object is created
     * once and reused for every device.
     */
    private void toggleDoorLockBottomView(String devId, int devType, boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (mDoorLockFragment == null) {
            mDoorLockFragment = DoorLockFragment.newInstance(false);
        }
        // Showing replaces anything in the fragment container and uses commitAllowingStateLoss, so
        // it also works when a reply arrives after the state was saved. The cache must hold a
        // non-empty DoorLockID list for devId, since its first id is passed to the fragment.
        if (show) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out)
                    .replace(R.id.fragment_container, mDoorLockFragment, DoorLockFragment.class.getName())
                    .commitAllowingStateLoss();
            mDoorLockFragment.update(devId, mDoorLockAddedMaps.get(devId).DoorLockID.get(0), devType);
        } else {// 不支持门锁
            // Removal happens only when a fragment with the door-lock tag was added.
            if (!show) {
                if (fragmentManager.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out)
                            .remove(mDoorLockFragment)
                            .commit();
                }
            }
        }
    }

    /**
     * Permission results are not handled here; the intercom touch handler checks record-audio
     * permission itself on each press.
     */
    @Override
    protected void permissionForbidden(Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {

    }

    @Override
    protected void permissionResult(boolean isGranted, Permission permission) {

    }

}
