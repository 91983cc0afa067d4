/*
 * A settings hub for a door lock device. It wakes the device through IDRModel, then reads the
 * device's function flags through BaseRepository to show or hide optional rows, refresh the cloud
 * storage row, optionally receive battery info and ask the server about master-account status. A
 * FunSDK result with what 5072 closes the loading dialog and applies the master-account rules to
 * the alarm row and push settings. Row clicks open sub-setting screens, with storage and cloud
 * storage gated by SD card and network checks. When launched with the destroy-sleep flag, closing
 * the screen stops playback, queues the device for sleep and posts its wake state over EventBus.
 */
package com.sydevia.devset.doorlock;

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
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.Contacts.ContactsRepository;
import com.sydevia.devset.IDR.HumanDetection.HumanDetectionActivity;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.PassAndPermAcrivity;
import com.sydevia.devset.IDR.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.IDR.nodisturb.NoDisturbActivity;
import com.sydevia.devset.IDR.reservation.CallListActivity;
import com.sydevia.devset.doorlock.BasicSet.BasicSetActivity;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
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
 * Screen state is built in MyOnCreate and refreshed in onRestart. Device callbacks, EventBus
 * events and FunSDK results all update the same row fields.
 */
public class DoorLockMainSetActivity extends BaseActivity {
    /**
     * Holds every row so one loop can attach the shared listeners. Nothing reads it after
     * initView.
     */
    private List<ListSelectItem> lsis;
    private ListSelectItem lsiBasic; // 基本设置
    private ListSelectItem lsiPassword; // 密码设置
    private ListSelectItem lsiAdvanced; // 高级设置
    private ListSelectItem lsiStorage; // 存储设置
    private ListSelectItem lsiAlarm; // 报警设置
    private ListSelectItem lsiCall; // 通话设置
    private ListSelectItem lsiHumanDetection;
    private ListSelectItem lsiMotionDetection;
    private ListSelectItem lsiSensoryInteraction;
    private ListSelectItem mListCloudStorage; // 云存储
    private ListSelectItem lsiIntervalManager;
    private ListSelectItem lsiCallReservation;
    private ListSelectItem mListDLPower;
    /**
     * Created in initData for the current device. It drives waking, the lifecycle hooks and the
     * battery and storage queries, and it is cleared in onDestroy.
     */
    private IDRModel mIDRModel;
    /**
     * Created lazily by getConfig so that config retries reuse one instance. It is released in
     * onDestroy only if it was ever created.
     */
    private BaseRepository repository;
    /**
     * Last function-flag result from getConfig, stored even when it is null.
     */
    private SystemFunctionBean systemFunctionBean;

    private ListSelectItem lsiNoDisturb;
    private ListSelectItem lsiAbout; // 关于设置
    /**
     * Seeded from the "storage" extra and replaced by each BatteryStorageResult event. When it is
     * still null, checkSDCard falls back to the model's last storage status.
     */
    private BatteryStorageResult mBatteryStorageResult;

    /**
     * 消息推送管理类
     */
    private XMPushManager mXMPushManager;

    /**
     * 右侧图片点击监听
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem item, View view) {
            // Forwards a tap on the right image to the row itself, so both taps reach the same
            // click handling.
            item.performClick();
        }
    };


    /**
     * 错误管理反复发送监听
     */
    private PwdErrorManager.OnRepeatSendMsgListener onRepeatSendMsgListener = new PwdErrorManager.OnRepeatSendMsgListener() {
        @Override
        public void onSendMsg(int id) {
            // A retry only re-fetches the config. It does not wake the device again.
            getLoadingDlg().show();
            getConfig();
        }
    };
    /**
     * 门锁创建监听
     */
    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>(){

        @Override
        public void onError(Message msg, MsgContent msgContent) {
            getLoadingDlg().dismiss();
            // Any other error code gets the generic wake-failure toast.
            if (msg.arg1 == -11301){
                /**
                 * 密码错误时展示错误管理Dialog,而不是 Toast
                 */
                passError(msg);
            }else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(int code) {
            // A failed create only closes the dialog and shows no message.
            getLoadingDlg().dismiss();
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
            // 以 cid 方式登录成功或者直连成功，取消"正在唤醒"弹窗
            if (DataCenter.Instance().getLoginSType(DoorLockMainSetActivity.this) == 2 || 3 == DataCenter.Instance().getLoginSType(DoorLockMainSetActivity.this)) {
                // For any other login type the dialog stays open. It is then closed by the config
                // failure path or by the 5072 result handler.
                getLoadingDlg().dismiss();
            }
            // The function flags are fetched whatever the login type.
            getConfig();
        }
    };
    /**
     * 门锁获取数据监听
     */
    private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>() {
    @Override
    public void onError(Message msg, MsgContent msgContent) {
        getLoadingDlg().dismiss();
        if (msg.arg1 == -11301){
            /**
             * 密码错误时展示错误管理Dialog,而不是 Toast
             */
            passError(msg);
        }else {
            Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(int code) {
        getLoadingDlg().dismiss();
        // Only failure code 3 leaves the screen, after a long toast, by opening MainActivity and
        // finishing. Other codes just close the dialog.
        if (code == 3) {
            Toast.makeText(DoorLockMainSetActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
            openActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        getLoadingDlg().dismiss();
        // Battery info is received again only when the screen was launched with the destroy-sleep
        // flag.
        if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            // 接收门锁电量信息
            mIDRModel.reReceiveBatteryInfo(new LowPowerPrompt(DoorLockMainSetActivity.this,mIDRModel.getSN()));
        }
    }
};

    @Override
    public void MyOnCreate(Bundle bundle) {
        // EventBus registration comes first. initView runs before initData so the row fields are
        // assigned before any callback started by initData can touch them.
        setContentView(R.layout.doorlockset_main_act);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        // This dialog stays open until one of the create callbacks, the config failure path or the
        // 5072 result closes it.
        getLoadingDlg().show(FunSDK.TS("Waking_up"));
        mXMPushManager = new XMPushManager(this, this);
        mIDRModel = new IDRModel(this, 21, GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
        // Integer.MIN_VALUE marks the extra as absent. Any other value, including 0 or a negative
        // one, is wrapped as a storage result.
        int storage =  getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (storage != Integer.MIN_VALUE) {
            mBatteryStorageResult = new BatteryStorageResult(storage);
        }
    }

    /**
     * 初始化视图
     * */
    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        lsis = new ArrayList<>();
        lsis.add(lsiBasic = (ListSelectItem) findViewById(R.id.basic_set));
        lsis.add(lsiPassword = (ListSelectItem) findViewById(R.id.pwd_set));
        lsis.add(lsiAdvanced = (ListSelectItem) findViewById(R.id.advanced_set));
        lsis.add(lsiStorage = (ListSelectItem) findViewById(R.id.storage_set));
        lsis.add(lsiAlarm = (ListSelectItem) findViewById(R.id.alarm_set));
        lsis.add(lsiCall = (ListSelectItem) findViewById(R.id.call_set));
        lsis.add(lsiHumanDetection = (ListSelectItem) findViewById(R.id.human_detection_set));
        lsis.add(lsiMotionDetection = (ListSelectItem) findViewById(R.id.motion_detection_set));
        lsis.add(lsiSensoryInteraction = (ListSelectItem) findViewById(R.id.sensory_interaction_set));
        lsis.add(lsiNoDisturb = (ListSelectItem) findViewById(R.id.no_disturb));
        lsis.add(lsiAbout = (ListSelectItem) findViewById(R.id.about_set));
        lsis.add(mListCloudStorage = findViewById(R.id.storage_cloud));
        lsis.add(lsiIntervalManager = findViewById(R.id.interval_manager));
        lsis.add(lsiCallReservation = findViewById(R.id.notice_call_reservation));
        lsis.add(mListDLPower = findViewById(R.id.door_lock_power));

        // Every row gets the activity as its click listener and the shared right-image listener.
        int size = lsis.size();
        for (int i = 0; i < size; i++) {
            lsis.get(i).setOnClickListener(this);
            lsis.get(i).setOnRightClick(onRightImageClickListener);
        }
    }

    /**
     * 检查是否是主账户
     * */
    private void checkIsMasterAccount() {
        // Only a return value of 1 counts as master. The alarm row is enabled and its icon chosen
        // from that flag.
        final boolean isMaster = FunSDK.SysDevIsMasterAccount(GetCurDevId()) == 1;
        lsiAlarm.setEnabled(isMaster);
        // The background change is queued on the row's view so it runs on the UI thread after the
        // current work.
        lsiAlarm.post(new Runnable() {
            @Override
            public void run() {
                lsiAlarm.getImageLeft().setBackgroundResource(isMaster ? R.drawable.devset_alarm : R.drawable.devset_alarm_off);
            }
        });
        // 不是主账户，并且已经打开消息推送
        if (!isMaster&& SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(),true)){
            //设置消息推送的状态为关闭状态
            SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(),false);
            //主动取消推送
            mXMPushManager.unLinkAlarm(GetCurDevId(),0);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart re-asks the server about the master account, restarts the model with the
        // restart callback and refreshes the cloud row. The function flags are not re-read here.
        getLoadingDlg().show();
        FunSDK.SysIsDevMasterAccountFromServer(GetId(),GetCurDevId(),0);
        mIDRModel.onRestart(mRestartCallBack);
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
        // Cleanup of the device happens only for screens started with the destroy-sleep flag.
        if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            // stop live
            Define.exitPlayDevices(GetCurDevId());
            // set sleep queue
            IDRModel.addToSleepQueue(this, GetCurDevId());
            // notify to refresh ui
            int wakeState = mIDRModel.getWeakUpState();
            // A wake state of 10000 is posted as 10003. Every other state is posted unchanged.
            if (wakeState == 10000) {
                wakeState = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(GetCurDevId(), wakeState));
        }
        // The model is cleared only after its wake state has been read above.
        mIDRModel.clear();
        if (repository != null) {
            repository.onDestroy();
        }
    }

    /**
     * 点击事件处理
     * @param id
     * */
    @Override
    public void OnClicked(int id) {
        switch (id){
            case R.id.basic_set: // 基本设置
                startActivity(new Intent(this, BasicSetActivity.class));
                break;
            case R.id.pwd_set: // 密码设置
                startActivity(new Intent(this, PassAndPermAcrivity.class));
                break;
            case R.id.advanced_set: // 高级设置
                startActivity(new Intent(this, DoorlockAdvancedActivity.class));
                break;
            case R.id.storage_set: // 存储设置
                // Storage settings open only when checkSDCard reports a normal card. Otherwise it
                // has already shown a toast.
                if (!checkSDCard())return;
                startActivity(new Intent(this, DevStorageSettingActivity.class));
                break;
            case R.id.alarm_set: // 报警设置
                startActivity(new Intent(this, DoorLockNoticeActivity.class));
                break;
            case R.id.about_set: // 关于设置
                startActivity(new Intent(this, DevAboutSettingActivity.class));
                break;
            case R.id.human_detection_set:
                startActivity(new Intent(this, HumanDetectionActivity.class));
                break;
            case R.id.no_disturb:
                startActivity(new Intent(this, NoDisturbActivity.class));
                break;
            case R.id.interval_manager:
                startActivity(new Intent(this, IntervalManagerActivity.class));
                break;
            case R.id.notice_call_reservation:
                startActivity(new Intent(this, CallListActivity.class));
                break;
            case R.id.storage_cloud:
                // A result of 0 from the network check blocks the cloud page and shows the
                // network-disabled toast.
                if (CheckNetWork.NetWorkUseful(this)==0){
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                    break;
                }
                boolean isSupportPic = SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.css.pic.support", false, null);
                boolean isSupportVid = SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.css.vid.support", false, null);
                // The cloud page opens for the master account, or when the device supports neither
                // picture nor video cloud storage. For example, a non-master account on a device
                // with picture support gets the Cloud_Storage_Tip toast instead.
                if (ContactsRepository.isMasterAccount(GetCurDevId()) || (!isSupportPic && !isSupportVid)) {
                    startActivity(new Intent(this, CloudWebActivity.class));
                } else {
                    Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.door_lock_power: // 门锁联系人权限
                startActivity(new Intent(this, ContactsPowerActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Each posted result replaces the earlier one, including the value taken from the launch
     * extra.
     */
    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult result) {
        mBatteryStorageResult = result;
    }

    /**
     * Returns true only for status 1. Statuses 2 and -2 show the wait toast, and any other value
     * shows the no-card toast. For example, status 0 shows No_SDcard and returns false.
     */
    private boolean checkSDCard() {
        // 获取当前的 SD 卡状态
        int lastStorage;
        if (mBatteryStorageResult != null) {
            lastStorage = mBatteryStorageResult.getStorageStatus();
        } else {
            lastStorage = mIDRModel.getLastStorageStatus();
        }
        switch (lastStorage) {
            case -2:
            case 2:
                // 有 SD 卡，处于格式化状态
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            case 1:
                // 有 SD 卡，处于正常状态
                break;
            default:
                // 无 SD 卡
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
        }
        return true;
    }

    /**
     * 获取配置信息
     * 功能开关
     */
    private void getConfig() {
        // Reusing the same repository on retries keeps only one instance to release in onDestroy.
        if (repository == null){
            repository = new BaseRepository();
        }
        repository.getSystemFunction(GetCurDevId(), new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean data) {
                // A null result skips only the visibility updates. The cloud refresh, the battery
                // step and the master-account query still run.
                systemFunctionBean = data;
                if (data != null) {
                    // Only these four rows follow the flags. The other rows keep their layout
                    // visibility, and the cloud row is handled by initCloudStorage.
                    lsiNoDisturb.setVisibility(systemFunctionBean.OtherFunction.SupportNoDisturbing ? View.VISIBLE : View.GONE);
                    lsiHumanDetection.setVisibility(systemFunctionBean.OtherFunction.SupportPirAlarm ? View.VISIBLE : View.GONE);
                    lsiIntervalManager.setVisibility(systemFunctionBean.OtherFunction.SupportIntervalWakeUp ? View.VISIBLE : View.GONE);
                    lsiCallReservation.setVisibility(systemFunctionBean.OtherFunction.SupportReserveWakeUp ? View.VISIBLE : View.GONE);
                }
                initCloudStorage();
                if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
                    // 接收门锁电量信息
                    mIDRModel.receiveBatteryInfo(new LowPowerPrompt(DoorLockMainSetActivity.this,mIDRModel.getSN()));
                }
                // The master-account query is sent only after the config succeeds. The failure
                // path never sends it.
                FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(), 0);   //获取是否是主账号
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
                // 取消正在唤醒的弹窗
                getLoadingDlg().dismiss();
                // When both msg and ex are present, the error manager is used with the retry
                // listener that re-runs getConfig. Otherwise only a non-empty errorMsg is toasted;
                // with everything null the dialog is simply closed.
                if (msg != null && ex != null) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, onRepeatSendMsgListener);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(DoorLockMainSetActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**云存储状态**/
    private void initCloudStorage() {
        // With the macro off, the cloud row is left exactly as the layout defines it.
        if (!MacroUtils.getBoolean(this, "SUPPORT_CLOUD_SERVER")) {
            return;
        }
        SysAbilityManager.getInstance().isSupports(this, GetCurDevId(), true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
            @Override
            public void onSupportResult(Map<String, Boolean> map) {
                // Keys missing from the map count as false.
                boolean isSupport = map.containsKey("xmc.service.support") ? map.get("xmc.service.support") : false;
                boolean isEnable = map.containsKey("xmc.service.enable") ? map.get("xmc.service.enable") : false;
                boolean isNormal = map.containsKey("xmc.service.normal") ? map.get("xmc.service.normal") : false;
                // The checks are ranked normal, then enable, then support. For example, enable
                // true with normal false gives 2, which shows out_of_date in orange. All three
                // false gives 0, and the row's visibility is left unchanged.
                int serverStatus = isNormal
                        ? 1
                        : (isEnable
                        ? 2
                        : (isSupport
                        ? 3
                        : 0));
                switch (serverStatus) {
                    case -1://云存储功能项目不支持，不处理
                    case 0://设备的检测结果为不支持，不处理
                        break;
                    case 1://设备检测结果正常，普通用户检测服务正常
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("in_normal_use"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.healthy_green));
                        break;
                    case 2://需要续费
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("out_of_date"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.warning_orange));
                        break;
                    case 3://设备检测结果正常，普通用户服务不可用
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("not_opened"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.hint_color));
                        break;
                    default:
                        mListCloudStorage.setVisibility(View.GONE);
                        break;
                }
            }
        }, "xmc.service");
    }

    /**
     * 密码错误弹窗处理
     * @param msg
     * */
    private void passError(final Message msg) {
        // The retry re-runs the model's create step with the create callback. The loading dialog
        // is shown only when that call returns true.
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int id) {
                if (mIDRModel.onCreate(mCreateCallBack)) {
                    getLoadingDlg().show();
                }
            }
        });
    }

    /**
     * 设备数据准备
     * */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only what 5072 is handled, and the method returns 0 for every message.
        switch (msg.what) {
            case 5072: {
                getLoadingDlg().dismiss();
                // The master-account check runs for every 5072 result, before the deleted-device
                // code is tested.
                checkIsMasterAccount();
                // 设备已从云端删除
                if (-604118 == msg.arg1) {
                    XMPromptDlg.onShow(this, FunSDK.TS("Dev_Has_Been_Delete"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 发送消息到设备列表中，用于刷新
                            EventBus.getDefault().post(new MessageEvent(3));
                            finish();
                        }
                    });
                }
                break;
            }
            default:break;
        }
        return 0;
    }
    /**
     * Any non-zero isDestroySleepDev becomes true in the boolean extra. For example,
     * actionStart(ctx, 1, 0) passes storage 1 and false, so no battery info is received and the
     * device is not queued for sleep on destroy.
     */
    public static void actionStart(Context context, int storage, int isDestroySleepDev) {
        Intent intent = new Intent(context, DoorLockMainSetActivity.class);
        intent.putExtra("storage", storage);
        // 读取方以 boolean 方式获取该参数
        intent.putExtra("is_activity_destroy_sleep_dev", isDestroySleepDev != 0);
        context.startActivity(intent);
    }
}
