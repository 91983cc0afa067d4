package com.mobile.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.mobile.utils.SPUtil;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.utils.WifiAdmin;

/**
 * Base of the screens that move the phone between the router and a device's hotspot (AP). It holds
 * the phone's Wi-Fi (getWiFiManager), joins a device hotspot (getAPSwitch), and after
 * initWifiStateListener reports each change of the phone's network: onNetWorkState with the state,
 * the network type (ConnectivityManager: 0 mobile, 1 Wi-Fi) and the Wi-Fi SSID in quotes as the
 * system gives it, and onIsWiFiAvailable when Wi-Fi is switched on or off. A screen whose
 * isDevAPToRouter() is true puts the phone back on the router saved for set-up when it closes.
 */
public abstract class APBaseActivity extends BaseActivity {
	protected DeviceWifiManager mDevWifiManager;
	private APSwitch mAPSwitch;
	private BroadcastReceiver mWifiStateReceiver;

	public abstract boolean isDevAPToRouter();

	public abstract void onNetWorkState(NetworkInfo.DetailedState state, int type, String ssid);

	public abstract void onIsWiFiAvailable(boolean isAvailable);

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		mDevWifiManager = DeviceWifiManager.getInstance(this);
		mAPSwitch = new APSwitch(new WifiAdmin(this));
	}

	public DeviceWifiManager getWiFiManager() {
		// made here too: a screen may not call super.MyOnCreate (DevNetWorkSettingActivity)
		if (mDevWifiManager == null) mDevWifiManager = DeviceWifiManager.getInstance(this);
		return mDevWifiManager;
	}

	public APSwitch getAPSwitch() {
		if (mAPSwitch == null) mAPSwitch = new APSwitch(new WifiAdmin(this));
		return mAPSwitch;
	}

	protected void initWifiStateListener() {
		if (mWifiStateReceiver != null) {
			return;
		}
		mWifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
					onIsWiFiAvailable(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED);
					return;
				}
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					WifiInfo wifiInfo = mDevWifiManager.getWifiInfo();
					onNetWorkState(info.getDetailedState(), info.getType(),
							wifiInfo == null ? "\"\"" : wifiInfo.getSSID());
				}
			}
		};
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mWifiStateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (mWifiStateReceiver != null) {
			unregisterReceiver(mWifiStateReceiver);
			mWifiStateReceiver = null;
		}
		if (isDevAPToRouter()) {
			mAPSwitch.DevAPToRouter(SPUtil.getInstance(this).getSettingParam("Available_Network_SSID", ""),
					SPUtil.getInstance(this).getSettingParam("Available_Network_Password", ""));
		}
		super.onDestroy();
	}

	/** Moves the phone from the router to a device hotspot and back. */
	public class APSwitch {
		private final WifiAdmin mWifiAdmin;

		APSwitch(WifiAdmin wifiAdmin) {
			mWifiAdmin = wifiAdmin;
		}

		/**
		 * Joins the device hotspot ssid (an open network), saved or not. Returns 1 when the system
		 * took the request, 0 when it refused it; with bWait it also waits up to 15 s for the
		 * phone to be on the hotspot and returns 0 if it is not.
		 */
		public int RouterToDevAP(String ssid, boolean bWait) {
			mWifiAdmin.openWifi();
			if (!join(ssid, "", 0)) {
				return 0;
			}
			for (int i = 0; bWait && i < 30; i++) {
				if (ssid.equals(mDevWifiManager.getSSID())) {
					return 1;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			return bWait ? 0 : 1;
		}

		/** Joins the router ssid again (WPA2 when it is not saved on the phone). */
		public boolean DevAPToRouter(String ssid, String password) {
			return !ssid.isEmpty() && join(ssid, password, 2);
		}

		private boolean join(String ssid, String password, int type) {
			mWifiAdmin.getConfiguration();
			int netId = mWifiAdmin.IsConfiguration("\"" + ssid + "\"");
			return netId != -1 ? mWifiAdmin.ConnectWifi(netId)
					: mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(ssid, password, type));
		}
	}
}
