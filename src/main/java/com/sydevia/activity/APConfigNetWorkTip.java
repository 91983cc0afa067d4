package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BasePermissionActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Hotspot (AP) set-up, first step: tells the user to reset the device so that it opens its hotspot.
 * Next asks for fine location (the hotspot list needs it) and, once granted, opens
 * SwitchNetWorkActivity, which joins the hotspot and goes on to RouteSettingActivity in AP mode.
 */
public class APConfigNetWorkTip extends BasePermissionActivity {

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ap_config_network_tip);
		((XTitleBar) findViewById(R.id.ap_tip_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		findViewById(R.id.ap_tip_next).setOnClickListener(this);
	}

	@Override
	public void OnClicked(int viewId) {
		if (viewId == R.id.ap_tip_next) {
			checkPermission(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	@Override
	protected void permissionGranted(Permission permission) {
		Intent intent = new Intent(this, SwitchNetWorkActivity.class);
		intent.putExtra("fromActivity", APConfigNetWorkTip.class.getSimpleName());
		startActivity(intent);
	}

	@Override
	protected void permissionForbidden(Permission permission) {
	}

	@Override
	protected void permissionResult(boolean hasPermission, Permission permission) {
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
}
