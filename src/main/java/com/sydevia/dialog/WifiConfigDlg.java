/*
 * Collects the Wi-Fi password for a chosen network and pushes the network settings to the device
 * identified by sn. The constructor builds the dialog, fills in the SSID and any password saved
 * earlier for it, and registers with FunSDK so replies reach OnFunSDKResult. That registration is
 * dropped when the dialog is dismissed. Tapping the confirm button checks the scan result for the
 * SSID and saves the typed password. startSearch then fills the shared Wi-Fi bean in DataCenter
 * and sends it as the NetWork.Wifi config, and a successful reply closes the dialog and starts
 * MainActivity.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.utils.DeviceWifiManager;

public class WifiConfigDlg extends BaseDlg {
	private Activity mActivity;
	private EditText mEtPsd;
	private ButtonCheck mTcShowPsd;
	private Dialog mDlg;
	private View v;
	private TextView mTvWifi;
	private BtnColorBK mBtnOk;

	private String mWifiPwd;
	private String mWifiSsid;
	private ScanResult mWifiResult;
	private String sn;
	private int pwdType;

	// 无线网络wifi
	private NetWorkWiFiBean mWifiBean;
	private WifiInfo mWifiInfo;
	private DhcpInfo mWifiDhcp;
	private DeviceWifiManager mWifiManager;

	/**
	 * Builds the JSON payload for the NetWork.Wifi config from mWifiBean in startSearch.
	 */
	private HandleConfigData<Object> mConfigData;
	/**
	 * Handle from FunSDK.RegUser; SDK calls made with it deliver their replies to OnFunSDKResult,
	 * and it is released in the dismiss listener.
	 */
	private int mUserId;

	public WifiConfigDlg(Activity activity,DeviceWifiManager manager,String ssid,String sn) {
		mActivity = activity;
		mWifiManager =manager;
		mWifiSsid=ssid;
		this.sn=sn;
		initView();
	}

	private void initView() {
		mDlg = new Dialog(mActivity, R.style.SimpleDialog);
		v = LayoutInflater.from(mActivity).inflate(R.layout.dlg_wifi_config, null);
		BaseActivity.InitItemLaguage(GetRootLayout(v));
		mDlg.setContentView(v);
		
		mBtnOk= (BtnColorBK) v.findViewById(R.id.wifi_config);
		mTvWifi= (TextView) v.findViewById(R.id.wifi);
		mEtPsd= (EditText) v.findViewById(R.id.wifi_psd);
		mTcShowPsd= (ButtonCheck) v.findViewById(R.id.psd_show);	
		initWifi();
	}
	
	private void initWifi() {
		mConfigData = new HandleConfigData<>();
		mUserId = FunSDK.RegUser(this);
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				FunSDK.UnRegUser(mUserId);
			}
		});
		// The stored value uses a separate key for each SSID and is rewritten on every accepted
		// confirm click; the default is used when nothing was saved for this SSID.
		mWifiPwd = SPUtil.getInstance(mActivity).getSettingParam("wifi_pwd_"+mWifiSsid, "");

		mTvWifi.setText(mWifiSsid);
		mEtPsd.setText(mWifiPwd);
		
		mBtnOk.setOnClickListener(this);
	
		mTcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
				SetShowPsd(v, R.id.wifi_psd);
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.wifi_config:
			// The scan entry for the chosen SSID decides the next step, and its capabilities are
			// read again in startSearch.
			mWifiResult = mWifiManager.getCurScanResult(mWifiSsid);
			
			// Frequencies strictly between 4900 and 5900 MHz are refused with a message: a result
			// at 5180 lands here, while one at 2437 goes on. A missing scan result gets a
			// different message, and in both cases nothing is sent.
			if (mWifiResult != null && mWifiResult.frequency > 4900 && mWifiResult.frequency < 5900) {
				Toast.makeText(mActivity, FunSDK.TS("Frequency_support"), Toast.LENGTH_LONG).show();
			} else if (mWifiResult == null){
			    Toast.makeText(mActivity, FunSDK.TS("open_gps"), Toast.LENGTH_LONG).show();
            } else {
                mWifiDhcp = mWifiManager.getDhcpInfo();
                mWifiInfo = mWifiManager.getWifiInfo();
                mWifiPwd=mEtPsd.getText().toString();
                // The password is saved as typed, before startSearch may convert it, so the next
                // opening shows the user's own text.
                SPUtil.getInstance(mActivity).setSettingParam("wifi_pwd_"+mWifiSsid,mWifiPwd);
                startSearch();
            }

			break;
		default:
		}
	}

	private void startSearch() {

		/*
		 * 加密类型为3且密码长度为10或26时，将密码转换为字符串
		 */
		pwdType = XUtils.getEncrypPasswordType(mWifiResult.capabilities);
		if (pwdType == 3 && (mWifiPwd.length() == 10 || mWifiPwd.length() == 26)) {
			mWifiPwd = XUtils.asciiToString(mWifiPwd);
		}
		// Must run before the bean setters below, which read sAuth and sEncrypType as this call
		// leaves them for these capabilities.
		setEncrype(mWifiResult.capabilities);

		// 直接用DataCenter里的bean来配置
		mWifiBean = DataCenter.Instance().mNetWorkWifiBean;
		mWifiBean.setAuth(sAuth);
		mWifiBean.setEncrypType(sEncrypType);
		mWifiBean.setKeys(mWifiPwd);
		mWifiBean.setSsid(mWifiSsid);
		mWifiBean.setKeyType(pwdType);
		
		// The wait indicator stays up until OnFunSDKResult dismisses it when the reply arrives.
		APP.ShowWait();

		FunSDK.DevSetConfigByJson(mUserId, sn, "NetWork.Wifi",
				mConfigData.getSendData("NetWork.Wifi" , mWifiBean),
				-1, 5000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 5129:// 设置无线网络回调
			APP.DismissWait();
			// A non-negative arg1 counts as success. On failure the dialog stays open, so the user
			// can edit the password and confirm again.
			if (msg.arg1 >= 0) {
				Toast.makeText(mActivity, FunSDK.TS("search_config_success"), Toast.LENGTH_SHORT).show();
				dismiss();
				mActivity.startActivity(new Intent(mActivity, MainActivity.class));
				mActivity.finish();
			} else {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			}
			break;
		}

		return 0;
	}

	public void dismiss() {
		mDlg.dismiss();
	}

	public void show() {
		mDlg.show();
	}

}
