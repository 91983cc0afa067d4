/*
 * Deletes the current account after the user enters a verification code and confirms in a prompt
 * dialog. The phone or email passed as "code_info" is used only to build the prompt text. It
 * registers its own SDK user id when data is set up and releases it in onDestroy. That id sends
 * the cancellation request, so reply 5075 comes back to OnFunSDKResult. On success, a dialog's
 * confirm clears the saved credentials and posts MessageEvent(3) on the default EventBus.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.PasswordView;

import org.greenrobot.eventbus.EventBus;

/**
 * 注销账号界面
 */

public class CancellationAccountActivity extends BaseActivity implements IFunSDKResult{
    private XTitleBar barTitle;
    private BtnColorBK cancellationBtn;
    private PasswordView codeView;
    private TextView promptTv;

    /**
     * Comes from RegUser rather than GetId, and must be released with UnRegUser.
     */
    private int userId;
    private String codeInfo;//手机或邮箱

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancellation_account);
        initView();
        initData();
    }

    private void initView(){
        barTitle = findViewById(R.id.cancel_account_title);
        barTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        cancellationBtn = (BtnColorBK) findViewById(R.id.cancellation_ok_btn);
        codeView = findViewById(R.id.code_view);
        promptTv = findViewById(R.id.input_code_prompt);

        // Clicks go to the onClick override below, not to OnClicked.
        cancellationBtn.setOnClickListener(this);
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            codeInfo = intent.getStringExtra("code_info");
        }else {
            finish();
        }
        userId = FunSDK.RegUser(this);
        // The prefix follows the format. If codeInfo is neither a phone nor an email, the prompt
        // keeps its layout text.
        if (XUtils.isMobileNO(codeInfo)){
            promptTv.setText(FunSDK.TS("Code_Send_To_Mobile_No") + codeInfo);
        }else if (XUtils.isEmail(codeInfo)){
            promptTv.setText(FunSDK.TS("Code_Send_To_Email") + codeInfo);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cancellation_ok_btn){
            String code = codeView.getPassword();
            // An empty code stops here with a toast, before any dialog.
            if (StringUtils.isStringNULL(code)){
                Toast.makeText(this,FunSDK.TS("input_code"),Toast.LENGTH_SHORT).show();
                return;
            }

            // The request is sent only after the user confirms. The wait indicator stays up until
            // a reply arrives.
            XMPromptDlg.onShow(this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APP.ShowWait();
                    FunSDK.SysCancellationAccount(userId,code,0);
                }
            });
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The wait indicator closes for any reply.
        APP.DismissWait();
        switch (msg.what){
            case 5075:
                if (msg.arg1  >= 0){
                    XMPromptDlg.onShow(this, FunSDK.TS("Cancel_Account_Success"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Credentials are cleared only when the success dialog is confirmed.
                            // Subscribers elsewhere receive event 3.
                            SPUtil.getInstance(CancellationAccountActivity.this).setSettingParam("user_username", "");
                            SPUtil.getInstance(CancellationAccountActivity.this).setSettingParam("user_password", "");
                            EventBus.getDefault().post(new MessageEvent(3));
                        }
                    });
                }else {
                    ErrorManager.Instance().ShowError(msg.what,msg.arg1,msgContent.str,false);
                }
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Paired with RegUser in initData.
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    @Override
    public void OnClicked(int id) {
        
    }

}
