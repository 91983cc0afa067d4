/*
 * Settings screen for one battery doorbell device, identified by GetCurDevId(). On create it
 * builds the view, reads the stored push flag, and asks IDRModel to wake the device. Once that
 * returns, it requests the Alarm.PIR config. Its 5128 reply fills the body-trigger switch and then
 * starts the cbWeChatAlarm state lookup. Every FunSDK request ends in OnFunSDKResult, which
 * dispatches on msg.what, dismisses the loading dialog and updates the switches. Storage status
 * comes from the launch intent or by EventBus, and it is checked when the storage entry is opened.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.LowPowerPrompt;
import com.sydevia.MainActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.service.AlarmPushService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class DoorBellSettingActivity extends BaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    private static final String TAG = "zyy------";
    private XTitleBar mTitle;
    private ListSelectItem mListBasic;
    private ListSelectItem mListPsd;
    private ListSelectItem mListStorage;
    private ListSelectItem mListGeneral;
    private ListSelectItem mDeveloperSetting;
    private CheckBox mCbWeChatAlarm;
    private XMPushManager mXMPushManager;
    /**
     * Latest storage status, set from the intent extra in initData or by receiverStorageBttery.
     * While it is null, checkSDCard falls back to the model's last value.
     */
    private BatteryStorageResult mBatteryStorageResult;
    /**
     * Whole Alarm.PIR config, with PIRCheckTime removed. Its inner object is keyed by the value of
     * its own Name field. The body-trigger switch edits it in place and sends it back. It is null
     * until the get-config reply parses.
     */
    private JSONObject mAlarmFirObject;
    private IDRModel mIDRModel;
    /**
     * Handles the wake-up started by IDRModel.onCreate. It is reused unchanged when the password
     * error dialog retries.
     */
    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onError(Message msg, MsgContent msgContent) {
            getLoadingDlg().dismiss();
            // -11301 leads to the password error dialog, which can retry the wake-up. Any other
            // error only shows a toast, and no config is requested.
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(int result) {
            // Unlike the onFail in onRestart, this never closes the screen; it only dismisses the
            // dialog.
            getLoadingDlg().dismiss();
        }

        @Override
        public void onSuccess(Boolean isExist) {
            // The battery prompt is armed only when the device exists and the screen was started
            // with is_activity_destroy_sleep_dev.
            if(isExist){
                if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
                    mIDRModel.receiveBatteryInfo(new LowPowerPrompt(DoorBellSettingActivity.this, mIDRModel.getSN()));
                }
            }
            // The PIR config is requested whether isExist is true or false. Its reply arrives as
            // 5128, which continues the chain to the alarm lookup.
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Alarm.PIR", 1024, 0,  5000, 0);

        }
    };

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doorbell_setting);

        initView();
        initData();

        // Subscribed so that receiverStorageBttery gets posted storage results; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mIDRModel = new IDRModel(this, 21, GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
    }

    /**
     * Shows the password error dialog for the current device. Each retry calls IDRModel.onCreate
     * again with the same callback, and shows Searching only when that call returns true.
     */
    private void passError(Message msg){
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int count) {
                if (mIDRModel.onCreate(mCreateCallBack)) {
                    getLoadingDlg().show(FunSDK.TS("Searching"));
                }
            }
        });
    }
    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.dev_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mListBasic = (ListSelectItem) findViewById(R.id.basic_set);
        mListPsd = (ListSelectItem) findViewById(R.id.psd_manage);
        mListStorage = (ListSelectItem) findViewById(R.id.storage_manage);
        mListGeneral = (ListSelectItem) findViewById(R.id.general);
        mDeveloperSetting = (ListSelectItem) findViewById(R.id.developer_setting);
        mCbWeChatAlarm = (CheckBox) findViewById(R.id.cbWeChatAlarm);
        mCbWeChatAlarm.setOnClickListener(this);
        findViewById(R.id.body_trigger_switch).setOnClickListener(this);
        findViewById(R.id.Open_alarm_switch).setOnClickListener(this);
        mListBasic.setOnClickListener(this);
        mListPsd.setOnClickListener(this);
        mListStorage.setOnClickListener(this);
        mListGeneral.setOnClickListener(this);
        mDeveloperSetting.setOnClickListener(this);

    }

    private void initData() {
        mXMPushManager = new XMPushManager(this, this);

        // Integer.MIN_VALUE marks a missing storage extra. In that case mBatteryStorageResult
        // stays null and checkSDCard asks the model instead.
        int status = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (status != Integer.MIN_VALUE) {
            mBatteryStorageResult = new BatteryStorageResult(status);
        }
        // This dialog is closed by the LoadingDialog dismiss calls in OnFunSDKResult, for example
        // on the 5128 reply.
        LoadingDialog.getInstance(this).show();

        // Push defaults to on when nothing is stored. The key is per device, for example
        // device_push_ABC for device ABC, and only the 6000 and 6001 success replies write it.
        boolean ret = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true);
        Log.d(TAG, "open  : " + ret);
        CheckBox open = (CheckBox) findViewById(R.id.Open_alarm_switch);
        open.setChecked(ret);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The loading dialog is shown only when onRestart returns true. The callback dismisses it
        // on success, failure or error.
        if (mIDRModel.onRestart(new CallBack<Object>() {
            @Override
            public void onError(Message msg, MsgContent msgContent) {
                getLoadingDlg().dismiss();
                if (msg.arg1 == -11301) {
                    passError(msg);
                } else {
                    Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFail(int result) {
                getLoadingDlg().dismiss();
                // Only result 3 ends the screen: it shows the cannot-wake toast, opens
                // MainActivity and finishes. Other failures just dismiss the dialog.
                if (result == 3) {
                    Toast.makeText(DoorBellSettingActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                    openActivity(MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onSuccess(Object o) {
                getLoadingDlg().dismiss();
                if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
                    // Unlike onCreate's callback, this path does not check an existence flag, and
                    // it uses reReceiveBatteryInfo.
                    mIDRModel.reReceiveBatteryInfo(new LowPowerPrompt(DoorBellSettingActivity.this, mIDRModel.getSN()));
                }
            }

        })) {
            getLoadingDlg().show();
        }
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
        // Only for launches with is_activity_destroy_sleep_dev: device playback is exited, the
        // device is queued for sleep, and its wake state is posted on EventBus.
        if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            Define.exitPlayDevices(GetCurDevId());
            IDRModel.addToSleepQueue(this, GetCurDevId());
            int state = mIDRModel.getWeakUpState();
            // A state of 10000 is posted as 10003; any other state is posted unchanged.
            if (state == 10000) {
                state = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(GetCurDevId(), state));
        }
        // clear runs on every destroy, after the wake state has been read from the model.
        mIDRModel.clear();
    }


    @Override
    public void OnClicked(int id) {
        Intent intent;
        switch (id) {
            case R.id.storage_manage:
                // Storage settings open only when checkSDCard sees status 1. Otherwise it has
                // already shown its toast, and the click ends here.
                if (!checkSDCard()) {
                    return;
                }
                intent = new Intent(this, DevStorageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.general:
                intent = new Intent(this, DevAboutSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.developer_setting:
                intent = new Intent(this, DeveloperActivity.class);
                startActivity(intent);
                break;
            case R.id.psd_manage:
                intent = new Intent(this, DevPsdManageActivity.class);
                startActivity(intent);
                break;
            case R.id.cbWeChatAlarm:
                setWeChatAlarm();
                break;
            case R.id.Open_alarm_switch:
                // The click has already toggled the checkbox, so isChecked is the new wanted
                // state. The 6000 or 6001 reply dismisses this dialog and reverts the switch on
                // error.
                LoadingDialog.getInstance(this).show();
                CheckBox open = (CheckBox) findViewById(R.id.Open_alarm_switch);
                if (open.isChecked()) {
                    //注册推送
                    mXMPushManager.linkAlarm(GetCurDevId(), G.ToString(DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()).st_1_Devname), 0);
                } else {
                    //删除推送
                    mXMPushManager.unLinkAlarm(GetCurDevId(), 0);
                }
                break;

            case R.id.basic_set:
                intent = new Intent(this, IDRBasicSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.body_trigger_switch: //人体触发开关
                // Without a fetched PIR config there is nothing to edit. Only a toast is shown,
                // and the switch keeps the state the click gave it.
                if (mAlarmFirObject != null) {
                    // Enable is written inside the object named by Name. For example, with Name
                    // "X" it sets X.Enable. The whole object is then sent back, and the result
                    // arrives as 5129.
                    JSONObject jsonObject = mAlarmFirObject.
                            getJSONObject(mAlarmFirObject.getString("Name"));
                    jsonObject.put("Enable",
                            ((CheckBox) findViewById(R.id.body_trigger_switch)).isChecked());
                    LoadingDialog.getInstance(this).show();
                    FunSDK.DevSetConfigByJson(
                            GetId(),
                            GetCurDevId(),
                            "Alarm.PIR",
                            mAlarmFirObject.toJSONString(),
                            -1,
                            5000,
                            0);
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void openWeChatAlarm() {
        APP.ShowWait();
        FunSDK.SysOpenWXAlarmListen(GetId(), GetCurDevId(), 0);
    }

    private void setWeChatAlarm() {
        // The click has already toggled the box. Unchecked means the alarm is being turned off, so
        // the close request is sent without a prompt.
        if (!mCbWeChatAlarm.isChecked()) {
            APP.ShowWait();
            FunSDK.SysCloseWXAlarmListen(GetId(), GetCurDevId(), 0);
        } else {
            // The box is reset here and is checked again only by a successful 5064 reply.
            mCbWeChatAlarm.setChecked(false);
            // Once not_again has been saved, later opens skip the prompt and request the open at
            // once.
            if (SPUtil.getInstance(this).getSettingParam(
                    "WECHAT_ALARM_NO_AGAIN", false)) {
                openWeChatAlarm();
                return;
            }
            XMPromptDlg.onShow(this, FunSDK.TS("concerned_wechat_prompt"),
                    FunSDK.TS("i_know"), R.color.prompt_cancel, 0,
                    FunSDK.TS("not_again"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The not-again flag is saved only if its box was ticked. The open
                            // request is sent whenever this listener runs.
                            if (XMPromptDlg.mNotAgainIsChecked) {
                                SPUtil.getInstance(DoorBellSettingActivity.this).setSettingParam(
                                        "WECHAT_ALARM_NO_AGAIN", true);
                            }
                            openWeChatAlarm();
                        }
                    });
        }
    }

    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult batteryStorageResult) {
        mBatteryStorageResult = batteryStorageResult;
    }

    private boolean checkSDCard() {
        // For example, a status of -2 from either source gives the wait toast and returns false,
        // so the storage screen stays closed.
        int status = -1;
        if (mBatteryStorageResult != null) {
            status = mBatteryStorageResult.getStorageStatus();
        }else {
            status = mIDRModel.getLastStorageStatus();
        }

        switch (status) {
            case 1:
                return true;
            case 2:
            case -2:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                return false;
            default:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                return false;
        }
    }

    private void getWXAlarm() {
        // Login type picks how the alarm state is found. Types 1, 6 and 7 first fetch user info
        // with stored credentials, whose reply is 5049. Type 5 checks the state directly, with
        // reply 5066. Any other type sends nothing and leaves the loading dialog untouched.
        Integer stype = DataCenter.Instance().getLoginSType(this);
        switch (stype) {
            default:
                break;
            case 1:
                LoadingDialog.getInstance(this).show();
                String username = SPUtil.getInstance(this).getSettingParam("user_username", "");
                String password = SPUtil.getInstance(this).getSettingParam("user_password", "");
                FunSDK.SysGetUerInfo(GetId(), username, password, 0);
                break;
            case 5:
                LoadingDialog.getInstance(this).show();
                FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                break;
            case 6:
            case 7:
                LoadingDialog.getInstance(this).show();
                String user_username_wechat = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");
                String user_password_wechat = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
                FunSDK.SysGetUerInfo(GetId(), user_username_wechat, user_password_wechat, 0);
                break;
        }
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // In every case handled here, an arg1 below zero marks a failed request. Reply ids without
        // a case fall through to return 0.
        switch (msg.what) {
            case 5049: { // user info
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
                            false, this);
                } else {
                    String json = msgContent.str;
                    JSONObject object = JSON.parseObject(json);
                    String data = object.getString("data");
                    UserInfoEntity entity = JSONObject.parseObject(data, UserInfoEntity.class);
                    // Missing data or a missing authorizes entry ends the chain with the dialog
                    // dismissed, so the state check never runs.
                    if (entity == null) {
                        LoadingDialog.getInstance(this).dismiss();
                        return 0;
                    }
                    AuthorizesEntity authorizesEntity = entity.getAuthorizesEntity();
                    if (entity.getAuthorizesEntity() == null) {
                        LoadingDialog.getInstance(this).dismiss();
                        return 0;
                    }
                    // Only a bound account moves on to the state check; its reply is handled under
                    // 5066.
                    if (authorizesEntity.isWxBind()) {
                        LoadingDialog.getInstance(this).show();
                        FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                        return 0;
                    }
                    LoadingDialog.getInstance(this).dismiss();
                }
                break;
            }

            case 5065: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // An error restores the checked state that the click removed.
                    mCbWeChatAlarm.setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
                            false, null);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5064: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
                            false, null);
                } else {
                    // This success is the only path that checks the box after setWeChatAlarm
                    // unchecked it.
                    mCbWeChatAlarm.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5066: { // WeChat alarm state
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // -604600 shows the row unchecked. Any other error hides the row, and success
                    // shows it checked.
                    if (msg.arg1 == -604600) {
                        mCbWeChatAlarm.setChecked(false);
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                        return 0;
                    }
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.GONE);
                    return 0;
                } else {
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    mCbWeChatAlarm.setChecked(true);
                    return 0;
                }
            }
            case 5129: { // set config
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(this).dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
                            true, this);
                } else {
                    // Only the Alarm.PIR reply closes the dialog and shows the toast; replies for
                    // other config names do nothing here.
                    if ("Alarm.PIR".equals(msgContent.str)) {
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 5128: { // get config
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(this).dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
                            true, this);
                } else {
                    if ("Alarm.PIR".equals(msgContent.str)) {
                        LoadingDialog.getInstance(this).dismiss();
                        // The parse can yield null. getWXAlarm still runs in that case, and only
                        // then is the body-trigger row hidden.
                        mAlarmFirObject = JSON.parseObject(G.ToString(msgContent.pData));
                        // PIRCheckTime is not sent back with the config
                        if (mAlarmFirObject != null) {
                            mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).
                                    remove("PIRCheckTime");
                        }
                        getWXAlarm();

                        if (mAlarmFirObject == null) {
                            findViewById(R.id.relativeLayoutBody).setVisibility(View.GONE);
                            return 0;
                        }
                        CheckBox bodyTriggerBox = (CheckBox) findViewById(R.id.body_trigger_switch);
                        bodyTriggerBox.setChecked(mAlarmFirObject.
                                getJSONObject(mAlarmFirObject.getString("Name")).
                                getBooleanValue("Enable"));
                    }
                }
                break;
            }
            case 6000: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    // -221202 calls closeGooglePush instead of showing the error dialog. Every
                    // error then unchecks the push switch.
                    if (msg.arg1 == -221202) {
                        AlarmPushService.closeGooglePush(this);
                    } else {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true, this);
                    }
                    ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(false);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    // The stored flag changes only on success, so initData always shows the last
                    // confirmed state.
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), true);
                }
                break;
            }
            case 6001: {
                LoadingDialog.getInstance(this).dismiss();
                // An error turns the switch back on, undoing the click, and the stored flag is
                // left as it was.
                if (msg.arg1 < 0) {
                    ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true, this);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onSendMsg(int count) {
        initData();

    }
}
