/*
 * Shows a reminder screen before router setup: the next-step button asks for fine location
 * permission and, once it is granted, opens RouteSettingActivity, while the underlined third text
 * shows a reset-device prompt. The connect-trouble dialog view is inflated and filled with
 * localized strings, so initView must run before initData, which writes to the views initView
 * looks up.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BasePermissionActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.XMPromptDlg;

public class RouteRemindActivity extends BasePermissionActivity {

	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private BtnColorBK checkBtn;
	private XTitleBar xTitle;
	
	private AlertDialog dialog;
	private View dlgView;
	private ImageView dlgClose;
	private TextView dlgTitle;
	private TextView dlgTv1;
	private TextView dlgTv2;
	private TextView dlgTv3;
	private BtnColorBK dlgBtn;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_remind);
		initView();
		initData();
	}

	private void initView(){
		xTitle = (XTitleBar) findViewById(R.id.remind_title);
		tv_1 = (TextView) findViewById(R.id.remind_tv_1);
		tv_2 = (TextView) findViewById(R.id.remind_tv_2);
		tv_3 = (TextView) findViewById(R.id.remind_tv_3);
		// setFlags replaces the paint's whole flag set instead of adding to it, so underline is
		// the only flag left on this text.
		tv_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		checkBtn = (BtnColorBK) findViewById(R.id.remind_btn_nextstep);
		
		// Inflated with a null parent, so layout params from the layout's root are not applied;
		// the view is built once and kept in the fields below.
		dlgView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
		dlgBtn = (BtnColorBK) dlgView.findViewById(R.id.trouble_btn);
		dlgClose = (ImageView) dlgView.findViewById(R.id.trouble_close);
		dlgTv1 = (TextView) dlgView.findViewById(R.id.trouble_tv_1);
		dlgTv2 = (TextView) dlgView.findViewById(R.id.trouble_tv_2);
		dlgTv3 = (TextView) dlgView.findViewById(R.id.trouble_tv_3);
		dlgTitle = (TextView) dlgView.findViewById(R.id.trouble_title);
		
		tv_3.setOnClickListener(this);
		checkBtn.setOnClickListener(this);
		
		xTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
	}
	private void initData(){
		dlgTitle.setText(FunSDK.TS("remind_trouble_title"));
		dlgTv1.setText(FunSDK.TS("remind_trouble_1"));
		dlgTv2.setText(FunSDK.TS("remind_trouble_2"));
		dlgTv3.setText(FunSDK.TS("remind_trouble_3"));
		dlgBtn.setText(FunSDK.TS("remind_ok"));
	}
	
	/**
	 * Every SDK result is answered with 0 and nothing is read from the message.
	 */
	public int OnFunSDKResult(Message msg,MsgContent msgContent){
		return 0;
	}

	@Override
	protected void permissionResult(boolean hasPermission, Permission permission) {
		
	}

	@Override
	protected void permissionForbidden(Permission permission) {
		
	}

	@Override
	public void OnClicked(int viewId) {
		switch (viewId) {
		case R.id.remind_tv_3:
			XMPromptDlg.onShow(RouteRemindActivity.this,
					FunSDK.TS("Reset_Device_tip"),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}, true);
			break;
		case R.id.remind_btn_nextstep:
			// The localized text goes to the base class with the permission name; the outcome
			// comes back through permissionGranted, permissionResult or permissionForbidden.
			String perM = FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION");
			String per = Manifest.permission.ACCESS_FINE_LOCATION;
			checkPermission(perM, per);
			break;
		}
	}
	@Override
	protected void permissionGranted(Permission permission) {
		// No extras are added, so AP_CONFIG_NETWORK_MODE reads false in RouteSettingActivity and
		// the phone's current Wi-Fi is used there.
		Intent intent = new Intent();
		intent.setClass(RouteRemindActivity.this, RouteSettingActivity.class);
		startActivity(intent);
	}
}
