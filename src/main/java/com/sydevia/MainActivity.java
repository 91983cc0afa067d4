/*
 * Runs the app's main screen, which hosts five tab fragments in one container and switches them
 * from the bottom buttons. It also handles SDK results for alarm pushes and app-version answers,
 * EventBus messages for pushes and logout, and back presses. Tab fragments are created on first
 * selection and then only hidden or shown, so each keeps its state. MyOnCreate registers EventBus,
 * the device-update receiver and delayed handler work, and onDestroy undoes them. Logout runs in
 * two steps: message 3 uninitialises the SDK off the main thread, and message 4 signs out and
 * opens the login page.
 */
package com.sydevia;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.PushMsgBean;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.BuildConfig;
import com.xm.csee.R;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.SnAddDevActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.dialog.OperationDlg;
import com.sydevia.dialog.PermissionDialog;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.fragment.LocalSettingFragment;
import com.sydevia.fragment.OtherFragment;
import com.sydevia.fragment.SquareLiveFragment;
import com.sydevia.fragment.VideoSquareFragment;
import com.sydevia.fragment.mediafragment.MediaFragment;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.service.APPUpdateService;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.AppPermissionUtils;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.Define;
import com.sydevia.utils.MacroUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing BottomView lets the video square fragment set the bottom menu's visibility through
 * onBottomView.
 */
public class MainActivity extends BaseActivity implements VideoSquareFragment.BottomView {
    /**
     * Assigned in MyOnCreate before the first setSelection call, which uses it to begin every tab
     * transaction.
     */
    private FragmentManager mFragmentManager;

    /**
     * Each tab fragment stays null until its tab is first selected; after that it is only hidden
     * or shown, never re-added.
     */
    private Fragment mFragmentDeviceList;
    private Fragment mFragmentMedia;
    private VideoSquareFragment mFragmentVideoSquare;
    private Fragment mFragmentLocal;
    private Fragment mFragmentOther;


    /**
     * Shown and hidden by onShowBottom, onHideBottom and onBottomView.
     */
    private RelativeLayout mBottomMenu;

    /**
     * setBtnValue(1) marks a button as selected and 0 clears it; device, media, square, other and
     * local map to indices 0 to 4.
     */
    private ButtonCheck mBcDevice;
    private ButtonCheck mBcMedia;
    private ButtonCheck mBcSquare;
    private ButtonCheck mBcOther;
    private ButtonCheck mBcLocal;

    /**
     * Starts at 0, so the first back press always shows the exit tip: the current time minus 0
     * exceeds 2000 ms.
     */
    private long mExitTime;

    /**
     * Set to false for 500 ms after each onResume; while false, onBackPressed ignores the press
     * unless a SquareLiveFragment is visible.
     */
    private boolean mIsCanBack = true;

    private AlarmPushService.DeviceUpdateReceiver mReceiver;

    /**
     * Carries the delayed update check and the back-key unlock; onDestroy removes all its
     * callbacks so neither runs after the activity is gone.
     */
    private Handler mHandler = new Handler();

    /**
     * Left empty because the tab buttons use their own ButtonCheck listeners.
     */
    @Override
    public void OnClicked(int resId) {

    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout is set first because initView looks up its views, and initListener needs
        // those views to be assigned.
        setContentView(R.layout.activity_main);
        // Needed for onPushMsg and eventBusListener to be called; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initListener();
        checkNotificationPermission();
        mFragmentManager = getSupportFragmentManager();
        // Receives "com.sydevia.update_device". It is unregistered in onDestroy.
        mReceiver = new AlarmPushService.DeviceUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydevia.update_device");
        registerReceiver(mReceiver, filter);

        // The device list tab is selected at start, which also guarantees that onNewIntent finds
        // the device fragment created.
        setSelection(0);

        // The cloud is asked for a newer app; its answer (5076, OnFunSDKResult) stores the settings
        // the update check reads.
        FunSDK.SysCheckAppVersion(GetId(), BuildConfig.VERSION_NAME, 0);
        // The one-second delay gives the version answer time to arrive; if it comes later, this
        // run reads whatever settings were stored before.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int update_type = SPUtil.getInstance(MainActivity.this).getSettingParam("app_update_type", 0);
                boolean enable = SPUtil.getInstance(MainActivity.this).getSettingParam("app_update_enable", true);
                boolean update = SPUtil.getInstance(MainActivity.this).getSettingParam("get_app_update", false);
                // A prompt needs a usable network (non-zero), a reported update, and either
                // updates enabled or type 1. Example: type 1, enable false, update true, network
                // up: the forced dialog opens.
                if (CheckNetWork.NetWorkUseful(MainActivity.this) != 0 && (enable || update_type == 1) && update) {
                    onCheckAPPUpdate(update_type);
                } else {
                    Log.e(TAG, "check error");
                }
                Log.e(TAG, "update_type:" + update_type + "enable:" + enable + "update:" + update);
            }
        }, 1000);

        // If DataCenter holds a serial number that XUtils.isSn accepts, the add-by-serial screen
        // opens at once.
        if (DataCenter.Instance().mTurnToAddDevSN != null && XUtils.isSn(DataCenter.Instance().mTurnToAddDevSN)) {
            openActivity(SnAddDevActivity.class);
        }
    }

    @Override
    protected void onResume() {
        MyApplication.getInstance().addActivity(this);
        // 短时间内屏蔽返回键
        mIsCanBack = false;
        // After 500 ms back presses are accepted again, so a press carried over from the previous
        // screen does not count toward exiting.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsCanBack = true;
            }
        }, 500);
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Type 1 is a forced update: one button labelled update, no close button, not cancelable. Any
     * other type offers cancel on the left and update on the right.
     */
    private void onCheckAPPUpdate(int type) {
        final OperationDlg dailog = new OperationDlg(this);
        dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the update service with the stored URL and clears get_app_update, so the
                // start-up check stays quiet until a new version answer sets it again.
                if (v.getId() == R.id.right_btn) {
                    startService(new Intent(MainActivity.this, APPUpdateService.class).putExtra("install_url", SPUtil.getInstance(MainActivity.this).getSettingParam("app_update_url", "")));
                    SPUtil.getInstance(MainActivity.this).setSettingParam("get_app_update", false);
                } else if (v.getId() == R.id.left_btn) {
                    // In forced mode the left button is the update button, so it starts the
                    // service, here with no install_url extra. In two-button mode it is cancel and
                    // only dismisses, leaving get_app_update set.
                    if (type == 1) {
                        startService(new Intent(MainActivity.this, APPUpdateService.class));
                        SPUtil.getInstance(MainActivity.this).setSettingParam("get_app_update", false);
                    }
                }
                // Every click closes the dialog, whichever button was pressed.
                dailog.onDismiss();
            }
        });
        if (type == 1) {
            dailog.setOneClickButton();
            dailog.setLeftBtnValue(FunSDK.TS("update"));
            dailog.setCancelable(false);
            dailog.setCloseBtnVisible(false);
        } else {
            dailog.setTwoClickButton();
            dailog.setCancelable(true);
            dailog.setCloseBtnVisible(true);
            dailog.setLeftBtnValue(FunSDK.TS("cancel"));
            dailog.setRightBtnValue(FunSDK.TS("update"));
        }
        dailog.setTitle(FunSDK.TS("update"));
        dailog.setPromptInfo(SPUtil.getInstance(this).getSettingParam("app_update_title", "Update"));
        // The dialog is sized to 90% of the screen width and 50% of its height.
        dailog.setLayout((int) (mScreenWidth * 0.9), (int) (mScreenHeight * 0.5));
        dailog.onShow();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // 6015: the alarm of a push (onPushMsg), opened as its notice opens it: a motion its
        // picture, any other alarm the device's alarm list.
        if (msg.what == 6015 && msg.arg1 >= 0) {
            AlarmInfo alarm = new AlarmInfo();
            alarm.onParse(G.ToString(msgContent.pData));
            // An alarm with no event string counts as motion as well.
            boolean motion = alarm.getEvent() == null || "VideoMotion".equals(alarm.getEvent());
            // The device serial from msgContent.str is passed as both devId and sn_val, and the
            // device type is looked up by that serial.
            startActivity(new Intent(this, motion ? AlarmPicViewActivity.class : AlarmMessActivity.class)
                    .putExtra("devId", msgContent.str).putExtra("alarm", alarm).putExtra("push_notice", true)
                    .putExtra("sn_val", msgContent.str).putExtra("devType", DataCenter.Instance().getDeviceType(msgContent.str)));
        }
        // Only a positive arg1 is taken as an available update. Its JSON fields type, url and text
        // are stored under the keys that the delayed check and onCheckAPPUpdate read.
        if (msg.what == 5076 && msg.arg1 > 0) {
            JSONObject app = JSON.parseObject(msgContent.str);
            SPUtil.getInstance(this).setSettingParam("get_app_update", true);
            SPUtil.getInstance(this).setSettingParam("app_update_type", app.getIntValue("type"));
            SPUtil.getInstance(this).setSettingParam("app_update_url", app.getString("url"));
            SPUtil.getInstance(this).setSettingParam("app_update_title", app.getString("text"));
        }
        // Always returns 0, whatever the message.
        return 0;
    }

    /** A push the app was opened from: the cloud is asked for its alarm, as a cloud push is (6015). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMsg(PushMsgBean push) {
        // The request carries this activity's GetId, so the alarm answer comes back to its
        // OnFunSDKResult.
        MpsClient.OnRecvAlarmJsonData(GetId(), new JSONObject().fluentPut("sn", push.getSn()).fluentPut("id", push.getAlarmID()).toJSONString(), 0);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBottomMenu = findViewById(R.id.main_activity_bottom_menu_rl);
        mBcDevice = findViewById(R.id.devicelist);
        mBcMedia = findViewById(R.id.media);
        mBcSquare = findViewById(R.id.videosquare);
        mBcOther = findViewById(R.id.other);
        mBcLocal = findViewById(R.id.personal);
        // Exactly one of the Other and Local tabs is shown: neutral builds hide Other, all others
        // hide Local.
        if (Define.IS_NEUTRAL) {
            mBcOther.setVisibility(View.GONE);
        } else {
            mBcLocal.setVisibility(View.GONE);
        }
        // The square tab appears only for language zh with country CN, and only when
        // MacroUtils.videoSquareDisplay allows it. For example, zh with country TW hides it.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            if (Locale.getDefault().getCountry().compareToIgnoreCase("CN") == 0 && MacroUtils.videoSquareDisplay(this)) {
                mBcSquare.setVisibility(View.VISIBLE);
            } else {
                mBcSquare.setVisibility(View.GONE);
            }
        } else {
            mBcSquare.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mBcDevice.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                // Each button's listener selects its fixed index and returns false.
                setSelection(0);
                return false;
            }
        });

        mBcMedia.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                setSelection(1);
                return false;
            }
        });

        mBcSquare.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                setSelection(2);
                return false;
            }
        });

        mBcOther.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                setSelection(3);
                return false;
            }
        });

        mBcLocal.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                setSelection(4);
                return false;
            }
        });
    }

    /**
     * 设置选中
     *
     * @param index 选中标记
     */
    private void setSelection(int index) {
        // Clearing every button and hiding every fragment first makes sure only the chosen tab is
        // marked and visible once the single transaction commits.
        clearSeletion();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        switch (index) {
            case 0: {
                mBcDevice.setBtnValue(1);
                if (mFragmentDeviceList == null) {
                    mFragmentDeviceList = new DeviceFragment();
                    // First use adds the fragment to the shared content container; later
                    // selections only show it.
                    fragmentTransaction.add(com.ui.libs.R.id.content, mFragmentDeviceList);
                } else {
                    fragmentTransaction.show(mFragmentDeviceList);
                }
            }
            break;

            case 1: {
                mBcMedia.setBtnValue(1);
                if (mFragmentMedia == null) {
                    mFragmentMedia = new MediaFragment();
                    fragmentTransaction.add(com.ui.libs.R.id.content, mFragmentMedia);
                } else {
                    fragmentTransaction.show(mFragmentMedia);
                }
            }
            break;

            case 2: {
                mBcSquare.setBtnValue(1);
                if (mFragmentVideoSquare == null) {
                    mFragmentVideoSquare = new VideoSquareFragment();
                    // Wired once at creation so the square fragment can hide or restore the bottom
                    // menu.
                    mFragmentVideoSquare.setBottomView(this);
                    fragmentTransaction.add(com.ui.libs.R.id.content, mFragmentVideoSquare);
                } else {
                    fragmentTransaction.show(mFragmentVideoSquare);
                }
            }
            break;

            case 3: {
                mBcOther.setBtnValue(1);
                if (mFragmentOther == null) {
                    mFragmentOther = new OtherFragment();
                    fragmentTransaction.add(com.ui.libs.R.id.content, mFragmentOther);
                } else {
                    fragmentTransaction.show(mFragmentOther);
                }
            }
            break;
            case 4: {
                mBcLocal.setBtnValue(1);
                if (mFragmentLocal == null) {
                    mFragmentLocal = new LocalSettingFragment();
                    fragmentTransaction.add(com.ui.libs.R.id.content, mFragmentLocal);
                } else {
                    fragmentTransaction.show(mFragmentLocal);
                }
            }
            // An index outside 0 to 4 only clears the buttons and hides every fragment.
            default:
                break;
        }

        // All the hides plus the one add or show are applied together in this commit.
        fragmentTransaction.commit();
    }

    /**
     * 清空选中状态
     */
    private void clearSeletion() {
        mBcDevice.setBtnValue(0);
        mBcMedia.setBtnValue(0);
        mBcSquare.setBtnValue(0);
        mBcOther.setBtnValue(0);
        mBcLocal.setBtnValue(0);
    }

    /**
     * 隐藏全部Fragment
     *
     * @param fragmentTransaction 事务
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Tabs that were never opened have no fragment, so they are skipped.
        if (mFragmentDeviceList != null) {
            fragmentTransaction.hide(mFragmentDeviceList);
        }
        if (mFragmentMedia != null) {
            fragmentTransaction.hide(mFragmentMedia);
        }
        if (mFragmentVideoSquare != null) {
            fragmentTransaction.hide(mFragmentVideoSquare);
        }
        if (mFragmentOther != null) {
            fragmentTransaction.hide(mFragmentOther);
        }
        if (mFragmentLocal != null) {
            fragmentTransaction.hide(mFragmentLocal);
        }
    }

    /**
     * 显示底部
     */
    public void onShowBottom() {
        // The popshow animation plays on every call, even when the menu was already visible.
        if (mBottomMenu.getVisibility() != View.VISIBLE) {
            mBottomMenu.setVisibility(View.VISIBLE);
        }

        // 设置动画
        Animation mPopShowAnim = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
        mBottomMenu.startAnimation(mPopShowAnim);
    }

    /**
     * 隐藏底部
     */
    public void onHideBottom() {

        // Hiding has no animation; the view is set to GONE directly.
        if (mBottomMenu.getVisibility() != View.GONE) {
            mBottomMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with registerReceiver in MyOnCreate.
        unregisterReceiver(mReceiver);
        // Disposing a pending logout chain stops its main-thread step from running on a destroyed
        // activity.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Looks for a visible fragment, starting from the last one in the manager's list.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment fragmentVisible = null;
        for (int i = fragmentList.size() - 1; i > 0; i--) {
            if (fragmentList.get(i) != null && fragmentList.get(i).isVisible()) {
                fragmentVisible = fragmentList.get(i);
                break;
            }
        }
        // A visible SquareLiveFragment handles back itself, bypassing both the 500 ms guard and
        // the exit tip.
        if (fragmentVisible instanceof SquareLiveFragment) {
            ((SquareLiveFragment) fragmentVisible).backPressed();
        } else {
            if (!mIsCanBack) {
                return;
            }
            // Two presses within 2000 ms exit. Example: press at t shows the tip and records t; a
            // press at t+1500 exits, while one at t+2500 shows the tip again.
            long nowtime = System.currentTimeMillis() - mExitTime;
            if (nowtime > 2000) {
                Toast.makeText(this, FunSDK.TS("exist_tip"), Toast.LENGTH_SHORT)
                        .show();
                mExitTime = System.currentTimeMillis();
                return;
            }
            // Exiting opens the home screen in a new task rather than finishing, so this activity
            // stays in the background.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }

    }

    @Override
    public void onBottomView(int flag) {
        // flag is passed straight through as a View visibility constant.
        findViewById(R.id.main_activity_bottom_menu_rl).setVisibility(flag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The device fragment exists from the setSelection(0) in MyOnCreate; a new intent re-sorts
        // its list.
        DeviceFragment fragment = (DeviceFragment) mFragmentDeviceList;
        fragment.sortDeviceList();
    }


    /**
     * Holds the running logout chain; set to null once it finishes or in onDestroy.
     */
    private Disposable mDisposable;

    /**
     * Auto-login and the last login type are reset before the SDK is shut down, so the next launch
     * does not log in again by itself.
     */
    private void logoutAccount() {
        // 释放设备能力集缓存
        SysAbilityManager.getInstance().release();
        SPUtil.getInstance(this).setSettingParam("user_is_auto_login", false);
        SPUtil.getInstance(this).setSettingParam("last_login_type", 0);
        mDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                // Runs on a new thread; the result is delivered on the main thread through
                // observeOn.
                FunSDK.MyUnInitNetSDK();// 反初始化
                emitter.onNext(0);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (mDisposable != null && mDisposable.isDisposed()) {
                    mDisposable.dispose();
                    mDisposable = null;
                }
                // For any login type except 2, a running AlarmPushService is stopped; if it is not
                // running, message 4 is posted to finish logout here. Type 2 skips the SDK logout
                // and goes straight to the login page.
                if (DataCenter.Instance().getLoginSType(MainActivity.this) != 2) {
                    if (XUtils.isServiceRunning(MainActivity.this, AlarmPushService.class.getName())) {
                        Intent intent = new Intent(MainActivity.this, AlarmPushService.class);
                        stopService(intent);
                    } else {
                        EventBus.getDefault().post(new MessageEvent(4));
                    }

                } else {
                    LoadingDialog.getInstance(MainActivity.this).dismiss();
                    Intent tab = new Intent(MainActivity.this, LoginPageActivity.class);
                    // NEW_TASK with CLEAR_TASK leaves the login page as the only activity in the
                    // task.
                    tab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    tab.putExtra("fromActivity", MainActivity.this.getClass().getSimpleName());
                    startActivity(tab);
                    finish();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(MessageEvent event) {
        // Message 3 starts logout through logoutAccount, and message 4 completes it.
        if (event.getMessageId() == 3) {
            logoutAccount();
        } else if (event.getMessageId() == 4) {
            // 释放能力集
            SysAbilityManager.getInstance().release();
            // Logs out of both SDK sessions, then clears cookies and the cached device list, so
            // the next account starts empty.
            FunSDK.SysLogout(GetId(), 0);
            FunSDK.XMVideoLogout(GetId(), 0);
            BaseActivity.clearAllCookie();
            DataCenter.Instance().clearDevList();
            LoadingDialog.getInstance(this).dismiss();
            Intent login = new Intent(this, LoginPageActivity.class);
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            login.putExtra("fromActivity", this.getClass().getSimpleName());
            startActivity(login);
            finish();
        }
    }

    /**
     * 登录模式
     */
    @Override
    protected boolean initLoginMode(boolean isAttempt) {
        // A login attempt sets login type 3 before the base class runs its own handling.
        if (isAttempt) {
            DataCenter.Instance().setLoginSType(3);
        }
        return super.initLoginMode(isAttempt);
    }

    /**
     * 检查通知权限
     */
    private void checkNotificationPermission() {
        // Applies only on Android 4.3 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean isFirst = SPUtil.getInstance(this).getSettingParam("is_first_goto_notification_setting", true);
            // The prompt appears only on the first check, and only if notification-listener access
            // is off. Cancel does nothing.
            if (isFirst && !AppPermissionUtils.notificationListenerEnable(this)) {
                PermissionDialog dialog = new PermissionDialog();
                dialog.setTitle(FunSDK.TS("Notification_Access_Permission_Tips"));
                dialog.setOperateListener(new PermissionDialog.OperateListener() {
                    @Override
                    public void onConfirm() {
                        AppPermissionUtils.goToNotificationAccessSetting(MainActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "NotificationPermission");
            }
            // The flag is cleared whether or not the dialog was shown or answered, so the prompt
            // is never offered again.
            SPUtil.getInstance(this).setSettingParam("is_first_goto_notification_setting", false);
        }
    }
}
