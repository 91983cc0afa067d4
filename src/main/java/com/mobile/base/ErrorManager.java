/*
 * Shows error prompts for SDK message and error codes through a lazily created singleton.
 * ShowError first handles a few codes specially. Then it looks up the message id and error pair in
 * a fixed table, and otherwise derives text from annotated EFUN_ERROR constants by reflection. The
 * overload taking a listener intercepts one password code and delegates every other code.
 */
package com.mobile.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lib.EFUN_ERROR;
import com.lib.ErrorLink;
import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.dialog.ErrorPromptDlg;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ErrorManager {
	private static ErrorManager _pInstance;
	/**
	 * Filled once in the constructor. Entries match on both codes, and the first matching entry
	 * wins.
	 */
	ArrayList<ErrorItem> _lists;

	private ErrorManager() {
		_lists = new ArrayList<ErrorManager.ErrorItem>();
		// Texts are translated with FunSDK.TS here, on the first Instance() call, so the table
		// keeps the language active at that moment.
		AddItem(5109,
				-10009,
				FunSDK.TS("EE_LOGIN_ERROR"));
		AddItem(5109,
				0,
				FunSDK.TS("EE_LOGIN_ERROR"));
		AddItem(5100,
				-10009,
				FunSDK.TS("EE_LOGIN_ERROR"));
		AddItem(5004,
				-99992,
				FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
		AddItem(5004,
				-200004,
				FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
		AddItem(5000,
				-200001,
				FunSDK.TS("User_not_exist"));
		AddItem(6201,
				-99990,
				FunSDK.TS("EE_NOT_FOUND_CD"));
		AddItem(6201,
				-100000,
				FunSDK.TS("EE_NOT_FOUND_CD"));
		AddItem(6003,
				-201110,
				FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"));
		AddItem(5501,
				-100000,
				FunSDK.TS("Device_not_online2"));
		AddItem(5109,
				-11613,
				FunSDK.TS("connect_faile"));
		AddItem(5046,
				-213706,
				FunSDK.TS("already_register_username"));
	}

	public static ErrorManager Instance() {
		if (_pInstance == null) {
			_pInstance = new ErrorManager();
		}
		return _pInstance;
	}


	public int ShowError(int msgid, int error, String sSS, boolean showError) {

		// For -605005, the prompt's button schedules WelcomePageActivity one second later through
		// AlarmManager and then finishes activities via the application. The method returns -1
		// without consulting the table.
		if (error == -605005) {
			XMPromptDlg.onShow(APP.CurActive(), FunSDK.TS("Network_Error_Restart_APP"), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent restartIntent = new Intent(APP.CurActive().getApplicationContext(), WelcomePageActivity.class);
					restartIntent.addFlags(270663680);
					MyApplication application = (MyApplication) APP.CurActive().getApplication();
					PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
					application.finishActivity();
				}
			},null);
			return -1;
		}else if(error == -11406 || error == -400009){
			// These two codes show nothing and return -1.
			return -1;
		}

		// Example: msgid 5109 with error -10009 matches the first entry. It shows the
		// EE_LOGIN_ERROR text with detail "-10009 5109 " and returns 0.
		for (ErrorItem item : _lists) {
			if (item.id == msgid && item.nError == error) {
				ErrorPromptDlg.getInstance(APP.CurActive())
						.setErrorMsg(item.nShowErrorId, error + " " + msgid
								+ " ", showError).onShow();
				return 0;
			}
		}

		// With no table entry, the text comes from GetSDKStrErrorByNO, and the result is -1, as
		// for the special codes.
		ErrorPromptDlg.getInstance(APP.CurActive())
				.setErrorMsg(GetSDKStrErrorByNO(error), error + " " + msgid + " ", showError).onShow();
		return -1;
	}


	public int ShowError(int msgid, int error, String sSS, boolean showError, PwdErrorManager.OnRepeatSendMsgListener listener) {
		// Only -11301 opens the password dialog, for the device whose id is DataCenter's
		// strOptDevID, and the listener is passed along to it.
		if (error == -11301) {//密码不对
			XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID), msgid, listener);
			return 0;
		}else{
			return ShowError(msgid, error, sSS, showError);
		}
	}

	public void onDissmiss() {
		 ErrorPromptDlg.getInstance(APP.CurActive()).onDissmiss();
	}

	private void AddItem(int msgId, int nError, String nShowErrorId) {
		ErrorItem item = new ErrorItem(msgId, nError, nShowErrorId);
		_lists.add(item);
	}

	/**
	 * 获取SDK中错误关联的字符串
	 * @param error 错误码
	 */
	public static String GetSDKStrErrorByNO(int error){
		// Reads each public field of EFUN_ERROR statically. A field equal to error but without an
		// ErrorLink resId is skipped and the search continues. No match yields the Unknown_Error
		// text.
		Field[] fs = EFUN_ERROR.class.getFields();
		for (Field f : fs) {
			Object o=null;
			try {
				o = f.get(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(o!=null&&(o instanceof Integer)&&(Integer)o==error){
				ErrorLink link=f.getAnnotation(ErrorLink.class);
				if(link==null||link.resId()==null){
					continue;
				}
				return FunSDK.TS(link.resId());
			}
		}
		return FunSDK.TS("Unknown_Error");
	}
	
	class ErrorItem {
		private int id;

		private int nError;
		private String nShowErrorId;

		public ErrorItem(int id, int nError, String nShowErrorId) {
			super();
			this.id = id;
			this.nError = nError;
			this.nShowErrorId = nShowErrorId;
		}

		public void ShowError(String sSS) {
			String strError = nShowErrorId + "\n[Error=" + nError + "]";
			strError += (sSS == null || sSS.equals("")) ? ""
					: ("\n[ErrorMSG=" + sSS + "]");
			Toast.makeText(
					APP.CurActive(),
					strError, Toast.LENGTH_SHORT).show();
		}
	}
}
