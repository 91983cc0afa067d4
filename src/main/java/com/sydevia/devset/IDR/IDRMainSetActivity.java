/*
 * Main settings screen for one device, opened through actionStart. initData starts waking the
 * device through IDRModel under a loading dialog. On success, getConfig loads SystemFunction
 * through BaseRepository, shows or hides rows by capability flags, refreshes the cloud-storage row
 * and asks the server whether the account still owns the device. That reply, handled in
 * OnFunSDKResult, ends the dialog and sets up the alarm row. onRestart repeats the wake-up with
 * mRestartCallBack, and EventBus keeps the latest battery and storage state for the storage row's
 * check.
 */
package com.sydevia.devset.IDR;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.LowPowerPrompt;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevAboutSettingActivity;
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.IDR.BasicSet.BasicSetActivity;
import com.sydevia.devset.IDR.Contacts.ContactsRepository;
import com.sydevia.devset.IDR.HumanDetection.HumanDetectionActivity;
import com.sydevia.devset.IDR.advanced.AdvancedActivity;
import com.sydevia.devset.IDR.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.IDR.keyManager.KeyManagerActivity;
import com.sydevia.devset.IDR.nodisturb.NoDisturbActivity;
import com.sydevia.devset.IDR.notice.NoticeActivity;
import com.sydevia.devset.IDR.reservation.CallListActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.MacroUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * IR门铃主设置界面
 */
public class IDRMainSetActivity extends BaseActivity {

    private ListSelectItem lsiBasic, lsiPassword, lsiAdvanced, lsiStorage, lsiAlarm, lsiCall, lsiMotionDetection, lsiSensoryInteraction, lsiHumanDetection, lsiNoDisturb, lsiAbout,
    lsiIntervalManager, lsiCallReservation, lsiKeyMananger;
    private ListSelectItem mListCloudStorage;
    private List<ListSelectItem> lsis;

    private XMPushManager mXMPushManager;
    private IDRModel mIDRModel;
    private BatteryStorageResult mBatteryStorageResult; //电池电量与SD卡信息

    private BaseRepository repository;

    private SystemFunctionBean systemFunctionBean;
    
    /**
     * sdStatus seeds mBatteryStorageResult in initData. isDestroySleepDev decides whether battery
     * info is read after wake-up and whether onDestroy queues the device for sleep again.
     */
    public static void actionStart(Context context, int sdStatus ,boolean isDestroySleepDev) {
        Intent intent = new Intent(context, IDRMainSetActivity.class);
        intent.putExtra("storage", sdStatus);
        intent.putExtra("is_activity_destroy_sleep_dev", isDestroySleepDev);
        context.startActivity(intent);
    }

    //右按钮点击
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem v, View view) {
            // Forwards a tap on the row's right image to the row's own click, so it reaches
            // OnClicked exactly like a tap on the row.
            v.performClick();

        }
    };

    private PwdErrorManager.OnRepeatSendMsgListener onRepeatSendMsgListener = new PwdErrorManager.OnRepeatSendMsgListener() {
        @Override
        public void onSendMsg(int id) {
            // Retry hook given to ErrorManager: it shows the dialog again and repeats the
            // SystemFunction request.
            getLoadingDlg().show();
            getConfig();
        }
    };

    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            // Only login types 2 and 3 dismiss the dialog here. For other types it stays up until
            // getConfig fails or OnFunSDKResult handles the server reply.
            if (DataCenter.Instance().getLoginSType(IDRMainSetActivity.this) == 2 || 3 == DataCenter.Instance().getLoginSType(IDRMainSetActivity.this))
                getLoadingDlg().dismiss();
            getConfig();
        }

        @Override
        public void onFail(int errID) {
            getLoadingDlg().dismiss();
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            // An arg1 of -11301 opens the password prompt, whose retry wakes the device again;
            // every other error only shows a toast.
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

    };

    private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            getLoadingDlg().dismiss();
            if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
                mIDRModel.reReceiveBatteryInfo(new LowPowerPrompt(IDRMainSetActivity.this, mIDRModel.getSN()));
            }
        }

        @Override
        public void onFail(int errID) {
            getLoadingDlg().dismiss();
            // Only errID 3 sends the user back to MainActivity and closes this screen; other
            // values just dismiss the dialog.
            if (errID == 3) {
                Toast.makeText(IDRMainSetActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
                DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                    @Override
                    public void onSendMsg(int id) {
                        // The dialog is shown only when mIDRModel.onCreate returns true, and the
                        // retried wake-up reports back through mCreateCallBack.
                        if (mIDRModel.onCreate(mCreateCallBack)) {
                            getLoadingDlg().show();
                        }
                    }
                });
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.idrset_main_act);
        // Registered here and unregistered in onDestroy, so receiverStorageBttery receives updates
        // only while this screen exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initData() {
        // The dialog stays open until one of the wake-up or config callbacks, or OnFunSDKResult,
        // dismisses it.
        getLoadingDlg().show(FunSDK.TS("Waking_up"));

        // 初始化推送
        mXMPushManager = new XMPushManager(this, this);
        mIDRModel = new IDRModel(this, 21, GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
        // Integer.MIN_VALUE marks a missing extra. In that case checkSDCard falls back to
        // mIDRModel.getLastStorageStatus() until an EventBus update arrives.
        int sdStatus = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (sdStatus != Integer.MIN_VALUE) {
            this.mBatteryStorageResult = new BatteryStorageResult(sdStatus);
        }
    }

    private void initView() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        lsis = new ArrayList<>();

        lsis.add(lsiBasic = findViewById(R.id.basic_set));
        lsis.add(lsiPassword = findViewById(R.id.pwd_set));
        lsis.add(lsiAdvanced = findViewById(R.id.advanced_set));
        lsis.add(lsiStorage = findViewById(R.id.storage_set));
        lsis.add(lsiAlarm = findViewById(R.id.alarm_set));
        lsis.add(lsiCall = findViewById(R.id.call_set));
        lsis.add(lsiHumanDetection = findViewById(R.id.human_detection_set));//人体检测
        lsis.add(lsiMotionDetection = findViewById(R.id.motion_detection_set));//运动追踪
        lsis.add(lsiSensoryInteraction = findViewById(R.id.sensory_interaction_set));//灵敏互动
        lsis.add(lsiNoDisturb = findViewById(R.id.no_disturb));//免打扰时间
        lsis.add(lsiAbout = findViewById(R.id.about_set));
        lsis.add(mListCloudStorage = findViewById(R.id.storage_cloud));
        lsis.add(lsiIntervalManager = findViewById(R.id.interval_manager));
        lsis.add(lsiCallReservation = findViewById(R.id.notice_call_reservation));
        lsis.add(lsiKeyMananger = findViewById(R.id.key_mananger));


        // Every row in lsis, the cloud row included, sends its clicks to OnClicked through the
        // activity.
        for (int i = 0; i < lsis.size(); ++i) {
            lsis.get(i).setOnClickListener(this);
            lsis.get(i).setOnRightClick(onRightImageClickListener);
        }
    }


    private void checkIsMasterAccount() {
        // Non-master accounts get a disabled alarm row with the off icon. The icon is set in a
        // posted Runnable, so it is applied after the view is ready.
        boolean isMaster = FunSDK.SysDevIsMasterAccount(GetCurDevId()) == 1;
        lsiAlarm.setEnabled(isMaster);
        lsiAlarm.post(new Runnable() {
            @Override
            public void run() {
                lsiAlarm.getImageLeft().setBackgroundResource(isMaster ? R.drawable.devset_alarm : R.drawable.devset_alarm_off);
            }
        });
        // The push flag defaults to true. For a non-master account that still has it on, the flag
        // is switched off and the alarm link removed; the next call skips this because the flag is
        // now false.
        if (!isMaster && SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true)) {
            SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
            mXMPushManager.unLinkAlarm(GetCurDevId(), 0);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The dialog shown here is dismissed by mRestartCallBack or by the server reply in
        // OnFunSDKResult.
        getLoadingDlg().show();
        //检查下当前账号是否还有权限查看该设备
        FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(), 0);
        mIDRModel.onRestart(mRestartCallBack);
        // The cloud row is refreshed on every return, because the service state may have changed
        // while another screen was open.
        initCloudStorage();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mIDRModel.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIDRModel.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only screens opened with isDestroySleepDev stop playback, queue the device for sleep and
        // post its state. A wake-up state of 10000 is posted as 10003.
        if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            Define.exitPlayDevices(GetCurDevId());
            IDRModel.addToSleepQueue(this, GetCurDevId());
            int state = mIDRModel.getWeakUpState();
            if (state == 10000) state = 10003;
            EventBus.getDefault().post(new IDRStateResult(GetCurDevId(), state));
        }
        mIDRModel.clear();
        // repository is created lazily in getConfig, so it is still null if the first wake-up
        // never succeeded.
        if (repository != null) {
            repository.onDestroy();
        }
    }

    @Override
    public void OnClicked(int xmId) {
        switch (xmId) {
            //密码设置
            case R.id.pwd_set:
                startActivity(new Intent(this, PassAndPermAcrivity.class));
                break;

            case R.id.basic_set://基本设置
                startActivity(new Intent(this, BasicSetActivity.class));
                break;
            case R.id.advanced_set://高级设置
                startActivity(new Intent(this, AdvancedActivity.class));
                break;
            case R.id.storage_set://存储设置
                // The storage settings screen opens only when checkSDCard finds status 1;
                // otherwise a toast explains why it stays closed.
                if(!checkSDCard()){
                    return;
                }
                startActivity(new Intent(this, DevStorageSettingActivity.class));
                break;
            case R.id.alarm_set:
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.about_set:
                startActivity(new Intent(this, DevAboutSettingActivity.class));
                break;

            case R.id.human_detection_set://人体检测
                startActivity(new Intent(this, HumanDetectionActivity.class));
                break;
            case R.id.no_disturb://免打扰
                startActivity(new Intent(this, NoDisturbActivity.class));
                break;
            case R.id.interval_manager://间隔管理
                startActivity(new Intent(this, IntervalManagerActivity.class));
                break;
            case R.id.notice_call_reservation://提示音预约
                startActivity(new Intent(this, CallListActivity.class));
                break;
            case R.id.key_mananger://按键管理
                startActivity(new Intent(this, KeyManagerActivity.class));
                break;
            case R.id.storage_cloud://云存储
                // With no usable network the page does not open. A non-master account is shown a
                // tip instead of the page only if the device supports cloud pictures or videos; a
                // device with neither ability opens the page for any account.
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                    return;
                }
                boolean canCSS = SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.css.pic.support", false, null);
                boolean canVid = SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.css.vid.support", false, null);
                if (!ContactsRepository.isMasterAccount(GetCurDevId()) && (canCSS || canVid)) {
                    Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                    break;
                }
                startActivity(new Intent(this, CloudWebActivity.class));
                break;
            default:
                break;
        }
    }


    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult result) {
        // The newest event replaces the launch value from the intent, and checkSDCard prefers it
        // over the model's cached status.
        mBatteryStorageResult = result;
    }


    private boolean checkSDCard() {
        int sdStatus = -1;
        if (mBatteryStorageResult != null) {
            sdStatus = mBatteryStorageResult.getStorageStatus();
        } else {
            sdStatus = mIDRModel.getLastStorageStatus();
        }

        if (sdStatus == 1) {
            return true;
        }
        // -2 and 2: card is still loading
        if (sdStatus == -2 || sdStatus == 2) {
            Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Any other status, for example 0, ends here with the no-card toast.
        Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void getConfig() {
        // Created once and then reused, so retries from the error dialog share one SDK user and
        // one listener map, which onDestroy releases.
        if (repository == null) {
            repository = new BaseRepository();
        }
        repository.getSystemFunction(GetCurDevId(), new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean data) {
                systemFunctionBean = data;
                if (data != null) {
                    // Each capability flag controls one row; a false flag removes the row with
                    // GONE, so it takes no space in the layout.
                    lsiNoDisturb.setVisibility(data.OtherFunction.SupportNoDisturbing ? View.VISIBLE :View.GONE);
                    lsiHumanDetection.setVisibility(data.OtherFunction.SupportPirAlarm ? View.VISIBLE : View.GONE);
                    lsiIntervalManager.setVisibility(data.OtherFunction.SupportIntervalWakeUp ? View.VISIBLE : View.GONE);
                    lsiCallReservation.setVisibility(data.OtherFunction.SupportReserveWakeUp ? View.VISIBLE : View.GONE);
                    lsiKeyMananger.setVisibility(data.OtherFunction.SupportKeySwitchManager ? View.VISIBLE : View.GONE);

                }
                // Runs even when data is null, so the cloud row and the master-account check do
                // not depend on the parse result.
                initCloudStorage();
                if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
                    mIDRModel.receiveBatteryInfo(new LowPowerPrompt(IDRMainSetActivity.this, mIDRModel.getSN()));
                }
                //检查下当前账号是否还有权限查看该设备
                FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(),0);
            }

            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent content, @Nullable String errorMessage) {
                getLoadingDlg().dismiss();
                // Both values are present only for SDK errors with a negative arg1, which go to
                // ErrorManager with the retry listener. A parse failure or missing data comes with
                // text only and shows a toast.
                if (message != null && content != null) {
                    ErrorManager.Instance().ShowError(message.what, message.arg1, content.str, true, onRepeatSendMsgListener);
                } else if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(IDRMainSetActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initCloudStorage() {
        // Without the SUPPORT_CLOUD_SERVER app flag nothing is queried and the row keeps its
        // layout state.
        if (!MacroUtils.getBoolean(this, "SUPPORT_CLOUD_SERVER")) return;
        SysAbilityManager.getInstance().isSupports(this, GetCurDevId(), true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
            @Override
            public void onSupportResult(Map<String, Boolean> result) {
                //服务是否有效
                boolean isEffective = result.containsKey("xmc.service.support") ? result.get("xmc.service.support") : false;
                //服务是否开启
                boolean activate = result.containsKey("xmc.service.enable") ? result.get("xmc.service.enable") : false;
                //服务是否正常
                boolean normal = result.containsKey("xmc.service.normal") ? result.get("xmc.service.normal") : false;
                // Priority is normal, then enabled, then supported, and a missing key counts as
                // false. Example: enabled but not normal gives type 2, shown as out of date in
                // orange.
                int type;
                if (normal) {
                    type = 1;
                } else if (activate) {
                    type = 2;
                } else if (isEffective) {
                    type = 3;
                } else {
                    type = 0;
                }
                switch (type){
                    case 1:
                        //正常使用
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("in_normal_use"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.healthy_green));
                        break;
                    case 2:
                        //过期
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("out_of_date"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.warning_orange));
                        break;
                    case 3:
                        //未购买
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("not_opened"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.hint_color));
                        break;
                    case -1:
                    // Type 0 changes nothing, so the row keeps whatever visibility and text it
                    // already had.
                    case 0:
                        break;
                    default:
                        mListCloudStorage.setVisibility(View.GONE);
                        break;
                }
            }
        }, "xmc.service");
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5072) {
            // This branch always ends the loading dialog and refreshes the alarm row from the
            // master-account flag, whatever arg1 is.
            getLoadingDlg().dismiss();
            checkIsMasterAccount();
            if (msg.arg1 == -604118) {
                // 该设备已属于其他用户,当前用户需要删除该设备
                XMPromptDlg.onShow(IDRMainSetActivity.this, FunSDK.TS("Dev_Has_Been_Delete"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MessageEvent(3) goes to the other EventBus subscribers before this
                        // screen closes, so they can react to the device being removed.
                        EventBus.getDefault().post(new MessageEvent(3));
                        finish();
                    }
                });
            }
        }
        return 0;
    }
}
