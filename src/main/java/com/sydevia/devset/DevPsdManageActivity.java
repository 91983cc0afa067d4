/*
 * Changes the device's login password. The three toggles show or hide the old, new and confirm
 * fields through SetPassWordEditText. On OK, modifySave checks the new entries, MD5-hashes the old
 * and new passwords with FunSDK and sends a "ModifyPassword" config. OnFunSDKResult closes the
 * loading dialog, reports any negative result, and on success saves the new password locally for
 * the device's "admin" user and finishes.
 */
package com.sydevia.devset;

import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DevPsdManageActivity extends IDRBaseActivity {

	private XTitleBar mTitle;
	private ButtonCheck mBcOld;
	private ButtonCheck mBcNew;
	private ButtonCheck mBcSure;// 确认
	private Button mBtnOk;
	
	/**
	 * Hashed values set on each save and used only to build the request.
	 */
	private String oldPsd;
	private String newPsd;

	@Override
	protected void initActivity() {
		setContentView(R.layout.devset_psd);
		initView();
	}

	private void initView() {
		mTitle = (XTitleBar) findViewById(R.id.dev_psd_title);
		
		mBcOld = (ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv);
		mBcNew = (ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv);
		mBcSure = (ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv);
		mBtnOk = (Button) findViewById(R.id.modify_ok_btn);
		
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		mBcOld.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
				SetPassWordEditText(R.id.modify_old_pwd);
				return true;
			}
		});

		mBcNew.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
				SetPassWordEditText(R.id.modify_new_pwd);
				return true;
			}
		});

		mBcSure.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
				SetPassWordEditText(R.id.modify_sure_pwd);
				return true;
			}
		});

		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void OnClicked(int widget) {
		switch (widget) {
		case R.id.modify_ok_btn:
			// 保存配置
			modifySave();
			break;

		default:
			break;
		}
	}

	private void modifySave() {
		// The new password must be non-empty and must equal the confirm field; the old password is
		// not checked. For example, "abc" against "abd" shows New_Psd_Same and nothing is sent.
		if (XUtils.isEmpty(GetEditText(R.id.modify_new_pwd))) {
			Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!GetEditText(R.id.modify_new_pwd).equals(
				GetEditText(R.id.modify_sure_pwd))) {
			Toast.makeText(this, FunSDK.TS("New_Psd_Same"), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		oldPsd = FunSDK.DevMD5Encrypt(GetEditText(R.id.modify_old_pwd));
		newPsd = FunSDK.DevMD5Encrypt(GetEditText(R.id.modify_new_pwd));
		// The old and new passwords are sent only as MD5 hashes, with user "admin" and encrypt
		// type "MD5".
		JSONObject json = new JSONObject();
		try {
			json.put("EncryptType", "MD5");
			json.put("NewPassWord", newPsd);
			json.put("PassWord", oldPsd);
			json.put("SessionID", "0x6E472E78");
			json.put("UserName", "admin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getLoadingDlg().show();
		// Touching outside does not dismiss the dialog, so it stays up until OnFunSDKResult closes
		// it.
		getLoadingDlg().setCanceledOnTouchOutside(false);
		FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
				"ModifyPassword", json.toString(), -1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Dismissed for every reply, before the error check.
		getLoadingDlg().dismiss();
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1,
					msgContent.str, false);
			return 0;

		}
		switch (msg.what) {
		case 5129:
			// 设置成功
			FunSDK.DevSetLocalPwd(GetCurDevId(), "admin", GetEditText(R.id.modify_new_pwd));
			Toast.makeText(this, FunSDK.TS("Modify_pwd_success"),
					Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
		return 0;
	}

	@Override
	protected void createWeakResult(boolean success) {

	}

}
