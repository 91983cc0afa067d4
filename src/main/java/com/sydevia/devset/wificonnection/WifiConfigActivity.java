/*
 * Collects the password for a Wi-Fi network chosen earlier and passes it on for device network
 * setup. The SSID and device serial arrive as intent extras set by startActivity. The password
 * field is prefilled from a setting stored under "wifi_pwd_" plus the SSID. Pressing the set
 * button requests fine location permission, and only when it is granted does startSearch check the
 * band, save the typed password under the same key, open WifiConfigResultActivity and finish.
 */
package com.sydevia.devset.wificonnection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BasePermissionActivity;
import com.mobile.utils.SPUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.DeviceWifiManager;

public class WifiConfigActivity extends BasePermissionActivity {
    @BindView(R.id.wifi)
    TextView mTxtWifi;
    @BindView(R.id.wifi_psd)
    EditText mEtWifiPsd;
    @BindView(R.id.psd_show)
    ButtonCheck mBcPsdShow;
    @BindView(R.id.route_title)
    XTitleBar mTitle;
    @BindView(R.id.btn_route_set)
    BtnColorBK mBtnWifiConfig;
    @BindView(R.id.connect_que)
    TextView mConnectQue;
    @BindView(R.id.wifi_drop)
    ImageView mImgWifiDrop;
    private String mWifiSsid;
    private String mWifiPwd;
    private String mDevSN;

    /**
     * These extra keys must match the ones initWifi reads.
     */
    public static void startActivity(Activity activity, String ssid, String sn) {
        Intent intent = new Intent(activity, WifiConfigActivity.class);
        intent.putExtra("WIFI_SSID", ssid);
        intent.putExtra("current_sn", sn);
        activity.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_route_set);
        ButterKnife.bind(this);
        initWifi();
    }

    @Override
    public void OnClicked(int viewId) {
        if (viewId == R.id.btn_route_set) {
            checkPermission(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void initWifi() {
        playSound(R.raw.input_psd, FunSDK.TS("input_psd_en"), "");
        mWifiSsid = getIntent().getStringExtra("WIFI_SSID");
        mDevSN = getIntent().getStringExtra("current_sn");
        // The empty default means a network never used before shows an empty password field.
        mWifiPwd = SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + mWifiSsid, "");
        mTitle.setTitleText(FunSDK.TS("device_search_config"));
        mTxtWifi.setText(mWifiSsid);
        mEtWifiPsd.setText(mWifiPwd);
        mConnectQue.setVisibility(View.GONE);
        mImgWifiDrop.setVisibility(View.GONE);
        mBtnWifiConfig.setOnClickListener(this);
        mBcPsdShow.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean isChecked) {
                SetShowPsd(R.id.wifi_psd);
                return true;
            }
        });
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    private void startSearch() {
        // Stays -1 when no frequency is found, which lies outside the rejected range and lets
        // setup continue.
        int freq = -1;
        // From Lollipop on, the frequency of the current connection is read; on older releases the
        // scan result for the chosen SSID is looked up instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WifiInfo wifiInfo = DeviceWifiManager.getInstance(WifiConfigActivity.this).getWifiInfo();
            freq = wifiInfo.getFrequency();
        } else {
            ScanResult scanResult = DeviceWifiManager.getInstance(WifiConfigActivity.this).getCurScanResult(mWifiSsid);
            if (scanResult != null)
                freq = scanResult.frequency;
        }

        // Frequencies strictly between 4900 and 5900 MHz, the 5 GHz band, are refused before
        // anything is saved. Example: 5180 is rejected and 2437 proceeds.
        if ((freq > 4900) && (freq < 5900)) {
            Toast.makeText(WifiConfigActivity.this, FunSDK.TS("Frequency_support"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is read and stored only after the band check passes, so a rejected attempt
        // keeps the old stored value.
        mWifiPwd = mEtWifiPsd.getText().toString();
        SPUtil.getInstance(this).setSettingParam("wifi_pwd_" + mWifiSsid, mWifiPwd);
        WifiConfigResultActivity.startActivity(this, mDevSN, mWifiSsid, mWifiPwd);
        finish();
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // No SDK result is handled by this screen.
        return 0;
    }

    @Override
    protected void permissionGranted(Permission permission) {
        startSearch();
    }

    @Override
    protected void permissionForbidden(Permission permission) {
    }

    @Override
    protected void permissionResult(boolean result, Permission permission) {
    }
}
