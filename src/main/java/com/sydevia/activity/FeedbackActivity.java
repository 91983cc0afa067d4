/*
 * Collects a feedback text and optional contact details, then emails them after the user agrees in
 * a prompt dialog. When the checkbox is ticked the app log is attached as well. Sending runs on a
 * background thread, and MyHandler reports the outcome on the thread that made it. A loading
 * dialog is shown when sending starts and is dismissed by the handler. The activity closes once a
 * result arrives.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.EmailInformation;
import com.sydevia.utils.SendEmail;

import java.io.File;

public class FeedbackActivity extends BaseActivity {

    private XTitleBar mTitleBar;

    protected EditText mFeedbackInformation;
    protected EditText mFeedbackLinkInformation;
    protected Button mSendMessage;
    protected CheckBox mFeedbackCheckbox;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {

        mTitleBar = (XTitleBar) findViewById(R.id.feedback_title);
        mFeedbackInformation = (EditText) findViewById(R.id.feedback_information);
        mFeedbackLinkInformation = (EditText) findViewById(R.id.feedback_link_information);
        mSendMessage = (Button) findViewById(R.id.feedback_send_message);
        mFeedbackCheckbox = (CheckBox) findViewById(R.id.feedback_Checkbox);

        // The activity itself is the listener, and the send button's id is handled in OnClicked.
        mSendMessage.setOnClickListener(this);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                FeedbackActivity.this.finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds the mail details and starts SendEmail on a new thread so the network work stays off
     * the UI thread. The loading dialog stays up until MyHandler receives the result.
     */
    public void SendEmail(String mailTitle, String mailContent,
                          String logFilePath) {
        LoadingDialog.getInstance(this).show(FunSDK.TS("feedback_upload_log"));
        EmailInformation mailInfo = new EmailInformation();
        mailInfo.setUserName("feedback@mail.example"); // 你的邮箱地址
        mailInfo.setPassWord("YOUR_EMAIL_PASSWORD");// 您的邮箱密码
        mailInfo.setFromAddress("feedback@mail.example"); // 发送的邮箱地址
        mailInfo.setToAddress("feedback@mail.example");

        mailInfo.setSubject(mailTitle);
        mailInfo.setContent(mailContent);
        mailInfo.setAttachFilePath(logFilePath);

        // The handler is made here on the calling UI thread, so its handleMessage runs on that
        // thread and can show toasts and dismiss dialogs.
        new Thread(new SendEmail(mailInfo, new MyHandler(this))).start();

    }

    /**
     * Static, so it holds no hidden reference to the outer class. It keeps only the activity it
     * was given.
     */
    static class MyHandler extends Handler {
        Activity mActivity;

        public MyHandler(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.getInstance(mActivity).dismiss();
            // what 1 shows the success toast and what 0 the failure toast; any other value shows
            // no toast, but the activity is still finished.
            if (msg.what == 1) {
            	Toast.makeText(mActivity,
                        FunSDK.TS("feedback_send_success"),
                        Toast.LENGTH_SHORT).show();
            } else if(msg.what == 0){
            	Toast.makeText(mActivity,
                        FunSDK.TS("feedback_send_failed"),
                        Toast.LENGTH_SHORT).show();
            }
            mActivity.finish();
        }
    }

	@Override
    public void OnClicked(int v_ID) {
        if (v_ID == R.id.feedback_send_message) {
            // Final so the dialog listeners below can capture it. The text is built before the
            // prompt, so edits made while the dialog is open are not sent.
            final StringBuilder stringBuilder = new StringBuilder();
            if (TextUtils.isEmpty(mFeedbackInformation.getText()
                    .toString())) {
                Toast.makeText(getApplication(),
                        FunSDK.TS("content_is_null"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // A NetWorkUseful result of 0 means no connection; sending stops here before any
            // dialog appears.
            if (0 == CheckNetWork.NetWorkUseful(this)) {
                // 提示无网络连接
                Toast.makeText(getApplication(),
                        FunSDK.TS("network_not_connected"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            stringBuilder.append(mFeedbackInformation.getText().toString());
            // The contact line is added only when that field is not empty, on a new line after a
            // translated label.
            if (!StringUtils.isStringNULL(mFeedbackLinkInformation.getText()
                    .toString())) {
                stringBuilder.append("\n"
                        + FunSDK.TS("Link_Information"));
                stringBuilder.append(mFeedbackLinkInformation.getText()
                        .toString());
            }

            if (mFeedbackCheckbox.isChecked()) {
            	XMPromptDlg.onShow(this, FunSDK.TS("Send_LOG_Msg_To_XM_Email_Tips"),
            			FunSDK.TS("Disagree"),FunSDK.TS("Agree"), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
	                    String filePath = MyApplication.getLogPath();

	                    // If the log file is missing, the mail is still sent without an attachment
	                    // and the user is told the log was not found.
	                    boolean ret = new File(filePath).exists();
	                    if (ret) {
	                        SendEmail(XUtils.getAppName(FeedbackActivity.this)
	                                + FunSDK.TS("email_title"), stringBuilder.toString(), filePath);

	                    } else {
	                        SendEmail(XUtils.getAppName(FeedbackActivity.this)
	                                + FunSDK.TS("email_title"), stringBuilder.toString(), null);
	                        Toast.makeText(FeedbackActivity.this,
	                                FunSDK.TS("logfile_not_exists"),
	                                Toast.LENGTH_SHORT).show();
	                    }
					}
				});
            } else {
                XMPromptDlg.onShow(this, FunSDK.TS("Send_Only_Feed_Msg_To_XM_Email_Tips"),
                        FunSDK.TS("Disagree"),FunSDK.TS("Agree"), null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            	SendEmail(XUtils.getAppName(FeedbackActivity.this)
                                        + FunSDK.TS("email_title"), stringBuilder.toString(), null);
                            }
                        });
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
