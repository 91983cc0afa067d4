/*
 * Basic device settings screen covering the device name and its on-screen label, ringtone,
 * vibration and talk-mode switches, and auto-sleep time. Once the base class has finished waking,
 * loading runs as a chain inside OnFunSDKResult: the AVEnc.VideoWidget config, then the
 * ChannelTitle command, then System.ManageShutDown, with each request sent from the handler of the
 * one before it. Renaming runs a longer chain that saves the edited VideoWidget, then the channel
 * title list, then a pixel bitmap of the label as TitleDot, and finally the local device record.
 * The sleep time is sent only when the title bar's right button is pressed, and that save closes
 * the screen.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.fragment.IDRSelectRingFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IDRBasicSettingActivity extends IDRBaseActivity implements
        ModifyNameDlg.OnSetDevNameListener, AdapterView.OnItemSelectedListener {
    @Override
    public void initActivity() {
        setContentView(R.layout.activity_idr_basic_setting);
        initView();
        initData();
    }

    private void initData() {
        mConfigData = new HandleConfigData<>();
    }

    @Override
    protected void createWeakResult(boolean b) {
        getLoadingDlg().show();
        // Starts the load chain whether or not the wake succeeded; the result comes back as
        // message 5128.
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
    }

    private XTitleBar mTitle;

    private ListSelectItem mItemModifyDevName;

    // 修改名称的dialog
    private ModifyNameDlg mModifyDlg;

    private ListSelectItem mItemRings; // 选择铃声

    private CheckBox mCheckBoxShock; // 震动开关

    private TextView mTvOSD;

    private VideoWidgetBean mVideoWidgetBean;

    private SDK_TitleDot mTitleDot;

    /**
     * Shared helper that both parses replies and builds the JSON to send; getObj returns whatever
     * the last successful getDataObj parsed.
     */
    private HandleConfigData<Object> mConfigData;

    /**
     * Holds the whole auto-sleep reply; the spinner edits it in place and saveConfig sends it back
     * in full.
     */
    private JSONObject mAutoSleepObject;

    /**
     * True only until the first ChannelTitle reply has been parsed; after that, every ChannelTitle
     * reply is treated as the answer to a save.
     */
    private boolean isGetConfig = true;

    /**
     * Entries are parsed by stripping the "s", so "15s" becomes 15; the device's ShutDownMode must
     * equal one of these numbers to be shown.
     */
    private String[] sleepArray = new String[]{"15s", "30s"};

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.basic_set_title);
        mTvOSD = (TextView) findViewById(R.id.osd_tv);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mItemModifyDevName = (ListSelectItem) findViewById(R.id.itemModifyDevName);
        mItemModifyDevName.setOnClickListener(this);
        mItemRings = (ListSelectItem) findViewById(R.id.itemRings);
        mItemRings.setOnClickListener(this);
        mCheckBoxShock = (CheckBox) findViewById(R.id.checkBoxShock);
        // The shock and talk-mode switches are read from, and written to, local per-device storage
        // rather than the device.
        mCheckBoxShock.setChecked(Define.getCallShock(this, GetCurDevId()));
        mCheckBoxShock.setOnClickListener(this);
        mCheckBoxTalkMode = (CheckBox) findViewById(R.id.talk_mode_switch);
        mCheckBoxTalkMode.setChecked(Define.getTalkMode(this, GetCurDevId()));
        mCheckBoxTalkMode.setOnClickListener(this);
        // The spinner's listener is attached before the auto-sleep config has arrived, which is
        // why onItemSelected checks for null.
        InitSpinnerText(R.id.sleep_time, sleepArray, new int[]{0, 1});
        ((Spinner) findViewById(R.id.sleep_time)).setOnItemSelectedListener(this);
        ((XTitleBar) findViewById(R.id.basic_set_title)).setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
    }

    private List<String> mChannelTitleInfo;

    private CheckBox mCheckBoxTalkMode;//语音模式

    @Override
    public int OnFunSDKResult(Message message, MsgContent info) {
        // 错误处理
        if (message.arg1 < 0) {
            getLoadingDlg().dismiss();
            ErrorManager.Instance().ShowError(message.what, message.arg1, info.str, true);
            return 0;
        }
        switch (message.what) {
            case 5128: // 获取配置结果
                if (info.pData != null) {
                    if (KEY_CHANNEL_VIDEO_WIDGET.equals(info.str)) {
                        // The ChannelTitle request is sent only after the VideoWidget bean has
                        // been parsed, because renaming later edits that bean.
                        if (mConfigData.getDataObj(G.ToString(info.pData), VideoWidgetBean.class)) {
                            mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),
                                    1048, KEY_CHANNEL_TITLE,
                                    -1, 5000, null, -1, 0);
                        } else {// 解析失败
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        }
                    } else if (KEY_AUTO_SLEEP.equals(info.str)) {
                        mAutoSleepObject = JSON.parseObject(G.ToString(info.pData));
                        if (mAutoSleepObject.get(KEY_AUTO_SLEEP) != null) {
                            JSONObject object = (JSONObject) mAutoSleepObject.get(KEY_AUTO_SLEEP);
                            // For example, a ShutDownMode of 30 selects index 1; a value matching
                            // no entry leaves the spinner where it was.
                            int mode = object.getInteger("ShutDownMode");
                            for (int i = 0; i < sleepArray.length; i++) {
                                if (Integer.parseInt(sleepArray[i].replace("s", "")) == mode) {
                                    final Spinner degreeSpinner = (Spinner) findViewById(R.id.sleep_time);
                                    degreeSpinner.setSelection(i);
                                    break;
                                }
                            }
                            LoadingDialog.getInstance(this).dismiss();
                        } else {
                            LoadingDialog.getInstance(this).dismiss();
                            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 5131: // 通用命令结果
                if (KEY_CHANNEL_TITLE.equals(info.str)) {
                    if (isGetConfig) {//获取config
                        if (info.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(info.pData), String.class)) {
                                // The first entry is taken as the device name and shown both in
                                // the list item and on the label.
                                mChannelTitleInfo = (List<String>) mConfigData.getObj();
                                if (null != mChannelTitleInfo) {
                                    getLoadingDlg().dismiss();
                                    mItemModifyDevName.setRightText(mChannelTitleInfo.get(0));
                                    setOSDName(mChannelTitleInfo.get(0));
                                }
                                // Cleared before auto sleep is requested, even when the list is
                                // null, so the next ChannelTitle reply follows the save branch.
                                isGetConfig = false;
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), KEY_AUTO_SLEEP,
                                        1024, -1, 5000, 0);
                            } else {// 解析失败
                                getLoadingDlg().dismiss();
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            }
                        } else {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        }
                    } else {//保存config
                        // The label's current pixels are what get sent, so setOSDName must already
                        // have changed its text and width.
                        byte[] data = XUtils.getPixelsToDevice(mTvOSD);
                        if (data != null) {
                            if (mTitleDot == null || mTitleDot.st_0_width != (short) mTvOSD.getWidth()
                                    || mTitleDot.st_1_height != (short) mTvOSD.getHeight()) {
                                // The struct is created again whenever the label size changes. Width
                                // and height are overwritten on every send because the label width
                                // follows the name.
                                mTitleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
                            }
                            G.SetValue(mTitleDot.st_3_pDotBuf, data);
                            mTitleDot.st_0_width = (short) mTvOSD.getWidth();
                            mTitleDot.st_1_height = (short) mTvOSD.getHeight();
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),
                                    1050, KEY_TITLE_DOT, 1024, 5000,
                                    G.ObjToBytes(mTitleDot), -1, 0);
                        } else {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (info.str.equals(KEY_TITLE_DOT)) {
                    // The final step updates the locally stored device record with the name the
                    // user entered.
                    final SDBDeviceInfo deviceInfo = DataCenter.Instance()
                            .GetDBDeviceInfo(GetCurDevId());
                    if (deviceInfo == null) {
                        getLoadingDlg().dismiss();
                    } else {
                        G.SetValue(deviceInfo.st_1_Devname, mItemModifyDevName.getRightText());
                        FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(deviceInfo), "", "",
                                0);
                    }
                }
                break;
            case 5005: // 修改设备信息结果
                // Posts code 2 with the device id on the default EventBus so subscribers elsewhere
                // can react to the changed device.
                EventBus.getDefault().post(new MessageEvent(2,
                        GetCurDevId()));
                getLoadingDlg().dismiss();
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                break;
            case 5129: // 设置配置结果
                if (KEY_CHANNEL_VIDEO_WIDGET.equals(info.str)) {
                    if (mChannelTitleInfo != null) {
                        // The first title is replaced and the whole list sent back; the reply
                        // reaches the save branch because isGetConfig is false by then.
                        mChannelTitleInfo.set(0, mItemModifyDevName.getRightText());
                        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),
                                1048, KEY_CHANNEL_TITLE, -1, 5000,
                                mConfigData.getSendData(KEY_CHANNEL_TITLE, mChannelTitleInfo).getBytes(), -1, 0);
                    } else {
                        getLoadingDlg().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
                    }
                } else if ((KEY_AUTO_SLEEP).equals(info.str)) {
                    LoadingDialog.getInstance(this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
        return 0;
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            // 选择铃声
            case R.id.itemRings:
                // Opens on top of the content view and is added to the back stack, so Back closes
                // only the fragment.
                IDRSelectRingFragment fragment = new IDRSelectRingFragment();
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                        .addToBackStack(IDRSelectRingFragment.class.getSimpleName()).commit();
                break;
            case R.id.checkBoxShock:
                // Only stores the checkbox state locally; nothing is sent to the device.
                Define.putCallShock(this, GetCurDevId(), mCheckBoxShock.isChecked());
                break;
            case R.id.itemModifyDevName:
                mModifyDlg = new ModifyNameDlg(this, mItemModifyDevName.getRightText());
                mModifyDlg.setDevNameListener(this);
                mModifyDlg.show();
                break;
            case R.id.talk_mode_switch:
                Define.putTalkMode(this, GetCurDevId(), mCheckBoxTalkMode.isChecked());
                break;
        }
    }

    @Override
    public void onSetDevName(String devName) {
        // The loading dialog stays open through the whole save chain until message 5005 or an
        // error closes it.
        getLoadingDlg().show();
        mItemModifyDevName.setRightText(devName);
        // If the VideoWidget load failed, the bean is null and is sent as it is.
        if (mVideoWidgetBean != null) {
            mVideoWidgetBean.getChannelTitle().setName(devName);
        }
        setOSDName(devName);
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
                KEY_CHANNEL_VIDEO_WIDGET, mConfigData.getSendData(
                        getFullName(KEY_CHANNEL_VIDEO_WIDGET), mVideoWidgetBean), 0, 5000, 0);
    }

    /**
     * 设置OSD标题，宽度按8像素对齐
     *
     * @param newName
     */
    private void setOSDName(String newName) {
        mTvOSD.setText(newName);
        float width = (float) Math.ceil(mTvOSD.getPaint().measureText(newName));
        // The label width is rounded up to a multiple of 8. For example, a measured width of 53.4
        // becomes 54, giving 54 % 8 = 6, and 54 + 8 - 6 = 56.
        if (((int) width) % 8 != 0) {
            mTvOSD.setWidth((int) (width + 8 - ((int) width) % 8));
        } else {
            mTvOSD.setWidth((int) width);
        }
        // The new width takes effect on the next layout pass, and the TitleDot save later reads it
        // back through getWidth.
        findViewById(R.id.osd_tv).requestLayout();
    }

    private static final String KEY_CHANNEL_TITLE = "ChannelTitle";
    private static final String KEY_TITLE_DOT = "TitleDot";
    private static final String KEY_AUTO_SLEEP = "System.ManageShutDown";
    private static final String KEY_CHANNEL_VIDEO_WIDGET = "AVEnc.VideoWidget";

    private void saveConfig() {
        if (mAutoSleepObject != null) {
            LoadingDialog.getInstance(this).show();
            // The reply arrives as 5129 for System.ManageShutDown, which shows a toast and closes
            // the screen.
            FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), KEY_AUTO_SLEEP, mAutoSleepObject.toJSONString(), -1, 5000, 0);
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.sleep_time) {
            if (mAutoSleepObject != null && mAutoSleepObject.getJSONObject(KEY_AUTO_SLEEP) != null) {
                // Only changes the object in memory; the value reaches the device when saveConfig
                // runs.
                int sleepTime = Integer.parseInt(sleepArray[i].replace("s", ""));
                mAutoSleepObject.getJSONObject(KEY_AUTO_SLEEP).put("ShutDownMode", sleepTime);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
