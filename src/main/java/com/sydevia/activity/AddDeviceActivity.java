package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.sydevia.dialog.SearchDevDlg;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * The ways to add a device, opened by the device list's "+": by serial number or QR code, by
 * quick Wi-Fi configuration (the phone sends the router's Wi-Fi to the device), or through the
 * device's own hotspot (the phone joins it and hands it the router's Wi-Fi), or among the devices
 * found on the phone's network.
 */
public class AddDeviceActivity extends BaseActivity {

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device);
        ((XTitleBar) findViewById(R.id.add_device_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        findViewById(R.id.add_device_by_sn).setOnClickListener(this);
        findViewById(R.id.add_device_by_quick_config).setOnClickListener(this);
        findViewById(R.id.add_device_by_ap).setOnClickListener(this);
        findViewById(R.id.add_device_by_lan).setOnClickListener(this);
    }

    @Override
    public void OnClicked(int viewId) {
        if (viewId == R.id.add_device_by_sn) {
            openActivity(SnAddDevActivity.class);
        } else if (viewId == R.id.add_device_by_quick_config) {
            openActivity(RouteRemindActivity.class);
        } else if (viewId == R.id.add_device_by_ap) {
            openActivity(APConfigNetWorkTip.class);
        } else if (viewId == R.id.add_device_by_lan) {
            new SearchDevDlg(this).show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
