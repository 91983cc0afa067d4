package com.sydevia.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.APBaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.adapter.WifiListAdapter;
import com.sydevia.data.SystemInfoBean;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.DeviceWifiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwitchNetWorkActivity extends APBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Tag used only by the Log.d call made before MonitorActivity is started.
     */
    private static final String TAG = "zyy-----";

    protected ListView mWifiListView;
    protected ImageView mRefreshWifi;
    protected XTitleBar mTitleBar;

    private DeviceWifiManager mWifiManager;
    private WifiListAdapter mAdapter;
    private Handler mHandler;

    private HandleConfigData mConfigData;

    private RotateAnimation mRotateAnimation;
    /**
     * Gates CONNECTED handling in onNetWorkState: it becomes true after the first CONNECTED report
     * or when the user picks a hotspot, and only then is an SSID match checked.
     */
    private boolean isFirstReceiverBroadcast = false;

    /**
     * Built by directionLogin and reused by the password retry and by the SystemInfo handler,
     * which may add it to the shared device list; the connectDevice path never sets it.
     */
    private SDBDeviceInfo directDevice;
    /**
     * Subscription of the running scan; it is disposed when its first value arrives or in
     * onDestroy.
     */
    private Disposable mDisposable;

    private List<SDBDeviceInfo> tempDeviceCache; //临时选择自己的设备缓存

    /**
     * null selects the direct-login path; the simple name of APConfigNetWorkTip selects the
     * configuration path; any other value makes message 1 and the 5128 reply do nothing.
     */
    private String fromActivity = null;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        super.MyOnCreate(savedInstanceState);

        setContentView(R.layout.activity_switch_network);
        fromActivity = getIntent().getStringExtra("fromActivity");//获取传递过来的fromActivity
        playSound(R.raw.please_select_device_ap, FunSDK.TS("Choose_wifi"),"Select device hotspot");

        mWifiListView = findViewById(R.id.wifi_list);
        mRefreshWifi = findViewById(R.id.wifi_refresh);
        mTitleBar = findViewById(R.id.switch_wifi_title);

        mRefreshWifi.setOnClickListener(this);
        mWifiListView.setOnItemClickListener(this);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        mWifiManager = DeviceWifiManager.getInstance(this);
        //清空保存的wifi列表数据
        DataCenter.Instance().mWifiList = null;
        mAdapter = new WifiListAdapter(DataCenter.Instance().mWifiList, this);
        mWifiListView.setAdapter(mAdapter);

        // Built on the main thread, so messages posted from the pool thread in connectAPDevice are
        // handled on the UI thread, where dialogs and navigation are allowed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reached from isScanWifi, connectAPDevice and onNetWorkState whenever the
                    // phone is on the hotspot the user chose.
                    case 1://wif连接上
                        //判断从哪里跳转过来
                        if (fromActivity == null) {
                            directionLogin();
                        } else if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {
                            connectDevice();
                        }
                        break;
                    // Failure from a bad switch result or from a CONNECTED report for a different
                    // SSID; the second button opens the system Wi-Fi settings so the user can join
                    // the hotspot by hand.
                    case 3://连接失败
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                        XMPromptDlg.onShow(SwitchNetWorkActivity.this,
                                FunSDK.TS("Switch_wifi_failed"),
                                FunSDK.TS("retry"),
                                FunSDK.TS("System_wifi_setting"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                }, false);
                        break;
                    default:
                        break;
                }
            }
        };
        // Called after mHandler is assigned, because the network-state callbacks post to it.
        initWifiStateListener();

        //初始化配置文件管理类
        mConfigData = new HandleConfigData();
    }

    @Override
    public void OnClicked(int bt_id) {
        // The refresh button starts another scan; scanWiFi also shows the loading dialog and spins
        // this button while scanning.
        if (bt_id == R.id.wifi_refresh) {
            LoadingDialog.getInstance(this).show();
            scanWiFi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the location or Wi-Fi settings, so the
        // check and scan repeat after the user changes a setting.
        if(checkGPS()) {
            // isScanWifi posts message 1 itself when the phone is already on the chosen device
            // hotspot, so the scan is skipped in that case.
            if(isScanWifi()) {
                scanWiFi();
            }
        } else {
            // Without GPS the scan is not started; the confirm button opens the location settings
            // and cancel has no listener.
            XMPromptDlg.onShow(SwitchNetWorkActivity.this,
                    FunSDK.TS("System_SDK_INT_Tip"),
                    FunSDK.TS("cancel"),//取消
                    FunSDK.TS("confirm"),//确定
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(settings);
                        }
                    }
            );
        }
    }

    //判断手机是否连接的是设备ap，如果连接上的是正确的设备ap就不显示wifi列表，反之显示wifi列表
    private boolean isScanWifi() {
        //当前手机连接的是设备的wifi热点，并且是用户想要配置的热点
        if(DeviceWifiManager.isXMDeviceWifi(mWifiManager.getSSID())
                && DataCenter.Instance().getTryLinkWifiSSID().equals(mWifiManager.getSSID())) {
            // Side effect: the check also starts the connect flow, so each resume on the right
            // hotspot posts message 1 again.
            mHandler.sendEmptyMessage(1);
            return false;//不显示wifi列表
        }
        return true;//显示wifi列表
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The dialog stays up until onNetWorkState or failure message 3 dismisses it.
        LoadingDialog.getInstance(this).show(FunSDK.TS("Connecting_wifi"));

        ScanResult result = (ScanResult)mAdapter.getItem(i);
        // ScanResult.SSID has no quotes; onNetWorkState strips the quotes from the reported SSID
        // before comparing with this value.
        DataCenter.Instance().setTryLinkWifiSSID(result.SSID);//保存用户试图连接的wifi
        // Arms the flag so that the next CONNECTED report is compared with the saved SSID instead
        // of only setting the flag.
        isFirstReceiverBroadcast = true;
        connectAPDevice(result.SSID);//连接用户选择的wifi热点
    }

    @Override
    public void onNetWorkState(NetworkInfo.DetailedState state, int type, String SSID) {
        switch (state) {
            case CONNECTING: //wifi正在连接
                break;
            case SCANNING: //wifi正在扫描
                break;
            case SUSPENDED://wifi已经连接的时候 如果站点不能访问wifi，锁屏一段时间再解锁的时候，手机会先从wifi的状态切换到移动数据的状态，
                break;
            case DISCONNECTING: //手机状态正在从连接有wifi到没有wifi的状态
                break;
            case DISCONNECTED: //手机已经跟wifi断开连接
                // Type 1 is treated as Wi-Fi, so the message shows only when a Wi-Fi link drops.
                if (type == 1) {//判断是否是用连接wifi时删除了wifi
                    LoadingDialog.getInstance(this).show(FunSDK.TS("Wifi_disconnected"));
                }
                break;
            case CONNECTED: //已经连接上有效的wifi
                // Before a hotspot is picked, the first CONNECTED report only sets the flag. The connection already present
                // when listening starts does not start the flow; only later connections do.
                if (isFirstReceiverBroadcast) {
                    // Type 0 (mobile data) is ignored, so a fallback to mobile data neither
                    // succeeds nor fails the flow.
                    if (type == 0) {//判断是否是用移动数据连接
                    } else if (type == 1) {
                        // The reported SSID is expected in double quotes, e.g. "\"cam_01\"" of
                        // length 8 gives substring(1, 7) = cam_01, which is then compared with the
                        // saved SSID.
                        LoadingDialog.getInstance(this).show(FunSDK.TS("Wifi_connected"));
                        //这里完全是因为连接wifi到后会返回该wifi的名字带了""，所以要去掉
                        String ssid = SSID.substring(1, SSID.length() - 1);
                        //手机平台是用户想要连接的工程wifi热点
                        if (DataCenter.Instance().getTryLinkWifiSSID().equals(ssid)) {
                            // The phone reached the chosen hotspot: the dialog closes and message
                            // 1 continues with login or configuration.
                            LoadingDialog.getInstance(this).dismiss();
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // A different network counts as failure only when a hotspot was
                            // actually chosen, so joining some other network before any choice
                            // shows no error.
                            if (!DataCenter.Instance().getTryLinkWifiSSID().equals("")) {//用户真正连接过，但是没有连接上，不是因为没有连上就不进来
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    }
                } else {
                    isFirstReceiverBroadcast = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isDevAPToRouter() {
        return false;
    }

    /**
     * 连接设备ap
     */
    public void connectAPDevice(final String SSID) {
        // Runs off the UI thread because the switch call is synchronous; results come back only as
        // handler messages.
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                super.run();
                //判断是否已经是我们自己的设备hotspot
                if(DeviceWifiManager.isXMDeviceWifi(getWiFiManager().getSSID())
                        && StringUtils.contrast(getWiFiManager().getSSID(), SSID)) {
                    mHandler.sendEmptyMessage(1);//表示这个用户选择的热点成功连接
                } else {//直接连接设备AP
                    // A result of zero or less posts failure; a positive result posts nothing
                    // here, and success then arrives through the CONNECTED report in
                    // onNetWorkState.
                    int ret = getAPSwitch().RouterToDevAP(SSID, false);
                    if (ret <= 0) {//连接失败
                        mHandler.sendEmptyMessage(3);
                    }
                }
            }
        }, 4);
    }

    @Override
    public void onIsWiFiAvailable(boolean isAvailable) {

    }

    /***
     * 当前手机wifi列表刷新的动画
     */
    private synchronized Animation getAnimation() {
        // Created once and shared, so the same instance that scanWiFi starts is the one it later
        // cancels.
        if (mRotateAnimation == null) {
            // Spins the view about its own centre, one full turn per 1000 ms, repeating until
            // cancelled.
            mRotateAnimation = new RotateAnimation(0f, 360f,
                    Animation.RESTART, 0.5f,
                    Animation.RESTART, 0.5f);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setFillAfter(false);
            mRotateAnimation.setDuration(1000);
        }
        return mRotateAnimation;
    }

    /**
     * 拉取设备ap文件
     */
    private void connectDevice() {
        // Only asks the device at the hotspot address for SystemInfo; the 5128 handler on this
        // path ignores the reply body and opens the routing setup.
        LoadingDialog.getInstance(SwitchNetWorkActivity.this).show(FunSDK.TS("Try_connecting_device"));
        FunSDK.DevGetConfigByJson(GetId(), "192.168.10.1", "SystemInfo", 1024, -1, 5000, 0);
    }

    /**
     * 直接通过设备ap拉取SystemInfo来登录设备
     */
    private void directionLogin() {
        directDevice = new SDBDeviceInfo();
        G.SetValue(directDevice.st_0_Devmac, "192.168.10.1" + ":34567");
        G.SetValue(directDevice.st_1_Devname, mWifiManager.getSSID());
        G.SetValue(directDevice.st_4_loginName, "admin");
        G.SetValue(directDevice.st_5_loginPsw, "");
        directDevice.st_7_nType = DeviceWifiManager.getXMDeviceAPType(mDevWifiManager.getSSID());
        directDevice.st_6_nDMZTcpPort = 34567;
        directDevice.isOnline = true;
        // Requests SystemInfo from the address just stored; the reply arrives in OnFunSDKResult,
        // which may replace st_0_Devmac with the serial number.
        FunSDK.DevGetConfigByJson(GetId(), G.ToString(directDevice.st_0_Devmac), "SystemInfo", 1024, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 is an error code; non-negative results fall through to the message-type
        // switch.
        int retCode = msg.arg1;
        if (retCode < 0) {
            LoadingDialog.getInstance(this).dismiss();
            if (msg.arg1 == -11301) {//密码错误
                if (fromActivity == null) {
                    //登录
                    XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), directDevice, msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                        @Override
                        public void onSendMsg(int number) {
                            LoadingDialog.getInstance(SwitchNetWorkActivity.this).show();
                            FunSDK.DevGetConfigByJson(GetId(), G.ToString(directDevice.st_0_Devmac), "SystemInfo", 1024, -1, 5000, 0);
                        }
                    });
                } else if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {
                    //拉取配置文件
                    XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), null, msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                        @Override
                        public void onSendMsg(int id) {
                            connectDevice();
                        }
                    });
                }
                return 0;
            }
            // Any other error is shown through ErrorManager, and the flow stops here until the
            // user acts again.
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            // Only message type 5128 is handled; any other successful message returns 0 without
            // action.
            case 5128: {
                if (fromActivity == null) {
                    // Stores the local login as admin with an empty password for the hotspot
                    // address before the reply is parsed.
                    FunSDK.DevSetLocalPwd("192.168.10.1", "admin", "");
                    if (msgContent.pData != null) {
                        // Only a reply named SystemInfo that parses into SystemInfoBean leads on;
                        // if parsing fails this branch does nothing more.
                        if (msgContent.str.equals("SystemInfo")) {
                            if (mConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class)) {
                                SystemInfoBean systemInfo = (SystemInfoBean) mConfigData.getObj();
                                //设备类型优先取SystemInfo里的，取不到再根据设备ap的名字判断
                                int deviceType = systemInfo.getDeviceType();//从SystemInfo获取设备类型
                                // 0 means the device reported no type, so the type is taken from
                                // the hotspot name instead.
                                if (deviceType == 0) {
                                    deviceType = DeviceWifiManager.getXMDeviceAPType(mDevWifiManager.getSSID());//根据设备ap的名字判断获取设备类型
                                }
                                String serialNumber = systemInfo.getSerialNo();
                                boolean isExist = false;
                                // Devices are matched by serial number held in st_0_Devmac; an
                                // existing entry only gets its type updated and directDevice is
                                // not added.
                                for (SDBDeviceInfo deviceTemp : DataCenter.Instance().GetDevList()) {
                                    if (G.ToString(deviceTemp.st_0_Devmac).equals(serialNumber)) {//装载的设备列表已经有该设备，不保存到本地
                                        deviceTemp.st_7_nType = deviceType;
                                        isExist = true;
                                        break;
                                    }
                                }
                                // New device: its address in st_0_Devmac is swapped for the serial
                                // number before it joins the shared list and the temporary cache.
                                if (!isExist) {
                                    directDevice.st_7_nType = deviceType;
                                    G.SetValue(directDevice.st_0_Devmac, serialNumber);
                                    DataCenter.Instance().GetDevList().add(directDevice);
                                    // 保存临时设备列表
                                    if (CacheUtil.isExistDataCache(this, CacheConfigUtil.getTempDeviceListCacheName(this))) {
                                        tempDeviceCache = (List<SDBDeviceInfo>) CacheUtil.getObjectFromFile(this, CacheConfigUtil.getTempDeviceListCacheName(this));
                                    } else {
                                        if (tempDeviceCache == null) {
                                            tempDeviceCache = new ArrayList<>();
                                        }
                                    }
                                    tempDeviceCache.add(directDevice);
                                    CacheUtil.saveObjectToFile(this, (Serializable) tempDeviceCache, CacheConfigUtil.getTempDeviceListCacheName(this));
                                    // 释放
                                    tempDeviceCache = null;
                                }
                                // Set for both new and existing devices, so the monitor screen
                                // works on the device that just answered.
                                DataCenter.Instance().strOptDevID = serialNumber;

                                Intent intent = new Intent(this, MonitorActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so
                                // MonitorActivity becomes the root and Back does not return to
                                // this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("devIds", new String[] {serialNumber});
                                intent.putExtra("devTypes", new int[] {deviceType});
                                intent.putExtra("fromActivity", SwitchNetWorkActivity.class.getSimpleName());//表示是否是从配置设备ap的界面跳转过来的
                                DataCenter.Instance().setLoginSType(3);//登录来源
                                Log.d(TAG, this.getClass().getSimpleName());
                                finish();
                                startActivity(intent);
                            }
                        }
                    }
                } else if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {
                    // The configuration path ignores the reply content: a successful read only
                    // shows that the device is reachable, then routing setup opens in AP mode.
                    Intent intent = new Intent(this, RouteSettingActivity.class);
                    intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
                    startActivity(intent);
                    finish();
                }
            }
        }
        return 0;
    }


    @Override
    public void onDestroy() {
        // Drops pending messages so no dialog or navigation runs after destroy, then ends any scan
        // still running.
        mHandler.removeCallbacksAndMessages(null);
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * 手机wifi扫描
     */
    private void scanWiFi() {
        // The create block runs on a new thread because its subscribeOn is nearest the source;
        // doOnSubscribe runs on the main thread through the second subscribeOn, and results are
        // delivered on the main thread.
        mDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                getWiFiManager().startScan(1, 3000);
                ArrayList<ScanResult> list = (ArrayList<ScanResult>) getWiFiManager().getWifiList();
                // Emits 2 only when both the list and the count are empty; an empty list with a
                // non-zero count still emits 0, and the stored list is left unchanged.
                if (list.size() == 0 && getWiFiManager().getWifiNumber() == 0) {//wifi列表是空的，直接提示
                    emitter.onNext(2);
                    return;
                }
                if (list.size() > 0) {//wifi列表不是空的时候保存在应用内
                    // ArrayList.clone stores a shallow copy, so the adapter does not hold the
                    // manager's own list object.
                    DataCenter.Instance().mWifiList = (ArrayList<ScanResult>) list.clone();
                }
                // The emitter never completes, so the subscriber disposes the subscription when
                // this value arrives.
                emitter.onNext(0);
            }
        }).subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Turns Wi-Fi on if it is off, and starts the spin and the dialog on the
                        // main thread before the scan thread runs.
                        if (!getWiFiManager().isWiFiEnabled())
                            getWiFiManager().openWifi();
                        mRefreshWifi.startAnimation(getAnimation());
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).show(FunSDK.TS("Scanning_WiFi"));
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        if (mDisposable != null) {
                            mDisposable.dispose();
                            mDisposable = null;
                        }

                        // This source emits only 0 or 2, so case 1 is never reached.
                        switch (integer) {
                            case 0://成功获取到wifi列表
                                mAdapter.updateData(DataCenter.Instance().mWifiList);
                                LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                                getAnimation().cancel();
                                break;
                            case 1:

                                break;
                            case 2://没有扫描到wifi
                                LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                                getAnimation().cancel();
                                // An empty scan with GPS off is most likely caused by location
                                // being off, so the location prompt is shown; with GPS on nothing
                                // is shown.
                                boolean isGPS = checkGPS();
                                if (!isGPS) {
                                    XMPromptDlg.onShow(SwitchNetWorkActivity.this,
                                            FunSDK.TS("System_SDK_INT_Tip"),
                                            FunSDK.TS("cancel"),//取消
                                            FunSDK.TS("confirm"),//确定
                                            null,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(settings);
                                                }
                                            }
                                    );
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * 判断gps定位是否打开
     */
    private boolean checkGPS() {
        boolean flag = true;
        // Below API 23 location is assumed on; from API 23 only the GPS provider counts, so
        // network-only location reads as off.
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            //判断GPS是否正常启动
            flag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return flag;

    }
}
