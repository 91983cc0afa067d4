/*
 * Asks for the password of the device whose serial number is held in DataCenter. On OK, the
 * password is stored locally for user "admin" and a SystemInfo request is sent. The reply with
 * code 5128 decides the next step: on success the device time is synced and SetDevNameActivity
 * opens, otherwise the error is shown. Both the title-bar back button and the back key return to
 * MainActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;

public class InputDevicePsdActivity extends BaseActivity {
	private XTitleBar mTitle;
	private UserPassEditText mEtPassword;
	private ButtonCheck mBcEye;
	private BtnColorBK mBtnOk;
	private String devName;
	private String devPsd;
	private SDBDeviceInfo mDevInfo;
	private int errorNumber = 4;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_input_device_password);
		initView();
		initListener();
	}

	private void initView() {
		mTitle = findViewById(R.id.input_password_title);
		mEtPassword = findViewById(R.id.input_dev_psd);
		mBcEye = findViewById(R.id.show_input_psd);
		mBtnOk = findViewById(R.id.input_devive_psd_ok);
		mBtnOk.setOnClickListener(this);
		TextView tvDevId = findViewById(R.id.show_sn);
		// G.ToString turns the serial field from DataCenter into display text.
		tvDevId.setText("SN: " + G.ToString(DataCenter.Instance().common.st_14_sSn));
	}

	private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				openActivity(MainActivity.class);
				MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			}
		});
		mBcEye.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck ptr, boolean isChecked) {
				// Toggles whether the password field shows its text.
				SetShowPsd(R.id.input_dev_psd);
				return true;
			}
		});
	}
	@Override
	public void OnClicked(int ID) {
		if (ID == R.id.input_devive_psd_ok) {
			devPsd = mEtPassword.getText().toString();
			// The wait dialog is dismissed only when the 5128 reply arrives.
			APP.ShowWait();
			// The local password is set before the SystemInfo request goes out, with the same
			// serial and user "admin".
			FunSDK.DevSetLocalPwd(G.ToString(DataCenter.Instance().common.st_14_sSn), "admin",
					devPsd);
			FunSDK.DevGetConfigByJson(GetId(),
					G.ToString(DataCenter.Instance().common.st_14_sSn), "SystemInfo", 1024, -1,
					5000, 0);
		}
	}
	/**
	 * Only the back key is consumed; other keys are passed on. Back returns to MainActivity instead
	 * of the previous screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.openActivity(MainActivity.class);
			MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only code 5128 is acted on; any other reply is ignored.
		if (msg.what == 5128) {
			APP.DismissWait();
			if (msg.arg1 >= 0) {
				// This activity is not finished, so it stays below the name screen.
				this.syncDevTime(GetId(), GetCurDevId());
				this.openActivity(SetDevNameActivity.class);
			}else{
				ErrorManager.Instance().ShowError(msg.what,msg.arg1,msgContent.str,false);
			}
		}
		return 0;
	}
}
