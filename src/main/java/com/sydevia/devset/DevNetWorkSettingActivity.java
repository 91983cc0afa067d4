/*
 * Lets the user choose whether the device joins a router network or runs its own access point, and
 * starts that switch. At creation the phone's current SSID preselects a mode, and a "NetWork.Wifi"
 * config request is sent whose reply, in OnFunSDKResult, fills the name and password fields.
 * onStart and the refresh icon run scanWifi on a pool thread, which writes the filtered list to
 * the shared DataCenter list and posts message 0 or 1 to mHandler, so the list adapter is updated
 * on the main thread. Save either sends an OPNetModeSwitch command, or stores the chosen network
 * and opens QuickConfigResultActivity for a result.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkWifi;
import com.mobile.base.APBaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.activity.QuickConfigResultActivity;
import com.sydevia.adapter.WifiListAdapter;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.DeviceWifiManager;

import java.util.ArrayList;
import java.util.List;

public class DevNetWorkSettingActivity extends APBaseActivity implements
		AdapterView.OnItemClickListener {

	protected XTitleBar mTitleBar;

	protected ListView mListView;
	protected ImageView mRefreshWifi;
	protected TextView mWifiName, mAPModelTip;
	protected TextView mCurrentModel;

	protected EditText mWifiPassword;
	protected BtnColorBK Save;
	private DeviceWifiManager mWifiManager;
	private WifiListAdapter mAdapter;
	private NetworkWifi mNetworkWifi;
	protected ButtonCheck showPassword;
	private ScanResult mScanResult;
	private Handler mHandler;
	protected CheckBox mAPSetting, mRouterSetting;
	protected LinearLayout mRouterLayout;
	/**
	 * Set only in MyOnCreate from the phone's SSID at that moment; the checkboxes never change it.
	 * It decides whether the local password is copied before router setup and is passed on as an
	 * extra.
	 */
	private boolean linkDeviceByAP = false;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_network_setting);

		mTitleBar = (XTitleBar) findViewById(R.id.network_setting_title);
		mListView = (ListView) findViewById(R.id.wifi_list);
		mRefreshWifi = (ImageView) findViewById(R.id.wifi_refresh);
		mWifiName = (TextView) findViewById(R.id.wifi);
		mWifiPassword = (EditText) findViewById(R.id.wifi_psd);
		showPassword = (ButtonCheck) findViewById(R.id.psd_show);
		mAPSetting = (CheckBox) findViewById(R.id.ap_setting);
		mRouterSetting = (CheckBox) findViewById(R.id.router_setting);
		mCurrentModel = (TextView) findViewById(R.id.current_model);
		Save = (BtnColorBK) findViewById(R.id.save);
		mRouterLayout = (LinearLayout) findViewById(R.id.router_layout);
		mAPModelTip = (TextView) findViewById(R.id.AP_model_tip);
		mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {

			@Override
			public void onLeftclick() {
				finish();
			}
		});
		mAPSetting.setOnClickListener(this);
		mRefreshWifi.setOnClickListener(this);

		mWifiManager = DeviceWifiManager.getInstance(this);

		// Cleared so the adapter starts with no data; it only gets a list once a scan posts
		// message 0.
		DataCenter.Instance().mWifiList = null;

		mAdapter = new WifiListAdapter(DataCenter.Instance().mWifiList, this);
		mListView.setAdapter(mAdapter);
		// Created without a Looper argument on the UI thread, so handleMessage runs there even
		// though scanWifi posts from a pool thread. Both cases dismiss the loading dialog that
		// scanWifi showed.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					mAdapter.updateData(DataCenter.Instance().mWifiList);
					LoadingDialog.getInstance(DevNetWorkSettingActivity.this)
							.dismiss();
					break;
				case 1:
					LoadingDialog.getInstance(DevNetWorkSettingActivity.this)
							.dismiss();
					// No Wi-Fi found: newer systems need location enabled to scan
					if (Build.VERSION.SDK_INT > 22) {
						XMPromptDlg.onShow(DevNetWorkSettingActivity.this,
								FunSDK.TS("System_SDK_INT_Tip"),
								FunSDK.TS("cancel"), FunSDK.TS("confirm"),
								null, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(intent);
									}
								});
					}
					break;
				default:
					break;
				}
			}
		};
		mListView.setOnItemClickListener(this);
		showPassword.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
				// Toggles on the field's current state rather than the checked flag: a null
				// transformation means the text is shown, so a hiding transformation is installed,
				// and the reverse.
				if (mWifiPassword.getTransformationMethod() == null) {
					mWifiPassword
							.setTransformationMethod(new PasswordTransformationMethod());
				} else {
					mWifiPassword.setTransformationMethod(null);
				}
				return true;
			}
		});
		Save.setOnClickListener(this);
		mAPSetting.setOnClickListener(this);
		mRouterSetting.setOnClickListener(this);

		// The starting mode follows the network the phone is on now: if it is the device's own
		// access point, AP mode is preselected and the router fields are hidden.
		if (DeviceWifiManager.isXMDeviceWifi(mWifiManager.getSSID())) {
			mCurrentModel.setText(FunSDK.TS("Current_link_model_ap"));
			mRouterLayout.setVisibility(View.GONE);
			mAPModelTip.setVisibility(View.VISIBLE);
			mAPSetting.setChecked(true);
			linkDeviceByAP = true;
		} else {
			mCurrentModel.setText(FunSDK.TS("Current_link_model_router"));
			mRouterSetting.setChecked(true);
			mRouterLayout.setVisibility(View.VISIBLE);
			mAPModelTip.setVisibility(View.GONE);
			linkDeviceByAP = false;
		}

		// The reply arrives in OnFunSDKResult, where the branch that matches the "NetWork.Wifi"
		// name parses it into mWifiName and mWifiPassword.
		FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "NetWork.Wifi", 1024,
				-1, 5000, 0);
	}

	@Override
	public void OnClicked(int widget) {
		// The two checkboxes are kept mutually exclusive: unchecking one checks the other, and the
		// router fields are shown only while router mode is checked.
		switch (widget) {
		case R.id.ap_setting:
			if (mAPSetting.isChecked()) {
				mRouterSetting.setChecked(false);
				mRouterLayout.setVisibility(View.GONE);
				mAPModelTip.setVisibility(View.VISIBLE);
			} else {
				mRouterSetting.setChecked(true);
				mRouterLayout.setVisibility(View.VISIBLE);
				mAPModelTip.setVisibility(View.GONE);
			}
			break;
		case R.id.router_setting:
			if (mRouterSetting.isChecked()) {
				mAPSetting.setChecked(false);
				mRouterLayout.setVisibility(View.VISIBLE);
				mAPModelTip.setVisibility(View.GONE);
			} else {
				mAPSetting.setChecked(true);
				mRouterLayout.setVisibility(View.GONE);
				mAPModelTip.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.save:
			if (mAPSetting.isChecked()) {
				XMPromptDlg.onShow(DevNetWorkSettingActivity.this,
						FunSDK.TS("AP_model_tip"), FunSDK.TS("cancel"),
						FunSDK.TS("confirm"), null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LoadingDialog.getInstance(
										DevNetWorkSettingActivity.this).show();
								// Builds
								// {"Name":"OPNetModeSwitch","OPNetModeSwitch":{"Action":"ToAP"}}
								// and sends it as bytes; the loading dialog shown above is
								// dismissed in OnFunSDKResult.
								JSONObject opnetModeSwitch = new JSONObject();
								opnetModeSwitch.put("Action", "ToAP");
								JSONObject config = new JSONObject();
								config.put("Name", "OPNetModeSwitch");
								config.put("OPNetModeSwitch", opnetModeSwitch);
								FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),
										1450, "OPNetModeSwitch", 0, 5000,
										config.toJSONString().getBytes(), 0, 0);
							}
						});

			} else if (mRouterSetting.isChecked()) {
				// An empty network name stops here, before the confirmation dialog is shown.
				if (mWifiName.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							FunSDK.TS("Enter_link_wifi"), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				XMPromptDlg.onShow(DevNetWorkSettingActivity.this,
						FunSDK.TS("Switch_link_model_router"),
						FunSDK.TS("cancel"), FunSDK.TS("confirm"), null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String ssid = mWifiName.getText().toString();
								String password = mWifiPassword.getText()
										.toString();
								// The lookup is by SSID and can return null when the name is not
								// in the scan; then the WEP and frequency checks below are both
								// skipped.
								mScanResult = mWifiManager
										.getCurScanResult(ssid);
								// WEP keys of 10 or 26 characters are hex and get converted
								if (mScanResult != null
										&& XUtils.getEncrypPasswordType(mScanResult.capabilities) == 3) {
									// For example, a 10-character key on a WEP network is passed
									// through asciiToString. The converted value is used only for
									// the per-SSID entry saved at the end, because the extras and
									// the saved network password read the field again.
									if (password.length() == 10
											|| password.length() == 26) {
										password = XUtils
												.asciiToString(password);
									}
								}
								// Networks between 4900 and 5900 MHz are refused: one at 5180 MHz
								// shows the toast and nothing is sent, while one at 2437 MHz
								// continues.
								if (mScanResult != null
										&& mScanResult.frequency > 4900
										&& mScanResult.frequency < 5900) {
									Toast.makeText(
											DevNetWorkSettingActivity.this
													.getApplicationContext(),
											FunSDK.TS("Frequency_support"),
											Toast.LENGTH_LONG).show();
									return;
								}
								if (linkDeviceByAP) {
									FunSDK.DevSetLocalPwd(
											"192.168.10.1", "admin",
											FunSDK.DevGetLocalPwd(GetCurDevId()));
								}
								Intent intent = new Intent(
										DevNetWorkSettingActivity.this,
										QuickConfigResultActivity.class);
								// The last chosen network and its password, as typed, are kept in
								// SPUtil under fixed keys.
								SPUtil.getInstance(
										DevNetWorkSettingActivity.this
												.getApplicationContext())
										.setSettingParam(
												"Available_Network_SSID",
												mWifiName.getText()
														.toString());
								SPUtil.getInstance(
										DevNetWorkSettingActivity.this
												.getApplicationContext())
										.setSettingParam(
												"Available_Network_Password",
												mWifiPassword.getText()
														.toString());
								intent.putExtra("WifiName", mWifiName.getText()
										.toString());
								intent.putExtra("password", mWifiPassword
										.getText().toString());
								intent.putExtra("wifiResult", mScanResult);
								intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
								intent.putExtra("linkDeviceByAP", linkDeviceByAP);
								intent.putExtra("fromActivity",
										DevNetWorkSettingActivity.class
												.getSimpleName());
								SPUtil.getInstance(DevNetWorkSettingActivity.this).setSettingParam("wifi_pwd_"+ssid, password);
								// Launched with the class's request code so that onActivityResult
								// can close this screen when setup reports success.
								startActivityForResult(intent, requestCode);
							}
						});
			} else {
				Toast.makeText(getApplicationContext(),
						FunSDK.TS("Select_switch_model"), Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.wifi_refresh:
			scanWifi(2);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the mode label is refreshed here; the checkboxes and linkDeviceByAP keep their
		// values from creation. A new scan runs on every start.
		if (DeviceWifiManager.isXMDeviceWifi(mWifiManager.getSSID())) {
			mCurrentModel.setText(FunSDK.TS("Current_link_model_ap"));
		} else {
			mCurrentModel.setText(FunSDK.TS("Current_link_model_router"));
		}
		scanWifi(2);
	}
	
	/**
	 * Turns Wi-Fi on if needed, shows a loading dialog and hands the scan to the pool. mHandler
	 * dismisses the dialog for both outcomes.
	 */
	public void scanWifi(final int wifiType){
		if(!getWiFiManager().isWiFiEnabled()){
			getWiFiManager().openWifi();
		}
		LoadingDialog.getInstance(DevNetWorkSettingActivity.this).show(FunSDK.TS("Scanning_WiFi"));
		BaseThreadPool.getInstance().doTaskBySinglePool(new Thread(){
			@Override
			public void run() {
				super.run();
				getWiFiManager().startScan(wifiType, 3000);
				ArrayList<ScanResult> wifiList = (ArrayList<ScanResult>) getWiFiManager().getWifiList();
				// Message 1 is sent only when the list is empty and the manager also reports zero
				// networks; an empty list with a nonzero count still goes through as message 0
				// with an empty list.
				if(wifiList.size() == 0 && getWiFiManager().getWifiNumber() == 0){
					mHandler.sendEmptyMessage(1);
					return;
				}
				// Skip 5 GHz networks
				List<ScanResult> list = new ArrayList<ScanResult>();
				for (ScanResult scanResult : wifiList) {
					if (scanResult.frequency > 4900 && scanResult.frequency < 5900) {
						continue;
					} else {
						list.add(scanResult);
					}
				}
				// Written on the pool thread; the handler reads it only after message 0 arrives.
				DataCenter.Instance().mWifiList = list;
				mHandler.sendEmptyMessage(0);
			}
		}, 4);
	}


	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		// A negative arg1 is handled here for every message type: the dialog is dismissed and the
		// error shown, so the switch below sees only non-negative results.
		if (msg.arg1 < 0) { // Set Failed
			LoadingDialog.getInstance(DevNetWorkSettingActivity.this)
					.dismiss();
			ErrorManager.Instance().ShowError(msg.what, msg.arg1,
					msgContent.str, true);
			return 0;
		}
		switch (msg.what) {
		case 5128:
			// Only a "NetWork.Wifi" reply with data is parsed; if parsing fails, the fields keep
			// their current text.
			if ("NetWork.Wifi".equals(msgContent.str)) {
				if (msgContent.pData != null && msgContent.pData.length > 0) {
					HandleConfigData<NetworkWifi> data = new HandleConfigData<NetworkWifi>();
					if (data.getDataObj(G.ToString(msgContent.pData),
							NetworkWifi.class)) {
						mNetworkWifi = data.getObj();
						mWifiName.setText(mNetworkWifi.getSSID());
						mWifiPassword.setText(mNetworkWifi.getKeys());
					}
				}
			}
			break;
		case 5127:
			LoadingDialog.getInstance(DevNetWorkSettingActivity.this).dismiss();
			// A result of 1 stops the Wi-Fi config, reports success and closes the screen.
			if (msg.arg1 == 1) {
				FunSDK.DevStopWifiConfig();
				Toast.makeText(getApplicationContext(),
						FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, true);
			}
			break;
		case 5131:
			Toast.makeText(getApplicationContext(),
					FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A network whose SSID belongs to a device access point makes getAPSwitch switch to it;
		// any other network fills the name and recalls the password saved under "wifi_pwd_" plus
		// the SSID, or "" when none is saved.
		if (parent.getId() == R.id.wifi_list) {
			if (DeviceWifiManager.isXMDeviceWifi(((ScanResult) mAdapter
					.getItem(position)).SSID)) {
				getAPSwitch().RouterToDevAP(
						((ScanResult) mAdapter.getItem(position)).SSID,
						false);
			} else {
				mWifiName.setText(((ScanResult) mAdapter.getItem(position)).SSID);
				mWifiPassword.setText(SPUtil.getInstance(DevNetWorkSettingActivity.this)
						.getSettingParam("wifi_pwd_"+mWifiName.getText().toString(), ""));
			}
		}
	}
	/**
	 * 0x100, or 256; the same value is passed to startActivityForResult and checked in
	 * onActivityResult.
	 */
	private static final int requestCode = 0X00000100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other result leaves this screen open.
		if(requestCode == DevNetWorkSettingActivity.requestCode && resultCode == -1){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNetWorkState(NetworkInfo.DetailedState state, int previousWiFiState, String ssid) {

	}

	@Override
	public void onIsWiFiAvailable(boolean isAvailable) {

	}

	@Override
	public boolean isDevAPToRouter() {
		return false;
	}
}
