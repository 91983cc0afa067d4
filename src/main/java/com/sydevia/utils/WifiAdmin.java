package com.sydevia.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi for a network list: switch it on, scan, read the saved networks and join one.
 * Encryption types are the app's (see XUtils.getEncrypPasswordType): 0 open, 1 WPA, 2 WPA2, 3 WEP.
 */
public class WifiAdmin {
	private final WifiManager mWifiManager;
	private List<WifiConfiguration> mWifiConfiguration;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/** False when the system refused to start a scan. */
	public boolean startScan() {
		return mWifiManager.startScan();
	}

	/** The results of the last scan. */
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/** Reads the networks saved on the phone, which IsConfiguration then searches. */
	public void getConfiguration() {
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	/** The network id of the saved network with this SSID (quoted, as the system keeps it), or -1. */
	public int IsConfiguration(String SSID) {
		if (mWifiConfiguration != null) {
			for (WifiConfiguration config : mWifiConfiguration) {
				if (SSID.equals(config.SSID)) {
					return config.networkId;
				}
			}
		}
		return -1;
	}

	/** Joins the saved network with this id. */
	public boolean ConnectWifi(int netId) {
		return mWifiManager.enableNetwork(netId, true);
	}

	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		if (type == 3) {
			// A WEP key of 10 or 26 hex digits is given bare, any other key as quoted text.
			boolean hex = (password.length() == 10 || password.length() == 26) && password.matches("[0-9A-Fa-f]+");
			config.wepKeys[0] = hex ? password : "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == 1 || type == 2) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Saves the network and joins it; false when either step fails. */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}
}
