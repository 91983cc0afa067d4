/*
 * Builds a device settings menu whose items open per-feature screens, and shows, hides or disables
 * items from what the device reports. On create it registers with EventBus, binds the items, asks
 * FunSDK for the SystemInfo and SystemFunction configs and, when the cloud server macro is on,
 * asks SysAbilityManager for the cloud service state. Config replies come back through
 * OnFunSDKResult, which stores the parsed beans and, for door-lock devices, asks
 * DoorLockRepository whether a lock is bound. A bound lock, or a DoorlockUpdate event, swaps the
 * password items and shows the lock items, whose enabled state comes from the master-account
 * check. The EventBus registration made on create is undone in onDestroy.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.IDR.Contacts.ContactsRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.PassAndPermAcrivity;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.scenemode.SceneActivity;
import com.sydevia.devset.smartdevice.view.SmartDeviceAlarmActivity;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.MacroUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevSettingActivity extends BasePermissionActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    private XTitleBar mTitle;
    private ListSelectItem mListBasic;
    private ListSelectItem mListPsd;
    private ListSelectItem mListAlarm;
    private ListSelectItem mListStorage;
    private ListSelectItem mListAdvanced;
    private ListSelectItem mListGeneral;
    private ListSelectItem mListNetWorkSetting;
    private ListSelectItem mListPsdAndPer;
    private ListSelectItem mListDLPower;
    private ListSelectItem mListDLScene;
    private ListSelectItem mListCloudStorage;
    private ListSelectItem mListSmartDevice;
    /**
     * One parser is shared by both config replies: getObj is read right after a successful
     * getDataObj and cast to the class just passed in, so the two steps must stay together.
     */
    private HandleConfigData mConfigData = new HandleConfigData<>();
    private SystemInfoBean mSystemInfo;
    private SystemFunctionBean mSystemFunction;

    private boolean needUpdateCloudStatus = false;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dev_set);
        // Registered here and unregistered in onDestroy; updateDoorlock then gets events on the
        // main thread for as long as the screen exists.
        EventBus.getDefault().register(this);
        initView();
        //云存储需要先判断是否打开云存储功能,打开了再去获取设备云存储状态，否则提示用户未开通。
        initData();
        // Runs on its own, apart from the config requests, so the cloud item can change before or
        // after the config replies arrive.
        initCloudStorage();
    }

    private void initCloudStorage() {
        // With the macro off, the cloud item keeps whatever visibility the layout gives it.
        if (!MacroUtils.getBoolean(this,"SUPPORT_CLOUD_SERVER")){
            return;
        }
        // The callback gets a map from ability key to flag; only the three xmc.service keys read
        // below are used.
        SysAbilityManager.getInstance().isSupports(this, GetCurDevId(), true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
            @Override
            public void onSupportResult(Map<String, Boolean> resultDatas) {
                // A key missing from the map counts as false, so an empty map gives status 0 and
                // leaves the item unchanged.
                boolean cloudServerSupport = resultDatas.containsKey("xmc.service.support") ? resultDatas.get("xmc.service.support") : false;
                boolean cloudServerEnable = resultDatas.containsKey("xmc.service.enable") ? resultDatas.get("xmc.service.enable") : false;
                boolean cloudServerNormal = resultDatas.containsKey("xmc.service.normal") ? resultDatas.get("xmc.service.normal") : false;
                int status = 0;  // 0 不显示    1 正常    2已欠费     3未开通    -1未知
                // Checks run from strongest to weakest, so normal wins over enable and enable over
                // support; for example support=true, enable=true, normal=false gives status 2,
                // shown in orange.
                if (cloudServerNormal) {
                    //在用
                    status = 1;
                } else if (cloudServerEnable) {
                    //过期
                    status = 2;
                } else if (cloudServerSupport) {
                    //未开通
                    status = 3;
                }
                // As computed above, status is only 0 to 3; status 0 leaves the cloud item as it
                // is, and cases 1 to 3 make it visible with a coloured label.
                switch (status) {
                    case -1:
                    case 0:
                        break;
                    case 1:
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("in_normal_use"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.healthy_green));
                        break;
                    case 2:
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("out_of_date"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.warning_orange));
                        break;
                    case 3:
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

    private void initData() {
        // The dialog is dismissed at the start of OnFunSDKResult, so the first reply of either
        // request closes it.
        LoadingDialog.getInstance(this).show();
        // Both replies are handled in OnFunSDKResult under message 5128, told apart by
        // msgContent.str.
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemFunction", 1024, -1, 5000, 0);
    }

    private void initView() {
        mTitle = findViewById(R.id.dev_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mListBasic = findViewById(R.id.basic_set);
        mListPsd = findViewById(R.id.psd_manage);
        mListAlarm = findViewById(R.id.dync_alarm);
        mListStorage = findViewById(R.id.storage_manage);
        mListAdvanced = findViewById(R.id.advanced_set);
        mListGeneral = findViewById(R.id.general);
        mListNetWorkSetting = findViewById(R.id.net_work_setting);
        mListPsdAndPer = findViewById(R.id.psd_and_per);
        mListDLPower = findViewById(R.id.door_lock_power);
        mListDLScene = findViewById(R.id.door_lock_scene);
        mListCloudStorage = findViewById(R.id.storage_cloud);
        mListSmartDevice = findViewById(R.id.smart_device_set);

        // Every item sends its click to this activity, which ends up in OnClicked with the item's
        // view id.
        mListBasic.setOnClickListener(this);
        mListPsd.setOnClickListener(this);
        mListAlarm.setOnClickListener(this);
        mListStorage.setOnClickListener(this);
        mListAdvanced.setOnClickListener(this);
        mListGeneral.setOnClickListener(this);
        mListNetWorkSetting.setOnClickListener(this);
        mListPsdAndPer.setOnClickListener(this);
        mListDLPower.setOnClickListener(this);
        mListDLScene.setOnClickListener(this);
        mListCloudStorage.setOnClickListener(this);
        mListSmartDevice.setOnClickListener(this);

        // For login type 2 the alarm item is hidden once here, and nothing below shows it again.
        if (DataCenter.Instance().getLoginSType(this) == 2) {
            mListAlarm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen rechecks the master account, so the lock items' enabled
        // state and icon are refreshed even if they are hidden.
        checkIsMasterAccount();
    }

    @Override
    public void OnClicked(int viewid) {
        // Stays null for the network, cloud-refused and smart device cases, which open their
        // screens another way or not at all, so the final startActivity is skipped.
        Intent i = null;
        switch (viewid) {
            case R.id.basic_set:
                i = new Intent(this, DevBasicSettingActivity.class);
                break;
            case R.id.psd_manage:
                i = new Intent(this, DevPsdManageActivity.class);
                break;
            case R.id.dync_alarm:
                i = new Intent(this, DevDyncAlarmActivity.class);
                break;
            case R.id.storage_manage:
                i = new Intent(this, DevStorageSettingActivity.class);
                break;
            case R.id.advanced_set:
                i = new Intent(this, DevAdvancedSettingActivity.class);
                break;
            case R.id.general:
                i = new Intent(this, DevAboutSettingActivity.class);
                break;
            case R.id.net_work_setting:
                // The network screen is opened only from permissionGranted, after the location
                // permission is granted.
                checkPermission(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), "android.permission.ACCESS_FINE_LOCATION");
                break;
            case R.id.psd_and_per:
                i = new Intent(this, PassAndPermAcrivity.class);
                break;
            case R.id.door_lock_power:
                i = new Intent(this, ContactsPowerActivity.class);
                break;
            case R.id.door_lock_scene:
                i = new Intent(this, SceneActivity.class);
                break;
            case R.id.storage_cloud: {
                // A result of 0 means no usable network, and only a toast is shown.
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                } else {
                    boolean isSupportCloudLive = SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.css.pic.support",false,null);
                    boolean isSupportCloudSave = SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.css.vid.support",false,null);
                    // The cloud page opens for the master account, or for anyone when the device
                    // supports neither cloud pictures nor cloud video; otherwise a toast explains
                    // why it stays closed.
                    if (ContactsRepository.isMasterAccount(GetCurDevId()) || (!isSupportCloudLive && !isSupportCloudSave)) {
                        i = new Intent(this, CloudWebActivity.class);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.smart_device_set:
                // Started directly, so i stays null and the check at the end does nothing for this
                // item.
                startActivity(new Intent(this, SmartDeviceAlarmActivity.class));
                break;
        }
        if (i != null) {
            startActivity(i);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Dismissed for every message that arrives here, not only for the two config replies.
        LoadingDialog.getInstance(this).dismiss();
        if (msg.what == 5128) {
            // A negative arg1 is an error code: the error is shown and neither bean is parsed.
            if (msg.arg1 < 0) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true, this);
                return 0;
            }
            // This handler only ever shows the network item, on a positive WifiModeSwitch ability;
            // it never hides it again.
            int b = FunSDK.GetDevAbility(GetCurDevId(), "NetServerFunction/WifiModeSwitch");
            if (b > 0) {
                findViewById(R.id.net_work_setting).setVisibility(View.VISIBLE);
            }
            if (msgContent.str.equals("SystemInfo")) {
                // A null payload or a failed parse leaves mSystemInfo as it was; on success the
                // bean is stored in DataCenter under its serial number, with arg2 passed along.
                if (msgContent.pData != null && mConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class)) {
                    mSystemInfo = (SystemInfoBean) mConfigData.getObj();
                    DataCenter.Instance().UpdateDeviceInfo(mSystemInfo.getSerialNo(), mSystemInfo, msg.arg2);
                }
            }
            if (msgContent.str.equals("SystemFunction")) {
                if (msgContent.pData != null && mConfigData.getDataObj(G.ToString(msgContent.pData), SystemFunctionBean.class)) {
                    mSystemFunction = (SystemFunctionBean) mConfigData.getObj();
                    // The lock items change only later, when the asynchronous lock check in
                    // checkDoorlock answers.
                    if (mSystemFunction.OtherFunction.SupportDoorLock) {
                        // 锁未绑定时没有门锁的那几个选项，如果绑定了门锁则检测当前账户是否有权限
                        checkDoorlock();
                    }

                    // The smart device item shows only when all three flags are set; any false
                    // hides it.
                    if (mSystemFunction.AlarmFunction.ConsumerRemote && mSystemFunction.AlarmFunction.SensorAlarmCenter && mSystemFunction.OtherFunction.SupportConsSensorAlarmLink) {
                        mListSmartDevice.setVisibility(View.VISIBLE);
                    } else {
                        mListSmartDevice.setVisibility(View.GONE);
                    }
                }
            }
        }
        return 0;
    }

    private void checkDoorlock() {
        // Shown again for the lock query; both the success and the failure callback dismiss it.
        LoadingDialog.getInstance(this).show();
        DoorLockRepository.getInstance().isDoorLockAdded(GetCurDevId(), new IDRCallback<DoorLockAdded>() {
            @Override
            public void onSuccess(@Nullable DoorLockAdded doorLockAdded) {
                LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
                // A null result, or ADD false, leaves every item unchanged. Only a bound lock
                // swaps the password item for the password-and-permission item and shows the
                // power and scene items.
                if (doorLockAdded != null && doorLockAdded.ADD) {// 绑定了门锁
                    mListPsdAndPer.setVisibility(View.VISIBLE);
                    mListPsd.setVisibility(View.GONE);
                    mListDLPower.setVisibility(View.VISIBLE);
                    mListDLScene.setVisibility(View.VISIBLE);
                    checkIsMasterAccount();
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String json) {
                // On failure the lock items keep their current visibility.
                LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
            }
        });
    }

    private void checkIsMasterAccount() {
        // Only a result of 1 counts as master; any other value disables both lock items.
        if (FunSDK.SysDevIsMasterAccount(GetCurDevId()) == 1) {//可用
            mListDLPower.setEnabled(true);
            mListDLScene.setEnabled(true);
        } else {// 不可用
            mListDLPower.setEnabled(false);
            mListDLScene.setEnabled(false);
        }
        // The enabled state is read into a local variable so the posted runnable uses the value
        // from this call.
        boolean isMaster = mListDLPower.isEnabled();
        // 权限菜单图标变化
        mListDLPower.post(new Runnable() {
            @Override
            public void run() {
                mListDLPower.getImageLeft().setBackgroundResource(isMaster ? R.drawable.contact_power : R.drawable.contact_power_off);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDoorlock(DoorlockUpdate doorlockUpdate) {
        // Events for other devices are ignored.
        if (doorlockUpdate.devId.equals(GetCurDevId())) {
            // noDoorlock reverses the swap made by checkDoorlock: the plain password item comes
            // back and the lock items are hidden.
            if (doorlockUpdate.noDoorlock) {// 没绑定门锁且有密码权限
                mListPsdAndPer.setVisibility(View.GONE);
                mListPsd.setVisibility(View.VISIBLE);
                mListDLPower.setVisibility(View.GONE);
                mListDLScene.setVisibility(View.GONE);
            } else { // 绑定了门锁
                mListPsdAndPer.setVisibility(View.VISIBLE);
                mListPsd.setVisibility(View.GONE);
                mListDLPower.setVisibility(View.VISIBLE);
                mListDLScene.setVisibility(View.VISIBLE);
                checkIsMasterAccount();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Also tells the lock repository singleton that this screen is going away, before the base
        // class cleanup.
        DoorLockRepository.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void permissionGranted(Permission permission) {
        // Only the location permission is requested in this class, so any grant opens the network
        // settings screen.
        startActivity(new Intent(this, DevNetWorkSettingActivity.class));
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }

    @Override
    protected void permissionResult(boolean success, Permission permission) {


    }

    @Override
    public void onSendMsg(int msgId) {
        // A resend request reloads both configs and shows the loading dialog again; msgId is not
        // used.
        initData();
    }
}
