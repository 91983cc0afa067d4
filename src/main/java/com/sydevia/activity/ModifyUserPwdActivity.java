/*
 * Lets the logged-in user change their account password through FunSDK. The username field is
 * prefilled from DataCenter, each password field gets a show/hide toggle, and the OK button runs
 * onModify, which validates the input in a fixed order and then sends the request. The SDK answers
 * later in OnFunSDKResult, which reports errors or, on success, stores the new password in
 * settings and closes. The field contents are read again when the reply arrives, so what is stored
 * is whatever the fields hold at that moment.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;
import com.utils.VerificationUtils;

public class ModifyUserPwdActivity extends BaseActivity {
	
	private BtnColorBK mBcbOK;
	private ButtonCheck mBcOldPwdEye;
	private ButtonCheck mBcNewPwdEye1;
	private ButtonCheck mBcNewPwdEye2;
	private XTitleBar mTitle;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_user_password);
		initData();
		initView();
	}
	/**
	 * When no user is logged in or the name is empty, the field keeps its layout value; the user
	 * must then type a name, since onCheckIsRight rejects an empty one.
	 */
	public void initData(){
		String username = DataCenter.Instance().getCurrentLoginUser();
		if(!StringUtils.isStringNULL(username)){
			// 设置页面默认帐号数据
			SetEditText(R.id.modify_username, username);
		}
	}

	public void initView() {
		mTitle = (XTitleBar)findViewById(R.id.title_layout);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
		//验证原来密码
		mBcOldPwdEye = (ButtonCheck)findViewById(R.id.modify_show_old_pwd_iv);
		// Each eye toggle calls SetShowPsd only on its own field, so the three fields switch
		// visibility independently.
		mBcOldPwdEye.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
				SetShowPsd(R.id.modify_old_pwd);
				return true;
			}
		});
		// 第一次新密码
		mBcNewPwdEye1 = (ButtonCheck)findViewById(R.id.modify_show_new_pwd_iv);
		mBcNewPwdEye1.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
				SetShowPsd(R.id.modify_new_pwd);
				return true;
			}
		});
		//第二次新密码，确认
		mBcNewPwdEye2 = (ButtonCheck)findViewById(R.id.modify_show_sure_pwd_iv);
		mBcNewPwdEye2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
				SetShowPsd(R.id.modify_sure_pwd);
				return true;
			}
		});
		//提交按钮
		mBcbOK = (BtnColorBK)findViewById(R.id.modify_ok_btn);
		// Clicks on OK go through the base class into OnClicked with modify_ok_btn.
		mBcbOK.setOnClickListener(this);
	}
	
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.modify_show_old_pwd_iv:
			// The icon's selected state follows the boolean that SetPassWordEditText returns for
			// the same field; the next two cases repeat this for the new and confirmation fields.
			if (SetPassWordEditText(R.id.modify_old_pwd)) {
				ButtonCheck buttonCheck = (ButtonCheck)findViewById(R.id.modify_show_old_pwd_iv);
				buttonCheck.setSelected(true);
			}else{
				ButtonCheck buttonCheck = (ButtonCheck)findViewById(R.id.modify_show_old_pwd_iv);
				buttonCheck.setSelected(false);
			}
			break;
			case R.id.modify_show_new_pwd_iv:
				if (SetPassWordEditText(R.id.modify_new_pwd)) {
					ButtonCheck buttonCheck = (ButtonCheck)findViewById(R.id.modify_show_new_pwd_iv);
					buttonCheck.setSelected(true);
				}else{
					ButtonCheck buttonCheck = (ButtonCheck)findViewById(R.id.modify_show_new_pwd_iv);
					buttonCheck.setSelected(false);
				}
				break;

			case R.id.modify_show_sure_pwd_iv:
				if (SetPassWordEditText(R.id.modify_sure_pwd)) {
					ButtonCheck buttonCheck = (ButtonCheck)findViewById(R.id.modify_show_sure_pwd_iv);
					buttonCheck.setSelected(true);
				}else{
					ButtonCheck buttonCheck = (ButtonCheck)findViewById(R.id.modify_show_sure_pwd_iv);
					buttonCheck.setSelected(false);
				}
				break;
		case R.id.modify_ok_btn:
			onModify();
			break;
		default:
			break;
		}
	}
	private void onModify(){
		//前置条件判断
		if(!onCheckIsRight()){
			return;
		}
        // Sends this activity's id with the username, old and new password; the outcome arrives
        // later in OnFunSDKResult. The loading dialog opens after the call and cannot be closed by
        // tapping outside it.
        FunSDK.SysEditPwdXM(GetId(), GetEditText(R.id.modify_username), GetEditText(R.id.modify_old_pwd),GetEditText(R.id.modify_new_pwd),0);
        getLoadingDlg().show();
        getLoadingDlg().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Stops at the first failing check and shows one toast, in this order: empty username, empty
	 * old password, empty new password, new password rejected by VerificationUtils, new password
	 * matching the username, confirmation differing, no network. For example, new "Pass1234" with
	 * confirmation "Pass1235" passes the earlier checks only to fail at the confirmation step.
	 */
	private boolean onCheckIsRight(){

		if(StringUtils.isStringNULL(GetEditText(R.id.modify_username))){
			Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(StringUtils.isStringNULL(GetEditText(R.id.modify_old_pwd))){
			Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(StringUtils.isStringNULL(GetEditText(R.id.modify_new_pwd))){
			Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
			return false;
		}
		// 密码合法性判断
		if(!VerificationUtils.isCorrectPassword(GetEditText(R.id.modify_new_pwd))){
			Toast.makeText(this,FunSDK.TS("edit_pwd_error3"), Toast.LENGTH_SHORT).show();
			return false;
		}
		// Here a true result from StringUtils.contrast rejects the input, while the confirmation
		// check below rejects on false.
		if(StringUtils.contrast(GetEditText(R.id.modify_username), GetEditText(R.id.modify_new_pwd))){
			Toast.makeText(this, FunSDK.TS("edit_pwd_error7"), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(!StringUtils.contrast(GetEditText(R.id.modify_new_pwd), GetEditText(R.id.modify_sure_pwd))){
			Toast.makeText(this, FunSDK.TS("register_pass_notsame"), Toast.LENGTH_SHORT).show();
			return false;
		}
		// Network is checked last, so input mistakes are still reported while offline.
		if(0 == CheckNetWork.NetWorkUseful(ModifyUserPwdActivity.this)){
			Toast.makeText(getApplicationContext(), FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// The wait indicator is dismissed first, so both the error and the success paths clear it.
		APP.DismissWait();
		// A negative arg1 is shown through ErrorManager for this message code, and handling stops
		// there, leaving the form open for another try.
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1,
					msgContent.str, false);
			return 0;
		}
		if (msg.what == 5013){//修改密码的结果码
			//保存更改密码
			SPUtil.getInstance(this).setSettingParam("user_password", GetEditText(R.id.modify_new_pwd));
					Toast.makeText(this,
							FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_LONG)
							.show();
			finish();
		}else if(msg.what == 5039){
			// For message 5039 the same edit request is sent again with the current field values,
			// and its result comes back through this method.
			FunSDK.SysEditPwdXM(GetId(), GetEditText(R.id.modify_username), GetEditText(R.id.modify_old_pwd),GetEditText(R.id.modify_new_pwd),0);
		}
		return 0;
	}
}
