/*
 * Sets the admin login password of a newly connected device, then hands over to
 * SetDevNameActivity. Once both entries pass onCheckIsRight, OnClicked passes the old and new
 * passwords through DevMD5Encrypt and sends them in a ModifyPassword JSON object to the device
 * whose SN is held in DataCenter common. OnFunSDKResult dismisses the wait for every reply and
 * shows an error and stops on a negative result. Otherwise it either records the password locally
 * and opens the naming screen, or removes a device-list entry and returns to MainActivity. Both
 * the back key and the title button return to MainActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

// 设置设备密码
public class SetDevPsdActivity extends BaseActivity{
	private XTitleBar mTitle;
	private EditText mEtPsd;
	private EditText mEtConPsd;
	private ButtonCheck mShowPsd;
	private ButtonCheck mShowConpsd;
	private Button mBtnOk;
    private JSONObject json;
    /**
     * Raw password text, kept so the success reply can store it locally.
     */
    private String devPsd;
    private String newPsd;
    private String oldPsd;
	private String devName;
    private SDBDeviceInfo mDevInfo;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_devpsd);
		// Announces the successful connection once, when the screen is created.
		playSound(R.raw.connected, FunSDK.TS("connected_en"), "Network connection success, please set the login password");
		initView();
		initListener();
	}

	private void initView() {
		mTitle = (XTitleBar) findViewById(R.id.password_setting_title);
		mEtPsd = (EditText) findViewById(R.id.dev_psd);
		mEtConPsd = (EditText) findViewById(R.id.confirm_psd);
		mShowPsd = (ButtonCheck) findViewById(R.id.show_psd);
		mShowConpsd = (ButtonCheck) findViewById(R.id.show_confirm);
		mBtnOk = (Button) findViewById(R.id.confirm_psd_btn);
		mBtnOk.setOnClickListener(this);
		TextView showSn = (TextView) findViewById(R.id.show_sn);
		// The SN shown is the same one the password request targets.
		showSn.setText("SN: " + G.ToString(DataCenter.Instance().common.st_14_sSn));
	}

	private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				SetDevPsdActivity.this.openActivity(MainActivity.class);
				MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			}
		});

		mShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
				// Each toggle controls only its own field.
				SetDevPsdActivity.this.SetShowPsd(R.id.dev_psd);
				return true;
			}
		});

		mShowConpsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
				SetDevPsdActivity.this.SetShowPsd(R.id.confirm_psd);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			openActivity(MainActivity.class);
			MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			// Returning true consumes back, so it never reaches the default handler that would
			// finish this screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Checks run in this order: password not empty, confirm field accepted by
	 * isCorrectDevPassword, then both entries equal. The first failure shows its toast and returns
	 * false, so OnClicked sends nothing.
	 */
	private boolean onCheckIsRight() {
		if (XUtils.isEmpty(mEtPsd.getText().toString())) {
			Toast.makeText(this, FunSDK.TS("password_error2"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!XUtils.isCorrectDevPassword(mEtConPsd.getText().toString())) {
			Toast.makeText(this, FunSDK.TS("EE_DVR_ACCOUNT_INPUT_NOT_VALID"),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!XUtils.contrast(mEtPsd.getText().toString(), mEtConPsd.getText()
				.toString())) {
			Toast.makeText(this, FunSDK.TS("pass_notsame"), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.confirm_psd_btn:
			if (!onCheckIsRight()) {
				return;
			}
			devPsd = mEtPsd.getText().toString();
			// Both values go through DevMD5Encrypt, which matches the EncryptType MD5 put below.
			oldPsd = FunSDK.DevMD5Encrypt("");//原密码
			newPsd = FunSDK.DevMD5Encrypt(devPsd);//设置的新密码
			json = new JSONObject();
			try {
				json.put("EncryptType", "MD5");
				json.put("NewPassWord", newPsd);
				json.put("PassWord", oldPsd);
				json.put("SessionID", "0x6E472E78");
				json.put("UserName", "admin");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The wait stays visible until OnFunSDKResult dismisses it.
			APP.ShowWait();
			// Targets the device by the SN in DataCenter common rather than by GetCurDevId.
			FunSDK.DevSetConfigByJson(GetId(), G.ToString(DataCenter
					.Instance().common.st_14_sSn), "ModifyPassword", json.toString(), -1, 10000, 0);
			break;
		}
	}
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		System.out.println(msg.arg1 + "msg" + msg.what);
		APP.DismissWait();
		// Because failures return here, the branches below run only for non-negative results.
		if(msg.arg1 < 0){
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
					false);
			return 0;
		}
		switch (msg.what){
		 case 5006:
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,
						false);
			} else {
				// Drops msgContent.seq from the device list, then returns to MainActivity.
				DataCenter.Instance().GetDevList().remove(msgContent.seq);
			}
			openActivity(MainActivity.class);
			MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			 break;
		 case 5129:
				// Stores the unhashed password for admin under the SN before moving on to naming
				// the device.
				FunSDK.DevSetLocalPwd(G.ToString(DataCenter
						.Instance().common.st_14_sSn) , "admin", devPsd);
			 openActivity(SetDevNameActivity.class);
			 break;
		}
		 return 0;
	}
}
