/*
 * Runs a per-device settings screen for call ring, vibration, message push and WeChat call alarm.
 * initActivity fills the controls from stored preferences, and createWeakResult starts an
 * asynchronous query of the WeChat alarm state through getWXAlarm. Clicks send FunSDK or
 * push-manager requests, and OnFunSDKResult applies the replies by message code. The checkboxes
 * flip as soon as they are clicked; the result handlers either save the new choice or set the box
 * back when the reply is negative.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.fragment.IDRSelectRingFragment;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.service.AlarmPushService;

@Deprecated
public class IDRNoticeSetActivity extends IDRBaseActivity implements PwdErrorManager.OnRepeatSendMsgListener{
    /**
     * Built at the end of initActivity with this activity passed as both arguments; the push
     * switch calls its linkAlarm and unLinkAlarm.
     */
    private XMPushManager mXMPushManager;

    // title
    private XTitleBar mTitle;

    // 详细设置
    private ListSelectItem mItemRings;

    // 开关
    private CheckBox mCheckBoxShock, mCheckBoxMsgPush;

    //微信呼叫
    private CheckBox mCbWeChatAlarm;

    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_idr_notice_set);

        mTitle = findViewById(R.id.basic_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        //呼叫铃声
        mItemRings = findViewById(R.id.itemRings);
        mItemRings.setOnClickListener(this);

        // 声音震动
        mCheckBoxShock = findViewById(R.id.checkBoxShock);
        // The vibration state is stored per device id, so each device keeps its own choice.
        mCheckBoxShock.setChecked(Define.getCallShock(this, GetCurDevId()));
        mCheckBoxShock.setOnClickListener(this);

        // 消息推送
        boolean mIsPush = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true);
        mCheckBoxMsgPush = findViewById(R.id.Open_alarm_switch);
        mCheckBoxMsgPush.setChecked(mIsPush);
        mCheckBoxMsgPush.setOnClickListener(this);

        //微信呼叫
        mCbWeChatAlarm = findViewById(R.id.cbWeChatAlarm);
        mCbWeChatAlarm.setOnClickListener(this);

        mXMPushManager = new XMPushManager(this, this);
    }

    /**
     * rToken is ignored. The loading dialog shown here is dismissed later by the user-info or
     * alarm-state reply.
     */
    @Override
    protected void createWeakResult(boolean rToken) {
        // 获取微信呼叫开关状态
        getLoadingDlg().show();
        getWXAlarm();
    }

    private void getWXAlarm() {
        // The login type decides the route. Account login (1) and WeChat login (6, 7) first ask
        // for user info and get reply 5049. Scan-code login (5) checks the alarm state directly
        // and gets reply 5066. Any other type sends no request.
        int mLoginType = DataCenter.Instance().getLoginSType(this);
        switch (mLoginType) {
            case 1://账号登录
                LoadingDialog.getInstance(this).show();
                // Account and WeChat logins read separate stored credential keys, and each falls
                // back to an empty string when nothing is stored.
                String username = SPUtil.getInstance(this).getSettingParam("user_username", "");
                String password = SPUtil.getInstance(this).getSettingParam("user_password", "");
                FunSDK.SysGetUerInfo(GetId(), username, password, 0);
                break;

            case 6://第三方微信登录
            case 7:
                LoadingDialog.getInstance(this).show();
                String weChatUsername = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");
                String weChatPassword = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
                FunSDK.SysGetUerInfo(GetId(), weChatUsername, weChatPassword, 0);
                break;
            case 5://扫码登录
                LoadingDialog.getInstance(this).show();
                FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnClicked(int id) {
        // Each checkbox has already toggled by the time this runs, so isChecked() gives the state
        // the user just asked for.
        switch (id) {
            case R.id.Open_alarm_switch:
                LoadingDialog.getInstance(this).show();
                if (mCheckBoxMsgPush.isChecked()) {
                    mXMPushManager.linkAlarm(GetCurDevId(),
                            G.ToString(DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()).st_1_Devname), 0);
                } else {
                    mXMPushManager.unLinkAlarm(GetCurDevId(), 0);
                }
                break;

            case R.id.checkBoxShock:
                // Vibration is only saved locally. No request is sent, so success is shown at
                // once.
                Define.putCallShock(this, GetCurDevId(), mCheckBoxShock.isChecked());
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;

            case R.id.no_disturb_mode_switch:
                // The checkbox is looked up by id here rather than kept in a field.
                boolean mIsCall = ((CheckBox) findViewById(R.id.no_disturb_mode_switch)).isChecked();
                IDRMsgPushModel.setOpenCallUI(this, GetCurDevId(), mIsCall);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;

            case R.id.itemRings:
                // The ring picker is added on top of the content view and put on the back stack,
                // so Back returns to this screen.
                IDRSelectRingFragment mIDRSelectRingFragment = new IDRSelectRingFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, mIDRSelectRingFragment)
                        .addToBackStack(IDRSelectRingFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.cbWeChatAlarm:
                setWeChatAlarm();
                break;
        }
    }

    private void openWeChatAlarm() {
        APP.ShowWait();
        // The WeChat checkbox is only set to checked in the 5064 success branch.
        FunSDK.SysOpenWXAlarmListen(GetId(), GetCurDevId(), 0);
    }

    //设置微信呼叫
    private void setWeChatAlarm() {
        // Unchecked now means the user switched the alarm off, so a close request is sent; a
        // failed 5065 reply checks the box again.
        if (!mCbWeChatAlarm.isChecked()) {
            APP.ShowWait();
            FunSDK.SysCloseWXAlarmListen(GetId(), GetCurDevId(), 0);
        } else {
            // The box goes back to unchecked until the open request succeeds, whether or not the
            // prompt is shown.
            mCbWeChatAlarm.setChecked(false);

            // When the user has chosen "not again" before, the prompt is skipped and the open
            // request goes out right away.
            boolean mIsNoAgain = SPUtil.getInstance(this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false);
            if (mIsNoAgain) {
                openWeChatAlarm();
            } else {
                XMPromptDlg.onShow(this, FunSDK.TS("concerned_wechat_prompt"),
                        FunSDK.TS("i_know"), R.color.prompt_cancel, 0,
                        FunSDK.TS("not_again"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //勾选上了，就不再弹出
                                if (XMPromptDlg.mNotAgainIsChecked)
                                    SPUtil.getInstance(IDRNoticeSetActivity.this).setSettingParam("WECHAT_ALARM_NO_AGAIN", true);

                                //开启微信
                                openWeChatAlarm();
                            }
                        });
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative msg.arg1 means the request failed. Every branch except the early user-info
        // returns breaks out and hands the message to super.
        switch (msg.what) {
            case 5049: {
                //获取用户信息
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false, this);
                    return super.OnFunSDKResult(msg, msgContent);
                }

                // The user-info reply holds JSON, and its "data" string is parsed again into a
                // UserInfoEntity.
                JSONObject jsonObject = JSON.parseObject(msgContent.str);
                String obj = jsonObject.getString("data");
                Object o = JSONObject.parseObject(obj, UserInfoEntity.class);
                if (o == null) {
                    LoadingDialog.getInstance(this).dismiss();
                    return super.OnFunSDKResult(msg, msgContent);
                }
                UserInfoEntity entity = (UserInfoEntity) o;
                AuthorizesEntity authorizesEntity = entity.getAuthorizesEntity();
                // If there is no authorization record, the chain stops here, so the alarm state is
                // never queried.
                if (entity.getAuthorizesEntity() == null) {
                    LoadingDialog.getInstance(this).dismiss();
                    break;
                }
                // Only accounts bound to WeChat go on to the 5066 state check, and that branch is
                // the only place where the WeChat row is made visible.
                if (authorizesEntity.isWxBind()) {
                    LoadingDialog.getInstance(this).show();
                    FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                } else
                    LoadingDialog.getInstance(this).dismiss();
            }
            break;
            case 6000://开启消息推送

                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    // This one error code turns Google push off instead of showing an error. In
                    // every failure case the push switch goes back to off.
                    if (msg.arg1 == -221202) {
                        //这里去关闭Google推送
                        AlarmPushService.closeGooglePush(this);
                    } else {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true, this);
                    }
                    mCheckBoxMsgPush.setChecked(false);
                } else {
                    // The preference is stored only after the server confirms, so initActivity
                    // shows the confirmed state next time.
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 6001://关闭消息推送

                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {

                    // A failed close leaves push on, so the switch is checked again to match.
                    mCheckBoxMsgPush.setChecked(true);

                    //其他错误提示
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true, this);
                } else {
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5064://开启微信呼叫
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false, null);
                } else {
                    // The box is set only here, which matches the reset done in setWeChatAlarm.
                    mCbWeChatAlarm.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            case 5066://获取微信报警状态
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // One specific error code shows the row with the box unchecked. Other errors
                    // leave the row and the box as they are.
                    if (msg.arg1 == -604600) {
                        mCbWeChatAlarm.setChecked(false);
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    }
                } else {
                    // A successful state query shows the row and marks the alarm as on.
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    mCbWeChatAlarm.setChecked(true);
                }
                break;
            case 5065://关闭微信呼叫
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // A failed close means the alarm is still on, so the box is checked again.
                    mCbWeChatAlarm.setChecked(true);

                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false, null);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    /**
     * This is the repeat-send callback from PwdErrorManager, and this screen does nothing with it.
     */
    @Override
    public void onSendMsg(int sendTime) {

    }
}
