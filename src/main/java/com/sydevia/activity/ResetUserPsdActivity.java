/*
 * Checks the new password and its confirmation, then resets the password through FunSDK. The call
 * it uses depends on whether "number" is an e-mail address. A successful reply closes the screen;
 * a failed one shows the error and keeps it open.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.utils.VerificationUtils;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;

/**
 * Last step of a forgotten password: ForgetPwdActivity has checked the code sent to the phone or
 * e-mail ("number") of the account ("user"); here the user sets the new password.
 */
public class ResetUserPsdActivity extends BaseActivity {
    /**
     * The phone number or e-mail address the code was sent to. It picks which reset call is used
     * and is passed to that call.
     */
    private String mNumber;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        mNumber = getIntent().getStringExtra("number");
        SetTextView(R.id.reset_username, getIntent().getStringExtra("user"));
        XTitleBar title = findViewById(R.id.page_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        findViewById(R.id.reset_ok_btn).setOnClickListener(this);
    }

    @Override
    public void OnClicked(int id) {
        if (id != R.id.reset_ok_btn) {
            return;
        }
        // The password is not trimmed, so leading or trailing spaces are part of it.
        String pwd = GetEditText(R.id.reset_new_pwd);
        String error = null;
        if (XUtils.isEmpty(pwd)) {
            error = "password_error2";
        } else if (!VerificationUtils.isCorrectPassword(pwd)) {
            error = "edit_pwd_error3";
        } else if (!pwd.equals(GetEditText(R.id.reset_sure_pwd))) {
            error = "register_pass_notsame";
        } else if (CheckNetWork.NetWorkUseful(this) == 0) {
            // The network is checked only after the password fields pass.
            error = "network_disabled";
        }
        if (error != null) {
            Toast.makeText(this, FunSDK.TS(error), Toast.LENGTH_SHORT).show();
            return;
        }
        getLoadingDlg().show();
        // An address that XUtils.isEmail accepts goes through SysChangePwdByEmail. Anything else,
        // such as a phone number, goes through ResetPwdXM.
        if (XUtils.isEmail(mNumber)) {
            FunSDK.SysChangePwdByEmail(GetId(), mNumber, pwd, 0);
        } else {
            FunSDK.ResetPwdXM(GetId(), mNumber, pwd, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The loading dialog is dismissed on any result. After a failure the user can edit the
        // fields and try again.
        getLoadingDlg().dismiss();
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        if (msg.what == 5016 || msg.what == 5045) { // password reset by phone / by e-mail
            Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
            finish();
        }
        return 0;
    }
}
