/*
 * Binds a phone number or an email address to the logged-in account, using the username and
 * password saved through SPUtil. One field accepts either kind. Whichever validator matches
 * chooses the SDK call, both for sending the code and for binding. Countdown ticks from
 * CountDownView arrive through OnCountdownListener and are relayed through mHandler to update the
 * button. Code-sent replies 5050/5054 start a 120-second countdown, and bind replies 5051/5055
 * close the screen.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.widget.CountDownView;
import com.sydevia.xinterface.OnCountdownListener;

/**
 * 绑定手机/邮箱页面
 */

public class BindngPhoneActivity extends BaseActivity implements OnCountdownListener {

    private XTitleBar mTitle;
    private EditText etUserPhone;
    private EditText etCaptcha;
    private CountDownView mBtnGet;
    private Button btOK;
    private String mUserName;
    private String mUserPwd;
    private String mPhoneNum;

    /**
     * Message ids understood only by mHandler.
     */
    private static final int COUNT_DOWN = 2;
    private static final int SEND_CODE_OK = 3;
    private static final int OVER_TIME = 4;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_binding_phone);
        initLayout();
        initListener();
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Stopping first keeps ticks from arriving after the screen closes.
                mBtnGet.onStopCountDown();
                finish();
            }
        });
    }

    /**
     * 初始化控件和手机用户名、密码
     */
    private void initLayout() {
        mTitle = findViewById(R.id.page_title);
        etUserPhone = findViewById(R.id.binding_mobile);
        mBtnGet = findViewById(R.id.binding_get_captcha_btn);
        mBtnGet = (CountDownView) findViewById(R.id.binding_get_captcha_btn);
        etCaptcha = findViewById(R.id.binding_captcha_input);
        btOK = findViewById(R.id.binding_ok_btn);

        // This activity is the click listener for both buttons and the countdown listener.
        btOK.setOnClickListener(this);
        mBtnGet.setOnClickListener(this);
        mBtnGet.setXMCountDownListener(this);
        // Read once at creation. An empty string is used when nothing was saved, and these values
        // go with every request.
        mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
        mUserPwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
    }

    /**
     * Built on the main thread with no Looper argument, so handleMessage runs there. Countdown
     * callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_DOWN:
                    mBtnGet.setEnabled(false);
                    // For example, arg1 45 shows "45" followed by the translated seconds word.
                    mBtnGet.setText(msg.arg1 + FunSDK.TS("general_second"));
                    break;
                case SEND_CODE_OK:
                    mBtnGet.setEnabled(false);
                    // The button stays disabled until onEnd posts OVER_TIME.
                    mBtnGet.onStartCountDown(120);
                    break;
                case OVER_TIME:
                    mBtnGet.setEnabled(true);
                    mBtnGet.setText(FunSDK.TS("get_captcha"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.binding_get_captcha_btn:
                // A result of 0 from the network check stops before any validation.
                if (CheckNetWork.NetWorkUseful(BindngPhoneActivity.this) == 0) {
                    Toast.makeText(BindngPhoneActivity.this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Spaces are removed before validation, so a number typed in groups still passes.
                mPhoneNum = GetEditText(R.id.binding_mobile).replace(" ", "");
                if (!(XUtils.isMobileNO(mPhoneNum) || XUtils.isEmail(mPhoneNum))) {
                    Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                } else {
                    getLoadingDlg().show();
                    getLoadingDlg().setCanceledOnTouchOutside(false);
                    // Email is tested first, and the phone path is the fallback for input that
                    // passed the earlier check.
                    if (XUtils.isEmail(mPhoneNum)) {
                        getBindingEmailCode();
                    } else {
                        getBindingPhoneCode();
                    }
                }
                break;
            case R.id.binding_ok_btn:
                if (CheckNetWork.NetWorkUseful(BindngPhoneActivity.this) == 0) {
                    Toast.makeText(BindngPhoneActivity.this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                mPhoneNum = GetEditText(R.id.binding_mobile).replace(" ", "");
                if (!(XUtils.isMobileNO(mPhoneNum) || XUtils.isEmail(mPhoneNum))) {
                    Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                } else {
                    // A code must be typed before binding is attempted.
                    if (XUtils.isEmpty(GetEditText(R.id.binding_captcha_input))) {
                        Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
                    } else {
                        getLoadingDlg().show();
                        getLoadingDlg().setCanceledOnTouchOutside(false);
                        // The countdown stops before the bind request, since a code is already in
                        // hand.
                        mBtnGet.onStopCountDown();
                        if (XUtils.isEmail(mPhoneNum)) {
                            onBindingEmail();
                        } else {
                            onBindingPhone();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取绑定手机验证码
     */
    private void getBindingPhoneCode() {
        FunSDK.SysSendBindingPhoneCode(GetId(), mPhoneNum, mUserName, mUserPwd, 0);
    }

    /**
     * 获取绑定的邮箱的验证码
     */
    private void getBindingEmailCode() {
        FunSDK.SysSendBindingEmailCode(GetId(), mPhoneNum, mUserName, mUserPwd, 0);
    }

    /**
     * 绑定手机
     */
    private void onBindingPhone() {
        // The field is re-read with the same space removal, so the value sent matches the
        // validated mPhoneNum.
        FunSDK.SysBindingPhone(GetId(), mUserName, mUserPwd, etUserPhone.getText().toString().replace(" ", ""),
                etCaptcha.getText().toString(), 0);
    }

    /**
     * 绑定邮箱
     */
    private void onBindingEmail() {
        FunSDK.SysBindingEmail(GetId(), mUserName, mUserPwd, etUserPhone.getText().toString().replace(" ", ""),
                etCaptcha.getText().toString(), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        getLoadingDlg().dismiss();
        // A negative arg1 marks failure for any request. The error is shown and no state changes.
        if (msg.arg1 < 0) {//错误
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {

            // Both code-sent replies start the countdown through the handler.
            case 5050:
            case 5054://验证码已发送
                mHandler.sendEmptyMessage(SEND_CODE_OK);
                break;
            case 5051://绑定成功
                Toast.makeText(this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 5055://绑定成功
                Toast.makeText(this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
                finish();
                break;

        }
        return 0;
    }

    @Override
    public void onCountdown(int time) {
        // obtain reuses a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = COUNT_DOWN;
        msg.arg1 = time;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEnd() {
        mHandler.sendEmptyMessage(OVER_TIME);
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onDestroy() {
        // Stopping the timer here ends callbacks into the handler once the screen is gone.
        mBtnGet.onStopCountDown();
        super.onDestroy();
    }
}
