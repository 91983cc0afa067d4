/*
 * Shows a dialog that searches the local network for devices and adds the one the user taps. Each
 * show takes a fresh FunSDK user id and starts a search. Every SDK reply then arrives in
 * OnFunSDKResult, which dispatches on the message id and sends the next request in the chain. A
 * tap builds mDevInfo from the chosen result. Depending on login type, it either adds the device
 * at once or first reads the device's SystemFunction and General.AppBindFlag configs. After a
 * successful add, the device clock is synced, an update broadcast is sent, and either the device
 * WiFi config is checked or the app returns to MainActivity.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.adapter.SearchDevAdapter;
import com.sydevia.data.MessageEvent;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SearchDevDlg extends BaseDlg implements MyListView.IXListViewListener, AdapterView.OnItemClickListener,
        PwdErrorManager.OnRepeatSendMsgListener {

    private Button                             mBtnCancel;
    private View                               view;
    private MyListView                         mListView;
    private XTitleBar                          mTitle;
    private SearchDevAdapter                   adapter;
    private Dialog                             mDlg;
    /**
     * Search results for the current show. The list is replaced on each show and appended to by
     * each search reply.
     */
    private List<SDK_CONFIG_NET_COMMON_V2>     list;
    // manager
    private HandleConfigData<Object>           mConfigData;

    // temp
    private SDBDeviceInfo                      mDevInfo;
    /**
     * Every FunSDK request here is sent under mUserId, and its replies come back to
     * OnFunSDKResult. mRegistered says whether that id must be released before a new one is taken.
     */
    private int                                mUserId;
    private boolean                            mRegistered;

    private Activity                           mActivity;
    /**
     * Display name of the tapped device: its host name, or its serial when the host name is empty.
     * A "bullet_" prefix decides whether the WiFi check runs after adding.
     */
    private String                             snName;
    private DeviceWifiManager mWifiManager;
    private String            mWifiSsid;

    public SearchDevDlg(Activity activity) {
        mActivity = activity;
        initView();
    }

    private void initView() {
        mDlg = new Dialog(mActivity, R.style.MyDialog);

        view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_search_dev, null);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);
        mTitle = (XTitleBar) view.findViewById(R.id.search_dev_title);
        mListView = (MyListView) view.findViewById(R.id.search_dev_list);
        mBtnCancel = (Button) view.findViewById(R.id.search_dev_cancel);

        adapter = new SearchDevAdapter(mActivity);
        mListView.setAdapter(adapter);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);

        initListener();

        mWifiManager = DeviceWifiManager.getInstance(mActivity);
        // The phone's SSID is read once here, not on each show. After an add it is compared with
        // the device's WiFi SSID and with device hotspot names.
        mWifiSsid = XUtils.initSSID(mWifiManager.getSSID());
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                mDlg.dismiss();
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {

            @Override
            public void onRightClick() {
                mDlg.dismiss();
            }
        });
        mBtnCancel.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Data setup runs on every show. Each show therefore starts with an empty result list and
        // a fresh RegUser id; the previous id is released first.
        mDlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                initData();
            }
        });
    }

    private void initData() {
        mConfigData = new HandleConfigData<Object>();
        if (mRegistered) {
            FunSDK.UnRegUser(mUserId);
        }
        mUserId = FunSDK.RegUser(this);
        mRegistered = true;
        list = new ArrayList<SDK_CONFIG_NET_COMMON_V2>();
        list.clear();
        onSearchDev();
    }

    private void onSearchDev() {
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("search_dev"));
        // The results arrive as message 5126, and the loading dialog stays up until a reply comes.
        FunSDK.DevSearchDevice(mUserId, 0, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every reply closes the loading dialog and ends a pull-refresh, including the
        // intermediate config reads in the add chain.
        LoadingDialog.getInstance(mActivity).dismiss();
        if (mListView != null && mListView.isRefresh()) {
            mListView.stopRefresh();
        }
        switch (msg.what) {
        // 5004 is the add-device result, and a negative arg1 is an error code.
        case 5004:
            if (msg.arg1 < 0) {
                // For these two codes, a MessageEvent with type 1 and the device serial is posted
                // before the error is shown.
                if (msg.arg1 == -604101 || msg.arg1 == -99992) {
                    EventBus.getDefault()
                            .post(new MessageEvent(1, G.ToString(mDevInfo.st_0_Devmac)));
                }
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                return 0;
            }
            // On success the device joins DataCenter's list before the time sync and the
            // broadcast, which both use its serial.
            DataCenter.Instance().GetDevList().add(mDevInfo);
            Toast.makeText(mActivity, FunSDK.TS("Add_dev_s"),Toast.LENGTH_SHORT).show();
            onTimeSyn(G.ToString(mDevInfo.st_0_Devmac));
            Intent intent = new Intent("com.sydevia.update_device");
            intent.putExtra("device_sn", G.ToString(mDevInfo.st_0_Devmac));
            intent.putExtra("device_update_flag", 0);
            intent.putExtra("device_type", mDevInfo.st_7_nType);
            mActivity.sendBroadcast(intent);
            // The device WiFi config is read only when all three hold: the name starts with
            // "bullet_", CheckNetWork reports a usable network, and the phone is not on a device
            // hotspot. Otherwise the app returns to MainActivity at once.
            if (DeviceWifiManager.isStartsWith(snName, "bullet_") &&
                    CheckNetWork.NetWorkUseful(mActivity) != 0 &&
                    !DeviceWifiManager.isXMDeviceWifi(mWifiSsid)) {
                Log.d("ccy", "snName = " + snName);
                FunSDK.DevGetConfigByJson(mUserId, G.ToString(mDevInfo.st_0_Devmac),
                        "NetWork.Wifi", 1024, -1, 5000, 0);
            } else {
                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                mActivity.finish();
            }
            break;
        // 5128 is a JSON config read result, and ex.str names the config that was asked for.
        case 5128:
            if ("NetWork.Wifi".equals(ex.str)) {
                // password not valid
                if (msg.arg1 == -11301) {
                    // The prompt gets this dialog as its retry listener, so onSendMsg reads
                    // NetWork.Wifi again.
                    XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
                            DataCenter.Instance().GetDBDeviceInfo(
                                    G.ToString(mDevInfo.st_0_Devmac)), msg.what, this);
                    return 0;
                } else if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    return 0;
                } else {
                    if( ex.pData == null )
                    {
                        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                        mActivity.finish();
                        break;
                    }
                    // A reply whose data does not parse as NetWorkWiFiBean ends the flow the same
                    // way as an empty one.
                    if (!mConfigData
                            .getDataObj(G.ToString(ex.pData), NetWorkWiFiBean.class)) {
                        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                        mActivity.finish();
                        break;
                    }

                    DataCenter.Instance().mNetWorkWifiBean = (NetWorkWiFiBean) mConfigData.getObj();
                    Log.d("ccy", mWifiSsid + "///" + DataCenter.Instance().mNetWorkWifiBean
                            .getSsid());
                    // When the device is on a different SSID than the phone, WifiConfigDlg opens
                    // instead of MainActivity, and this activity is not finished.
                    if (DataCenter.Instance().mNetWorkWifiBean != null &&
                            !mWifiSsid.equals(DataCenter.Instance().mNetWorkWifiBean.getSsid())) {
                        WifiConfigDlg wifiConfigDlg = new WifiConfigDlg(mActivity, mWifiManager,
                                mWifiSsid,
                                G.ToString(mDevInfo.st_0_Devmac));
                        wifiConfigDlg.show();
                        return 0;
                    }
                    mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                    mActivity.finish();
                }
            }else if("SystemFunction".equals(ex.str)) {
                SystemFunctionBean systemFunctionBean = null;
                if(ex.pData != null && mConfigData.getDataObj(G.ToString(ex.pData),SystemFunctionBean.class)) {
                    systemFunctionBean = (SystemFunctionBean) mConfigData.getObj();
                    // Only devices that report SupportAppBindFlag go through the bind-flag step.
                    // All others, and replies that fail to parse, are added directly.
                    if(systemFunctionBean != null && systemFunctionBean.OtherFunction.SupportAppBindFlag) {
                        FunSDK.DevGetConfigByJson(mUserId, G.ToString(mDevInfo.st_0_Devmac), "General.AppBindFlag", 1024, -1, 5000, 0);
                        return 0;
                    }
                }
                FunSDK.SysAddDevice(mUserId, G.ObjToBytes(mDevInfo), "", "", 0);
            }else if ("General.AppBindFlag".equals(ex.str)) {
                DevAppBindFlagBean appBindFlagBean = null;
                if(ex.pData != null && mConfigData.getDataObj(G.ToString(ex.pData),DevAppBindFlagBean.class)) {
                    appBindFlagBean = (DevAppBindFlagBean) mConfigData.getObj();
                    // An unbound device is marked bound with a write tagged "0x08", and all
                    // accounts linked to it are unlinked; no add is issued in this branch. An
                    // already bound device, or a reply that fails to parse, is added directly.
                    if(appBindFlagBean != null && !appBindFlagBean.isBeBinded()) {
                        appBindFlagBean.setBeBinded(true);
                        String sendData = HandleConfigData.getSendData("General.AppBindFlag", "0x08", appBindFlagBean);
                        FunSDK.DevSetConfigByJson(mUserId, G.ToString(mDevInfo.st_0_Devmac), "General.AppBindFlag", sendData, -1, 5000, 0);
                        MpsClient.UnlinkAllAccountsOfDev(mUserId, G.ToString(mDevInfo.st_0_Devmac), 0);
                        return 0;
                    }
                }
                FunSDK.SysAddDevice(mUserId, G.ObjToBytes(mDevInfo), "", "", 0);
            }
            break;
        case 5126:
            // 5126 is the search result, and arg2 is the number of device records packed in pData.
            if (msg.arg2 == 0) {
                Toast.makeText(mActivity, FunSDK.TS("No_device"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The array is sized from arg2, and each element is allocated before BytesToObj
                // fills them from the raw bytes.
                SDK_CONFIG_NET_COMMON_V2[] netConfig = new SDK_CONFIG_NET_COMMON_V2[msg.arg2];
                for (int i = 0; i < netConfig.length; i++) {
                    netConfig[i] = new SDK_CONFIG_NET_COMMON_V2();
                }
                G.BytesToObj(netConfig, ex.pData);
                for (SDK_CONFIG_NET_COMMON_V2 net : netConfig) {
                    // Results build up across pull-refreshes within one show. An entry equal to
                    // one already listed is skipped.
                    if (!list.contains(net)) {
                        list.add(net);
                    }
                }
                adapter.updateData(list);
            }
            break;
        case 6001:
            // 6001 adds the device again with extra query parameters, including delOth=true.
            FunSDK.SysAddDevice(mUserId, G.ObjToBytes(mDevInfo), "ma=true&ext=just_test_ext&delOth=true", "", 0);
            break;
        default:
            break;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_dev_cancel:
            mDlg.dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * Sends two config writes under mUserId, the time zone first and then the local clock time,
     * without waiting for either reply.
     */
    private void onTimeSyn(String devMac) {
        {
            SDK_TimeZone timeZone = new SDK_TimeZone();
            timeZone.st_0_minuteswest = setTimeZone();
            FunSDK.DevSetConfig(mUserId, devMac, ECONFIG.CFG_TIME_ZONE, G.ObjToBytes(timeZone), -1, 5000, 0);
        }

        Date date = Calendar.getInstance(Locale.getDefault()).getTime();
        SDK_SYSTEM_TIME configTime = new SDK_SYSTEM_TIME();
        // Date's getters are offset: the year counts from 1900 and the month from 0, so a month
        // read as 2 is sent as 3. getDay gives the weekday, with Sunday as 0.
        configTime.st_0_year = date.getYear() + 1900;
        configTime.st_1_month = date.getMonth() + 1;
        configTime.st_2_day = date.getDate();
        configTime.st_3_wday = date.getDay();
        configTime.st_4_hour = date.getHours();
        configTime.st_5_minute = date.getMinutes();
        configTime.st_6_second = date.getSeconds();
        FunSDK.DevSetConfig(mUserId, devMac, ECONFIG.SYS_TIME, G.ObjToBytes(configTime), -1, 5000, 0);
    }

    /**
     * Result in minutes west of UTC, from the standard offset. UTC+8: 28,800,000 ms becomes 480 min,
     * which gives -480. UTC-5 gives 300.
     */
    private int setTimeZone() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        // Division truncates toward zero. For UTC+5:45, 20,700,000 ms gives 345 min and a result
        // of -345.
        return -(zoneOffset / 60 / 1000);
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    public void show() {
        mDlg.show();
    }

    /**
     * A pull-refresh runs a new search under the same user id and keeps the current list.
     */
    @Override
    public void onRefresh() {
        onSearchDev();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        LoadingDialog.getInstance(mActivity).show( FunSDK.TS(""));
        if (!list.isEmpty()) {
            SDK_CONFIG_NET_COMMON_V2 config = list.get(position);

            // The serial is always the device key in Devmac. The host name, or the serial when
            // that is empty, is only the display name.
            snName = G.ToString(config.st_00_HostName);
            mDevInfo = new SDBDeviceInfo();
            if (XUtils.isEmpty(snName))
                snName = G.ToString(config.st_14_sSn);
            G.SetValue(mDevInfo.st_0_Devmac, config.st_14_sSn);
            G.SetValue(mDevInfo.st_1_Devname, snName);
            // The entry gets login admin, an empty password and port 34567, and is marked online
            // before any request is sent.
            G.SetValue(mDevInfo.st_4_loginName, "admin");
            G.SetValue(mDevInfo.st_5_loginPsw, "");
            mDevInfo.st_6_nDMZTcpPort = 34567;
            mDevInfo.st_7_nType = config.st_15_DeviceType;
            mDevInfo.isOnline = true;
            String devMac = G.ToString(mDevInfo.st_0_Devmac);
            int mLoginType = DataCenter.Instance().getLoginSType(mActivity);
            // Login types 1, 5, 6 and 7 read SystemFunction first so the bind-flag check can run.
            // Any other type adds the device immediately.
            if (mLoginType == 1 || mLoginType == 5
                    || mLoginType == 6 || mLoginType == 7) {
                FunSDK.DevGetConfigByJson(mUserId, devMac, "SystemFunction", 1024, -1, 5000, 0);
            }else {
                FunSDK.SysAddDevice(mUserId, G.ObjToBytes(mDevInfo), "", "", 0);
            }
        }
    }

    @Override
    public void onSendMsg(int nRetCode) {
        FunSDK.DevGetConfigByJson(mUserId, G.ToString(mDevInfo.st_0_Devmac),
                "NetWork.Wifi", 1024, -1, 5000, 0);
    }
}
