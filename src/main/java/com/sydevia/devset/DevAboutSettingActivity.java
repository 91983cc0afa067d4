/*
 * Shows a device's information page: serial number, model, versions, run time, connection mode,
 * time zone, chip source and a QR code for sharing the device, and drives firmware upgrades from
 * the cloud or from a local .bin file. The activity sends SDK requests in createWeakResult and its
 * click handlers. Every answer arrives in OnFunSDKResult, keyed by message id and the config name
 * in ex.str, which fills the rows or chains follow-up requests. Shared state, above all
 * mCheckUpgrade, mUpgradeFilePath and the reused mConfigData parser, links the upgrade check, the
 * choice of file and the upgrade dialog.
 */
package com.sydevia.devset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.DefaultConfigBean;
import com.lib.sdk.bean.EncyptChipInfoBean;
import com.lib.sdk.bean.FishLensParam;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemInfoExBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.DeviceInfo;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.CircularProgressView;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TimeTextView;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.dialog.FirmwareUpdateDlg;
import com.sydevia.dialog.OperationDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.FileManagerFragment;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements ChoiceFileCallBack so the file picker opened by onUpdate can return a chosen firmware
 * path through result().
 */
public class DevAboutSettingActivity extends IDRBaseActivity implements FileManagerFragment.ChoiceFileCallBack {
    /**
     * Base address of the HTTP lookup in checkEncyptChipInfo; "sn=" and the current device id are
     * appended to it.
     */
    private static final String GET_DEV_INFO_URL = "https://caps.devcloud.example/api/queryDevice?";

    private SystemInfoBean mSystemInfo;
    /**
     * One parser reused for every config reply: getDataObj parses and getObj returns the last
     * result, so each reply must be read right after its own parse.
     */
    private HandleConfigData<Object> mConfigData;
    private XTitleBar mTitle;
    private Button mBtnRecover;
    private ImageView mIvQr;
    private ListSelectItem mListSn;
    private ListSelectItem mListDev;
    private ListSelectItem mListSoftVer;
    private ListSelectItem mListMcuVer;
    private ListSelectItem mListBuildTime;
    private ListSelectItem mListRunTime;
    private ListSelectItem mListNatMode;
    private ListSelectItem mListTimeZone;
    private ListSelectItem mListSource;
    private TimeTextView mTimeSynchronization;
    /**
     * Request body for a factory reset; setAllConfig(1) is applied just before it is sent.
     */
    private DefaultConfigBean mDefault;
    private Bitmap mLogo;
    private RelativeLayout mUpdateLayout;
    private TextView mUpdateTextView;
    private ListSelectItem mListProductAddress;
    private DeviceInfo mDevInfo;
    private FishLensParam mFishLensParam;
    /**
     * Kept from the General.Location reply and read later by the time-zone row and by time sync,
     * so it may still be null if those run first.
     */
    private LocationBean mLocationBean;
    private CircularProgressView mCheckUpdateProgress;
    private FirmwareUpdateDlg mFirmwareUpdateDlg;
    /**
     * Firmware file chosen by the user. It is used only when mCheckUpgrade is not positive.
     */
    private String mUpgradeFilePath;
    /**
     * -1 until the check-upgrade reply arrives, 0 when no cloud upgrade is offered or the check
     * failed, and otherwise the positive type from the SDK, passed unchanged to DevStartUpgrade.
     */
    private int mCheckUpgrade = -1;
    /**
     * Held only while an upgrade runs; wakeLock and releaseWakeLock manage it.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * 无可用升级
     */
    private static final int UPGRADE_TYPE_NONE = 0;
    /**
     * 云端升级
     */
    private static final int UPGRADE_TYPE_CLOUD = 1;
    /**
     * 根据文件路径升级
     */
    private static final int UPGRADE_TYPE_FILE_DOWNLOAD = 2;
    /**
     * 本地设备文件升级
     */
    private static final int UPGRADE_TYPE_LOCAL_FILE = 3;

    /**
     * Views are bound before data is loaded; initView does not touch mDevInfo, which initData
     * sets.
     */
    @Override
    protected void initActivity() {
        setContentView(R.layout.devset_about);
        initView();
        initData();
    }

    @Override
    protected void createWeakResult(boolean isRefresh) {
        // The device time is queried whether or not device info exists; its reply also chains the
        // FishLensParam request.
        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1452, "OPTimeQuery", -1, 5000, null, 0, 0);

        // mDevInfo comes from DataCenter in initData. With no current device there is nothing to
        // show, so the page closes.
        if (mDevInfo != null) {
            // The loading dialog is closed by the first reply of any kind, because OnFunSDKResult
            // dismisses it at its start.
            getLoadingDlg().show();
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemFunction", 1024, -1, 5000, 0);
            // The check result comes back as message 5125 and sets mCheckUpgrade.
            FunSDK.DevCheckUpgrade(GetId(), GetCurDevId(), 0);
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "General.Location", 1024, -1, 5000, 0);
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.TimeZone", 1024, -1, 5000, 0);
            // Needs no SDK reply of its own if DataCenter already caches the chip id; otherwise it
            // starts the HTTP lookup and the device command.
            checkEncyptChipInfo();
        } else {
            finish();
        }
    }

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.about_dev_title);
        mBtnRecover = (Button) findViewById(R.id.about_tip);
        // The reset button stays disabled until setDevInfo runs, so a reset can't be sent before
        // SystemInfo has been read.
        SetEnable(R.id.about_tip, false);
        mIvQr = (ImageView) findViewById(R.id.about_sn_core);
        mListSn = (ListSelectItem) findViewById(R.id.about_sn);
        mListDev = (ListSelectItem) findViewById(R.id.about_dev_version);
        mListSoftVer = (ListSelectItem) findViewById(R.id.about_soft);
        mListMcuVer = (ListSelectItem) findViewById(R.id.about_mcu_version);
        mListBuildTime = (ListSelectItem) findViewById(R.id.about_date);
        mListRunTime = (ListSelectItem) findViewById(R.id.about_runtime);
        mListNatMode = (ListSelectItem) findViewById(R.id.about_net_mode);
        mListTimeZone = (ListSelectItem) findViewById(R.id.about_dev_time_zone);
        mListSource = findViewById(R.id.about_source);
        mBtnRecover.setOnClickListener(this);
        mListProductAddress = (ListSelectItem) findViewById(R.id.about_dev_production_address);
        mListProductAddress.setOnClickListener(this);
        // Decoded once and placed in the middle of the QR code built in setDevInfo.
        mLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mTimeSynchronization = (TimeTextView) findViewById(R.id.auto_synctime);
        mTimeSynchronization.setOnClickListener(this);
        mTimeSynchronization.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTimeSynchronization.getPaint().setAntiAlias(true);
        mUpdateLayout = findViewById(R.id.rl_dev_about_video_update);
        // The update row only changes colour on touch; onTouch returns false, so the tap still
        // reaches onUpdate.
        mUpdateLayout.setOnTouchListener(this);
        mUpdateTextView = findViewById(R.id.tv_dev_about_video_update);
        mCheckUpdateProgress = findViewById(R.id.progress_view);
        mFirmwareUpdateDlg = new FirmwareUpdateDlg(this);
        // The right button does two jobs. After a finished upgrade it closes the page. Otherwise,
        // including after showErrorStat set it to "retry", it restarts the upgrade by the same
        // path as onShowUpdateDlg.
        mFirmwareUpdateDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn:
                        mFirmwareUpdateDlg.onDismiss();
                        break;
                    case R.id.progress_view:
                        break;
                    case R.id.right_btn:
                        if (mFirmwareUpdateDlg.isDownloadCompleted()) {
                            mFirmwareUpdateDlg.onDismiss();
                            mUpdateTextView.setText(FunSDK.TS("already_latest"));
                            // Clearing the type here keeps a later onUpdate from offering the same
                            // cloud upgrade again.
                            mCheckUpgrade = UPGRADE_TYPE_NONE;
                            finish();
                        } else {
                            mFirmwareUpdateDlg.resetDownloadView();
                            mFirmwareUpdateDlg.setOneClickButton();
                            mFirmwareUpdateDlg.start();
                            // Tells the base activity not to send the device to sleep while the
                            // upgrade runs; showErrorStat turns this back on.
                            setIsHomeSendSleep(false);
                            // A positive value means a cloud upgrade of that type; 0 or -1 fall
                            // back to the file in mUpgradeFilePath.
                            if (mCheckUpgrade > 0) {
                                FunSDK.DevStartUpgrade(GetId(), GetCurDevId(), mCheckUpgrade, 0);
                            } else {
                                FunSDK.DevStartUpgradeByFile(GetId(), GetCurDevId(), mUpgradeFilePath, 0);
                            }
                        }
                        break;
                }
            }
        });
        mFirmwareUpdateDlg.setTwoClickButton();
        // Sized from the screen, for example 80% of a 1080 px width gives 864 px, and 60% of the
        // height.
        mFirmwareUpdateDlg.setLayout((int) (mScreenWidth * 0.8), (int) (mScreenHeight * 0.6));
        // Neither back nor an outside tap can close it, so only the dialog's own buttons end an
        // upgrade.
        mFirmwareUpdateDlg.setCancelable(false);
        mFirmwareUpdateDlg.setCanceledOnTouchOutside(false);

        // 预先显示并关闭一次升级对话框
        mFirmwareUpdateDlg.onShow();
        mFirmwareUpdateDlg.onDismiss();
    }

    private void initData() {
        mConfigData = new HandleConfigData<>();
        mDefault = new DefaultConfigBean();
        // Taken once, so later changes in DataCenter are not seen by this page.
        mDevInfo = DataCenter.Instance().GetDevInfo();
    }

    private void checkEncyptChipInfo() {
        // A negative id means DataCenter has no cached chip id for this device yet.
        int oemId = DataCenter.Instance().getChipOEMId(GetCurDevId());
        if (oemId >= 0) {
            // Ids 0 to 8 are shown as "original(n)" and higher ids as "licensee(n)"; for example 3
            // shows "original(3)" and 12 shows "licensee(12)".
            if (oemId <= 8) {
                mListSource.setRightText("original(" + oemId + ")");
            } else {
                mListSource.setRightText("licensee(" + oemId + ")");
            }
            mListSource.setVisibility(View.VISIBLE);
        } else {
            // With no cached id, both an HTTP lookup and a device command run at once. Either
            // reply caches the id and fills the same row, so the one that comes last sets the
            // final text.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(GET_DEV_INFO_URL + "sn=" + GetCurDevId()).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        String responseText = response.body().string();
                        try {
                            // The reply is expected as {"device": {"chipOemId": "..."}}; any other
                            // shape, or a parse error, leaves the row unchanged.
                            JSONObject result = JSON.parseObject(responseText);
                            if (result != null && result.containsKey("device")) {
                                JSONObject device = result.getJSONObject("device");
                                if (device != null) {
                                    if (device.containsKey("chipOemId")) {
                                        String chipOemId = device.getString("chipOemId");
                                        if (!StringUtils.isStringNULL(chipOemId)) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int oemId = Integer.parseInt(chipOemId);
                                                    // Caching the id lets the next visit fill the row at
                                                    // once without any request.
                                                    DataCenter.Instance().setChipOEMId(GetCurDevId(), oemId);
                                                    if (oemId <= 8) {
                                                        mListSource.setRightText("original(" + oemId + ")");
                                                    } else {
                                                        mListSource.setRightText("licensee(" + oemId + ")");
                                                    }
                                                    mListSource.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The device's own reply comes back as message 5131 with ex.str "EncyptChipInfo".
            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1020, "EncyptChipInfo", -1, 5000, null, 0, 0);
        }
    }

    private void showErrorStat() {
        // Hands sleep control back to the base activity, undoing the setIsHomeSendSleep(false)
        // that started the upgrade.
        setIsHomeSendSleep(true);
        // Labels the right button "retry"; its listener in initView restarts the upgrade because
        // the download is not marked complete.
        mFirmwareUpdateDlg.setRightBtnValue(FunSDK.TS("retry"));
        mFirmwareUpdateDlg.setTwoClickButton();
        mFirmwareUpdateDlg.setErrorState();
    }

    /**
     * Called only after a SystemInfo reply has been parsed; it also reads mDevInfo, which
     * createWeakResult has already checked for null.
     */
    private void setDevInfo() {
        if (mSystemInfo != null) {

            SetEnable(R.id.about_tip, true);

            String sn = mSystemInfo.getSerialNo();

            mListSn.setRightText(sn);

            // Falls back to the hardware name when the model is null or empty.
            if (mSystemInfo.getDeviceModel() != null && !mSystemInfo.getDeviceModel().equals("")) {
                mListDev.setRightText(mSystemInfo.getDeviceModel());
            } else {
                mListDev.setRightText(mSystemInfo.getHardWare());
            }

            mListSoftVer.setRightText(mSystemInfo.getSoftWareVersion());
            mListBuildTime.setRightText(mSystemInfo.getBuildTime());
            // The run time arrives as a hex string. The first three values of the array are shown
            // as days, hours and minutes in that order.
            int[] usedTimeV2 = XUtils.getUsedTimeV2(G.getIntFromHex(mSystemInfo.getDeviceRunTime()));
            mListRunTime.setRightText(usedTimeV2[0] + FunSDK.TS("day") + usedTimeV2[1] + FunSDK.TS("hour") + usedTimeV2[2] + FunSDK.TS("minute"));
            // Connection types 0, 1, 5, 6 and 7 have their own labels; any other value is shown as
            // "IP".
            if (mDevInfo.nNetConnnectType == 0) {
                mListNatMode.setRightText(FunSDK.TS("P2P_Mode"));
            } else if (mDevInfo.nNetConnnectType == 1) {
                mListNatMode.setRightText(FunSDK.TS("Transmit_Mode"));
            } else if (mDevInfo.nNetConnnectType == 5) {
                mListNatMode.setRightText(FunSDK.TS("RPS"));
            } else if (mDevInfo.nNetConnnectType == 6) {
                mListNatMode.setRightText(FunSDK.TS("RTS P2P"));
            } else if (mDevInfo.nNetConnnectType == 7) {
                mListNatMode.setRightText(FunSDK.TS("RTS Proxy"));
            } else {
                mListNatMode.setRightText("IP");
            }

            // 生成设备信息二维码
            String qrCodeString = FunSDK.EncDevInfo(sn, "admin", FunSDK.DevGetLocalPwd(sn), DataCenter.Instance().mDevType);
            try {
                mIvQr.setImageBitmap(createCode(qrCodeString, mLogo, BarcodeFormat.QR_CODE, 600));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void OnClicked(int vId) {
        switch (vId) {
            case R.id.about_tip:
                XMPromptDlg.onShow(DevAboutSettingActivity.this, FunSDK.TS("reset_device"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getLoadingDlg().show();
                        getLoadingDlg().setCanceledOnTouchOutside(false);
                        // The reset has a 20-second timeout, longer than the 5 seconds used for
                        // queries. Its reply is message 5129 with ex.str "OPDefaultConfig".
                        mDefault.setAllConfig(1);
                        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "OPDefaultConfig", HandleConfigData.getSendData("OPDefaultConfig", "0x1", mDefault), -1, 20000, 0);
                    }
                }, null);
                break;
            case R.id.auto_synctime:
                XMPromptDlg.onShow(DevAboutSettingActivity.this, FunSDK.TS("confirm_syn_time"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The zone is sent before the time, using mLocationBean from the
                        // General.Location reply; the time-setting reply arrives as 5129
                        // "OPTimeSetting".
                        syncDevTimeZone(GetId(), GetCurDevId(), mLocationBean);
                        syncDevTime(GetId(), GetCurDevId());

                    }
                }, null);

                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Each reply closes the loading dialog, so it stays up only until the first of the
        // parallel requests answers.
        getLoadingDlg().dismiss();
        switch (msg.what) {
            case 5125: // 检查升级
                mCheckUpdateProgress.setVisibility(View.GONE);
                if (msg.arg1 < 0) {
                    mUpdateTextView.setText(FunSDK.TS("get_update_failure"));
                    mUpdateTextView.setEnabled(false);
                    mCheckUpgrade = UPGRADE_TYPE_NONE;
                    // After a failed check only a local file upgrade is offered; onUpdate opens
                    // the file picker because mCheckUpgrade is 0.
                    onShowLocalDevUpgrade();
                    break;
                }
                // arg1 is the upgrade type. Zero means no cloud upgrade is available. A failure
                // sets mCheckUpgrade to UPGRADE_TYPE_NONE before this.
                mCheckUpgrade = msg.arg1;
                if (mCheckUpgrade == 0) {
                    // Connection types 0 and 1 show "already latest" and disable the row. Any
                    // other type offers a local file upgrade instead.
                    if (mDevInfo.nNetConnnectType == 0) {
                        mUpdateLayout.setEnabled(false);
                        mUpdateTextView.setText(FunSDK.TS("already_latest"));
                        mUpdateTextView.setCompoundDrawables(null, null, null, null);

                    } else if (mDevInfo.nNetConnnectType == 1) {
                        mUpdateLayout.setEnabled(false);
                        mUpdateTextView.setText(FunSDK.TS("already_latest"));
                        mUpdateTextView.setCompoundDrawables(null, null, null, null);

                    } else {
                        onShowLocalDevUpgrade();
                    }
                } else {
                    // A positive type makes the row an upgrade button; tapping it calls onUpdate,
                    // which shows the confirm dialog.
                    mUpdateTextView.setText(FunSDK.TS("click_update"));
                    mUpdateTextView.setCompoundDrawables(setTextDrawable(R.drawable.down2_normal), null, null, null);
                }
                break;
            case 5119: // 下发升级包
                if (msg.arg1 < 0) {
                    showErrorStat();
                    break;
                }
                // Plays a spoken notice once the package has been sent; a negative result switches
                // the dialog to its error state.
                playSound(R.raw.update, FunSDK.TS("update_en"), "The firmware is upgrading, please keep the device network normal, do not power off");
                break;
            case 5120: // 升级进度
                // arg1 is the stage (1 download, 2 upload, 3 upgrade, 10 final result) and arg2
                // the percent. A percent outside 0..100, such as -1 or 101, is treated as an
                // error.
                switch (msg.arg1) {
                    case 1:
                        if (mFirmwareUpdateDlg.isShowing()) {
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showErrorStat();
                            } else {
                                mFirmwareUpdateDlg.setProgress(FunSDK.TS("downloading"), msg.arg2);
                            }
                        }
                        break;
                    case 2:
                        if (mFirmwareUpdateDlg.isShowing()) {
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showErrorStat();
                            } else {
                                mFirmwareUpdateDlg.setProgress(FunSDK.TS("uploading"), msg.arg2);
                            }
                        }
                        break;
                    case 3:
                        // Later stage-3 messages are ignored once the dialog is complete, so they
                        // can't overwrite the finished view.
                        if (mFirmwareUpdateDlg.isShowing() && !mFirmwareUpdateDlg.isDownloadCompleted()) {
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showErrorStat();
                            } else {
                                mFirmwareUpdateDlg.setProgress(FunSDK.TS("upgrading"), msg.arg2);
                            }
                        }
                        break;
                    case 10:// 升级结果
                        if (msg.arg2 < 0) {
                            showErrorStat();
                        } else {
                            if (mFirmwareUpdateDlg.isShowing()) {
                                mUpdateTextView.setText(FunSDK.TS("already_latest"));
                                mCheckUpgrade = UPGRADE_TYPE_NONE;
                                mFirmwareUpdateDlg.setTwoClickButton();
                                mFirmwareUpdateDlg.setRightBtnValue(FunSDK.TS("ok"));
                                mFirmwareUpdateDlg.setCompleted();
                                // Logs the device out once the upgrade succeeds, but only when the
                                // dialog is showing.
                                DataCenter.Instance().curDevLogout(GetId(), 0);
                            }

                            // The local upgrade folder is cleared after any result that is not
                            // negative, whether or not the dialog is showing.
                            FileUtils.deleteFiles(new File(MyApplication.PATH_UPGRADE_FILE));
                        }
                        break;
                }
                // 继续按配置结果处理
            case 5128:
                // With no break above, progress messages also pass through this branch with the
                // same msg and ex.
                if (msg.arg1 < 0) {
                    // A failed fish-lens read only hides the address row; every other failure
                    // shows the SDK error.
                    if ("Camera.FishLensParam".equals(ex.str)) {
                        // 获取鱼眼参数失败时隐藏生产地址
                        mListProductAddress.setVisibility(View.GONE);
                        break;
                    }
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                    break;
                }

                if (ex.pData != null) {
                    if (ex.str.equals("SystemInfo")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                            mSystemInfo = (SystemInfoBean) mConfigData.getObj();
                            // The parsed info is cached by serial number in DataCenter before the
                            // page is filled.
                            DataCenter.Instance().UpdateDeviceInfo(
                                    mSystemInfo.getSerialNo(),
                                    mSystemInfo,
                                    msg.arg2);
                            setDevInfo();
                        }
                    } else if (ex.str.equals("Camera.FishLensParam")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), FishLensParam.class)) {
                            mFishLensParam = (FishLensParam) mConfigData.getObj();
                            // The row is shown only when the fish-lens reply has a non-empty
                            // PCMac, which is displayed as the production address.
                            if (mFishLensParam != null && mFishLensParam.getPCMac() != null && !mFishLensParam.getPCMac().equals("")) {
                                mListProductAddress.setRightText(mFishLensParam.getPCMac());
                                mListProductAddress.setVisibility(View.VISIBLE);
                            } else {
                                mListProductAddress.setVisibility(View.GONE);
                            }

                        }

                    } else if (StringUtils.contrast(ex.str, "General.Location")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), LocationBean.class)) {
                            mLocationBean = (LocationBean) mConfigData.getObj();
                        }
                    } else if (StringUtils.contrast(ex.str, "System.TimeZone")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), TimeZoneBean.class)) {
                            TimeZoneBean timeZone = (TimeZoneBean) mConfigData.getObj();
                            if (timeZone != null) {
                                mListTimeZone.setVisibility(View.VISIBLE);
                                // Adds the summer-time label only if the Location reply came first
                                // and its DST rule is "On"; otherwise the plain zone is shown.
                                if (mLocationBean != null && StringUtils.contrast(mLocationBean.getdSTRule(), "On")) {

                                    mListTimeZone.setRightText(getTimeZone(timeZone.timeMin) + "(" + FunSDK.TS("Summer_Time") + ")");
                                } else {
                                    mListTimeZone.setRightText(getTimeZone(timeZone.timeMin));
                                }
                            }
                        }
                    } else if (StringUtils.contrast(ex.str, "SystemFunction")) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean systemFunction = (SystemFunctionBean) mConfigData.getObj();
                            // The MCU row appears only on devices that report
                            // SupportGetMcuVersion. Its text arrives later in the SystemInfoEx
                            // reply (5131).
                            if (systemFunction != null && systemFunction.OtherFunction.SupportGetMcuVersion) {
                                mListMcuVer.setVisibility(View.VISIBLE);
                                FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1020, "SystemInfoEx", -1, 5000, null, 0, 0);
                            }
                        }
                    }
                }
                break;
            case 5129:
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                } else {
                    if (ex.str.equals("OPDefaultConfig")) {

                        // Devices that are not IDR are told to reboot after a reset; IDR devices
                        // only get a message.
                        if (!Define.isIDR(mDevType)) {
                            JSONObject obj = new JSONObject();
                            obj.put("Action", "Reboot");
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1450, "OPMachine", 1024, 5000, HandleConfigData.getSendData("OPMachine", "0x01", obj).getBytes(), -1, 0);
                            Toast.makeText(this, FunSDK.TS("factory_settings_success_restart"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
                        }


                    } else if (ex.str.equals("OPTimeSetting")) {
                        // After a successful sync the clock restarts from the phone's time, and
                        // the zone is read again so the row shows the zone just sent.
                        mTimeSynchronization.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        mTimeSynchronization.onStartTimer();
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.TimeZone", 1024, -1, 5000, 0);
                        Toast.makeText(this, FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5131:
                if ("OPTimeQuery".equals(ex.str)) {
                    if (msg.arg1 >= 0 && ex.pData != null) {
                        JSONObject body = JSON.parseObject(G.ToString(ex.pData));
                        String str = body.getString("OPTimeQuery");
                        if (str != null) {
                            // The device time must match "yyyy-MM-dd HH:mm:ss"; a parse failure
                            // leaves the clock as it was.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date dateobj = formatter.parse(str);
                                mTimeSynchronization.setDevSysTime(dateobj.getTime());
                                mTimeSynchronization.onStartTimer();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // The fish-lens query is made only after a good time reply, so the
                        // production address row is never filled when the time query fails.
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.FishLensParam", 1024, 0, 5000, 0);
                    } else {
                        // With no usable device time, the clock runs from the phone's current time
                        // instead.
                        mTimeSynchronization.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        mTimeSynchronization.onStartTimer();
                    }
                    break;
                } else if (StringUtils.contrast(ex.str, "SystemInfoEx") && ex.pData != null) {
                    if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoExBean.class)) {
                        SystemInfoExBean systemInfoEx = (SystemInfoExBean) mConfigData.getObj();
                        if (systemInfoEx != null) {
                            mListMcuVer.setRightText(systemInfoEx.getMcuVersion());
                        }
                    }
                    break;
                } else if (StringUtils.contrast(ex.str, "EncyptChipInfo")) {
                    if (msg.arg1 >= 0 && ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), EncyptChipInfoBean.class)) {
                            EncyptChipInfoBean encyptChipInfoBean = (EncyptChipInfoBean) mConfigData.getObj();
                            if (encyptChipInfoBean != null) {
                                DataCenter.Instance().setChipOEMId(GetCurDevId(), encyptChipInfoBean.getoEMID());
                                if (encyptChipInfoBean.getoEMID() <= 8) {
                                    mListSource.setRightText("original(" + encyptChipInfoBean.getoEMID() + ")");
                                } else {
                                    mListSource.setRightText("licensee(" + encyptChipInfoBean.getoEMID() + ")");
                                }
                                mListSource.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                }
                // 其余结果继续按升级出错处理
            case 5103:
            case 5114:
                showErrorStat();
                break;
            default:
                break;
        }
        return 0;
    }

    public void onUpdate(View v) {
        // The download folder is emptied before every attempt, so no package is left over from an
        // earlier run.
        FileUtils.deleteFiles(new File(MyApplication.PATH_UPGRADE_FILE));
        // A positive type asks for confirmation of a cloud upgrade, and 0 opens a picker limited
        // to .bin files. At -1, before the check reply, the tap does nothing.
        if (mCheckUpgrade > 0) {
            onShowUpdateDlg();
        } else if (mCheckUpgrade == 0) {
            FileManagerFragment fileManagerFragment = FileManagerFragment.newInstance(null, ".bin");
            // The picker goes on the back stack, so back returns to this page; the chosen path
            // comes back through result().
            getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ui.libs.R.anim.push_right_in, com.ui.libs.R.anim.push_right_out)
                    .add(android.R.id.content, fileManagerFragment).addToBackStack(FileManagerFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * The confirm dialog starts the upgrade only from its right button; every button press closes
     * it.
     */
    private void onShowUpdateDlg() {
        OperationDlg dailog = new OperationDlg(this);
        dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.right_btn) {
                    // The dialog is created in initView, so this check only matters if the confirm
                    // dialog outlives it.
                    if (mFirmwareUpdateDlg == null) {
                        return;
                    }
                    mFirmwareUpdateDlg.setOneClickButton();
                    mFirmwareUpdateDlg.onShow();
                    mFirmwareUpdateDlg.start();
                    setIsHomeSendSleep(false);
                    if (mCheckUpgrade > 0) {
                        FunSDK.DevStartUpgrade(GetId(), GetCurDevId(), mCheckUpgrade, 0);
                    } else {
                        FunSDK.DevStartUpgradeByFile(GetId(), GetCurDevId(), mUpgradeFilePath, 0);
                    }
                    // The screen is kept bright from the start of the upgrade. The lock is
                    // released in onDestroy, or when a new upgrade takes a new lock.
                    wakeLock();
                }
                dailog.onDismiss();
            }
        });
        dailog.setRightBtnValue(FunSDK.TS("click_now"));
        dailog.setLeftBtnValue(FunSDK.TS("click_later"));
        dailog.setPromptCBShow(false);
        dailog.setTwoClickButton();
        dailog.setCloseBtnVisible(true);
        dailog.setPromptInfo(FunSDK.TS("firmware_update_prompt"));
        dailog.setTitle(FunSDK.TS("Important_Hints"));
        dailog.setLayout((int) (mScreenWidth * 0.8), (int) (mScreenHeight * 0.5));
        dailog.onShow(this);
    }

    /**
     * Tells the user that no cloud upgrade is available and that a local file may be used, marked
     * with a folder icon.
     */
    private void onShowLocalDevUpgrade() {
        mUpdateTextView.setText(FunSDK.TS("already_latest_local_update"));
        mUpdateTextView.setCompoundDrawables(setTextDrawable(R.drawable.xm_ui_lib_folder), null, null, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 returns the chosen file in the "save_path" extra. It is handled like
        // result() from the picker fragment.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                mUpgradeFilePath = data.getStringExtra("save_path");
                File file = new File(mUpgradeFilePath);
                // The path passes if it ends in ".bin" or is not a directory. For example "fw.bin"
                // and "fw.img" pass, while a folder named "fw" does not.
                if (mUpgradeFilePath.endsWith(".bin") || !file.isDirectory()) {
                    // The confirm dialog is posted 100 ms later rather than shown inside this
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onShowUpdateDlg();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void result(String filePath) {
        mUpgradeFilePath = filePath;
        File file = new File(mUpgradeFilePath);
        if (mUpgradeFilePath.endsWith(".bin") || !file.isDirectory()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onShowUpdateDlg();
                }
            }, 100);
        }
    }

    /**
     * Any lock already held is released first, so repeated upgrades never hold more than one.
     */
    private void wakeLock() {
        releaseWakeLock();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock keeps the screen bright and has no timeout, so it stays held until
        // releaseWakeLock runs.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DownloadTaskActivity");
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // The null check makes repeated calls harmless, as in onDestroy after a lock was already
        // replaced.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock so it is not held after the page closes, even if an upgrade is still
        // running.
        releaseWakeLock();
    }
}
