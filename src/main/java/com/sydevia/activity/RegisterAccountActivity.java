/*
 * Checks the registration form locally, then asks FunSDK to create the account while a loading
 * dialog shows. When the registered reply arrives, the typed name and password are returned as the
 * result.
 */
package com.sydevia.activity;

import android.content.Intent;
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
 * Registers a cloud account (user name, password typed twice). On success the user name and
 * password go back to the screen that opened it ("username", "password"), which fills them in.
 */
public class RegisterAccountActivity extends BaseActivity {

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_account);
        XTitleBar title = findViewById(R.id.page_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        findViewById(R.id.register_ok_btn).setOnClickListener(this);
    }

    @Override
    public void OnClicked(int id) {
        if (id != R.id.register_ok_btn) {
            return;
        }
        // Only the user name is trimmed. Spaces in the password are kept and count in both the
        // checks and the match with the confirmation field.
        String user = GetEditText(R.id.register_username).trim();
        String pwd = GetEditText(R.id.register_password);
        // The checks run in order, and only the first one that fails sets the error key, shown
        // translated in a toast. For example, an empty name together with mismatched passwords
        // reports only "noempty_username".
        String error = null;
        if (XUtils.isEmpty(user)) {
            error = "noempty_username";
        } else if (!VerificationUtils.isXMAccountUserNameCorrect(user)) {
            error = "illegal_username";
        } else if (XUtils.isEmpty(pwd)) {
            error = "password_error2";
        } else if (!VerificationUtils.isCorrectPassword(pwd)) {
            error = "edit_pwd_error5";
        } else if (!pwd.equals(GetEditText(R.id.register_sure_pwd))) {
            error = "register_pass_notsame";
        } else if (CheckNetWork.NetWorkUseful(this) == 0) {
            error = "network_disabled";
        }
        if (error != null) {
            Toast.makeText(this, FunSDK.TS(error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays up until OnFunSDKResult dismisses it.
        getLoadingDlg().show();
        FunSDK.SysRegUserToXM(GetId(), user, pwd, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The dialog is dismissed for any result, so a failure leaves the form open to be
        // corrected and sent again.
        getLoadingDlg().dismiss();
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        if (msg.what == 5010) { // account registered
            Toast.makeText(this, FunSDK.TS("Register_success"), Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            // The values are read again from the fields when the reply arrives, not kept from the
            // moment they were sent.
            data.putExtra("username", GetEditText(R.id.register_username).trim());
            data.putExtra("password", GetEditText(R.id.register_password));
            setResult(RESULT_OK, data);
            finish();
        }
        return 0;
    }
}
