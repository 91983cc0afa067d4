/*
 * Lets a user request a verification code for a phone number or email address, check it, and then
 * open ResetUserPsdActivity. OnClicked checks the network and the input, shows the loading dialog
 * and calls the email or phone variant of each FunSDK call. The replies come back in
 * OnFunSDKResult, which either shows the error or moves to the next step. mPhoneNum and mUserName
 * are shared between the click and result paths, and readPhoneNum clears the stored name when the
 * number changes. Countdown callbacks and a successful send post messages to mHandler, which
 * drives the get-code button's text and enabled state.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.widget.CountDownView;
import com.sydevia.xinterface.OnCountdownListener;

public class ForgetPwdActivity extends BaseActivity implements OnCountdownListener {
	private EditText mEtPhone;
	private CountDownView mBtnGet;
	private BtnColorBK mBtnOk;
	/**
	 * Text from an SDK reply. It stays null until a send or check succeeds for the current number
	 * and is passed to the reset screen as "user".
	 */
	private String mUserName;
	private XTitleBar mTitle;
	/**
	 * Last number read, with spaces removed. It is compared on each read and passed on as
	 * "number".
	 */
	private String mPhoneNum;

	/**
	 * Local what-codes for mHandler. They only need to differ from one another.
	 */
	private static final int COUNT_DOWN = 2;
	private static final int OVER_TIME = 4;
	private static final int SEND_CODE_OK = 3;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password_page);
		initView(); // 初始化界面并且绑定组件
		initListener(); //初始化监听器
	}

	private void initView() {
		mTitle = findViewById(R.id.page_title);
		mEtPhone = findViewById(R.id.forget_mobile);
		mBtnGet = findViewById(R.id.forget_get_captcha_btn);
		mBtnOk = (BtnColorBK) findViewById(R.id.verify_pwd);
		mBtnGet = (CountDownView) findViewById(R.id.forget_get_captcha_btn);
		// The countdown view reports ticks and its end back to this activity.
		mBtnGet.setXMCountDownListener(this);
		mBtnGet.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}

	private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				// Stops the countdown before closing so no more ticks are posted.
				mBtnGet.onStopCountDown();
				finish();// 点击关闭页面 
			}
		});
		mEtPhone.requestFocus();
	}

	/** The number as typed, spaces stripped; another number forgets the user name its code gave. */
	private void readPhoneNum() {
		// For example, "12 34" becomes "1234".
		String phoneNum = GetEditText(R.id.forget_mobile).replace(" ", "");
		if (!phoneNum.equals(mPhoneNum)) {
			mUserName = null;
		}
		mPhoneNum = phoneNum;
	}

	public void OnClicked(int ID) {
		switch (ID) {
		case R.id.forget_get_captcha_btn: {
			// A result of 0 is treated as no network, and the request is not sent.
			if (CheckNetWork.NetWorkUseful(this) == 0) {
				Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
				break;
			}
			readPhoneNum();
			// The input is accepted only if it passes at least one of the phone or email checks.
			if (!XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)) {// 判断是否是手机号码或邮箱
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				break;
			}
			// 获取验证码
			getLoadingDlg().show();
			getLoadingDlg().setCanceledOnTouchOutside(false);
			// Email addresses use the email call, and everything else uses the phone call.
			if (XUtils.isEmail(mPhoneNum)) {
				FunSDK.SysSendCodeForEmail(GetId(), mPhoneNum, 0);
			} else {
				FunSDK.SysForgetPwdXM(GetId(), mPhoneNum, 0);
			}
			break;
		}
		case R.id.verify_pwd: {
			if (CheckNetWork.NetWorkUseful(this) == 0) {
				Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
				break;
			}
			readPhoneNum();
			if (!XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)) {// 判断是否是手机号码或邮箱
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				break;
			}
			// An empty code stops here before the dialog is shown. The return acts the same as
			// break in this case.
			if (XUtils.isEmpty(GetEditText(R.id.forget_captcha_input))) {
				Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
				return;
			}
			getLoadingDlg().show();
			getLoadingDlg().setCanceledOnTouchOutside(false);
			// The countdown is stopped as soon as a check is sent, whatever the result.
			mBtnGet.onStopCountDown();
			// 校验验证码
			if (XUtils.isEmail(mPhoneNum)) {
				FunSDK.SysCheckCodeForEmail(GetId(), mPhoneNum, GetEditText(R.id.forget_captcha_input), 0);
			} else {
				FunSDK.CheckResetCodeXM(GetId(), mPhoneNum, GetEditText(R.id.forget_captcha_input), 0);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Built with the default constructor while the activity is created, so it handles messages on
	 * that thread's looper and can update the button from countdown callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case COUNT_DOWN: {
					mBtnGet.setEnabled(false);
					// For example, arg1 = 45 shows "45" followed by the translated seconds label.
					mBtnGet.setText(msg.arg1 + FunSDK.TS("general_second"));
				}
				break;
				case OVER_TIME: {
					mBtnGet.setEnabled(true);
					mBtnGet.setText(FunSDK.TS("get_captcha"));
				}
				break;
				case SEND_CODE_OK: {
					mBtnGet.setEnabled(false);
					// Starts a 120 count. The button stays disabled until OVER_TIME re-enables it.
					mBtnGet.onStartCountDown(120);
				}
				break;
				default:break;
			}
			super.handleMessage(msg);
		};
	};

	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Dismissed first, so both the error and success paths close the dialog.
		getLoadingDlg().dismiss();
		// A negative arg1 carries the error code and skips both success cases.
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
		} else {
			switch(msg.what) {
				case 5014:
				case 5043:// 发送验证码返回接口
					Log.d("ccy", "send code ex.str = " + msgContent.str);
					mHandler.sendEmptyMessage(SEND_CODE_OK);
					// The name is kept from the first successful send for this number, so a resend
					// does not replace it.
					if(mUserName == null){
						mUserName = msgContent.str;
					}
					break;
				case 5015:
				case 5044: {// 校验验证码返回接口
					Log.d("ccy", "check code ex.str = " + msgContent.str);
					// The check reply replaces the name when none is stored or when the stored one
					// begins with "{".
					if (mUserName == null || mUserName.startsWith("{")) {
						mUserName = msgContent.str;
					}
					Intent intent = new Intent(this, ResetUserPsdActivity.class);
					intent.putExtra("user", mUserName);
					intent.putExtra("number", mPhoneNum);
					startActivity(intent);
					// Closing here means going back from the reset screen does not return to this
					// page.
					finish();
					break;
				}
			}
		}
		return 0;
	}

	@Override
	public void onCountdown(int time) {
		// Takes a pooled message; arg1 carries the remaining count.
		Message message = Message.obtain();
		message.what = COUNT_DOWN;
		message.arg1 = time;
		mHandler.sendMessage(message);
	}

	@Override
	public void onEnd() {
		mHandler.sendEmptyMessage(OVER_TIME);
	}

	/**
	 * Nothing is done at start; the display changes on the first tick or on SEND_CODE_OK.
	 */
	@Override
	public void onBegin() {

	}
}
