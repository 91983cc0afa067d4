/*
 * Lets the user add a device by typing a serial or by scanning a code, with a spinner that chooses
 * the device type. Scanned text is decoded and checked, and its serial, password and type fill the
 * serial field. A naming dialog then appears, and the name entered there becomes mDevName.
 * addDevice builds mDevInfo and starts a chain of SDK calls. Each result returns through
 * OnFunSDKResult, which reads mDevInfo and moves to the next step: config check, bind flag, add,
 * state query, then saving, broadcasting and moving to MainActivity. Because of this, every result
 * handler assumes addDevice has already run.
 */
package com.sydevia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.basic.G;
import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.SnEditText;

import org.greenrobot.eventbus.EventBus;

public class SnAddDevActivity extends BasePermissionActivity{
    private SnEditText mEtSn;
    private ImageView mIvScan;
    private XTitleBar mTitle;
    private Spinner mDevTypeSp;
    /**
     * Gate for addDevice, set only in the text watcher from whether the current text passes
     * XUtils.isSn.
     */
    private boolean isEnableOk;
    private View RootView;
    private AlertDialog dialog;
    /**
     * Set when the add result reports success; onDestroy then sends a second update broadcast,
     * with flag 2.
     */
    private boolean mIsAddSuccess;
    private View view;

    /**
     * Only the scan dialog's OK button sets this; while it is empty, addDevice names the device
     * after its serial.
     */
    private String mDevName = "";

    /**
     * Built anew by each addDevice call and read by every SDK result case.
     */
    private SDBDeviceInfo mDevInfo;

    @Override
    public void MyOnCreate(Bundle bundle) {
        setContentView(R.layout.activity_sn_add_device);
        initView();
        initData();
       playSound(R.raw.input,FunSDK.TS("input_en"),
               "Please input device serial number or paste device information code");
    }

    private void initView(){
        RootView = findViewById(R.id.layoutRoot);
        mTitle = findViewById(R.id.sn_add_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mEtSn = findViewById(R.id.edit_serial);
        mIvScan = findViewById(R.id.scan_btn);
        mDevTypeSp = findViewById(R.id.dev_type_sp);
        mDevTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes each spinner item view is a TextView; the chosen type is pushed
                // into the serial field so the field and spinner stay in step.
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(com.ui.libs.R.color.white));
                tv.setTextSize(12.0f);
                int type = GetIntValue(R.id.dev_type_sp);
                mEtSn.setType(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.add_device).setOnClickListener(this);
        mIvScan.setOnClickListener(this);

        mEtSn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When isInvalid() returns true, the text is rechecked to gate the add button and
                // the spinner is synced to the field's type; otherwise an invalid-code toast
                // appears on every text change.
                boolean isSnInvalid = mEtSn.isInvalid();
                if (isSnInvalid) {
                    isEnableOk = XUtils.isSn(s.toString());
                    mEtSn.setInvalid(true);
                    // type 286457857 is shown as spinner value 21
                    int devType = mEtSn.getType();
                    SetValue(R.id.dev_type_sp, (devType == 286457857) ? 21 : mEtSn.getType());

                } else {
                    Toast.makeText(SnAddDevActivity.this,FunSDK.TS("Msg_Code_Invalid"),Toast.LENGTH_LONG).show();
                }
            }



            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once, after the first layout pass has
                // given the field its measured width.
                RootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = mEtSn.getMeasuredWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEtSn.getLayoutParams();
                layoutParams.width = width;
                mEtSn.setHint(FunSDK.TS("input_add_device"));
            }
        });
    }

    private void initData(){
        InitSpinnerText(R.id.dev_type_sp, new String[]{
                       FunSDK.TS("DEV_MONITOR"),
                       FunSDK.TS("DEV_ROBOT"),
                       FunSDK.TS("DEV_FISH_FUN"),
                       FunSDK.TS("DEV_UFO"),
                       FunSDK.TS("DEV_IDR"),
                       FunSDK.TS("DEV_BULLET"),
                       FunSDK.TS("DEV_DRUM"),
                       FunSDK.TS("DEV_CAMERA"),
                       FunSDK.TS("DEV_PEEPHOLE"),
                       FunSDK.TS("DEV_LOW_POWER"),
                       FunSDK.TS("DEV_DOORLOCK"),
                       FunSDK.TS("DEV_BULLET_EG"),
                       FunSDK.TS("DEV_BULLET_EC"),
                       FunSDK.TS("DEV_BULLET_EB"),
                       FunSDK.TS("DEV_DOORLOCK_V2")}, new int[]{
                0,  7,   17, 20, 21,
                22, 23,   24, 26,285409282,
                  286326823, 288423976, 288423977, 288423984,286326833
        });

        // Starts on the first entry, whose type value is 0.
        SetValue(R.id.dev_type_sp, 0);

        // A serial left in DataCenter by another screen is used once: it is set in the field,
        // which fires the text watcher, then cleared so a later visit does not reuse it.
        if (DataCenter.Instance().mTurnToAddDevSN != null) {
            if (XUtils.isSn(DataCenter.Instance().mTurnToAddDevSN)) {

                mEtSn.setText(DataCenter.Instance().mTurnToAddDevSN);
                DataCenter.Instance().mTurnToAddDevSN = null;
            }
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.add_device:
                addDevice();
                break;
            case R.id.scan_btn:
                // Camera permission is checked first; scanning only starts from permissionGranted.
                checkPermission(FunSDK.TS("No_Permission_CAMERA"), Manifest.permission.CAMERA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void permissionGranted(Permission permission) {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 1 is not checked in onActivityResult, so any OK result is read as a scan.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void permissionForbidden(Permission permission) {
    }

    @Override
    protected void permissionResult(boolean isPermissionEnable, Permission permission) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // arg1 holds the add outcome: a negative value is an error, anything else is success.
            case 5004:
                if (msg.arg1 < 0) {
                    getLoadingDlg().dismiss();
                    // For these two error codes a MessageEvent of type 1 carrying the serial is
                    // posted before the error is shown.
                    if (msg.arg1 == -604101 || msg.arg1 == -99992) {
                        EventBus.getDefault().post(new MessageEvent(1,
                                G.ToString(mDevInfo.st_0_Devmac)));
                    }
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);

                } else {
                    mIsAddSuccess = true;
                    // On success the device state is queried; the reply is handled as 5009, which
                    // finishes the flow.
                    FunSDK.SysGetDevState(GetId(), G.ToString(mDevInfo.st_0_Devmac), 0);
                }
                break;
            case 5009:
                getLoadingDlg().dismiss();
                // arg1 above zero means online; zero or below marks the device offline.
                boolean online = msg.arg1 > 0;
                mDevInfo.isOnline = online;

                // The device is appended to the in-memory list and its local password stored under
                // user admin before the flag-0 broadcast and the move to MainActivity.
                DataCenter.Instance().GetDevList().add(mDevInfo);
                FunSDK.DevSetLocalPwd(G.ToString(mDevInfo.st_0_Devmac), "admin", mEtSn.getDevPsd());
                Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();

                String sn = G.ToString(mDevInfo.st_0_Devmac);
                Intent intent = new Intent("com.sydevia.update_device");
                intent.putExtra("device_sn",sn);
                intent.putExtra("device_update_flag",0);
                intent.putExtra("device_type",mDevInfo.st_7_nType);
                sendBroadcast(intent);

                openActivity(MainActivity.class);


                break;
            case 5128:
                // 5128 results are told apart by the config name in msgContent.str.
                if ("SystemFunction".equals(msgContent.str)) {
                    if (msg.arg1 >= 0 && msgContent.pData != null) {

                        HandleConfigData<SystemFunctionBean> result = new HandleConfigData<>();
                        if (result.getDataObj(G.ToString(msgContent.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean bean = result.getObj();
                            if (bean != null) {
                                // Only devices reporting SupportAppBindFlag go on to read the bind
                                // flag, and the early return skips the add here; an error, missing
                                // data, failed parse or null bean falls through to a plain add.
                                if (bean.OtherFunction.SupportAppBindFlag) {
                                    //获取一下设备的绑定状态
                                    FunSDK.DevGetConfigByJson(GetId(), G.ToString(mDevInfo.st_0_Devmac), "General.AppBindFlag", 1024, -1, 5000, 0);
                                    return 0;
                                }
                            }
                        }
                    }
                    FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "", "", 0);
                } else if ("General.AppBindFlag".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        HandleConfigData<DevAppBindFlagBean> result = new HandleConfigData<>();
                        if (result.getDataObj(G.ToString(msgContent.pData), DevAppBindFlagBean.class)) {
                            DevAppBindFlagBean bean = result.getObj();
                            if (bean != null) {
                                // An unbound device is marked bound, the flag is written back and
                                // other accounts are unlinked; returning skips the plain add
                                // below, which is reached when the flag is already set or cannot
                                // be read.
                                if (!bean.isBeBinded()) {
                                    bean.setBeBinded(true);
                                    FunSDK.DevSetConfigByJson(GetId(), G.ToString(mDevInfo.st_0_Devmac), "General.AppBindFlag",
                                            HandleConfigData.getSendData("General.AppBindFlag", "0x08", bean), -1, 5000, 0);
                                    MpsClient.UnlinkAllAccountsOfDev(GetId(), G.ToString(mDevInfo.st_0_Devmac), 0);//解绑别人
                                    return 0;
                                }

                            }
                        }
                    }
                    FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "", "", 0);
                }
                break;
            case 6001:
                //添加 设备到本地存储结构体
                FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "ma=true&ext=just_test_ext&delOth=true", "", 0);
                break;
            default:
                break;
        }


        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The decoded text is split on commas: field 0 is the serial, field 2 the password,
            // field 3 the type, and an optional field 4 is a Unix time in seconds.
            String devInfo = FunSDK.DecDevInfo(data.getStringExtra("result"));
            String[] devInfoArray = devInfo.split(",");
            if (devInfoArray.length >= 5) {
                if (XUtils.isInteger(devInfoArray[4])) {
                    long nowTimeStamp = System.currentTimeMillis() / 1000;
                    long deviceTimeStamp = Long.parseLong(devInfoArray[4]);
                    // Codes older than 30 minutes are rejected; for example, a current time of
                    // 10000 with a stamp of 8000 gives 2000, which exceeds 1800, so a toast
                    // appears and the scan is dropped. A non-integer field 4 skips this age check.
                    if (nowTimeStamp - deviceTimeStamp > 30 * 60) {
                        Toast.makeText(SnAddDevActivity.this, FunSDK.TS("Msg_Code_Invalid"), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // The scan needs a valid serial, at least four fields and an integer type in field 3;
            // otherwise a toast appears and nothing is filled.
            if (TextUtils.isEmpty(devInfo) || !XUtils.isSn(devInfoArray[0])
                    || devInfoArray.length < 4 || !XUtils.isInteger(devInfoArray[3])) {
                Toast.makeText(SnAddDevActivity.this, FunSDK.TS("sn_invalid"), Toast.LENGTH_LONG).show();
                return;
            }
            // Password and type are stored before setText, so the text watcher fired by setText
            // already sees the scanned type when it syncs the spinner.
            mEtSn.setDevSn(devInfoArray[0]);
            mEtSn.setDevPsd(devInfoArray[2]);
            mEtSn.setType(Integer.parseInt(devInfoArray[3]));
            mEtSn.setText(devInfoArray[0]);
           SetValue(R.id.dev_type_sp, (mEtSn.getType() == 286457857) ? 21 : mEtSn.getType());
            // Locks the spinner so a manual pick cannot overwrite the scanned type; nothing here
            // enables it again.
            mDevTypeSp.setEnabled(false);
            // The dialog and its view are built on the first scan and reused afterwards; later
            // scans only refresh the two text fields.
            if (null == dialog) {
                view = (View) LayoutInflater.from(SnAddDevActivity.this).inflate(R.layout.sn_add_device_dialog, null);
                BaseActivity.InitItemLaguage((ViewGroup) view);
                dialog = new AlertDialog.Builder(SnAddDevActivity.this).setView(view).create();
                view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            // The name is captured only on OK, and OK is the only way to close the
                            // dialog, since cancel and outside touches are turned off below.
                            mDevName = ((EditText) view.findViewById(R.id.device_name)).getText().toString();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }

            ((TextView) view.findViewById(R.id.show_sn)).setText(devInfo.split(",")[0]);
            ((EditText) view.findViewById(R.id.device_name)).setText(devInfo.split(",")[0]);
            dialog.show();
        }

    }


    private void addDevice() {
        // Stays false until the field holds text that passes the serial check.
        if (!isEnableOk) {
            Toast.makeText(SnAddDevActivity.this, FunSDK.TS("sn_invalid"), Toast.LENGTH_SHORT).show();
            return;
        }
        getLoadingDlg().show("");
        mDevInfo = new SDBDeviceInfo();
        // The serial comes from the field's text, not from the serial stored by a scan.
        G.SetValue(mDevInfo.st_0_Devmac, GetStringValue(R.id.edit_serial));
        G.SetValue(mDevInfo.st_4_loginName, "admin");
        if (mDevName.equals("")) {
            G.SetValue(mDevInfo.st_1_Devname, mDevInfo.st_0_Devmac);
        } else {
            G.SetValue(mDevInfo.st_1_Devname, mDevName);
        }
        G.SetValue(mDevInfo.st_5_loginPsw, mEtSn.getDevPsd());
        mDevInfo.st_7_nType = mEtSn.getType();

        String sn = G.ToString(mDevInfo.st_0_Devmac);
        int sType = DataCenter.Instance().getLoginSType(this);
        // For login types 1, 5, 6 and 7 the add first goes through the SystemFunction check
        // handled in 5128; any other type adds at once with empty options.
        if (sType == 1 || sType == 5 || sType == 6 || sType == 7) {
            FunSDK.DevGetConfigByJson(GetId(), sn, "SystemFunction", 1024, -1, 5000, 0);
        } else {
            FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "", "", 0);
        }

    }

    @Override
    public void onDestroy() {
        // A dialog still showing is closed before the activity is destroyed so its window does not
        // outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        // After a successful add, leaving the screen sends a second update for the same device,
        // this time with flag 2.
        if (mIsAddSuccess) {
            Intent intent = new Intent("com.sydevia.update_device");
            intent.putExtra("device_sn", G.ToString(mDevInfo.st_0_Devmac));
            intent.putExtra("device_update_flag", 2);
            intent.putExtra("device_type", mDevInfo.st_7_nType);
            sendBroadcast(intent);
        }
    }
}
