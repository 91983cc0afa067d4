/*
 * Runs the live-view screen for one or more cameras. The launching intent passes them as parallel
 * arrays of serials and types, and each window gets one MonitorPlayer and one IDRModel. Startup
 * reads the intent, builds the views, players and fish-eye switcher, then either plays at once
 * when a non-zero review handle is given, or wakes the first device through IDRModel and plays
 * from the wake callback. Splitting windows, a new intent and the lifecycle callbacks tear down
 * and rebuild the player and model arrays, so index 0 and mSurface.getSelectedId() anchor most
 * state. SDK replies arrive in OnFunSDKResult and drive the star-light button, light controls,
 * Wi-Fi icons, PTZ tour entry and door-lock fragment.
 */
package com.sydevia.activity.doorlock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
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
import com.ui.controls.RippleButton;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xm.device.idr.model.DevBatteryManager;
import com.xm.device.idr.model.IDRModel;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.activity.SwitchNetWorkActivity;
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
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.TalkManager;
import com.sydevia.manager.TipManager;
import com.sydevia.media.RetryPassResult;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.media.monitor.MonitorPlayerAttribute;
import com.sydevia.model.DevEncodeSetModel;
import com.sydevia.popup.FragmentSportsFilChoicePopup;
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
import com.sydevia.xinterface.VideoPlayInfoListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单个门锁的预览功能
 */
public class DoorLockMonitorActivity extends BasePermissionActivity implements ButtonCheck.OnButtonClickListener,
        MultiWinLayout.OnMultiWndListener, OnPlayStateListener, AdapterView.OnItemSelectedListener, VideoBufferEndListener, PtzControlListener
        , VideoPlayInfoListener, CompoundButton.OnCheckedChangeListener, StateChangeListener, TimeSettingListener, OnUserFrameListener, OnMediaFileOperationListener, OnUpdateSurfaceViewListener {


    private static final String TAG = "zyy--------       ";

    /**
     * 多窗口模式下的窗口数
     */
    private static final int MAX_WND_COUNT = 4;
    /**
     * 默认窗口数
     */
    private static final int DEFAULT_WND_COUNT = 1;
    /**
     * 当前窗口数
     */
    private int mWndCount = DEFAULT_WND_COUNT;
    /**
     * 电池电量显示
     */
    private BatteryView mBatteryView;
    /**
     * 窗口播放器数组
     */

    private MonitorPlayer[] mMonitorPlayers;
    /**
     * 每个窗口对应的IDR设备模型
     */
    private IDRModel[] mIDRModel;

    /**
     * 上一个活动的名字
     */
    private String fromActivity;

    /**
     * 是否全屏
     */
    private boolean isFullScreen = false;

    /**
     * 分享类型：1 图片，2 视频
     */
    private int flag = 0;
    /**
     * 布局
     */
    private TipView tipView;
    /**
     * Landscape twin of tipView. Both show the mobile-network tip, and initView's global-layout
     * listeners place each one's arrow under the matching stream button.
     */
    private TipView tipViewScr;
    private TextView mNoticeMessage;
    private LinearLayout mFullLayout;
    private LinearLayout mFullLayoutRight;
    private Button mBtnLowLux;

    /**
     * 接收传递来的设备ID列表
     */
    private String[] mDevIds;
    /**
     * 接收传递来的设备类型列表
     */
    private int[] mDevTypes;
    /**
     * 接收传递来的视频回放的handle列表
     */
    private int[] mReviewHandle;
    /**
     * 画面比例/分屏选择
     */
    private Spinner mBcSplit;
    private SpinnerAdapter adapter;
    /**
     * Set true in MyOnCreate. The first handled spinner selection replaces its position with
     * getDefaultPosition() and then clears this flag, so only that first selection is redirected.
     */
    private boolean isFirstSelect;
    /**
     * Gates onItemSelected. It starts true so the first selection is handled, onTouch sets it
     * again on ACTION_DOWN over the spinner, and it is cleared after each handled selection. Later
     * setSelection calls from reInit, splitWnd or isDevSnEmpty therefore do nothing unless a touch
     * came first.
     */
    private boolean SpinnerIsTouched = true;
    /**
     * 待分享的文件路径
     */
    private String mSharePath;
    /**
     * 平台鱼眼配置
     */
    private FishEyePlatformBean mFishEyePlatform;
    /**
     * Created during field initialisation on the activity's thread and shared by showOperateMsg,
     * RotationObserver and NetworkChangeBroadcastReceiver. The receiver calls
     * removeCallbacksAndMessages(null) on it, which also drops a pending hide of the notice
     * message.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler();
    /**
     * 监听系统自动旋转设置
     */
    private RotationObserver mObserver;
    /**
     * Registered in MyOnCreate and unregistered in onDestroy. Its first delivery only records the
     * network type.
     */
    private NetworkChangeBroadcastReceiver mNetworkChangeBroadcastReceiver;
    /**
     * 记录每个设备是否使用主码流
     */
    private Map<String, Boolean> mRecordStreamType;
    /**
     * 鱼眼模式切换视图
     */
    private SwitchFishEyeView mSwitchFishEyeView;
    /**
     * 主屏、全屏与小屏布局
     */
    private MultiWinLayout mSurface;
    /**
     * Popup with cancel, record and album entries. Its clicks come back to OnClicked under the
     * popup_* ids.
     */
    private FragmentSportsFilChoicePopup mFragmentSportsFilChoicePopup;
    /**
     * Each portrait ButtonCheck has a "Scr" twin in the landscape bars. setFullScreen and
     * quitFullScreen copy button values between the pairs so the two layouts stay in step.
     */
    private ButtonCheck mBcFullScreen;
    private ButtonCheck mBcFullScreenScr;
    private ButtonCheck mBcChangeStream;
    private ButtonCheck mBcChangeStreamScr;
    private ButtonCheck mBcView;
    private ButtonCheck mBcSplitScr;
    /**
     * 对讲按钮
     */
    private RippleButton mBcIntercom;
    private RippleButton mBcIntercomScr;
    /**
     * 录像按钮
     */
    private RingProgressView mBcMontage;
    private RingProgressView mBcMontageScr;
    /**
     * 声音、抓图与重力感应按钮
     */
    private ButtonCheck mBcAudio;
    private ButtonCheck mBcAudioScr;
    private ButtonCheck mBcSnapshot;
    private ButtonCheck mGSensorSwitch;

    /**
     * ptz方向箭头
     */
    private ArrowView mArrowView;
    private ImageView ptz_left_arrow;
    private ImageView ptz_up_arrow;
    private ImageView ptz_right_arrow;
    private ImageView ptz_down_arrow;

    /**
     * Read once in initView from MacroUtils. When false, OnPlayInfo skips all work and the speed
     * label stays hidden.
     */
    private boolean mBeShowRate = false;
    /**
     * Layout params of mWndLayout. The height equals the screen width in portrait (a square
     * window), and both dimensions become MATCH_PARENT in landscape.
     */
    private RelativeLayout.LayoutParams mWndLP;

    private FrameLayout mWndLayout;
    private TextView mShowRate;
    /**
     * Shows the SD-card state reported through mOnBatteryLevelListener and, when a card is
     * present, the size text from mStorageSizeCallBack.
     */
    private TextView mTxtSD;
    /**
     * 控件自动隐藏管理
     */
    private AutoHideManager mViewHideManager;
    /**
     * 配置信息
     */
    private HandleConfigData<Object> mConfigData;
    /**
     * Last Camera.ParamEx read from the device. It stays null until a reply arrives, and until
     * then the low-lux click does nothing. OnClicked flips its LowLuxMode in place and sends the
     * whole object back.
     */
    private CameraParamExBean mCameraParamEx;
    /**
     * Filled from the NetWork.PMS reply. Only its OtherFunction.SupportLowLuxMode flag is read, to
     * cache the "is_low_lux" preference.
     */
    private SystemFunctionBean mSystemFunction;

    /**
     * Portrait surface size, captured only when setFullScreen is entered from portrait.
     * quitFullScreen uses it to restore the ratio view, and its multi-window branch skips resizing
     * while either value is still 0.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * SystemFunction replies cached by serial. onSelectedWnd reuses an entry instead of asking the
     * device again.
     */
    private Map<String, SystemFunctionBean> sysTemFunMaps = new HashMap<>();
    /**
     * Consumer.IsDoorLockAdded replies cached by serial. onRestart clears it, so door-lock state
     * is asked for again after the screen comes back.
     */
    private Map<String, DoorLockAdded> doorLockAddedMaps = new HashMap<>();
    /**
     * 对讲时长提醒
     */
    private Handler mIDRTalkHandler = new Handler();

    /**
     * 云台巡航布局
     */
    LinearLayout mMonitorTourLl;
    /**
     * Tour toggle button. Its value mirrors whether tourFragment is showing.
     */
    ButtonCheck mMonitorTour;
    /**
     * Created lazily in toggleTourFragment and kept for the activity's lifetime. Later toggles
     * only show or hide it.
     */
    TourFragment tourFragment;
    /**
     * Created lazily in toggleDoorLockBottomView and reused. Only the cached DoorLockAdded entry
     * decides whether it is shown.
     */
    private DoorLockFragment doorLockFragment;

    /**
     * 重新唤醒设备的回调
     */
    private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>() {
        // Only a true result re-attaches the battery listener, closes the wait dialog and restarts
        // playback through playAll. A false result changes nothing, so the wait dialog stays up.
        @Override
        public void onSuccess(Boolean obj) {
            if (obj) {
                mIDRModel[0].reReceiveBatteryInfo(mOnBatteryLevelListener);
                mIDRModel[0].dismissWait();
                playAll();
            }
        }

        @Override
        public void onFail(int message) {
            // Only failure code 3 is handled: it shows the cannot-wake message, opens MainActivity
            // and finishes. Any other code is ignored.
            if (message == 3) {
                Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            mIDRModel[0].dismissWait();
            // arg1 equal to -11301 opens the password-error dialog through passError. Any other
            // error finishes the screen for IDR devices and leaves other types on screen with the
            // wait dialog closed.
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                if (Define.isIDR(mDevTypes[0])) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    /**
     * 获取电池等级的回调函数
     */
    private DevBatteryManager.OnBatteryLevelListener mOnBatteryLevelListener = new DevBatteryManager.OnBatteryLevelListener() {
        // Makes the low-battery toast appear at most once per activity, since this listener is a
        // single field instance. It is set only after the toast is actually shown.
        private boolean mLowPowPrompted = false;

        // Mapping of storageStatus: -2 hides the SD label; -1 and 0 show "no SD"; 1 asks for the
        // storage size, which mStorageSizeCallBack writes in; 2 shows "loading" without changing
        // visibility. Any other value leaves the label as it was.
        @Override
        public void onBatteryLevel(int storageStatus, int chargeStatus, int batteryLevel) {
            // SD卡状态显示
            switch (storageStatus) {
                case -2:
                    mTxtSD.setVisibility(View.GONE);
                    break;
                case -1:
                case 0:
                    mTxtSD.setVisibility(View.VISIBLE);
                    mTxtSD.setText(FunSDK.TS("no_sd"));
                    break;
                case 1:
                    mIDRModel[0].requestStorageSize(mStorageSizeCallBack);
                    break;
                case 2:
                    mTxtSD.setText(FunSDK.TS("loading"));
                    break;
            }
            // A chargeStatus of 3 returns before the battery view is touched, so a hidden view
            // stays hidden. Any other status shows it, and only 1 counts as charging.
            if (chargeStatus == 3) {
                return;
            } else {
                if (mBatteryView.getVisibility() != View.VISIBLE) {
                    mBatteryView.setVisibility(View.VISIBLE);
                }
                boolean charging = chargeStatus == 1;
                mBatteryView.setCharging(charging);
                mBatteryView.setLevel(batteryLevel);
                // Example: not charging with level 2 toasts once, if the low-battery push
                // preference for the current serial is on. A level of -1 or 3 never toasts. If the
                // preference is off the flag stays false, so later reports check again.
                if (!charging && batteryLevel <= 2 && batteryLevel >= 0 && !mLowPowPrompted) {
                    if (Define.getLowBatteryPush(DoorLockMonitorActivity.this, GetCurDevId())) {
                        mLowPowPrompted = true;
                        Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * 显示密码错误的提示框
     */
    private void passError(Message msg) {
        // Uses the stored device info of the first serial. The retry callback runs the wake call
        // again with mCreateCallBack and shows the wait dialog only when onCreate reports the
        // request was started.
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevIds[0]),
                msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                    @Override
                    public void onSendMsg(int id) {
                        if (mIDRModel[0].onCreate(mCreateCallBack))
                            mIDRModel[0].showWait(DoorLockMonitorActivity.this);
                    }
                });
    }

    /**
     * 获取内置SD卡总容量和可用容量
     */
    private CallBack<List<StorageInfo>> mStorageSizeCallBack = new CallBack<List<StorageInfo>>() {
        // Replaces whatever text onBatteryLevel set with the formatted card size and makes the
        // label visible. Fail and error are ignored, so the label keeps its previous state.
        @Override
        public void onSuccess(List<StorageInfo> obj) {
            mTxtSD.setText(SDStorage.getSize(obj));
            mTxtSD.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFail(int message) {
        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
        }
    };

    /**
     * 唤醒设备的回调
     */
    private CallBack mCreateCallBack = new CallBack() {
        // Successful wake on startup or password retry. It uses receiveBatteryInfo, whereas the
        // restart path uses reReceiveBatteryInfo, then closes the wait dialog, starts every window
        // and asks about low-lux support.
        @Override
        public void onSuccess(Object obj) {
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
            mIDRModel[0].dismissWait();
            playAll();
            isSupportLowLuxMode();
        }

        @Override
        public void onFail(int message) {

        }

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            // Same error routing as the restart callback, except that only IDR devices get the
            // wake-failed toast and finish.
            mIDRModel[0].dismissWait();
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                if (Define.isIDR(mDevTypes[0])) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    /**
     * 记录当前网络类型，实时更新
     */
    private int currentNetWorkType = -1;

    /**
     * The extras must be read before initView, because initView indexes mDevTypes[0] and
     * mDevIds[0]. initPlayer must come before initFishLayout, because the fish-eye switcher wraps
     * the selected player. Both arrays are indexed without null or length checks, so the launcher
     * has to supply at least one serial and type.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置主题
        setTheme(com.ui.libs.R.style.SampleTheme);
        setContentView(R.layout.activity_doorlock_monitor);
        mScreenHeight = XUtils.getScreenHeightNoStateBar(this);
        mScreenWidth = XUtils.getScreenWidth(this);
        isFirstSelect = true;
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        // One parser shared by every OnFunSDKResult branch except FishEyePlatform. Each branch
        // reads getObj() right after a successful getDataObj.
        mConfigData = new HandleConfigData<>();

        initView();
        initPlayer();
        initFishLayout();
        //注册EventBus
        EventBus.getDefault().register(this);
        //监听网络切换
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeBroadcastReceiver = new NetworkChangeBroadcastReceiver();
        registerReceiver(mNetworkChangeBroadcastReceiver, intentFilter);
        // Created here but not registered. playAll registers it, so rotation changes only matter
        // once playback has started.
        mObserver = new RotationObserver(mHandler);
        //有回放句柄时设备已唤醒，直接播放
        if (mReviewHandle != null && mReviewHandle[0] != 0) {
            // With a non-zero first review handle the wake step is skipped: initWeakUp is called,
            // the battery listener attached and every window started directly, then low-lux
            // support is queried.
            mIDRModel[0].initWeakUp();
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
            playAll();
            //查询是否支持星光模式
            isSupportLowLuxMode();
        } else {
            // Without a review handle the device is woken first. The wait dialog is shown only
            // when onCreate returns true, and playback then starts from mCreateCallBack.onSuccess.
            if (mIDRModel[0].onCreate(mCreateCallBack))
                mIDRModel[0].showWait(DoorLockMonitorActivity.this);
        }
        // Cleared after initPlayer has used it, so players rebuilt later by splitWnd or reInit
        // from this intent get no review handle.
        mReviewHandle = null;
        // Only device type 286326833 shows the intercom and audio buttons in both layouts; its
        // snapshot button is pinned right and centred vertically. All other types hide those
        // buttons and centre the snapshot button.
        if (mDevTypes[0] == 286326833) {
            mBcIntercom.setVisibility(View.VISIBLE);
            mBcIntercomScr.setVisibility(View.VISIBLE);
            mBcAudioScr.setVisibility(View.VISIBLE);
            mBcAudio.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBcSnapshot.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            mBcIntercom.setVisibility(View.GONE);
            mBcIntercomScr.setVisibility(View.GONE);
            mBcAudioScr.setVisibility(View.GONE);
            mBcAudio.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) mBcSnapshot.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
    }

    /**
     * 接收处理改变密码事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassResult retryPassResult) {
        // Logs the serial before any check, so empty and unrelated events are logged too.
        com.xm.device.idr.define.Log.weakLog(retryPassResult.getSn());
        // Events with an empty serial, a serial other than the first window's, or a non-IDR first
        // device are ignored. When there are no serials or no first model nothing happens at all.
        // A match only re-attaches the battery listener.
        if (TextUtils.isEmpty(retryPassResult.getSn())) {
            return;
        }
        // 检测设备ID 为空则直接返回
        if (mDevIds != null && mDevIds.length > 0
                && mIDRModel != null && mIDRModel.length > 0 && mIDRModel[0] != null) {
            if (!retryPassResult.getSn().equals(mDevIds[0])) {
                return;
            }
            //非IDR设备不处理
            if (!Define.isIDR(mDevTypes[0])) {
                return;
            }
            //重新接收电量信息
            this.mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
        }
    }

    /**
     * Starts every window (-1 excludes none). The observer is unregistered before registering, so
     * repeated calls from the wake, restart and onRestart paths keep one registration.
     */
    private void playAll() {
        startPlayers(-1);
        mObserver.stopObserver();
        mObserver.startObserver();
        // Players that already have an extension view are skipped. Otherwise cached preference
        // flags pick the view. _WhiteLight == 1 chooses, in priority order, double-light box
        // camera, double light, music light, then plain white light. Failing that, _LedAbility ==
        // 1 gives the fish-eye bulb. On a device's first run these flags may not exist yet;
        // videoBufferEnd and OnFunSDKResult write them.
        for (MonitorPlayer play : mMonitorPlayers) {
            //初始化灯光控制入口
            if (play.getExtendFunctionView() == null) {
                int settingParamWhiteLight = SPUtil.getInstance(getApplication())
                        .getSettingParam(play.getDevId() + "_WhiteLight", 0);
                if (settingParamWhiteLight == 1) {
                    //灯光控制模块
                    if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "SupportDoubleLightBoxCamera", 0)) {
                        play.setExtendFunctionView(new DoubleLightBoxCameraView(this, play.getDevId()));
                    } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "_support_double_light", 0)) {
                        play.setExtendFunctionView(new DoubleLight(this, play.getDevId()));
                    } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "support_music_light", 0)) {
                        play.setExtendFunctionView(new MusicLightView(this, play.getDevId()));
                    } else {
                        play.setExtendFunctionView(new WhileLightView(this, play.getDevId()));
                    }
                    // The light switch is offered only in single-window mode; multi-window layouts
                    // keep it hidden.
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                } else if (play.getExtendFunctionView() == null && SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "_LedAbility", 0) == 1) {
                    initControlLight(play);
                }
            }
        }
        mViewHideManager.show();
        // Both audio buttons reset to off, and the selected player's voice flag is cleared at the
        // end, so sound starts muted after every playAll.
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);
        // With system auto-rotate off, or the setting missing (reads as 0), the screen is locked
        // to portrait; otherwise it follows the sensor.
        if (getSystemSettingAccelerometer() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        mMonitorPlayers[mSurface.getSelectedId()].setVoice(false);
    }

    /**
     * Asks for the SystemFunction config with an 8 KB buffer and sequence 0. The reply reaches the
     * "SystemFunction" case of OnFunSDKResult, which files it under the currently selected serial.
     */
    private void getSystemFunction(String devId) {
        FunSDK.DevGetConfigByJson(GetId(), devId, "SystemFunction", 1024 * 8, 0, 5000, 0);
    }

    /**
     * The "is_low_lux" preference is -1 until a reply has been stored. While it is -1, a command
     * with id 1042 is sent for the current serial; any stored value (0 or 1) leads straight to
     * reading Camera.ParamEx.
     */
    private void isSupportLowLuxMode() {
        if (SPUtil.getInstance(this).getSettingParam("is_low_lux" + GetCurDevId(), -1) == -1) {
            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1042, "SystemFunction", -1, 5000, null, -1, 0);
        } else {
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
        }
    }

    /**
     * Binds the views and wires listeners for both portrait and landscape bars. It reads
     * mDevTypes[0] and mDevIds[0], so the intent arrays must already be set.
     */
    private void initView() {
        mBatteryView = findViewById(R.id.batteryView);
        //一些辅助类的初始化
        mViewHideManager = new AutoHideManager();
        final XTitleBar mTitleBar = (XTitleBar) findViewById(R.id.monitor_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                // commons-lang contains() returns false for a null fromActivity. Only when the
                // SwitchNetWorkActivity class name contains fromActivity is MainActivity reopened,
                // with login type 1, before finishing.
                if (StringUtils.contains(SwitchNetWorkActivity.class.getSimpleName(), fromActivity)) {
                    DataCenter.Instance().setLoginSType(1);
                    startActivity(new Intent(DoorLockMonitorActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        mTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The settings screen follows the selected window's type: IDR door types open
                // DoorLockMainSetActivity, other IDR types open IDRMainSetActivity with model 0's
                // last storage status, and non-IDR types open DevSettingActivity. strOptDevID is
                // set first in every case.
                DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                    if (Define.isDoor(mDevTypes[mSurface.getSelectedId()])) {
                        startActivity(new Intent(DoorLockMonitorActivity.this, DoorLockMainSetActivity.class));
                    } else {
                        IDRMainSetActivity.actionStart(DoorLockMonitorActivity.this, mIDRModel[0].getLastStorageStatus(), false);
                    }
                } else {
                    startActivity(new Intent(DoorLockMonitorActivity.this, DevSettingActivity.class));
                }
            }
        });

        //初始化我们的横屏样式布局视图
        XTitleBar mTitleBarScr = (XTitleBar) findViewById(R.id.monitor_title_scr);
        mTitleBarScr.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // 如果是横屏状态，调整到竖屏
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        mTitleBarScr.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // This landscape bar has no door-lock branch: every IDR type opens
                // IDRMainSetActivity.
                DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                    IDRMainSetActivity.actionStart(DoorLockMonitorActivity.this, mIDRModel[0].getLastStorageStatus(), false);
                } else {
                    startActivity(new Intent(DoorLockMonitorActivity.this, DevSettingActivity.class));
                }
            }
        });
        mSurface = findViewById(R.id.mywndviews);
        mSurface.setViewCount(1);
        mBcAudio = (ButtonCheck) findViewById(R.id.monitor_voice);
        mBcAudio.setVisibility(View.GONE);
        mBcAudio.setOnButtonClick(this);
        mBcChangeStream = (ButtonCheck) findViewById(R.id.monitor_type);
        mBcChangeStream.setOnButtonClick(this);
        mBcSplitScr = (ButtonCheck) findViewById(R.id.monitor_split_scr);
        mBcSplitScr.setOnButtonClick(this);
        mBcSplit = (Spinner) findViewById(R.id.monitor_split);
        int[] iconArr;
        // IDR devices get only the two ratio choices, and the split button and "hide" view are
        // hidden. Other devices get a third entry, which onItemSelected treats as a split request.
        // Positions map as 0 square, 1 original ratio, 2 split.
        if (Define.isIDR(mDevTypes[0])) {
            iconArr = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
        } else {
            iconArr = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel, R.drawable.video_win4_sel};
        }
        adapter = new SpinnerAdapter(DoorLockMonitorActivity.this, iconArr);
        mBcSplit.setAdapter(adapter);
        mBcSplit.setOnItemSelectedListener(this);
        // The activity's onTouch blocks opening the spinner while a talk is active.
        mBcSplit.setOnTouchListener(this);
        mBcMontage = findViewById(R.id.monitor_montage);
        mBcMontage.setOnClickListener(this);
        mBcFullScreen = (ButtonCheck) findViewById(R.id.monitor_scr);
        mBcFullScreen.setOnButtonClick(this);
        mBcAudioScr = (ButtonCheck) findViewById(R.id.monitor_voice_scr);
        mBcAudioScr.setVisibility(View.GONE);
        mBcAudioScr.setOnButtonClick(this);
        mBcChangeStreamScr = (ButtonCheck) findViewById(R.id.monitor_type_scr);
        mBcChangeStreamScr.setOnButtonClick(this);
        mBcMontageScr = findViewById(R.id.monitor_montage_scr);
        mMonitorTourLl = findViewById(R.id.monitor_tour_ll);
        mMonitorTour = findViewById(R.id.monitor_tour);
        mMonitorTour.setOnButtonClick(this);
        // Swaps both record rings to the text-style icon when MacroUtils asks for it; otherwise
        // the layout's icon stays.
        if (MacroUtils.recordDisplayAsWord(this)) {
            mBcMontage.setImageResource(R.drawable.record_selector_word);
            mBcMontageScr.setImageResource(R.drawable.record_selector_word);
        }
        mBcMontageScr.setOnClickListener(this);
        mBcFullScreenScr = findViewById(R.id.monitor_scr_scr);
        mBcFullScreenScr.setOnButtonClick(this);
        mBcView = (ButtonCheck) findViewById(R.id.monitor_view);
        mBcView.setOnButtonClick(this);
        mBcIntercom = findViewById(R.id.monitor_talk);
        // Both intercom buttons share one touch listener, so press state is mirrored by hand on
        // both.
        mBcIntercom.setOnTouchListener(mIntercomTouchLs);
        mBcSnapshot = (ButtonCheck) findViewById(R.id.monitor_snapshot);
        mBcSnapshot.setOnButtonClick(this);
        mBcIntercomScr = findViewById(R.id.monitor_talk_scr);
        mBcIntercomScr.setVisibility(View.GONE);
        mBcIntercomScr.setOnTouchListener(mIntercomTouchLs);

        mGSensorSwitch = (ButtonCheck) findViewById(R.id.monitor_gsensor_scr);
        mGSensorSwitch.setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.monitor_snapshot_scr)).setOnButtonClick(this);
        mNoticeMessage = (TextView) findViewById(R.id.show_notice_message);
        // Alpha 76 of 255 gives a black backdrop at about 30 percent opacity behind the notice
        // text.
        mNoticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        mNoticeMessage.setOnClickListener(this);
        mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        mWndLayout.setOnClickListener(this);
        //窗口高度与屏幕宽度相同
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // Width times 1 over 1 is the width itself, so the portrait video window is square; for
        // example, 1080 px wide gives 1080 px high.
        mWndLP.height = (int) (mScreenWidth * 1f / 1);
        mFullLayout = findViewById(R.id.monitor_controls_layout_scr);
        mFullLayoutRight = findViewById(R.id.monitor_controls_right_scr);
        mBtnLowLux = findViewById(R.id.low_lux);
        mBtnLowLux.setOnClickListener(this);

        mFragmentSportsFilChoicePopup = new FragmentSportsFilChoicePopup(this);
        mFragmentSportsFilChoicePopup.setOnClickListener(this);

        ptz_up_arrow = findViewById(R.id.ptz_up_arrow);
        ptz_down_arrow = findViewById(R.id.ptz_down_arrow);
        ptz_right_arrow = findViewById(R.id.ptz_right_arrow);
        ptz_left_arrow = findViewById(R.id.ptz_left_arrow);

        //网络速率显示
        mBeShowRate = MacroUtils.networkSpeedRateDisplay(this);
        mShowRate = (TextView) findViewById(R.id.show_network_speed);
        mTxtSD = findViewById(R.id.txtSD);

        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        } else {
            mShowRate.setVisibility(View.GONE);
        }
        mExtendViewContain = (LinearLayout) findViewById(R.id.extend_view_content);
        mLightSwitch = (CheckBox) findViewById(R.id.light_switch);
        mLightSwitch.setOnCheckedChangeListener(this);
        // The dialog reports back through setTime, and updateTime shows it when an extension view
        // asks for a time.
        mNumberPickDialog = new NumberPickDialog();
        mNumberPickDialog.setTimeSettingListener(this);

        mArrowView = (ArrowView) findViewById(R.id.arrow_view);

        tipView = findViewById(R.id.tip_view);
        tipViewScr = findViewById(R.id.tip_view_src);
        tipView.setText(FunSDK.TS("4G_Network_Tips"));
        tipViewScr.setText(FunSDK.TS("4G_Network_Tips"));
        tipView.setOnClickListener(this);
        tipViewScr.setOnClickListener(this);
        // Runs on every layout pass and is never removed. It places the tip's arrow at the
        // horizontal centre of the stream button; for example, x 600 and width 100 puts the tip at
        // 650.
        mBcChangeStream.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int[] location = new int[2];
                mBcChangeStream.getLocationInWindow(location);
                int measuredWidth = mBcChangeStream.getWidth();
                tipView.setTriangleTopPositionInWindow(location[0] + measuredWidth / 2, location[1]);
            }
        });
        mBcChangeStreamScr.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 当视图可见的时候才会更新
                if (mBcChangeStreamScr.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    mBcChangeStreamScr.getLocationInWindow(location);
                    int measuredWidth = mBcChangeStreamScr.getWidth();
                    tipViewScr.setTriangleTopPositionInWindow(location[0] + measuredWidth / 2, location[1]);
                }
            }
        });
        // Stream icons start from the first serial's abilities. onSelectedWnd and onNewIntent
        // refresh them for other serials.
        SetStreamTypes(mDevIds[0], 0);
    }

    /**
     * 设置码流切换按钮的图标，取第一个设备的能力集
     */
    void SetStreamTypes(String devSN, int streamIndex) {
        // Without a serial the icons are left untouched. The ability is read for the serial
        // passed in.
        if (devSN == null || devSN.length() == 0) {
            return;
        }

        // Index i matches ability bit i, from smooth at bit 0 up to 4K at bit 7.
        int[] drawables = {R.drawable.smooth, R.drawable.sd, R.drawable.hd, R.drawable.fhd
                , R.drawable.super_d, R.drawable.video_2k, R.drawable.video_3k, R.drawable.video_4k};

        // Both start at 0, so a serial with no ability bits shows the smooth icon for both states.
        int iFirstStream = 0;
        int iNextStream = 0;
        // Scans from bit 7 down. The highest set bit becomes the selected icon and the next lower
        // set bit the normal icon. For example, ability 6 (bits 2 and 1) gives HD selected and SD
        // normal; with one bit set, normal stays smooth.
        int iAbility = FunSDK.GetDSSAbility(devSN, 0);
        for (int i = 7; i >= 0; i--) {
            int iValue = 1 << i;
            if (iFirstStream == 0 && (iAbility & iValue) != 0) {//遍历分辨率来判断
                iFirstStream = i;
            } else if ((iAbility & iValue) != 0) {
                iNextStream = i;
                break;
            }
        }
        mBcChangeStreamScr.setNormalBg(drawables[iNextStream]);
        mBcChangeStreamScr.setSelectedBg(drawables[iFirstStream]);
        mBcChangeStream.setNormalBg(drawables[iNextStream]);
        mBcChangeStream.setSelectedBg(drawables[iFirstStream]);
        mBcChangeStream.invalidate();
    }

    /**
     * Builds a new switcher bound to the selected player and anchors it bottom-start in
     * mWndLayout. Callers that rebuild players remove the previous switcher first, so only one is
     * attached.
     */
    private void initFishLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        mSwitchFishEyeView = new SwitchFishEyeView(getApplication(), mMonitorPlayers[mSurface.getSelectedId()]);
        mSwitchFishEyeView.setLayoutParams(params);
        mWndLayout.addView(mSwitchFishEyeView);
    }

    /**
     * Shared by both intercom buttons. Without the record-audio permission both are cleared and
     * the event is not consumed. Otherwise every event is consumed and any exception is only
     * printed.
     */
    public View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!checkPermission(FunSDK.TS("No_Permission_RECORD_AUDIO"), Manifest.permission.RECORD_AUDIO)) {
                mBcIntercom.clearState();
                mBcIntercomScr.clearState();
                return false;
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewHideManager.setAutoHide(false);
                    mViewHideManager.show();
                    // IDR devices in double-direction mode toggle on each press. The first press
                    // starts duplex talk, turns the audio buttons on, disables the release gesture
                    // so lifting the finger does not end the talk, and marks the player talking.
                    if (Define.isIDR(mDevTypes[mSurface.getSelectedId()]) && Define.getTalkMode(DoorLockMonitorActivity.this, GetCurDevId())) {
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            Log.d(TAG, "双向对讲开启");
                            mBcAudio.setBtnValue(1);
                            mBcAudioScr.setBtnValue(1);
                            //开启双工对讲
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(true);
                            //双工对讲过程中，不可以进行反复切换的操作
                            mBcIntercom.setUpGestureEnable(false);
                            mBcIntercomScr.setUpGestureEnable(false);

                            mBcIntercomScr.actionDown();
                            mBcIntercom.actionDown();

                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(true);
                        } else {
                            // The second press ends the talk. If device sound is on, only the
                            // upload stops, so listening continues; otherwise the whole duplex
                            // session stops. Any pending power reminder is cancelled.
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
                        // Every other device or mode uses half-duplex push-to-talk for the
                        // duration of the press, with the audio buttons shown off.
                        mMonitorPlayers[mSurface.getSelectedId()].startTalkByHalfDuplex();
                        Log.d(TAG, "单向对讲开启");
                        mBcAudio.setBtnValue(0);
                        mBcAudioScr.setBtnValue(0);
                    }
                    // Locks the orientation to the current mode while the button is held, so a
                    // rotation does not rebuild the layout mid-talk.
                    if (!isFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Only the half-duplex path ends on release: auto-hide comes back, talk voice
                    // closes, the player is marked idle, device sound reopens and the audio
                    // buttons show on. Duplex talk ignores release and is ended by a second press.
                    if (!Define.isIDR(mDevTypes[mSurface.getSelectedId()]) || !Define.getTalkMode(DoorLockMonitorActivity.this, GetCurDevId())) {
                        //响应弹起事件
                        mViewHideManager.setAutoHide(true);
                        mViewHideManager.show();
                        mMonitorPlayers[mSurface.getSelectedId()].closeTalkVoice();
                        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        mMonitorPlayers[mSurface.getSelectedId()].openVoiceBySound();

                        Log.d(TAG, "单向对讲关闭");
                        mBcAudio.setBtnValue(1);
                        mBcAudioScr.setBtnValue(1);
                    }
                    // The orientation is unlocked only when system auto-rotate is on; otherwise
                    // the lock set on press stays.
                    if (getSystemSettingAccelerometer() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Only ACTION_DOWN on the split spinner is handled. It arms SpinnerIsTouched so the next
     * selection is processed, and consuming the touch while the selected player is talking keeps
     * the spinner closed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.monitor_split) {
                SpinnerIsTouched = true;
                if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                    Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the player a fish-eye bulb view only if it has no extension view yet, then shows the
     * light switch in single-window mode.
     */
    public void initControlLight(final MonitorPlayer play) {
        if (play.getExtendFunctionView() == null) {
            play.setExtendFunctionView(new FishEyeBulbView(DoorLockMonitorActivity.this, play.getDevId()));
        }
        if (mWndCount == 1) {
            mLightSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the screen for the serials from a new intent. A model whose serial equals the new
     * first serial is only cleared; the others are destroyed. After destroyPlayers the layout
     * returns to one window and new players and models are built.
     */
    private void reInit() {
        mBatteryView.setVisibility(View.GONE);
        mWndLayout.removeView(mSwitchFishEyeView);
        for (int i = 0; i < mIDRModel.length; i++) {
            IDRModel remove = mIDRModel[i];
            if (mDevIds[0].equals(remove.getSN())) {
                remove.clear();
            } else {
                remove.onDestroy();
            }
            mIDRModel[i] = null;
        }
        destroyPlayers();
        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        }
        mWndCount = DEFAULT_WND_COUNT;
        mViewHideManager.setAutoHide(true);
        mViewHideManager.show();
        mSurface.setViewCount(mWndCount);
        initPlayer();
        // mWndCount was just set to 1, so every software GL view gets double tap enabled here.
        for (MonitorPlayer play : mMonitorPlayers) {
            if (play.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) play.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) play.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
        }
        initFishLayout();
        mBcChangeStream.setBtnValue(1);
        mBcChangeStreamScr.setBtnValue(1);

        // In portrait the spinner is set from the first serial's "video_scale" preference. Unless
        // SpinnerIsTouched is still armed, onItemSelected ignores this programmatic change.
        if (!isFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (isFullScreen) {
            setFullScreen();
        }
        int[] iconArr;
        if (Define.isIDR(mDevTypes[0])) {
            iconArr = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
        } else {
            iconArr = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel, R.drawable.video_win4_sel};
        }
        // initView always creates the adapter before this can run, so the refresh branch is the
        // one normally taken.
        if (adapter == null) {
            adapter = new SpinnerAdapter(DoorLockMonitorActivity.this, iconArr);
            mBcSplit.setAdapter(adapter);
        } else {
            adapter.refresh(iconArr);
        }
    }

    /**
     * Clears the light UI and the talk reminder, swaps in the new intent and re-reads all four
     * extras before reInit. reInit's initPlayer consumes mReviewHandle, which is then cleared. No
     * wake or start call is made here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLightSwitch.setVisibility(View.GONE);
        mExtendViewContain.removeAllViews();
        mExtendViewContain.setVisibility(View.GONE);
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        setIntent(intent);
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        SetStreamTypes(mDevIds[0], 0);
        reInit();
        mReviewHandle = null;
    }

    /**
     * Models resume first. In single-window mode the other windows restart, the selected model is
     * restarted with mRestartCallBack (whose success calls playAll), and the wait dialog and
     * portrait lock appear only when that restart was started. Multi-window mode calls playAll
     * directly.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 恢复
        for (IDRModel idr : mIDRModel) {
            idr.onResume();
        }
        if (mWndCount == 1) {
            if (mMonitorPlayers.length > 1) {
                startPlayers(mSurface.getSelectedId());
            }
            // Each model's sleep delay is removed and every serial is registered again as playing.
            String[] sns = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; i++) {
                mIDRModel[i].removeSleepDelay();
                sns[i] = mDevIds[i];
            }
            Define.addToPlayDevices(sns);
            if (mIDRModel[mSurface.getSelectedId()].onRestart(mRestartCallBack)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIDRModel[0].showWait(DoorLockMonitorActivity.this);
            }
            // The intercom label shows double-direction talk only for IDR devices whose talk mode
            // is enabled.
            if (Define.getTalkMode(DoorLockMonitorActivity.this, mMonitorPlayers[mSurface.getSelectedId()].getDevId()) &&
                    Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
            } else {
                mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
            }
        } else {
            String[] sns = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; i++) {
                mIDRModel[i].removeSleepDelay();
                sns[i] = mDevIds[i];
            }
            Define.addToPlayDevices(sns);
            playAll();
        }
        // Door-lock state may have changed in other screens, so the cache is emptied and the next
        // check queries the device.
        doorLockAddedMaps.clear();
    }

    /**
     * Runs after onRestart too, so returning from the background resumes each model twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (IDRModel idr : mIDRModel) {
            idr.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Players and talk are stopped before super.onStop. Stopping covers the whole player array,
     * not just mWndCount windows, and the talk reminder is cancelled so it cannot toast in the
     * background.
     */
    @Override
    protected void onStop() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        stopPlayers(-1);
        mBcIntercom.clearState();
        mBcIntercomScr.clearState();
        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
        for (IDRModel idr : mIDRModel) {
            idr.onStop();
        }
        super.onStop();
    }

    /**
     * For IDR devices the first model's wake state is posted before the models are destroyed,
     * because it is read from that model. A state of 10000 is reported as 10003. EventBus, the
     * receiver and the rotation observer are released afterwards.
     */
    @Override
    public void onDestroy() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        if (Define.isIDR(mDevTypes[0])) {
            int weakUpState = mIDRModel[0].getWeakUpState();
            if (weakUpState == 10000) {
                weakUpState = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(mDevIds[0], weakUpState));
        }
        for (IDRModel idr : mIDRModel) {
            idr.onDestroy();
        }
        destroyPlayers();
        EventBus.getDefault().unregister(this);
        if (null != mNetworkChangeBroadcastReceiver) {
            unregisterReceiver(mNetworkChangeBroadcastReceiver);
        }
        mObserver.stopObserver();
        super.onDestroy();
    }

    /**
     * Arrays are sized to mWndCount, but the loop stops at mDevIds.length, so with fewer serials
     * than windows the trailing slots stay null. Each player gets all activity listeners, a talk
     * listener and its own IDRModel, which is resumed at once.
     */
    private void initPlayer() {
        int wndCount = mWndCount;
        mMonitorPlayers = new MonitorPlayer[wndCount];
        mIDRModel = new IDRModel[wndCount];
        final String[] mIdrDevIds = new String[wndCount];
        for (int tmp = 0; tmp < mWndCount; tmp++) {
            if (tmp >= mDevIds.length) {
                break;
            }

            if (mReviewHandle != null) {
                mMonitorPlayers[tmp] = new MonitorPlayer(this, 1, mDevIds[tmp], mDevTypes[tmp], tmp, mReviewHandle[tmp]);
            } else {
                mMonitorPlayers[tmp] = new MonitorPlayer(this, 1, mDevIds[tmp], mDevTypes[tmp], tmp);
            }
            mMonitorPlayers[tmp].setOnPlayStateListener(this);
            mMonitorPlayers[tmp].setVideoBufferEndListener(this);
            mMonitorPlayers[tmp].setDirectionListener(DoorLockMonitorActivity.this);
            mMonitorPlayers[tmp].setVideoPlayInfoListener(DoorLockMonitorActivity.this);
            mMonitorPlayers[tmp].setFrameCallBack(DoorLockMonitorActivity.this);
            mMonitorPlayers[tmp].setMediaSaveListener(DoorLockMonitorActivity.this);
            mMonitorPlayers[tmp].setUpdateSurfaceViewListener(this);
            mMonitorPlayers[tmp].createTalk(new TalkManager.OnTalkButtonListener() {
                @Override
                public void OnCreateLinkResult(int nResult) {
                    // Result 17 is treated as a talk-link success and 18 as a failure; other
                    // results are ignored. On success, IDR devices get a single reminder 60 000 ms
                    // (1000 × 60 × 1) later, which toasts only if the selected player is still
                    // talking.
                    if (nResult == 17) {
                        if (Define.isIDR(mDevTypes[0])) {
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            mIDRTalkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                                        Toast.makeText(getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 1000 * 60 * 1);
                        }
                        Log.d(TAG, "对讲创建连接成功");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    } else if (nResult == 18) {
                        // On failure the selected player's duplex talk stops and both intercom
                        // buttons clear. IDR devices also cancel the reminder, reset the audio
                        // buttons and clear the voice flag.
                        Log.d(TAG, "对讲创建连接失败");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                        mBcIntercom.clearState();
                        mBcIntercomScr.clearState();
                        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        if (Define.isIDR(mDevTypes[0])) {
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

                @Override
                public void OnVoiceOperateResult(int type, int nResult) {
                    // Only type 1 with result 17 marks the selected player's voice as on. Other
                    // results leave the flag unchanged.
                    if (type == 1 && nResult == 17) {
                        mMonitorPlayers[mSurface.getSelectedId()].setVoice(true);
                    }
                }

                @Override
                public void OnCloseTalkResult(int nResult) {
                }

                @Override
                public boolean isPressed() {
                    // Always false, so the talk manager never sees the button as held.
                    return false;
                }

                @Override
                public void onUpdateUI() {
                }
            });

            mIDRModel[tmp] = new IDRModel(DoorLockMonitorActivity.this, mDevTypes[tmp], mDevIds[tmp]);
            mIDRModel[tmp].onResume();
            mIdrDevIds[tmp] = mDevIds[tmp];
            // Runs on every loop pass but only in single-window mode, where the loop has one pass,
            // so the intercom label is set once.
            if (mWndCount == 1) {
                if (Define.isIDR(mDevTypes[0]) && Define.getTalkMode(DoorLockMonitorActivity.this, mMonitorPlayers[0].getDevId())) {
                    mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                    mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                } else {
                    mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                    mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
                }
            }
        }
        // Registers the serials as playing. Windows without a serial leave null entries in this
        // array.
        Define.addToPlayDevices(mIdrDevIds);
        mSurface.bindingPlayer(mMonitorPlayers);
        mSurface.setOnMultiWndListener(this);
    }

    /**
     * 获取当前设备播放时默认的码流
     * 局域网内搜索到的设备或特殊设备类型按 STREAM_TYPE_IN_LAN 配置返回，其他时候返回辅码流
     */
    private int GetDefStreamType(String devId, int devType) {

        // Returns 0 for the main stream and 1 otherwise, as read by startPlayers. A device not
        // found by LAN search, not marked fish-eye, not of types 10, 9, 17 or 5 and not IDR gets
        // 1. Anything else follows the app meta-data STREAM_TYPE_IN_LAN: "Main" gives 0, any other
        // value gives 1. If the package lookup fails, the value stays 0.
        int iRtValue = 0;
        boolean isWifi = false;
        byte[] wifiInfo = new byte[244];
        if (FunSDK.DevIsSearched(devId, wifiInfo) == 1)
            isWifi = true;
        boolean isfish = SPUtil.getInstance(this).getSettingParam("is_fish" + devId, false);
        if (!isWifi && !isfish && devType != 10 && devType != 9 && devType != 17 && devType != 5
            && !Define.isIDR(devType)) {
            iRtValue = 1;
        } else {
            try {
                Bundle data = getPackageManager().
                        getApplicationInfo(this.getPackageName(),
                                PackageManager.GET_META_DATA).metaData;

                if (data.getString("STREAM_TYPE_IN_LAN").equals("Main")) {
                    iRtValue = 0;
                } else {
                    iRtValue = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return iRtValue;
    }

    /**
     * Starts each window except excludeIndex (-1 starts all). Until the user switches streams,
     * mRecordStreamType is null and GetDefStreamType decides. After that the recorded flag
     * decides, and a serial missing from the map plays the sub stream. The stream buttons are set
     * per player, so the last one started sets their final state.
     */
    private void startPlayers(int excludeIndex) {
        for (int i = 0; i < mWndCount; i++) {
            if (excludeIndex == i) {
                continue;
            }
            String devId = mMonitorPlayers[i].getDevId();
            int devType = mMonitorPlayers[i].getDevType();
            if (mRecordStreamType == null) {
                int defStreamType = GetDefStreamType(devId, devType);
                if (defStreamType == 0) {
                    mBcChangeStream.setBtnValue(1);
                    mBcChangeStreamScr.setBtnValue(1);
                    mMonitorPlayers[i].start(0);
                } else {
                    mBcChangeStream.setBtnValue(0);
                    mBcChangeStreamScr.setBtnValue(0);
                    mMonitorPlayers[i].start(1);
                }
            } else {
                Boolean MainStream = mRecordStreamType.get(devId);
                if (MainStream == null) {
                    MainStream = false;
                }
                if (MainStream) {
                    mBcChangeStream.setBtnValue(1);
                    mBcChangeStreamScr.setBtnValue(1);
                    mMonitorPlayers[i].start(0);
                } else {
                    mBcChangeStream.setBtnValue(0);
                    mBcChangeStreamScr.setBtnValue(0);
                    mMonitorPlayers[i].start(1);
                }
            }
        }
    }

    /**
     * Pauses all windows except the one kept on screen, leaving their players intact for
     * startPlayers.
     */
    private void pausePlayers(int excludeIndex) {
        for (int i = 0; i < mWndCount; i++) {
            if (excludeIndex == i) {
                continue;
            }
            mMonitorPlayers[i].pause();
        }
    }

    /**
     * Bounded by the array length rather than mWndCount, so every built player is stopped.
     */
    private void stopPlayers(int excludeIndex) {
        for (int i = 0; i < mMonitorPlayers.length; i++) {
            if (excludeIndex == i) {
                continue;
            }
            mMonitorPlayers[i].stop();
        }
    }

    /**
     * Resets the record rings and audio buttons before destroying each player. The array is not
     * cleared, so callers must rebuild it with initPlayer before using players again.
     */
    private void destroyPlayers() {
        mBcMontage.onStop();
        mBcMontageScr.onStop();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);
        for (MonitorPlayer play : mMonitorPlayers) {
            play.destroy();
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.show_notice_message:
                // flag 1 shares the last snapshot path from onMediaSave and 2 the last recording
                // from montage. While flag is 0 the click does nothing.
                if (flag == 1) {
                    ShareToPlatform share = ShareToPlatform.getInstance(this);
                    share.sharePicture(mSharePath);
                }
                if (flag == 2) {
                    ShareToPlatform share = ShareToPlatform.getInstance(this);
                    share.shareVideo(mSharePath);
                }
                break;
            case R.id.low_lux:
                if (mCameraParamEx == null) {
                    break;
                }
                // Flips LowLuxMode between 1 and 0, updates the icon at once, and writes the whole
                // Camera.ParamEx back on the current option channel.
                if (mCameraParamEx.LowLuxMode == 1) {
                    mCameraParamEx.LowLuxMode = 0;
                    mBtnLowLux.setBackgroundResource(R.drawable.starlight_nor);
                } else {
                    mCameraParamEx.LowLuxMode = 1;
                    mBtnLowLux.setBackgroundResource(R.drawable.starlight_sel);
                }

                FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
                        "Camera.ParamEx",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0),
                                "0x01", mCameraParamEx),
                        DataCenter.Instance().nOptChannel,
                        5000, 0x03F2);
                break;
            case R.id.monitor_montage:
            case R.id.monitor_montage_scr:
                montage();
                break;
            case R.id.tip_view:
            case R.id.tip_view_src:
                TipManager.getInstance().insertTipRecord(mMonitorPlayers[mSurface.getSelectedId()].getDevId());
                break;
            case R.id.popup_cancel:
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            // Record and album both need a usable SD card on IDR devices. A failed check returns
            // without closing the popup.
            case R.id.popup_record:
                // 无SDCard
                if (!checkSDCard()) {
                    return;
                }
                // 录像
                Intent mIntent = new Intent(this, PlayBackActivity.class);
                mIntent.putExtra("devId", mDevIds[mSurface.getSelectedId()]);
                mIntent.putExtra("devType", mDevTypes[mSurface.getSelectedId()]);
                mIntent.putExtra("is_activity_destroy_sleep_dev", false);
                startActivity(mIntent);
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case R.id.popup_album:
                // 无SDCard
                if (!checkSDCard()) {
                    return;
                }
                // 相册
                openActivity(DeviceMediaActivity.class);
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
        }
    }

    /**
     * SDK消息回调，处理配置获取结果
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // A negative arg1 marks an error for any message: the loading dialog closes, code 5128
        // shows the error unless arg1 is -11301, code 5129 toasts a save failure, and nothing else
        // runs.
        if (msg.arg1 < 0) {
            getLoadingDlg().dismiss();
            if (msg.what == 5128 && msg.arg1 != -11301) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                Log.e("预览报错", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + ex.str);
            } else if (msg.what == 5129) {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
            return 0;
        }
        switch (msg.what) {
            case 5128: {
                // The star-light icon follows LowLuxMode from the device: 1 shows the selected
                // icon, anything else the normal icon.
                if ("Camera.ParamEx".equals(ex.str)) {
                    if (ex.pData != null && mConfigData.getDataObj(G.ToString(ex.pData), CameraParamExBean.class)) {
                        mCameraParamEx = (CameraParamExBean) mConfigData.getObj();
                        if (mCameraParamEx != null) {
                            if (mCameraParamEx.LowLuxMode == 1) {
                                mBtnLowLux.setBackgroundResource(R.drawable.starlight_sel);
                            } else {
                                mBtnLowLux.setBackgroundResource(R.drawable.starlight_nor);
                            }
                        }
                    }
                } else if ("SystemInfo".equals(ex.str)) {
                    if (null != ex.pData) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                            SystemInfoBean systemInfoBean = (SystemInfoBean) mConfigData.getObj();
                            // The reply's seq is matched to a player's play handle, because
                            // videoBufferEnd sends that handle as the request's seq.
                            for (MonitorPlayer play : mMonitorPlayers) {
                                if (ex.seq == play.getlPlayHandle()) {
                                    DataCenter.Instance().getSystemInfoBeanMap().put(play.getDevId(), systemInfoBean);
                                }
                            }
                            SpecialFunction.getInstance().checkDontDewarpDevice(systemInfoBean.getHardWare(), systemInfoBean.getBuildTime(), systemInfoBean.getSerialNo());
                            // If SpecialFunction flags the serial, the first window showing it
                            // switches to general-video fish-eye params and the method returns at
                            // once.
                            if (SpecialFunction.getInstance().isDontDewarp(systemInfoBean.getSerialNo())) {
                                for (int i = 0; i < mWndCount; i++) {
                                    if (systemInfoBean.getSerialNo().equals(mMonitorPlayers[i].getDevId())) {
                                        FishEyeParams mFishEyeDewarpParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
                                        mMonitorPlayers[i].setFishEyeParams(mFishEyeDewarpParams);
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                } else if ("SystemFunction".equals(ex.str)) {
                    if (null != ex.pData) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                            // The request carries seq 0 and does not name its window, so the reply
                            // is filed under the selected window's serial. The tour and door-lock
                            // checks run only when that serial is non-empty.
                            SystemFunctionBean systemFunctionBean = (SystemFunctionBean) mConfigData.getObj();
                            sysTemFunMaps.put(mDevIds[mSurface.getSelectedId()], systemFunctionBean);
                            if (!isDevSnEmpty()) {
                                checkSupportPtzTour(mDevTypes[mSurface.getSelectedId()], systemFunctionBean);
                                checkSupportDoorlock(mDevIds[mSurface.getSelectedId()], mDevTypes[mSurface.getSelectedId()], systemFunctionBean);
                            }
                        }
                    }
                    //门锁是否已添加
                } else if ("Consumer.IsDoorLockAdded".equals(ex.str)) {
                    // Closes the loading dialog opened by checkSupportDoorlock, caches the answer
                    // and shows or removes the door-lock fragment from its ADD flag.
                    getLoadingDlg().dismiss();
                    if (null != ex.pData) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), DoorLockAdded.class)) {
                            DoorLockAdded doorLockAdded = (DoorLockAdded) mConfigData.getObj();
                            doorLockAddedMaps.put(mDevIds[mSurface.getSelectedId()], doorLockAdded);
                            toggleDoorLockBottomView(mDevIds[mSurface.getSelectedId()], mDevTypes[mSurface.getSelectedId()], doorLockAdded.ADD);
                        }
                    }
                }
                break;
            }
            case 5129: {
                getLoadingDlg().dismiss();
                break;
            }
            case 5131: {
                //鱼眼平台配置
                if ("FishEyePlatform".equals(ex.str)) {
                    if (null != ex.pData) {
                        HandleConfigData<FishEyePlatformBean> configData = new HandleConfigData<>();
                        if (configData.getDataObj(G.ToString(ex.pData), FishEyePlatformBean.class)) {
                            mFishEyePlatform = configData.getObj();
                            if (mFishEyePlatform != null) {
                                for (MonitorPlayer play : mMonitorPlayers) {
                                    if (ex.seq == play.getlPlayHandle()) {
                                        // LedAbility 1 stores 1 and builds the bulb view. Any
                                        // other value stores -1, which stops videoBufferEnd from
                                        // asking again, since it asks only while the value is 0.
                                        if (mFishEyePlatform.LedAbility == 1) {
                                            SPUtil.getInstance(getApplication()).setSettingParam(play.getDevId() + "_LedAbility", 1);
                                            initControlLight(play);
                                        } else {
                                            SPUtil.getInstance(getApplication()).setSettingParam(play.getDevId() + "_LedAbility", -1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ("NetWork.PMS".equals(ex.str)) {
                    if (null != ex.pData) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                            mSystemFunction = (SystemFunctionBean) mConfigData.getObj();
                            // Caches low-lux support as 1 or 0 under "is_low_lux" plus the serial,
                            // and reads Camera.ParamEx only when it is supported. A reply without
                            // data only toasts.
                            if (mSystemFunction.OtherFunction.SupportLowLuxMode) {
                                SPUtil.getInstance(this).setSettingParam("is_low_lux" + GetCurDevId(), 1);
                                // 查询低照度设置信息
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx"
                                        , 1024, -1, 5000, 0);
                            } else {
                                SPUtil.getInstance(this).setSettingParam("is_low_lux" + GetCurDevId(), 0);
                            }
                        }
                    } else {
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    }
                } else if ("WifiRouteInfo".equals(ex.str)) {
                    if (null != ex.pData) {
                        JSONObject jsonObject = (JSONObject) JSONObject.parse(G.ToString(ex.pData));
                        // Ret 100 is treated as success, and the data object sits under the key
                        // named by the reply's "Name" field.
                        if (100 == jsonObject.getInteger("Ret")) {
                            JSONObject jsonData = jsonObject.getJSONObject(jsonObject.getString("Name"));
                            if (null != jsonData) {
                                int level = jsonData.getInteger("SignalLevel");
                                Drawable drawable;
                                // Signal thresholds: 80 and up is strong, 60–79 general, 40–59
                                // weak, 5–39 very weak, below 5 none. For example, 65 shows the
                                // general icon on the player whose handle matches the reply's seq.
                                if (level >= 80) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_strong);
                                } else if (level >= 60) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_general);
                                } else if (level >= 40) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_weak);
                                } else if (level >= 5) {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_weak_more);
                                } else {
                                    drawable = getResources().getDrawable(R.drawable.device_wifi_none);
                                }
                                // 显示对应回调的设备的信号强度
                                for (MonitorPlayer play : mMonitorPlayers) {
                                    if (ex.seq == play.getlPlayHandle()) {
                                        play.setWifiSignal(drawable);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Checks the selected window's serial, with the same toast and spinner reset as the indexed
     * overload.
     */
    private boolean isDevSnEmpty() {
        //提前对 devSn 进行判空处理
        return isDevSnEmpty(mSurface.getSelectedId());
    }

    /**
     * sn 判空处理
     */
    private boolean isDevSnEmpty(int selectedId) {
        //提前对 devSn 进行判空处理
        boolean result = TextUtils.isEmpty(mDevIds[selectedId]);
        // On an empty serial the user is told the channel is unavailable and, in portrait, the
        // spinner returns to the stored scale choice; true tells callers to skip the device
        // queries.
        if (result) {
            APP.ShowToast(FunSDK.TS("Current_channel_not_available"));
            //还原选中项
            if (!isFullScreen) {
                mBcSplit.setSelection(getPosition());
            }
        }
        return result;
    }

    /**
     * 根据索引获取画面比例
     */
    private float GetResFromIndex(int index) {
        // An index outside 0–20 falls back to 4/3 (about 1.33); otherwise the ratio comes from
        // DevEncodeSetModel.s_scale.
        if (index < 0 || index > 20) {
            return (float) 4 / 3;
        }
        return DevEncodeSetModel.s_scale[index];
    }

    /**
     * 检查IDR设备的SD卡状态
     */
    private boolean checkSDCard() {
        // Non-IDR devices always pass. For IDR, model 0's last status decides: 1 passes, -2 or 2
        // asks the user to wait for the card, and any other value reports no card.
        if (!Define.isIDR(mDevTypes[0])) {
            return true;
        }
        int lastStorageStatus = mIDRModel[0].getLastStorageStatus();
        switch (lastStorageStatus) {
            case -2:
            case 2:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            case 1:
                return true;
            default:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
        }
    }

    /**
     * Returns true for split, voice, stream and G-sensor, and false for the other ids.
     */
    @Override
    public boolean onButtonClick(ButtonCheck view, boolean check) {

        switch (view.getId()) {
            case R.id.monitor_split_scr:
                splitWnd();
                mViewHideManager.hide();
                return true;
            case R.id.monitor_voice_scr:
            case R.id.monitor_voice:
                //先判断设备类型
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()]) && Define.getTalkMode(DoorLockMonitorActivity.this, GetCurDevId())) {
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
                } else {
                    // In half-duplex mode sound cannot be toggled during a talk. Turning it off
                    // closes both the device sound and the talk voice.
                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return false;
                    }
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        mMonitorPlayers[mSurface.getSelectedId()].closeVoiceBySound();
                        mMonitorPlayers[mSurface.getSelectedId()].closeTalkVoice();
                    } else {
                        mMonitorPlayers[mSurface.getSelectedId()].openVoiceBySound();
                    }
                }
                return true;
            case R.id.monitor_type:
            case R.id.monitor_type_scr:
                changeStream();
                return true;
            case R.id.monitor_tour:
                //查看是否正在缓冲
                if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(0) != 0) {
                    Toast.makeText(this, FunSDK.TS("waiting_buffering"), Toast.LENGTH_LONG).show();
                } else {
                    toggleTourFragment();
                }
                return false;
            case R.id.monitor_view:
                mFragmentSportsFilChoicePopup.onShowPopup();
                return false;
            case R.id.monitor_snapshot:
            case R.id.monitor_snapshot_scr:
                // The loading dialog stays up until onMediaSave reports the capture result.
                LoadingDialog.getInstance(this).show();
                mMonitorPlayers[mSurface.getSelectedId()].capture(0, MyApplication.PATH_PHOTO);
                return false;
            case R.id.monitor_scr:
            case R.id.monitor_scr_scr:
                // Only requests the other orientation. The layout switch happens in
                // onConfigurationChanged once the rotation arrives.
                setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return false;
            case R.id.monitor_gsensor_scr:
                if (mMonitorPlayers[mSurface.getSelectedId()].isGSensorOpened()) {
                    mMonitorPlayers[mSurface.getSelectedId()].closeGSensor();
                } else {
                    mMonitorPlayers[mSurface.getSelectedId()].openGSensor();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Adds the tour fragment under its class-name tag the first time; later calls show or hide it,
     * and the tour button value mirrors the result.
     */
    public void toggleTourFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        if (tourFragment == null) {
            tourFragment = TourFragment.newInstance();
        }

        if (fragmentManager.findFragmentByTag(TourFragment.class.getName()) == null) {
            transaction.add(R.id.fragment_container, tourFragment, TourFragment.class.getName()).commit();
            mMonitorTour.setBtnValue(1);
        } else {
            if (tourFragment.isHidden()) {
                transaction.show(tourFragment).commit();
                mMonitorTour.setBtnValue(1);
            } else {
                transaction.hide(tourFragment).commit();
                mMonitorTour.setBtnValue(0);
            }
        }
    }

    /**
     * The tour entry is offered only for device type 7 whose OtherFunction reports SupportPTZTour.
     * Any other case hides the entry and any visible tour fragment.
     */
    private void checkSupportPtzTour(int mDevType, SystemFunctionBean systemFunctionBean) {
        // 对设备是否支持巡航进行判断，支持显示，不支持隐藏
        if (mDevType == 7 && systemFunctionBean != null && systemFunctionBean.OtherFunction != null && systemFunctionBean.OtherFunction.SupportPTZTour) {
            mMonitorTourLl.setVisibility(View.VISIBLE);
        } else {
            mMonitorTourLl.setVisibility(View.GONE);
            hideTourFragment();
        }

    }

    /**
     * Hides the tour fragment if it exists and is visible. A fragment never created is left alone.
     */
    public void hideTourFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);
        if (tourFragment != null) {
            if (!tourFragment.isHidden()) {
                transaction.hide(tourFragment).commit();
                mMonitorTour.setBtnValue(0);
            }
        }
    }

    private void changeStream() {
        // Stream type 1 switches the selected window to 0 and any other value switches it to 1.
        // The player is stopped with false before restarting on the new stream.
        if (mMonitorPlayers[mSurface.getSelectedId()].getStreamType(0) == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(0);
        } else {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(1);
        }
        // A null map means the user never switched, which startPlayers reads as "use defaults".
        // After any switch every player's current choice is recorded (stream 0 as true), so
        // rebuilds keep it.
        if (mRecordStreamType == null) {
            mRecordStreamType = new HashMap<>();
        }
        for (MonitorPlayer play : mMonitorPlayers) {
            mRecordStreamType.put(play.getDevId(), play.getStreamType(0) == 0);
        }
    }

    /**
     * 分屏切换时释放IDR模型，选中窗口的模型只清理不销毁
     */
    private void splitWndIDRHandle() {
        // Destroys every model except the selected window's, which is only cleared, and empties
        // the array so initPlayer can refill it.
        for (int i = 0; i < mIDRModel.length; i++) {
            IDRModel remove = mIDRModel[i];
            if (i != mSurface.getSelectedId()) {
                remove.onDestroy();
            } else {
                remove.clear();
            }
            mIDRModel[i] = null;
        }
    }

    /**
     * Order matters: the fish-eye switcher is removed, then models are released and players
     * destroyed before the count toggles between 1 and 4. Players, models and the switcher are
     * then rebuilt and every window started. The "trans_tip" toast shows only the first time
     * multi-window is entered.
     */
    private void splitWnd() {
        mWndLayout.removeView(mSwitchFishEyeView);
        splitWndIDRHandle();
        destroyPlayers();
        if (mWndCount == 1) {
            //默认是true，第一次提示后改为false
            boolean yes = SPUtil.getInstance(this).getSettingParam("trans_tip", true);
            if (yes) {
                Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                toast.setMargin(0, 0.15f);
                toast.show();
                SPUtil.getInstance(this).setSettingParam("trans_tip", false);
            }
            mWndCount = MAX_WND_COUNT;
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            mLightSwitch.setVisibility(View.GONE);
            mExtendViewContain.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);

            if (mBeShowRate)
                mShowRate.setVisibility(View.GONE);
        } else {
            if (mBeShowRate)
                mShowRate.setVisibility(View.VISIBLE);
            mWndCount = DEFAULT_WND_COUNT;
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
        }
        mSurface.setViewCount(mWndCount);
        initPlayer();
        for (MonitorPlayer play : mMonitorPlayers) {
            if (play.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) play.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) play.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
        }
        initFishLayout();
        startPlayers(-1);
        if (!isFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (isFullScreen) {
            setFullScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            setFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setFullScreen() {
        // The portrait surface size is captured only when entering from portrait, so a repeated
        // call while already full screen (from splitWnd or reInit) keeps the portrait values.
        if (!isFullScreen) {
            mSurfaceHeight = mSurface.getHeight();
            mSurfaceWidth = mSurface.getWidth();
        }
        isFullScreen = true;
        mExtendViewContain.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
        mLightSwitch.setVisibility(View.GONE);
        ((XTitleBar) findViewById(R.id.monitor_title)).setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        mSwitchFishEyeView.setLayoutParams(params);
        // The landscape bars join the auto-hide group here and leave it in quitFullScreen. The
        // portrait button values are copied onto their landscape twins.
        mViewHideManager.addView(mFullLayout);
        mViewHideManager.addView(mFullLayoutRight);
        mViewHideManager.addView(findViewById(R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        mViewHideManager.show();
        mBcAudioScr.setBtnValue(mBcAudio.getBtnValue());
        mBcChangeStreamScr.setBtnValue(mBcChangeStream.getBtnValue());
        mWndLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mWndLP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mGSensorSwitch.setBtnValue(SPUtil.getInstance(this).getSettingParam("gsensor_switch", 0));
        // 根据画面数量设置分屏按钮状态和画面大小
        if (mWndCount == 1) {
            mBcSplitScr.setBtnValue(0);
            mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);
        } else {
            mBcSplitScr.setBtnValue(1);
            for (int i = 0; i < MAX_WND_COUNT; i++) {
                mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2, mScreenWidth / 2);
            }
        }
        // The G-sensor opens on every player only when its stored preference is 1. quitFullScreen
        // closes it under the same condition.
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer mPlayer : mMonitorPlayers) {
                mPlayer.openGSensor();
            }
        }
    }

    private void quitFullScreen() {
        // Reverses setFullScreen: the portrait title bar returns, the landscape bars leave the
        // auto-hide group and the button values are copied back.
        isFullScreen = false;
        ((XTitleBar) findViewById(R.id.monitor_title)).setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        mSwitchFishEyeView.setLayoutParams(params);
        mViewHideManager.hide();
        mViewHideManager.removeView(mFullLayout);
        mViewHideManager.removeView(mFullLayoutRight);
        mViewHideManager.removeView(findViewById(R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        mBcChangeStream.setBtnValue(mBcChangeStreamScr.getBtnValue());
        mBcAudio.setBtnValue(mBcAudioScr.getBtnValue());
        // The light switch returns only in single-window mode, and only when LED or white-light
        // support is cached for the selected serial.
        if (mWndCount == 1
                && (1 == SPUtil.getInstance(getApplication()).getSettingParam(mDevIds[mSurface.getSelectedId()] + "_LedAbility", 0)
                || 1 == SPUtil.getInstance(getApplication()).getSettingParam(mDevIds[mSurface.getSelectedId()] + "_WhiteLight", 0))) {
            mLightSwitch.setVisibility(View.VISIBLE);
        }
        mWndLP.height = (int) (mScreenWidth * 1f / 1);
        mWndLP.width = mScreenWidth;
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears just the FLAG_FULLSCREEN bit from the window attributes, leaving the other flags
        // as they were.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // With scale position 0 the video is square at screen width. Otherwise the ratio view is
        // rebuilt from the portrait surface size captured in setFullScreen.
        if (mWndCount == 1) {
            if (getPosition() == 0) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
            } else {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale(),
                        1, mSurfaceWidth, mSurfaceHeight);
            }
        } else {
            mBcSplitScr.setBtnValue(1);
            if (getPosition() == 0) {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    // The size is 0 when full screen was never entered from portrait, so the ratio
                    // resize is skipped rather than done with a zero size.
                    if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
                        continue;
                    }
                    mMonitorPlayers[i].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale(),
                            4, mSurfaceWidth, mSurfaceHeight);
                }
            }
        }
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer mPlayer : mMonitorPlayers) {
                mPlayer.closeGSensor();
            }
        }
    }

    /**
     * 操作提示，5秒后隐藏
     */
    private void showOperateMsg(String msgName) {
        // The text goes through FunSDK.TS. The hide is posted 5000 ms later on mHandler, where the
        // network receiver's removeCallbacksAndMessages(null) can cancel it.
        mNoticeMessage.setText(FunSDK.TS(msgName));
        mNoticeMessage.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoticeMessage.setVisibility(View.GONE);
            }
        }, 1000 * 5);
    }

    private void montage() {
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            // Recording stops only once the ring's cut count reaches 4; earlier taps show the
            // minimum-length toast. A non-null path resets both rings and arms sharing with flag
            // 2, but the notice appears only for .mp4 files.
            if (mBcMontage.getCutTimes() >= 4) {
                mSharePath = mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0);
                if (mSharePath != null) {
                    if (mSharePath.endsWith(".mp4")) {
                        showOperateMsg("montage_notice");
                    }
                    mBcMontage.onStop();
                    mBcMontageScr.onStop();
                    flag = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The rings start only when startRecord reports success, so a failed start leaves them
            // idle.
            if (mMonitorPlayers[mSurface.getSelectedId()].startRecord(0, MyApplication.PATH_VIDEO)) {
                mBcMontage.onStart();
                mBcMontageScr.onStart();
            }
        }
    }

    /**
     * Toggles the auto-hidden controls and asks the fish-eye switcher to close any open panel.
     * Returning false leaves the tap to the surface.
     */
    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent e) {

        //单击 监听
        if (mViewHideManager.isVisible()) {
            mViewHideManager.hide();
        } else {
            mViewHideManager.show();
        }
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent e) {
        // Entering single-window mode: the light switch follows the window's extension view type.
        // A full-screen window gets landscape size; scale 0 gets a square; otherwise width by
        // width ÷ scale, for example 1080 ÷ 1.78 ≈ 607.
        if (mSurface.isSingleWnd()) {
            mWndCount = 1;
            mBcSplitScr.setBtnValue(0);
            BaseView extendFunctionView = mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView();
            if (extendFunctionView != null) {
                if (extendFunctionView instanceof WhileLightView) {
                    mLightSwitch.setVisibility(View.VISIBLE);
                } else if (extendFunctionView instanceof FishEyeBulbView) {
                    supportFishEyeLight();
                }
            } else {
                notSupportLight();
            }
            if (isFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);
            } else if (getPosition() == 0) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
            } else {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth,
                        (int) (mScreenWidth / mMonitorPlayers[mSurface.getSelectedId()].getScale()));
            }
            // Rebinds the fish-eye switcher to the newly selected player and makes it the option
            // device.
            MulFishEyeModel(mMonitorPlayers[mSurface.getSelectedId()].getChannelId());
            DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
        } else {
            // Back to four windows: lights and extension panel are hidden, and each window gets
            // half the width. For example, with ratio 1.78 the height is 1080 ÷ 3.56 ≈ 303.
            mWndCount = 4;
            mBcSplitScr.setBtnValue(1);
            mLightSwitch.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            mExtendViewContain.setVisibility(View.GONE);
            ((XTitleBar) findViewById(R.id.monitor_title_scr)).setSecondRightIvVisible(View.GONE);
            if (isFullScreen) {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    if (getPosition() == 0) {
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                    } else {
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2,
                                (int) (mScreenWidth / (mMonitorPlayers[i].getScale() * 2.0f)));
                    }
                }
            }
            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
        }
        return false;
    }

    private void notSupportLight() {
        mLightSwitch.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
    }

    private void supportFishEyeLight() {
        mLightSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Switching to multi-window restarts every other window and keeps the controls visible.
     * Switching to single-window pauses the others and turns auto-hide back on.
     */
    @Override
    public void onSingleWnd(int playId, boolean singleWnd) {
        // 多窗口时恢复其他窗口的播放，单窗口时暂停其他窗口
        if (!singleWnd) {
            mWndCount = 4;
            mViewHideManager.setAutoHide(false);
            mViewHideManager.show();
            startPlayers(playId);

        } else {
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            pausePlayers(playId);
        }
    }

    /**
     * 选中窗口时刷新控件状态
     */
    @Override
    public boolean onSelectedWnd(int playId, boolean singleWnd) {
        // Only acts when the selection leaves a single window. The talk link is destroyed, stream
        // icons and buttons follow the chosen serial, and all sound is closed.
        if (singleWnd) {
            System.out.println("zyy---------------id:   " + playId);
            mMonitorPlayers[playId].destroyTalk();
            SetStreamTypes(mMonitorPlayers[playId].getDevId(), 0);
            if (mMonitorPlayers[playId].getStreamType(0) == 1) {
                mBcChangeStream.setBtnValue(0);
                mBcChangeStreamScr.setBtnValue(0);
            } else {
                mBcChangeStream.setBtnValue(1);
                mBcChangeStreamScr.setBtnValue(1);
            }
            // stopRecord is invoked on every such selection, so a recording on that window ends.
            // The rings reset when it returns no path or recording is off.
            if (null == mMonitorPlayers[playId].stopRecord(0) || !mMonitorPlayers[playId].isRecord(0)) {
                mBcMontage.onStop();
                mBcMontageScr.onStop();
            }
            for (MonitorPlayer play : mMonitorPlayers) {
                play.closeVoiceBySound();
            }
            mBcAudio.setBtnValue(0);
            mBcAudioScr.setBtnValue(0);
            //验证 SN
            if (!isDevSnEmpty(playId)) {
                DataCenter.Instance().strOptDevID = mDevIds[playId];
                DataCenter.Instance().mDevType = mDevTypes[playId];
                // Feature checks wait until the window is playing (state 0). A cached
                // SystemFunction answer is reused; otherwise one is requested.
                if (mMonitorPlayers[playId].getPlayState(0) == 0) {
                    SystemFunctionBean systemFunctionBean = sysTemFunMaps.get(mDevIds[playId]);
                    if (null != systemFunctionBean) {
                        checkSupportPtzTour(mDevTypes[playId], systemFunctionBean);
                        checkSupportDoorlock(mDevIds[playId], mDevTypes[playId], systemFunctionBean);
                    } else {
                        getSystemFunction(mDevIds[playId]);
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onState(int state, int playID, int channelID) {
        // Any non-zero state of the selected window stops its recording and resets the rings.
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(playID) != 0) {
            if ((mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0) == null) || !mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
                mBcMontage.onStop();
                mBcMontageScr.onStop();
            }
        }
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(playID) == 0) {
            // 单屏时镜头模式选择初始化
            if (mWndCount == 1) {
                if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(playID)) {
                    if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                        mSwitchFishEyeView.show360VR();
                    }
                    mBcSplit.setSelection(0, true);
                } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(playID)) {
                    if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                        mSwitchFishEyeView.show180VR();
                    }
                } else {
                    if (SPUtil.getInstance(this).getSettingParam("is_distortion_cm" + mDevIds[mSurface.getSelectedId()], false)
                            || SPUtil.getInstance(this).getSettingParam("is_fish_hw" + mDevIds[mSurface.getSelectedId()], false)) {
                        if (mBcSplit.getSelectedItemPosition() == 1) {
                            changeViewScale4();
                        } else if (mBcSplit.getSelectedItemPosition() == 0) {
                            changeViewScale1();
                        }
                    } else {
                        if (mBcSplit.getSelectedItemPosition() == 1) {
                            changeViewScale4();
                        } else if (mBcSplit.getSelectedItemPosition() == 0) {
                            changeViewScale1();
                        }
                    }
                }
            }
        }
    }

    /**
     * 为选中窗口重建并显示鱼眼模式切换视图
     */
    public void MulFishEyeModel(int seq) {
        // The switcher is always detached. If it wraps another player a new one is built by
        // initFishLayout, which also attaches it; otherwise the same view is re-added.
        mWndLayout.removeView(mSwitchFishEyeView);
        if (!mSwitchFishEyeView.getPlayer().equals(mMonitorPlayers[mSurface.getSelectedId()])) {
            initFishLayout();
        } else {
            mWndLayout.addView(mSwitchFishEyeView);
        }
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(seq) == 0) {
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(seq)) {
                mSwitchFishEyeView.show180VR();
            } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(seq)) {
                mSwitchFishEyeView.show360VR();
            }
        }
        // In landscape the switcher's anchor is reset to bottom-start.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START);
            mSwitchFishEyeView.setLayoutParams(params);
        }
    }

    /**
     * Shared picker for timed light settings. updateTime shows it and setTime closes it.
     */
    private NumberPickDialog mNumberPickDialog;
    private CheckBox mLightSwitch;
    private LinearLayout mExtendViewContain;

    /**
     * isAdded() keeps a second request from showing the dialog twice while it is already on
     * screen.
     */
    @Override
    public void updateTime(int hour, int minute, boolean status) {
        if (!mNumberPickDialog.isAdded()) {
            mNumberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            mNumberPickDialog.updateTime(hour, minute, status);
        }
    }

    /**
     * Forwards the chosen time to the selected player's extension view, which must exist since
     * that view started the request.
     */
    @Override
    public void setTime(int selectedHour, int selectedMinute, boolean all) {
        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTime(selectedHour, selectedMinute, all);
        mNumberPickDialog.dismiss();
    }

    /**
     * 画面比例/分屏选择
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (SpinnerIsTouched) {
            if (adapterView.getId() == R.id.monitor_split) {
                // On the first selection the stored default replaces the position. For example, a
                // saved "video_scale" of true selects position 0.
                if (isFirstSelect) {
                    position = getDefaultPosition();
                    isFirstSelect = false;
                    mBcSplit.setSelection(position, true);
                }
                switch (position) {
                    case 0:
                        changeViewScale1();
                        // The choice is saved under the first serial's key, which getPosition
                        // reads back.
                        SPUtil.getInstance(this).setSettingParam("video_scale" + mDevIds[0], true);
                        break;
                    case 1:
                        changeViewScale4();
                        SPUtil.getInstance(this).setSettingParam("video_scale" + mDevIds[0], false);
                        break;
                    case 2:
                        // Splitting needs more than one serial; with a single device the toast is
                        // shown and SpinnerIsTouched stays armed.
                        if (mDevIds.length == 1) {
                            Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            splitWnd();
                        }
                        break;
                }
            }
            SpinnerIsTouched = false;
        }
    }


    /**
     * 按1:1比例显示
     */
    private void changeViewScale1() {
        // Ratio changes are skipped in full screen. In portrait a 1.0 ratio makes one window, or
        // each of four, square.
        if (isFullScreen) {
            return;
        }
        if (mWndCount == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(1.0f);
        } else {
            for (int i = 0; i < MAX_WND_COUNT; i++) {
                mMonitorPlayers[i].changeSurfaceViewRatio(1.0f);
            }
        }
    }

    /**
     * 按视频原始比例显示
     */
    private void changeViewScale4() {
        // Uses each player's own ratio. Four windows pass 4 and the current surface size so each
        // quarter is sized within it.
        if (isFullScreen)
            return;
        if (mWndCount == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
        } else {
            for (int i = 0; i < MAX_WND_COUNT; i++) {

                mMonitorPlayers[i].changeSurfaceViewRatio(mMonitorPlayers[i].getScale(),
                        4
                        , mSurface.getWidth()
                        , mSurface.getHeight());
            }
        }
    }


    /**
     * The ternary binds looser than ||, so any one of three conditions gives position 0: a cached
     * 360 fish-eye flag, device type 5, or a saved "video_scale" of true. Otherwise 1.
     */
    private int getDefaultPosition() {
        return (SPUtil.getInstance(this).getSettingParam("is_fish_sw_360" + mDevIds[mSurface.getSelectedId()], false)
                || mDevTypes[mSurface.getSelectedId()] == 5)
                || SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[mSurface.getSelectedId()], false) ? 0 : 1;
    }

    /**
     * Reads only the first serial's preference, matching where onItemSelected saves it.
     */
    private int getPosition() {
        return SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[0], false) ? 0 : 1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait. In portrait it behaves like the title bar's
        // back button.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (StringUtils.contains(SwitchNetWorkActivity.class.getSimpleName(), fromActivity)) {
                DataCenter.Instance().setLoginSType(1);
                startActivity(new Intent(DoorLockMonitorActivity.this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * 视频缓冲结束的回调，初始化灯光控制、码流提示等
     */
    @Override
    public void videoBufferEnd(final MsgContent msg) {
        // Every player's GL view gets double tap off in multi-window and on otherwise. The rest
        // runs only for the player whose play handle matches the sender.
        for (MonitorPlayer play : mMonitorPlayers) {
            if (play.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) play.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) play.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
            if (msg.sender == play.getlPlayHandle()) {
                int settingParamWhiteLight = SPUtil.getInstance(getApplication())
                        .getSettingParam(play.getDevId() + "_WhiteLight", 0);
                // _WhiteLight 0 means not yet probed. If the white-light ability is found, 1 is
                // stored and the light sub-type is probed in the same order as playAll uses.
                // Without it nothing is stored, so the probe repeats on the next buffer end.
                if (settingParamWhiteLight == 0) {
                    if (FunSDK.GetDevAbility(play.getDevId(), "OtherFunction/SupportCameraWhiteLight") > 0) {
                        Log.d(TAG, "支持基础白光灯");
                        SPUtil.getInstance(getApplication()).setSettingParam(play.getDevId() + "_WhiteLight", 1);
                        //支持灯泡 拿到灯泡的能力集选择对应的灯光控制模块
                        if (FunSDK.GetDevAbility(play.getDevId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                            Log.d(TAG, "支持双光      " + play.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(play.getDevId() + "_support_double_light", 1);
                            play.setExtendFunctionView(new DoubleLight(DoorLockMonitorActivity.this, play.getDevId()));
                            //如果是双光枪机
                        } else if (FunSDK.GetDevAbility(play.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d(TAG, "支持双光枪机   " + play.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(play.getDevId() + "SupportDoubleLightBoxCamera", 1);
                            play.setExtendFunctionView(new DoubleLightBoxCameraView(DoorLockMonitorActivity.this, play.getDevId()));
                        } else if (FunSDK.GetDevAbility(play.getDevId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d(TAG, "支持音乐灯     " + play.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(play.getDevId() + "support_music_light", 1);
                            play.setExtendFunctionView(new MusicLightView(DoorLockMonitorActivity.this, play.getDevId()));
                        } else {
                            Log.d(TAG, "支持白光灯     " + play.getDevId());
                            play.setExtendFunctionView(new WhileLightView(DoorLockMonitorActivity.this, play.getDevId()));
                        }
                        if (mWndCount == 1) {
                            mLightSwitch.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With white light already cached, only a missing extension view is built,
                    // from the stored sub-type flags.
                    if (play.getExtendFunctionView() == null) {
                        if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "SupportDoubleLightBoxCamera", 0)) {
                            play.setExtendFunctionView(new DoubleLightBoxCameraView(DoorLockMonitorActivity.this, play.getDevId()));
                        } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "_support_double_light", 0)) {
                            play.setExtendFunctionView(new DoubleLight(DoorLockMonitorActivity.this, play.getDevId()));
                        } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "support_music_light", 0)) {
                            play.setExtendFunctionView(new MusicLightView(DoorLockMonitorActivity.this, play.getDevId()));
                        } else {
                            play.setExtendFunctionView(new WhileLightView(DoorLockMonitorActivity.this, play.getDevId()));
                        }
                    }
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                }
                // In single-window mode on mobile data, the tip shows for 10 000 ms in the current
                // layout's tip view. This happens only when the stream button value is 1 and the
                // tip was not yet dismissed for this serial; on other networks both tips are
                // hidden.
                if (mWndCount == 1) {
                    mSwitchFishEyeView.setFishShow(play.getDevId());
                    // 移动网络下使用主码流时提示
                    if (currentNetWorkType == ConnectivityManager.TYPE_MOBILE) {
                        if (!TipManager.getInstance().getTipRecord(play.getDevId())) {
                            if (isFullScreen) {
                                if (mBcChangeStreamScr.getBtnValue() == 1) {
                                    tipViewScr.showViewAndDelayDisappear(1000 * 10);
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    tipViewScr.setVisibility(View.GONE);
                                }
                            } else {
                                if (mBcChangeStream.getBtnValue() == 1) {
                                    tipView.showViewAndDelayDisappear(1000 * 10);
                                    tipViewScr.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    tipViewScr.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        tipView.setVisibility(View.GONE);
                        tipViewScr.setVisibility(View.GONE);
                    }
                }
                // 根据 LedAbility 能力集获得是否支持鱼眼带灯泡
                if (SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "_LedAbility", 0) == 0) {

                    FunSDK.DevCmdGeneral(GetId(), play.getDevId(), 1360, "FishEyePlatform", 1024, 5000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, play.getlPlayHandle());
                } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(play.getDevId() + "_LedAbility", 0)) {
                    Log.d(TAG, "支持鱼眼灯泡");
                    initControlLight(play);
                }

                // Position 1 applies the player's own ratio; four windows use the current surface
                // size. Position 0 goes through changeViewScale1.
                if (mBcSplit.getSelectedItemPosition() == 1) {
                    if (mWndCount == 1) {
                        if (!isFullScreen) {
                            play.changeSurfaceViewRatio(play.getScale());
                        }
                    } else {
                        play.changeSurfaceViewRatio(play.getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
                    }
                } else if (mBcSplit.getSelectedItemPosition() == 0) {
                    changeViewScale1();
                }
                //获取设备的系统信息
                FunSDK.DevGetConfigByJson(GetId(), play.getDevId(), "SystemInfo", 1024, -1, 5000, play.getlPlayHandle());

                if (FunSDK.GetDevAbility(play.getDevId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(GetId(), play.getDevId(), 1020, "WifiRouteInfo", -1, 5000, null, 0, play.getlPlayHandle());
                }
                // The selected player's device sound follows the audio button, which playAll
                // resets to off.
                if (mMonitorPlayers[mSurface.getSelectedId()].equals(play)) {
                    if (mBcAudio.getBtnValue() == 0) {
                        play.closeVoiceBySound();
                    } else {
                        play.openVoiceBySound();
                    }
                }
                // IDR devices get wall mode and mount 1 once their video is buffered.
                if (Define.isIDR(DataCenter.Instance().getDeviceType(play.getDevId()))) {
                    play.setDoorBellWallMode(true);
                    play.setMount(1);
                }
            }
        }
        // Runs after every buffer end of any window and always asks on behalf of the selected
        // window's serial.
        getSystemFunction(mDevIds[mSurface.getSelectedId()]);
    }

    /**
     * Fades from full to half opacity over 1000 ms. The repeat count stays at its default of 0, so
     * it plays once. The view shows at start and hides at end.
     */
    public Animation getAnimation(final View view) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(1000);
        anim.setAnimationListener(new Animation.AnimationListener() {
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
        return anim;
    }

    @Override
    public void showDirectionArrow(int param) {
        // Arrows appear only in single-window mode for devices that DeviceTypeUtil reports as
        // rotating. Mapping: 3 left, 1 right, 2 up, 0 down; other values do nothing.
        if (mWndCount == 1 && DeviceTypeUtil.IsTurnRoundDevice(DataCenter.Instance().strOptDevID, DataCenter.Instance().getSystemInfoBeanMap())) {
            switch (param) {
                case 3:
                    ptz_left_arrow.setVisibility(View.VISIBLE);
                    ptz_left_arrow.startAnimation(getAnimation(ptz_left_arrow));
                    break;
                case 1:
                    ptz_right_arrow.setVisibility(View.VISIBLE);
                    ptz_right_arrow.startAnimation(getAnimation(ptz_right_arrow));
                    break;
                case 2:
                    ptz_up_arrow.setVisibility(View.VISIBLE);
                    ptz_up_arrow.startAnimation(getAnimation(ptz_up_arrow));
                    break;
                case 0:
                    ptz_down_arrow.setVisibility(View.VISIBLE);
                    ptz_down_arrow.startAnimation(getAnimation(ptz_down_arrow));
                    break;
            }
        }
    }

    @Override
    public void showDirectionArrow(ArrowView.Direction direction) {
        // Direction arrows are drawn only in single-window mode.
        if (mWndCount == 1) {
            if (mArrowView != null) {
                mArrowView.setDirection(direction);
            }
        }
    }

    /**
     * 接收设备名称更新，刷新播放窗口的通道名
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only message id 2 is handled, and only for serials with a cached fish-eye frame. The
        // name is looked up in the device list; every window showing that serial gets it, and an
        // empty name leaves titles unchanged.
        if (messageEvent == null) {
            return;
        }
        switch (messageEvent.getMessageId()) {
            case 2: {
                if (FishEyeParamsCache.getInstance().getFishFrame(messageEvent.devId) == null) {
                    return;
                }
                String name = "";
                List<SDBDeviceInfo> dbDeviceInfos = DataCenter.Instance().GetDevList();
                for (SDBDeviceInfo dbDeviceInfo : dbDeviceInfos) {
                    String devId = G.ToString(dbDeviceInfo.st_0_Devmac);
                    if (devId.equals(messageEvent.devId)) {
                        name = G.ToString(dbDeviceInfo.st_1_Devname);
                        break;
                    }
                }
                for (MonitorPlayer player : mMonitorPlayers) {
                    if (((MonitorPlayerAttribute) player.getVideo().GetObject(0)).devId.equals(messageEvent.devId)) {
                        if (name != null && !"".equals(name)) {
                            ((MonitorPlayerAttribute) player.getVideo().GetObject(0)).devName = name;
                            player.getVideo().setChnName(0, name);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void OnPlayInfo(Message msg, MsgContent ex) {
        // 只在设置中打开码流显示，才会进行该回调的后续处理
        if (mBeShowRate) {
            // ex.str must split into exactly two parts on ';'. The text after '=' in the second
            // part is read as a byte count. For example, "x;rate=2048" shows FormetFileSize(2048)
            // plus "/S". Every matching player writes the one shared label.
            for (MonitorPlayer play : mMonitorPlayers) {
                if (ex.sender == play.getlPlayHandle()) {
                    String[] info = ex.str.split(";");
                    if (info.length == 2) {
                        String rateInfo = info[1].substring(info[1].indexOf("=") + 1, info[1].length());
                        mShowRate.setText(FileUtils.FormetFileSize(Long.parseLong(rateInfo)) + "/S");
                    }
                }

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed() filters out programmatic setChecked(false) calls from setFullScreen,
        // splitWnd and onDoubleTap, so only a user tap opens or closes the panel.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.light_switch:
                    if (isChecked) {
                        // Opening clears old content, re-attaches this activity as listener and
                        // renders the selected player's extension view with a pop-in animation.
                        // Without an extension view the container opens empty.
                        mExtendViewContain.setVisibility(View.VISIBLE);
                        if (mExtendViewContain.getChildCount() > 0) {
                            mExtendViewContain.removeAllViews();
                        }
                        if (mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView() != null) {
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setStateChangeListener(this);
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTimeSettingListener(this);
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().showView(mExtendViewContain, null);
                            Animation animation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
                            mExtendViewContain.setAnimation(animation);
                        } else {
                            Log.d(TAG, "当前设备没有拓展功能");
                        }
                    } else {
                        mExtendViewContain.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
                        mExtendViewContain.setAnimation(animation);
                    }
                    break;
            }
        }
    }

    /**
     * Used by extension views to show the shared loading dialog while they work.
     */
    @Override
    public void showWaitDialog() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void dismissDialog() {
        LoadingDialog.getInstance(this).dismiss();
    }

    /**
     * Re-applies the spinner's ratio. Original ratio only changes a single portrait window, while
     * square goes through changeViewScale1, which also handles four windows.
     */
    @Override
    public void onFrameCallBack(int i) {
        if (mBcSplit.getSelectedItemPosition() == 1) {
            if (mWndCount == 1 && !isFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
            }
        } else if (mBcSplit.getSelectedItemPosition() == 0) {
            changeViewScale1();
        }
    }

    /**
     * The loading dialog from the snapshot button always closes. Sharing is armed with flag 1 and
     * the notice shown only for a non-empty path with a non-negative result.
     */
    @Override
    public void onMediaSave(int result, String path, int startTime) {
        LoadingDialog.getInstance(this).dismiss();
        mSharePath = path;
        if (StringUtils.isNotEmpty(mSharePath)) {
            if (result >= 0) {
                showOperateMsg("snapshot_notice");
                flag = 1;
            }
        }
    }

    /**
     * Surface updates reuse the frame callback's ratio logic; the -1 argument is not read there.
     */
    @Override
    public void updateCallBack() {
        onFrameCallBack(-1);
    }

    @Override
    public void onDeleteFile(boolean success) {

    }

    @Override
    public void onLongPress(View view, MotionEvent event) {

    }

    /**
     * Work is posted to mHandler after clearing its queue, so a burst of broadcasts runs only the
     * newest check. The first check only records the network type; later ones restart playback.
     */
    class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
        private boolean isInit = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager == null) {
                        return;
                    }
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        currentNetWorkType = networkInfo.getType();
                        // isInit is cleared only once network info is present, so a startup with
                        // no active network still skips the next connected broadcast.
                        if (isInit) {
                            isInit = false;
                            return;
                        }
                        if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                            // For IDR the first window stops and logs out, then is re-woken with
                            // mRestartCallBack only while its model is resumed. Other devices
                            // restart every player in place.
                            if (Define.isIDR(mDevTypes[0])) {
                                mMonitorPlayers[0].stop();
                                FunSDK.DevLogout(-1, mDevIds[0], 0);
                                if (mIDRModel[0].isResumed()) {
                                    if (mIDRModel[0].onRestart(mRestartCallBack)) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        mIDRModel[0].showWait(DoorLockMonitorActivity.this);
                                    }
                                }
                            } else {
                                //把所有的视频播放进行停止再开启
                                for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                    monitorPlayer.stop();
                                    monitorPlayer.start();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Returns 1 when auto-rotate is on and 0 when it is off or the setting is missing.
     */
    private int getSystemSettingAccelerometer() {
        int defVal = 0;
        try {
            defVal = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * Watches the auto-rotate setting through the activity's resolver. Each change is handled on
     * mHandler: turning rotation off forces portrait and leaves full screen at once.
     */
    class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        @Override
        public void onChange(boolean selfChange) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int isRotate = getSystemSettingAccelerometer();
                    if (isRotate == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isFullScreen = false;
                        quitFullScreen();
                    }

                }
            });
        }

        /**
         * Called by playAll after stopObserver, so registrations do not pile up across repeated
         * calls.
         */
        public void startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        /**
         * Also called before each registration in playAll and on destroy.
         */
        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }

    }

    /**
     * Permission results need no extra handling; the intercom listener checks the record
     * permission on every touch.
     */
    @Override
    protected void permissionGranted(Permission permission) {

    }

    @Override
    protected void permissionForbidden(Permission permission) {
    }

    @Override
    protected void permissionResult(boolean isSelect, Permission permission) {
    }

    /**
     * 检查设备是否支持门锁，支持时查询门锁是否已添加
     */
    private void checkSupportDoorlock(String devId, int devType, SystemFunctionBean systemFunctionBean) {
        // Door-lock support comes from OtherFunction.SupportDoorLock. A cached answer shows or
        // removes the fragment at once; otherwise the loading dialog opens and the device is
        // asked, and OnFunSDKResult finishes the job. Unsupported devices get the fragment
        // removed.
        if (systemFunctionBean != null && systemFunctionBean.OtherFunction != null && systemFunctionBean.OtherFunction.SupportDoorLock) {
            if (doorLockAddedMaps.get(devId) != null) {
                if (doorLockAddedMaps.get(devId).ADD) {
                    toggleDoorLockBottomView(devId, devType, true);
                } else {
                    toggleDoorLockBottomView(devId, devType, false);
                }
            } else {
                getLoadingDlg().show();
                FunSDK.DevGetConfigByJson(GetId(), devId, "Consumer.IsDoorLockAdded", 8192, -1, 5000, 0);
            }
        } else {
            toggleDoorLockBottomView(devId, devType, false);
        }
    }

    /**
     * 显示或移除底部门锁操作界面
     */
    private void toggleDoorLockBottomView(String devId, int devType, boolean show) {
        // Showing replaces whatever fragment sits in the container, tour fragment included, and
        // passes the first door-lock id from the cached entry, which both callers store first.
        // Hiding removes the fragment only when it is attached under its tag.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (doorLockFragment == null) {
            doorLockFragment = DoorLockFragment.newInstance(true);
        }
        if (show) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out)
                    .replace(R.id.fragment_container, doorLockFragment, DoorLockFragment.class.getName())
                    .commitAllowingStateLoss();
            doorLockFragment.update(devId, doorLockAddedMaps.get(devId).DoorLockID.get(0), devType);
        } else if (fragmentManager.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out)
                    .remove(doorLockFragment).commit();
        }
    }
}
