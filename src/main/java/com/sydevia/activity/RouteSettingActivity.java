/*
 * Collects the router SSID and password a device should join and hands them to
 * QuickConfigResultActivity. The SSID starts from the phone's live Wi-Fi connection, or in AP mode
 * from the last saved SSID, and the user can pick another from a scan list that drops 5 GHz
 * networks. On OK the location service is checked, the chosen SSID's scan result is looked up on a
 * worker thread, and only a match outside 4900–5900 MHz reaches redirectTo. Passwords are saved
 * per SSID under a "wifi_pwd_" key and reloaded whenever an SSID is shown.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.dialog.WifiListDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.DeviceWifiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The list dialog calls setWifi through this interface when the user picks a network.
 */
public class RouteSettingActivity extends BaseActivity implements WifiListDialog.OnWifiListener {

	private XTitleBar mTitle;
	
	private TextView mTvWifi,cancel,title,title1,title2;
	private EditText mEtPsd;
	private ButtonCheck mTcShowPsd;
	private BtnColorBK mBtnOk;
	private ImageView mIvDrop;
	private TextView connect_que;
	
	private WifiListDialog mWifiDlg;
	private String mWifiSsid;
	private String mWifiPwd;
	private DeviceWifiManager mWifiManager;
	/**
	 * Written by the OK lookup on a worker thread and read by redirectTo on the main thread;
	 * redirectTo is only reached through a match, so it is not null there.
	 */
	private ScanResult result;
	
	/**
	 * Set when the drop list is opened outside AP mode; it makes redirectTo add the chosen network
	 * to the phone once, then it is cleared.
	 */
	private boolean isChangeWifi;
	/**
	 * Sent as configType; nothing in this class changes it, so -1 is passed on.
	 */
	private int mType = -1;
	
	/**
	 * Holds the OK lookup subscription; both the result consumer and onDestroy dispose it and null
	 * it out.
	 */
	private Disposable disposable;
	private boolean isAPConfigNetWork = false;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_route_set);
		playSound(R.raw.input_psd, FunSDK.TS("input_psd_en"), "Please input wireless router password, click OK");
		// Defaults to false when the caller sets no extra, as RouteRemindActivity does.
		isAPConfigNetWork = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE", false);
		initView();
		initListener();
		initWifi();
		
		// This runs after initWifi, so in AP mode the last saved SSID and its password overwrite
		// what initWifi showed, and OK looks up that SSID.
		if (isAPConfigNetWork) {
			SetViewVisibility(R.id.wifi_drop,View.VISIBLE);
			String wifi_ssid = SPUtil.getInstance(getApplicationContext()).getSettingParam(
					"Available_Network_SSID", "");
			// With no saved SSID the prompt text and an empty password are shown, but mWifiSsid
			// keeps the value initWifi read, and the OK button keeps the state initWifi gave it.
			if (wifi_ssid.equals("")){
				mTvWifi.setText(FunSDK.TS("Choose_router_network"));
				mEtPsd.setText("");
			} else {
				String ssid =  SPUtil.getInstance(getApplicationContext()).getSettingParam(
						"Available_Network_SSID", "");
				mTvWifi.setText(ssid);
				mWifiSsid = ssid;
				// The key uses the text just set, so it equals "wifi_pwd_" plus the saved SSID.
				String password = SPUtil.getInstance(RouteSettingActivity.this).getSettingParam("wifi_pwd_" + mTvWifi.getText().toString(),"");
				mEtPsd.setText(password);
			}
		}
	}
	
	private void initView(){
		mTitle = (XTitleBar) findViewById(R.id.route_title);
		mTvWifi = (TextView) findViewById(R.id.wifi);
		mEtPsd = (EditText) findViewById(R.id.wifi_psd);
		mTcShowPsd = (ButtonCheck) findViewById(R.id.psd_show);
		mBtnOk = (BtnColorBK) findViewById(R.id.btn_route_set);
		mWifiDlg = new WifiListDialog(this);
		mWifiDlg.setWifiListener(this);
		mIvDrop = (ImageView) findViewById(R.id.wifi_drop);
		connect_que = (TextView) findViewById(R.id.connect_que);
		connect_que.setOnClickListener(this);
		
		// OK stays disabled until initWifi finds a live connection or setWifi receives a picked
		// network.
		SetEnable(R.id.btn_route_set, false);
	}
	
	private void initWifi(){
		mWifiManager = DeviceWifiManager.getInstance(this);
		String str = mWifiManager.getSSID();
		mWifiSsid = XUtils.initSSID(str);
		mWifiPwd = SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + 
				mWifiSsid, "");
		
		// Counts as connected only with a non-null BSSID, a nonzero IP and an SSID other than
		// "0x"; otherwise the drop arrow is offered to pick a network.
		if (mWifiManager.getBSSID()!=null && mWifiManager.getWifiInfo().getIpAddress() != 0
				&& !mWifiSsid.equals("0x")) {
			SetViewVisibility(R.id.wifi_drop,View.GONE);
			SetEnable(R.id.btn_route_set, true);
			mTvWifi.setText(mWifiSsid);

		} else {
			// This literal is shown as-is and is not passed through FunSDK.TS.
			mTvWifi.setText("connect_wifi");
			SetViewVisibility(R.id.wifi_drop,View.VISIBLE);
		}
		mEtPsd.setText(mWifiPwd);
		SetShowPsd(R.id.wifi_psd);
	}
	
	private void initListener(){
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});

		mIvDrop.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mTcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			public boolean onButtonClick(ButtonCheck button, boolean ischeck) {
				SetShowPsd(R.id.wifi_psd);
				return true;
			}
		});
	}
	
	/**
	 * Every SDK result is answered with 0 and nothing is read from the message.
	 */
	public int OnFunSDKResult(Message msg,MsgContent msgContent){
		return 0;
	}

    @Override
    public void OnClicked(int viewId) {
        switch (viewId) {
            case R.id.connect_que:
                View view = getLayoutInflater().inflate(
                        R.layout.activity_connect_que,
                        (ViewGroup) findViewById(R.id.conn_que));
                InitItemLaguage((ViewGroup) view);
                title = (TextView) view.findViewById(R.id.title_que);
                title1 = (TextView) view.findViewById(R.id.content_que);
                title2 = (TextView) view.findViewById(R.id.prompt_que);
                cancel = (TextView) view
                        .findViewById(R.id.cancel_que);
                title.setText(FunSDK.TS("title_que"));
                title1.setText(FunSDK.TS("content_que"));
                title2.setText(FunSDK.TS("prompt_que"));
                // show() builds and displays the dialog at once; the cancel text dismisses that
                // same instance.
                final AlertDialog builder = new AlertDialog.Builder(this)
                        .setView(view).show();
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        builder.dismiss();
                    }
                });
                break;
            case R.id.btn_route_set:
                // 检查手机的位置信息
                if (!CheckLocationService()) {
                    // With location off, the prompt's confirm action opens the system location
                    // settings, and the return below stops the lookup from starting.
                    XMPromptDlg.onShow(this,FunSDK.TS("System_SDK_INT_Tip"),FunSDK.TS("cancel"),FunSDK.TS("confirm"),null,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                        return;
                    }
                    //获取配网频率
                    disposable = Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                            // Runs on a new thread. A miss is emitted as the Integer 0 because
                            // RxJava 2 does not allow emitting null, and the consumer tells the
                            // two cases apart by type.
                            result = mWifiManager.getCurScanResult(mWifiSsid);
                            if (result == null) {
                                e.onNext(0);
                            } else {
                                e.onNext(result);
                            }
                        }
                    }).subscribeOn(Schedulers.newThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    // doOnSubscribe sits below subscribeOn, so it runs on the
                                    // subscribing main thread and the loading dialog is shown
                                    // before the lookup starts.
                                    LoadingDialog.getInstance(RouteSettingActivity.this).show();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    // The source emits one value and never completes, so the
                                    // consumer disposes the subscription itself and clears the
                                    // field so onDestroy has nothing left to dispose.
                                    if (disposable != null) {
                                        disposable.dispose();
                                        disposable = null;
                                    }
                                    LoadingDialog.getInstance(RouteSettingActivity.this).dismiss();
                                    // For example, no scan result for the SSID gives Integer 0 and
                                    // a Network_Error toast, with no navigation.
                                    if (o instanceof Integer && (int) o == 0) {
                                        Toast.makeText(RouteSettingActivity.this,FunSDK.TS("Network_Error"),Toast.LENGTH_SHORT).show();
                                    } else {
                                        ScanResult result = (ScanResult) o;
                                        // frequency is in MHz: a network at 5180 falls inside the
                                        // 4900–5900 range and only gets a warning, while one at
                                        // 2437 goes on to redirectTo.
                                        if (result.frequency > 4900&&result.frequency < 5900){
                                            Toast.makeText(RouteSettingActivity.this,FunSDK.TS("Frequency_support"),Toast.LENGTH_LONG).show();
                                        } else {
                                            redirectTo(QuickConfigResultActivity.class,true, mType, isAPConfigNetWork);
                                        }
                                    }
                                }
                            });
                    break;
            case R.id.wifi_drop:
                // In AP mode the flag stays false, so the picked network is never added to the
                // phone's saved networks.
                if (!isAPConfigNetWork) {
                    isChangeWifi = true;
                }
                if (!mWifiManager.isWiFiEnabled()) {
                    // Wi-Fi is switched on before scanning when it is off.
                    mWifiManager.openWifi();
                }
                scanWifi();
                break;
        }
    }
	private boolean CheckLocationService(){
		// On API 22 and below no location check is made; above that only the GPS provider decides
		// the result.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
			return true;
		}else{
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			return gps;
		}
	}
	private void scanWifi(){
		// The loading dialog is shown on the main thread before the scan task is queued; mHandler
		// dismisses it on both outcomes.
		getLoadingDlg().show(FunSDK.TS("Scanning_WiFi"));
		BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
			@Override
			public void run() {
				mWifiManager.startScan(2, 2000);
				List<ScanResult> list = (List<ScanResult>) mWifiManager.getWifiList();
				// Message 2 is sent only when the list is empty and getWifiNumber is also zero; in
				// any other case message 1 is sent, even if every entry turns out to be 5 GHz.
				if (list.size() == 0 && mWifiManager.getWifiNumber() == 0) {
					mHandler.sendEmptyMessage(2);
				} else {
					List<ScanResult> wifiList3 = new ArrayList<>();
					// 5 GHz networks are left out of the list
					for (ScanResult result : list) {
						// Same MHz range as the OK check, so a network the list offers always
						// passes that check.
						if (result.frequency > 4900 && result.frequency < 5900) {
							continue;
						}
						wifiList3.add(result);
					}
					// The filtered list is stored before message 1 is posted, so the dialog update
					// in mHandler runs after it is in place.
					DataCenter.Instance().mWifiList = wifiList3;
					mHandler.sendEmptyMessage(1);
				}
			}
		}, 1);
	}
	
	
	/**
	 * Created on the main thread, so messages run there. 1 means the list is ready and 2 means
	 * nothing was found. A scan that ends after the user left the screen shows no list.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mWifiDlg.onUpdateWifiData();
				getLoadingDlg().dismiss();
				if (!isFinishing()) {
					mWifiDlg.show();
				}
				break;
				case 2:
					getLoadingDlg().dismiss();
					// The location-settings prompt appears only above API 22, matching
					// CheckLocationService; on older versions an empty scan just closes the
					// loading dialog.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
						XMPromptDlg.onShow(RouteSettingActivity.this,
								FunSDK.TS("System_SDK_INT_Tip"),
								FunSDK.TS("cancel"),FunSDK.TS("confirm"), null, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(intent);
								}
						});
					}
					break;
			}
		}
	};
	
	/**
	 * @param cls activity to open
	 * @param isFinish unused
	 * @param type config type passed on to the next page
	 * @param isApConfig 是否是AP配网方式
	 */
	private void redirectTo(Class<? extends Activity> cls, boolean isFinish,int type, boolean isApConfig) {

		// The password is read from the field at click time, so edits made after an SSID was
		// loaded are used.
		mWifiPwd = mEtPsd.getText().toString();

		// 需要更换wifi
		if (isChangeWifi) {
			// Adds the chosen SSID and the typed password as a network on the phone. Clearing the
			// flag afterwards keeps a second OK from adding it again.
			mWifiManager.addNetwork(mWifiManager.createWifiInfo(mWifiSsid,
					mWifiPwd));
			isChangeWifi = false;
		}
		// These are the keys MyOnCreate reads in AP mode; the SSID is taken from the shown text,
		// which can be the prompt text when nothing was chosen.
		SPUtil.getInstance(getApplicationContext()).setSettingParam(
				"Available_Network_SSID",
				mTvWifi.getText().toString());
		SPUtil.getInstance(getApplicationContext()).setSettingParam(
				"Available_Network_Password",
				mEtPsd.getText().toString());

		Intent intent = new Intent(this, cls);
		intent.putExtra("configType", type);
		// 如果是AP配网，跳转到下一个页面直接传wifi名字
		if (isApConfig) {
			// AP mode passes only the network name; otherwise the phone's current WifiInfo is sent
			// instead.
			intent.putExtra("WifiName",mTvWifi.getText().toString());
		} else {
			intent.putExtra("wifiInfo", mWifiManager.getWifiInfo());
		}
		// The ScanResult matched by the OK lookup for mWifiSsid.
		intent.putExtra("wifiResult", result);
		intent.putExtra("wifiDhcp", mWifiManager.getDhcpInfo());
		intent.putExtra("password", mEtPsd.getText().toString());
		intent.putExtra("AP_CONFIG_NETWORK_MODE", isApConfig);
		intent.putExtra("fromActivity",
				RouteSettingActivity.class.getSimpleName());
		// Saved under the displayed SSID; initWifi, setWifi and AP-mode start-up read this key
		// back to prefill the password.
		SPUtil.getInstance(this).setSettingParam("wifi_pwd_" + mTvWifi.getText().toString(), mWifiPwd);
		startActivity(intent);
	}

	@Override
	public void setWifi(String ssid) {
		mTvWifi.setText(ssid);
		mWifiSsid = ssid;
		mWifiPwd = SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + 
				mWifiSsid, "");
		mEtPsd.setText(mWifiPwd);
		SetEnable(R.id.btn_route_set, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a lookup that is still running, so its consumer cannot toast or open the next
		// screen after the activity is destroyed.
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
	}
}
