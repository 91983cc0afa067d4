/*
 * Base screen that wakes a device through IDRModel before its subclass loads any settings.
 * MyOnCreate asks DataCenter for the device type, registers with ConfigManager and starts the
 * model with mCreateCallBack; it shows a waking dialog only when Define.isIDR accepts the type. A
 * wake that reports true requests the SystemInfo config, and both the success and the failure of
 * that request end in createWeakResult(true); a wake that reports false calls
 * createWeakResult(false) directly. Lifecycle callbacks are forwarded to the model, a restart
 * wakes the device again through mRestartCallBack, and config results reach this screen only
 * between onResume and onPause.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.MainActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.ConfigManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.xinterface.OnConfigViewListener;

/**
 * Subclasses supply their layout in initActivity and start loading their own settings in
 * createWeakResult once waking has finished.
 */
public abstract class IDRBaseActivity extends BaseActivity implements OnConfigViewListener,
        PwdErrorManager.OnRepeatSendMsgListener {

    /**
     * Created in MyOnCreate, so every lifecycle override below relies on MyOnCreate having run
     * first.
     */
    protected IDRModel mIDRModel;

    protected int mDevType = 0;

    private ConfigManager mConfigManager;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Runs before the model exists, so the subclass's views are in place before any callback
        // can touch them.
        initActivity();
        mDevType = DataCenter.Instance().getDeviceType(GetCurDevId());
        mConfigManager = ConfigManager.getInstance(this, getClass().getName(), GetCurDevId(), this);
        mConfigManager.setOnRepeatSendMsgListener(this);
        mIDRModel = new IDRModel(this, mDevType, GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
        if (Define.isIDR(mDevType)) {
            getLoadingDlg().show(FunSDK.TS("Waking_up"));
        }
    }


    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            // An arg1 of -11301 opens the password-error dialog, which can retry the wake; any
            // other error only shows a toast.
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(int code) {
            getLoadingDlg().dismiss();
        }

        @Override
        public void onSuccess(Boolean b) {
            // A false result skips the SystemInfo request and tells the subclass straight away,
            // passing false.
            if (b) {
                mConfigManager.updateConfig("SystemInfo", -1,
                        SystemInfoBean.class, true);
            } else {
                getLoadingDlg().dismiss();
                createWeakResult(false);
            }
        }
    };

    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),DataCenter
                        .Instance().GetDBDeviceInfo(GetCurDevId()),
                msg.what, new PwdErrorManager.OnRepeatSendMsgListener()
                {
                    @Override
                    public void onSendMsg(int msgType) {
                        // The retry reuses the same callback, so a successful retry continues
                        // exactly like the first wake; the loading dialog is shown only when
                        // onCreate reports that it started.
                        if (mIDRModel.onCreate(mCreateCallBack)) {
                            getLoadingDlg().show();
                        }
                    }
                });
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if(mIDRModel.onRestart(mRestartCallBack)) {
            getLoadingDlg().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIDRModel.onResume();
        // The listener is keyed by class name and is removed again in onPause, so config results
        // are only delivered while this screen is in the foreground.
        mConfigManager.addListener(getClass().getName(),this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConfigManager.removeListener(getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIDRModel.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIDRModel.clear();
    }

    public void setIsHomeSendSleep(boolean flag) {
        mIDRModel.setHomeSendSleep(flag);
    }

    private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>(){
        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(int code) {
            getLoadingDlg().dismiss();
            // 设备休眠且无法唤醒时回到主界面
            if (code == 3) {
                Toast.makeText(IDRBaseActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onSuccess(Boolean b) {
            restartWeakResult(b);
        }
    };


    /**
     * Hook that subclasses can override; the default ignores the result and only closes the
     * loading dialog.
     */
    protected void restartWeakResult(boolean b) {
        getLoadingDlg().dismiss();
    }

    @Override
    public void onSuccess(String name, int seq) {
        if (StringUtils.contrast(name, "SystemInfo")) {
            SystemInfoBean infoBean = (SystemInfoBean) mConfigManager.getConfig(name);
            if (null != infoBean) {
                // The version strings are stored per device by appending the device id to a fixed
                // key prefix.
                SPUtil.getInstance(this).setSettingParam("device_software" + GetCurDevId(), infoBean.getSoftWareVersion());
                SPUtil.getInstance(this).setSettingParam("device_hardware" + GetCurDevId(), infoBean.getHardWare());
            }
            // The loading dialog is left open here; the subclass's createWeakResult opens it again
            // for its own loading.
            createWeakResult(true);
        }
    }

    @Override
    public void onFailed(String name, int seq) {
        if (StringUtils.contrast(name, "SystemInfo")) {
            getLoadingDlg().dismiss();
            // A failed SystemInfo read still continues with true, so the screen loads even without
            // version information.
            createWeakResult(true);
        }
    }

    @Override
    public void OnClicked(int seq) {

    }

    @Override
    public void onSendMsg(int seq) {
        // Called when the password dialog asks for a resend, and repeats the SystemInfo request.
        mConfigManager.updateConfig("SystemInfo", -1, SystemInfoBean.class, true);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent info) {
        // Default ignores every SDK message; subclasses override it to handle their own replies.
        return 0;
    }

    protected abstract void initActivity();

    protected abstract void createWeakResult(boolean b);

}
