/*
 * Builds the advanced settings screen for one device: main stream resolution, frame rate, quality,
 * audio, record switch, clip length, pre-record time, Smart H264 encoding, fisheye mode and detect
 * tracking. Loading is a chain of FunSDK reads: each reply handled in OnFunSDKResult requests the
 * next (Simplify.Encode, EncodeCapability, Record, SystemInfo, then a Smart H264 config), and
 * getConfig fills the controls once the chain ends. Fisheye, system function and detect-track
 * settings go through ConfigManager instead and arrive in onSuccess and onFailed. Saving runs the
 * same kind of chain in reverse: saveConfig sends Record, and each write acknowledgement sends the
 * next config. The controls stay disabled until getConfig has filled them.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.config.MyConfig;
import com.sydevia.data.ConfigView;
import com.sydevia.devset.advance.Encode264AbilityBean;
import com.sydevia.devset.wificonnection.WifiConfigActivity;
import com.sydevia.entity.ResolutionInfo;
import com.sydevia.manager.ConfigManager;
import com.sydevia.model.DevEncodeSetModel;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.widget.FishEyePlatformBean;
import com.sydevia.xinterface.OnConfigViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for spinner selections and ConfigManager results itself; touch, seek bar and click
 * callbacks are routed through the base activity, which receives this activity as their listener.
 */
public class DevAdvancedSettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, OnConfigViewListener {

    private ListSelectItem mRecordSwitch;
    private ListSelectItem mDetectTrackSwitch;
    private ListSelectItem mListAudio;
    private ListSelectItem mImageEnhancement;
    private DevEncodeSetModel mModel;
    private XTitleBar mTitle;
    private RelativeLayout mResolutionContent; //分辨率隐藏功能参数
    private LinearLayout mFPS;
    private RelativeLayout mLayoutRoot;
    /**
     * Index of the smallest sub stream resolution any main resolution allows; -1 means
     * initMinSubRes has not run yet.
     */
    private int mMinSubRes = -1;
    private Button mBtnOk;
    private ArrayList<Integer> mFishModeList;
    /**
     * Anchor time of the hidden tap sequence on the root layout; count holds how many quick taps
     * have been seen since.
     */
    private long preClickTime;
    private int count = 0;
    private TextView mNetConnection; //配网
    private ConfigManager mConfigManager;
    /**
     * Whole AVEnc.SmartH264 reply; its "Name" entry is the key of the inner object holding the
     * fields that are read and written.
     */
    private JSONObject mSmartH264Object;
    private JSONObject mSmarth264V2Object;
    /**
     * Stays null until Encode264ability succeeds, and while null the SmartH264V2 object is neither
     * shown nor saved.
     */
    private Encode264AbilityBean encodeInfo;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_advanced);
        initView();
        initData();
        initConfigView();
    }

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.advanced_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                DevAdvancedSettingActivity.this.finish();
            }
        });
        mTitle.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });



        mNetConnection = (TextView) findViewById(R.id.wifi_connection);

        // The network setup link is shown and made clickable only for this one device type value.
        if (DataCenter.Instance().mDevType == 22) {
            mNetConnection.setVisibility(View.VISIBLE);
            mNetConnection.setOnClickListener(this);
        }

        mRecordSwitch = (ListSelectItem) findViewById(R.id.ad_record_switch);

        // Every input starts disabled and only getConfig enables them, so nothing can be edited or
        // saved before the load chain finishes.
        mRecordSwitch.setEnable(false);

        mDetectTrackSwitch = (ListSelectItem) findViewById(R.id.ad_detect_track_switch);

        mListAudio = (ListSelectItem) findViewById(R.id.ad_video_audio);
        mImageEnhancement = (ListSelectItem) findViewById(R.id.image_enhancement);

        mListAudio.setEnable(false);
        mImageEnhancement.setEnabled(false);

        mBtnOk = (Button) findViewById(R.id.ad_save);
        mResolutionContent = (RelativeLayout) findViewById(R.id.resolution);
        mFPS = (LinearLayout) findViewById(R.id.hide_function);

        mLayoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
        mLayoutRoot.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mBtnOk.setEnabled(false);

        // The quality spinner stores 1 to 6, matching the Quality value read and written in the
        // Simplify.Encode config.
        InitSpinnerText(R.id.ad_quality, new String[]{FunSDK.TS("Poor"),
                FunSDK.TS("Bad"), FunSDK.TS("General"),
                FunSDK.TS("Good"), FunSDK.TS("Better"),
                FunSDK.TS("Best")}, new int[]{1, 2, 3, 4, 5, 6});

        //不可点击
        int[] spinners = new int[]{R.id.ad_resolution, R.id.ad_quality};
        // The resolution spinner gets the touch listener so onTouch can rebuild its list just
        // before it opens, and both spinners get the selection listener.
        for (int i = 0; i < spinners.length; ++i) {
            Spinner s = (Spinner) findViewById(spinners[i]);
            s.setEnabled(false);
            s.setOnTouchListener(this);
            s.setOnItemSelectedListener(this);
        }
        int[] seekBarIds = new int[]{R.id.ad_fps, R.id.ad_video_clip, R.id.ad_prerecord};
        for (int i = 0; i < seekBarIds.length; ++i) {
            SeekBar bar = (SeekBar) findViewById(seekBarIds[i]);
            bar.setEnabled(false);
            bar.setOnSeekBarChangeListener(this);
        }
        // The image enhancement switch is only for devices with the first Smart H264 ability and
        // without the V2 ability; V2 devices use the encode spinner instead.
        if (FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264") > 0 && FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264V2") <= 0) {
            mImageEnhancement.setVisibility(View.VISIBLE);
        } else {
            mImageEnhancement.setVisibility(View.GONE);
        }

        // Shows the sensitivity row only while the switch reads 1, the same rule onSuccess applies
        // when the config loads.
        mDetectTrackSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem listSelectItem, View view) {
                if (DevAdvancedSettingActivity.this.mDetectTrackSwitch.getRightValue() == 1) {
                    SetViewVisibility(R.id.ad_detect_track_snsitivity_rl, View.VISIBLE);
                } else {
                    SetViewVisibility(R.id.ad_detect_track_snsitivity_rl, View.GONE);
                }
            }
        });
    }


    private void initData() {
        mConfigManager = ConfigManager.getInstance(this, getClass().getName(), DataCenter.Instance().strOptDevID, this);
        // The dialog stays up until some reply ends the chain, and touching outside it cannot
        // dismiss it.
        getLoadingDlg().show();
        getLoadingDlg().setCanceledOnTouchOutside(false);
        mModel = new DevEncodeSetModel();
        mModel.mConfigData = new HandleConfigData<>();
        // Starts the load chain; OnFunSDKResult handles the reply under message 5128 and requests
        // the next config.
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Simplify.Encode", 1024, -1, 5000, 0);
        // Runs alongside the FunSDK chain; its result arrives in onSuccess, which builds the
        // fisheye mode spinner.
        mConfigManager.sendCmd("FishEyePlatform",1360, HandleConfigData.getSendData("FishEyePlatform","0x01",null),FishEyePlatformBean.class,false);
    }

    private void initConfigView(){
        // Binds the ad_model spinner to the Secene field of Camera.FishEye so ConfigManager can
        // fill and save it.
        ConfigView configView = new ConfigView(this, R.id.ad_model, "Secene", "Camera.FishEye", CameraFishEyeBean.class);
        mConfigManager.addConfigView(configView);
        // The SystemFunction result decides in onSuccess whether the detect track row is loaded or
        // hidden.
        mConfigManager.updateConfig("SystemFunction",-1, SystemFunctionBean.class,true);
    }

    /**
     * initFishEyeLayout 加载魔镜模式布局
     */
    private void initFishEyeLayout(FishEyePlatformBean data) {
        if (null == data) {
            return;
        }
        // Each mask entry is a mode index. Only indexes inside MyConfig.Fish_Mode get a label;
        // other slots stay null in the labels and 0 in the values.
        mFishModeList = data.getParseMask();
        String[] mScreenStr = new String[mFishModeList.size()];
        int[] val = new int[mFishModeList.size()];
        for (int i = 0; i < mFishModeList.size(); i++) {
            int num = mFishModeList.get(i);
            if (MyConfig.Fish_Mode.length > num) {
                mScreenStr[i] = MyConfig.Fish_Mode[num];
                val[i] = num;
            }
        }
        InitSpinnerText(R.id.ad_model, mScreenStr, val);
    }

    /**
     * Runs once the load chain ends and needs mSimplifyEncodeBean, mRecordParamBean and
     * mEncodeCapabilityInfo to be set; only the first entry of each list is used.
     */
    private void getConfig() {
        DevEncodeSetModel data = mModel;

        data.mSimplifyInfo = data.mSimplifyEncodeBean.get(0);

        data.mRecordInfo = data.mRecordParamBean.get(0);

        // 设置分辨率
        String str = GetResFromIndex(ResolutionInfo.GetIndex(mModel.mSimplifyInfo.MainFormat.Video.Resolution));
        // At first the resolution spinner holds only the current resolution; onTouch builds the
        // full list when the user opens it.
        String[] values = new String[]{str};
        int val = ResolutionInfo.GetIndex(mModel.mSimplifyInfo.MainFormat.Video.Resolution);
        int[] vals = new int[]{val};

        Log.d("ccy", str + "---" + val);
        InitSpinnerText(R.id.ad_resolution, values, vals);

        // 设置录像开关
        if (mModel.mRecordInfo.RecordMode.equals("ConfigRecord")) {
            // ConfigRecord counts as on only when the first mask entry of the first day gives 7,
            // the value saveConfig writes for on (6 for off); ManualRecord always counts as on.
            int value = G.getIntFromHex(mModel.mRecordInfo.Mask[0][0]) == 7 ? 1 : 0;
            mRecordSwitch.setRightImage(value);
        } else if (mModel.mRecordInfo.RecordMode.equals("ManualRecord")) {
            mRecordSwitch.setRightImage(1);
        } else {
            mRecordSwitch.setRightImage(0);
        }

        SetEnable(R.id.ad_fps, true);
        SetEnable(R.id.ad_quality, true);
        SetEnable(R.id.ad_video_clip, true);
        SetEnable(R.id.ad_prerecord, true);
        SetEnable(R.id.ad_resolution, true);
        SetEnable(R.id.ad_264_encode, true);
        mListAudio.setEnable(true);
        mRecordSwitch.setEnable(true);
        mBtnOk.setEnabled(true);
        mImageEnhancement.setEnabled(true);
        findViewById(R.id.net_command).setEnabled(true);
        // The FPS bar is zero based, so 25 fps is shown at progress 24; onProgressChanged and
        // saveConfig add 1 back.
        SetValue(R.id.ad_fps, mModel.mSimplifyInfo.MainFormat.Video.FPS - 1);
        SetValue(R.id.ad_fps_tv, mModel.mSimplifyInfo.MainFormat.Video.FPS + FunSDK.TS("f"));
        SetValue(R.id.ad_quality, mModel.mSimplifyInfo.MainFormat.Video.Quality);
        // The clip bar is offset by 5: a PacketLength of 10 sits at progress 5, and
        // onProgressChanged and saveConfig add 5 back.
        SetValue(R.id.ad_video_clip, mModel.mRecordInfo.PacketLength - 5);
        SetValue(R.id.ad_video_clip_tv, mModel.mRecordInfo.PacketLength + FunSDK.TS("m"));
        SetValue(R.id.ad_prerecord, mModel.mRecordInfo.PreRecord);
        SetValue(R.id.ad_prerecord_tv, mModel.mRecordInfo.PreRecord + FunSDK.TS("s"));
        mListAudio.setRightImage(mModel.mSimplifyInfo.MainFormat.AudioEnable ? 1 : 0);
        // The smallest sub resolution is computed once and then kept in the field for later calls,
        // including onTouch.
        if (mMinSubRes == -1) {
            initMinSubRes();
        }

        // Runs after initMinSubRes so the smallest sub resolution is known before the ability is
        // computed.
        mModel.GetLastAbility(G.getIntFromHex(mModel.mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]), mMinSubRes, 25);

        int res = GetIntValue(R.id.ad_resolution);
        int fps = mModel.getMainMaxRate(res);
        Log.d("ccy", "max fps = " + fps);
        SeekBar seek = (SeekBar) findViewById(R.id.ad_fps);
        // Caps the FPS bar at the highest rate the selected resolution allows: a maximum of 25
        // gives a bar max of 24, that is 1 to 25 fps.
        seek.setMax(fps - 1);

        //SmartH264
        if (null != mSmartH264Object) {
            // The switch is shown inverted: SmartH264 true displays 0 and false displays 1, and
            // saveConfig inverts it back.
            JSONObject jsonObject = mSmartH264Object.getJSONObject(mSmartH264Object.getString("Name"));
            Boolean enabled = jsonObject.getBoolean("SmartH264");
            int ienabled = enabled ? 1 : 0;
            mImageEnhancement.setRightImage(ienabled ^ 1);
        }

        //SmartH264V2
        if (null != mSmarth264V2Object && null != encodeInfo) {
            // Encode spinner values: 3 when SmartH264Plus is above 0 and the plus ability is
            // present, 2 when SmartH264 is true and the main ability is present, otherwise 1.
            JSONObject jsonObject = mSmarth264V2Object.getJSONObject(mSmarth264V2Object.getString("Name"));
            //能力集为true，并且加号标志位>0则显示为264x，能力集为ture，且标志位==0，显示为264，能力集false,显示为264
            int SmartH264PlusV2 = jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).getIntValue("SmartH264Plus");
            boolean SmartH264V2 = jsonObject.getJSONArray("Smart264V2").getJSONObject(0).getBoolean("SmartH264");
            if (SmartH264PlusV2 > 0 && encodeInfo.getuIntel264PlusMain()) {
                SetValue(R.id.ad_264_encode, 3);
            } else if (SmartH264V2 && encodeInfo.getuIntel264Main()) {
                SetValue(R.id.ad_264_encode, 2);
            } else {
                SetValue(R.id.ad_264_encode, 1);
            }
        }
    }

    /**
     * Walks every main resolution bit in GetMainResMark and each sub resolution bit allowed under
     * it, keeping the index with the smallest GetResolutionSize. For example, if indexes 1 and 2
     * are allowed with sizes 100 and 400, mMinSubRes becomes 1. With no bits set it stays -1, and
     * the return value is always 0.
     */
    private int initMinSubRes() {
        int nMainResMark = mModel.GetMainResMark();
        int minSize = 0;
        int minRes = -1;

        for (int i = 0; i < DevEncodeSetModel.N_RESOLUTION_COUNT; ++i) {
            if (((1 << i) & nMainResMark) != 0) {
                int nSubResMark = mModel.GetSubResMark(i);

                for (int j = 0; j < DevEncodeSetModel.N_RESOLUTION_COUNT; ++j) {
                    if (((1 << j) & nSubResMark) != 0) {
                        // minSize 0 marks that nothing has been picked yet, so the first allowed
                        // sub resolution is always taken.
                        if (minSize == 0 || minSize > mModel.GetResolutionSize(j)) {
                            minRes = j;
                            minSize = mModel.GetResolutionSize(j);
                        }
                    }
                }
            }
        }
        mMinSubRes = minRes;
        return 0;
    }

    /**
     * Copies the controls into the model and starts the save chain: Record is sent here and the
     * other configs follow from OnFunSDKResult.
     */
    private void saveConfig() {
        // Returns without saving when the load chain never reached getConfig.
        if (mModel.mRecordInfo == null
                || mModel.mSimplifyInfo == null)
            return;
        int recordOn = mRecordSwitch.getRightValue();
        // The mode becomes ConfigRecord only when the device reported a mode at all.
        if (mModel.mRecordInfo.RecordMode != null)
            mModel.mRecordInfo.RecordMode = "ConfigRecord";
        // Writes the same mask and a full-day time section for each of the 7 days, so Mask and
        // TimeSection need at least 7 rows.
        int nValue = recordOn == 1 ? 7 : 6;
        for (int i = 0; i < 7; ++i) {
            mModel.mRecordInfo.Mask[i][0] = G.getHexFromInt(nValue);
            mModel.mRecordInfo.TimeSection[i][0] = "1 00:00:00-24:00:00";
        }

        // The resolution is read from the spinner's value, which is a resolution index, and turned
        // back into the device's string.
        int res = GetIntValue(R.id.ad_resolution);
        mModel.mSimplifyInfo.MainFormat.Video.Resolution = ResolutionInfo.GetString(res);
        // Undoes the offsets from getConfig: progress 24 saves 25 fps, and clip progress 5 saves
        // PacketLength 10.
        mModel.mSimplifyInfo.MainFormat.Video.FPS = GetIntValue(R.id.ad_fps) + 1;
        mModel.mSimplifyInfo.MainFormat.Video.Quality = GetIntValue(R.id.ad_quality);
        // The bit rate is derived from the chosen resolution and quality, not set by the user.
        mModel.mSimplifyInfo.MainFormat.Video.BitRate = mModel.getNetRate(GetIntValue(R.id.ad_resolution), GetIntValue(R.id.ad_quality));

        mModel.mRecordInfo.PacketLength = GetIntValue(R.id.ad_video_clip) + 5;
        mModel.mRecordInfo.PreRecord = GetIntValue(R.id.ad_prerecord);
        // The same audio switch drives both the main and the extra stream.
        mModel.mSimplifyInfo.MainFormat.AudioEnable = mListAudio.getRightValue() == 1;
        mModel.mSimplifyInfo.ExtraFormat.AudioEnable = mListAudio.getRightValue() == 1;

        //SmartH264
        if (null != mSmartH264Object) {
            // The switch shows the inverse of SmartH264 (see getConfig), so the stored value is
            // negated here.
            boolean smartH264 = mImageEnhancement.getRightValue() == 1 ? true : false;
            JSONObject jsonObject = mSmartH264Object.getJSONObject(mSmartH264Object.getString("Name"));
            jsonObject.put("SmartH264", !smartH264);
        }

        //SmartH264V2
        if (null != mSmarth264V2Object && null != encodeInfo) {
            JSONObject jsonObject = mSmarth264V2Object.getJSONObject(mSmarth264V2Object.getString("Name"));
            // Spinner value 1 clears both flags, 2 sets SmartH264 only, and 3 sets both SmartH264
            // and SmartH264Plus to 1.
            switch (GetIntValue(R.id.ad_264_encode)) {
                case 1:
                    jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
                    jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", false);
                    break;
                case 2:
                    jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
                    jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
                    break;
                case 3:
                    jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 1);
                    jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
                    break;
                default:
                    break;
            }
        }

        int[] abilityValue = new int[6];
        // When checkSubResRate returns true, entries 4 and 5 of the filled array give the extra
        // stream resolution index and frame rate that fit with the new main resolution.
        if (mModel.checkSubResRate(abilityValue, res)) {
            mModel.mSimplifyInfo.ExtraFormat.Video.Resolution = ResolutionInfo.GetString(abilityValue[4]);
            mModel.mSimplifyInfo.ExtraFormat.Video.FPS = abilityValue[5];
        }
        getLoadingDlg().show();
        // Detect tracking is saved only if it was loaded, which happens only when SystemFunction
        // reports support.
        DetectTrackBean detectTrackBean = (DetectTrackBean) mConfigManager.getConfig("Detect.DetectTrack");
        if (null != detectTrackBean) {
            detectTrackBean.setEnable(mDetectTrackSwitch.getRightValue());
            detectTrackBean.setSensitivity(GetIntValue(R.id.ad_detect_track_snsitivity_sp));
            mConfigManager.saveConfig("Detect.DetectTrack",-1, false);
        }
        mConfigManager.saveConfig("Camera.FishEye",-1, true);

        // Record is written first; its acknowledgement under 5129 sends Simplify.Encode, whose
        // acknowledgement sends the Smart H264 config or ends the save.
        String sendData = mModel.mConfigData.getSendData(getFullName("Record"), mModel.mRecordInfo);
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Record", sendData, 0, 5000, 0);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.ad_save:
                saveConfig();
                break;
            case R.id.wifi_connection: //配网
                // Opens network setup with the phone's current Wi-Fi SSID and the device being
                // configured.
                WifiConfigActivity.startActivity(this, XUtils.initSSID(DeviceWifiManager.getInstance(this).getSSID()), DataCenter.Instance().strOptDevID);
                break;
            case R.id.layoutRoot:
                // Hidden panel: a tap within 500 ms of the anchor adds to count without moving the
                // anchor. A tap 500 to 2000 ms after it moves the anchor and keeps count, and a
                // tap after more than 2000 ms moves it and resets count. At 10 the resolution and
                // FPS controls appear and count starts again.
                if (System.currentTimeMillis() - preClickTime < 500) {
                    count++;
                } else {
                    if (System.currentTimeMillis() - preClickTime > 2000) {
                        count = 0;
                    }
                    preClickTime = System.currentTimeMillis();
                }
                if (count == 10) {
                    mResolutionContent.setVisibility(View.VISIBLE);
                    mFPS.setVisibility(View.VISIBLE);
                    count = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        // 5128 carries replies to the DevGetConfigByJson reads and 5129 replies to the
        // DevSetConfigByJson writes; msgContent.str names the config.
        switch (msg.what) {
            case 5128:
                // Any negative result ends the load chain with an error, which leaves the controls
                // disabled.
                if (msg.arg1 < 0) {
                    getLoadingDlg().dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
                } else if (msgContent.pData != null) {
                    if ("Simplify.Encode".equals(msgContent.str)) {
                        // A reply that cannot be parsed stops the chain, so getConfig never runs
                        // and the controls stay disabled.
                        if (!mModel.mConfigData.getDataObj(G.ToString(msgContent.pData), SimplifyEncodeBean.class)) {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            // 获取编码信息成功，获取编码的能力级
                            mModel.mSimplifyEncodeBean = (List<SimplifyEncodeBean>) mModel.mConfigData.getObj();
                            // Each successful parse stores its object in the model and then
                            // requests the next config, so the model fills in order.
                            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "EncodeCapability", 1024, -1, 5000, 0);
                        }
                    } else if ("EncodeCapability".equals(msgContent.str)) {
                        if (!mModel.mConfigData.getDataObj(G.ToString(msgContent.pData), EncodeCapabilityBean.class)) {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            // 获取编码能力集成功，获取录像信息
                            mModel.mEncodeCapabilityInfo = (EncodeCapabilityBean) mModel.mConfigData.getObj();
                            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Record", 1024, -1, 5000, 0);
                        }
                    } else if ("Record".equals(msgContent.str)) {
                        if (!mModel.mConfigData.getDataObj(G.ToString(msgContent.pData), RecordParamBean.class)) {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            mModel.mRecordParamBean = (List<RecordParamBean>) mModel.mConfigData.getObj();
                            // After Record, SystemInfo is read, and the device abilities then pick
                            // which Smart H264 config comes next.
                            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
                        }
                    } else if ("NetWork.NetCommon".equals(msgContent.str)) {
                        if (!mModel.mConfigData.getDataObj(G.ToString(msgContent.pData), NetCommon.class)) {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            mModel.mNetCommon = (NetCommon) mModel.mConfigData.getObj();
                        }
                    } else if ("SystemInfo".equals(msgContent.str)) {
                        if (!mModel.mConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class)) {
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        } else {
                            mModel.mSystemInfoBean = (SystemInfoBean) mModel.mConfigData.getObj();
                            // V2 takes priority over the first Smart H264 config; without either
                            // ability the chain ends here.
                            if (FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264V2") > 0) {
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264V2", 1024 * 4, 0, 5000, 0);
                            } else if (FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264") > 0) {
                                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264", 1024 * 4, 0, 5000, 0);
                            } else {
                                getConfig();
                                getLoadingDlg().dismiss();
                            }
                        }
                    } else if ("AVEnc.SmartH264V2".equals(msgContent.str)) {
                        // The V2 reply alone does not end the chain; the Encode264ability answer
                        // in onSuccess builds the encode spinner and calls getConfig, or onFailed
                        // falls back to AVEnc.SmartH264.
                        mSmarth264V2Object = JSON.parseObject(G.ToString(msgContent.pData));
                        mConfigManager.sendCmd("Encode264ability",1360, HandleConfigData.getSendData("Encode264ability","0x01",null),Encode264AbilityBean.class,false);
                    } else if ("AVEnc.SmartH264".equals(msgContent.str)) {
                        // This ends the chain; on the fallback path encodeInfo is still null, so
                        // getConfig skips the V2 part.
                        mSmartH264Object = JSON.parseObject(G.ToString(msgContent.pData));
                        getConfig();
                        getLoadingDlg().dismiss();
                    }
                } else {
                    // A non-negative result with no data is treated as a failed read and closes
                    // the screen.
                    getLoadingDlg().dismiss();
                    Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 5129:
                // This particular negative code is checked before the general negative case, so it
                // shows the success-and-reboot message and closes the screen instead of an error.
                if (msg.arg1 == -0x2c89) {
                    getLoadingDlg().dismiss();
                    Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (msg.arg1 < 0) {
                    getLoadingDlg().dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    if ("Simplify.Encode".equals(msgContent.str)) {
                        // The V2 object is written only when encodeInfo was loaded, matching the
                        // condition saveConfig used to change it.
                        if (null != mSmarth264V2Object && null != encodeInfo) {
                            FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264V2", mSmarth264V2Object.toJSONString(), 0, 5000, 0);
                        } else if (null == mSmartH264Object) {
                            // Without any Smart H264 object the save chain ends after
                            // Simplify.Encode.
                            getLoadingDlg().dismiss();
                            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show(); // 暂时 直接保存成功
                        } else {
                            FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264", mSmartH264Object.toJSONString(), 0, 5000, 0);
                        }
                    } else if ("Record".equals(msgContent.str)) {
                        // Simplify.Encode is sent only after Record succeeds, so a Record failure
                        // stops the chain before any encode change.
                        String sendData = mModel.mConfigData.getSendData(getFullName("Simplify.Encode"), mModel.mSimplifyInfo);
                        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Simplify.Encode", sendData, 0, 5000, 0);
                    } else if ("NetWork.NetCommon".equals(msgContent.str)) {//不需要保存网络信息
                        getLoadingDlg().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show(); // 暂时 直接保存成功
                    } else if ("AVEnc.SmartH264".equals(msgContent.str)) {
                        getLoadingDlg().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("AVEnc.SmartH264V2".equals(msgContent.str)) {
                        getLoadingDlg().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show(); // 暂时 直接保存成功
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Changing resolution re-caps the FPS bar at that resolution's maximum rate minus 1, as in
        // getConfig.
        if (parent.getId() == R.id.ad_resolution) {
            int res = GetIntValue(R.id.ad_resolution);
            int fps = mModel.getMainMaxRate(res);
            SeekBar seek = (SeekBar) findViewById(R.id.ad_fps);
            seek.setMax(fps - 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The labels use the same offsets as getConfig: progress 0 shows 1 fps and 5 for the clip
        // length, and pre-record shows the raw value.
        switch (seekBar.getId()) {
            case R.id.ad_fps:
                SetValue(R.id.ad_fps_tv, (progress + 1) + FunSDK.TS("f"));
                break;
            case R.id.ad_video_clip:
                SetValue(R.id.ad_video_clip_tv, (progress + 5) + FunSDK.TS("m"));
                break;
            case R.id.ad_prerecord:
                SetValue(R.id.ad_prerecord_tv, (progress) + FunSDK.TS("s"));
                break;
            default:
                break;
        }
    }

    /**
     * Indexes outside 0 to 20 give an empty label instead of reading past the table.
     */
    String GetResFromIndex(int i) {
        if (i < 0 || i > 20)
            return "";
        return DevEncodeSetModel.s_res_str_0[i];
    }

    /**
     * Counts the set bits of resMark among bits 0 to 20 to size the arrays, then fills them in bit
     * order. For example, a mask of 0b1010 gives two entries, the labels for indexes 1 and 3, with
     * values 1 and 3.
     */
    void UpdateResSpanner(int spinnerId, int resMark) {
        int n = 0, s = 0;
        for (int i = 0; i <= 20; ++i) {
            if (((1 << i) & resMark) != 0) {
                n++;
            }
        }
        String[] values = new String[n];
        int[] valInts = new int[n];

        for (int i = 0; i <= 20; ++i) {
            if (((1 << i) & resMark) != 0) {
                values[s] = GetResFromIndex(i);
                valInts[s] = i;
                s++;
            }
        }

        // The current value is read before the list is rebuilt and set again afterwards, so the
        // selection survives when it is still in the new mask.
        int val = GetIntValue(spinnerId);
        InitSpinnerText(spinnerId, values, valInts);
        SetValue(spinnerId, val);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press, the resolution list is narrowed to what the encode power allows at the current
        // frame rate, before the dropdown opens.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.ad_resolution) {
                if (mModel.mEncodeCapabilityInfo != null) {
                    int maxPower = G.getIntFromHex(mModel.mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]);
                    int maxRes = mModel.GetLastAbility(maxPower, mMinSubRes, 25);
                    int mainMask = mModel.GetMainResMark();
                    // Uses the frame rate on the bar (progress + 1), so a higher rate can leave
                    // fewer resolutions to choose from.
                    int fps = GetIntValue(R.id.ad_fps) + 1;
                    int resMask = mModel.GetResMark(maxRes, fps, mainMask);
                    UpdateResSpanner(R.id.ad_resolution, resMask);
                }
            }
        }
        // Returning false lets the spinner handle the touch and open normally.
        return false;
    }

    @Override
    public void onDestroy() {
        // Undoes what initData and initConfigView registered under this class name and the
        // Camera.FishEye view.
        mConfigManager.removeConfig("Camera.FishEye");
        mConfigManager.removeListener(getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onFailed(String s, int i) {
        System.out.println("println---------->>>>onFailed 111 jsonName: " + s + "  configType: " + i);
        //设置界面模式失败
        if("Camera.FishEye".equals(s)){
            // A failed Camera.FishEye shows a message only when the config type is 1.
            if (i == 1) {
                Toast.makeText(this, FunSDK.TS("Switch_Model_F"), Toast.LENGTH_LONG).show();
            }
        }else if("Encode264ability".equals(s)){
            // Without the encode ability data, the first Smart H264 config is read instead, which
            // ends the load chain via getConfig.
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264", 1024 * 4, 0, 5000, 0);
        }
    }

    @Override
    public void onSuccess(String s, int i) {
        System.out.println("println---------->>>>onSuccess 1111  jsonName: " + s + "  configType: " + i);
        // The mode spinner is built first, then Camera.FishEye is requested for the view
        // registered in initConfigView.
        if ("FishEyePlatform".equals(s)) {
            initFishEyeLayout((FishEyePlatformBean) mConfigManager.getConfig(s));
            mConfigManager.updateConfigView("Camera.FishEye",-1, CameraFishEyeBean.class,true);
        } else if ("Camera.FishEye".equals(s)) {
            CameraFishEyeBean bean = (CameraFishEyeBean) mConfigManager.getConfig("Camera.FishEye");
            // Shows the model style rows only when all four conditions hold, including a
            // per-device flag kept in stored settings.
            if (null != bean
                    && DataCenter.Instance().mDevType != 10
                    && (bean.Secene == 10 || bean.Secene == 12)
                    && SPUtil.getInstance(this).getSettingParam("is_fish_hw" + GetCurDevId(), false)) {
                findViewById(R.id.model_style).setVisibility(View.VISIBLE);
                findViewById(R.id.view_gone).setVisibility(View.VISIBLE);
            }
        } else if(StringUtils.contrast("SystemFunction",s)){
            SystemFunctionBean systemFunctionBean = (SystemFunctionBean) mConfigManager.getConfig(s);
            if (null != systemFunctionBean) {
                // Detect tracking is loaded only when supported, otherwise its row is hidden;
                // saveConfig likewise skips it when it never loaded.
                if (systemFunctionBean.OtherFunction.SupportDetectTrack) {
                    mConfigManager.updateConfig("Detect.DetectTrack",-1, DetectTrackBean.class,  true);
                } else {
                    SetViewVisibility(R.id.ad_detect_track_ll, View.GONE);
                }
            }
        } else if(StringUtils.contrast("Detect.DetectTrack",s)){
            DetectTrackBean detectTrackBean = (DetectTrackBean) mConfigManager.getConfig(s);
            if (null != detectTrackBean) {
                SetViewVisibility(R.id.ad_detect_track_ll, View.VISIBLE);

                // The sensitivity spinner is filled before its value is set, and its row follows
                // the enable value just as the switch click listener does.
                this.initDetectTrackSnitivity();
                mDetectTrackSwitch.setRightImage(detectTrackBean.getEnable());
                SetValue(R.id.ad_detect_track_snsitivity_sp, detectTrackBean.getSensitivity());
                SetViewVisibility(R.id.ad_detect_track_snsitivity_rl, detectTrackBean.getEnable() == 1 ? View.VISIBLE : View.GONE);
            }
        }else if ("Encode264ability".equals(s)) {
            // Encode spinner choices follow the two abilities; the values 1 to 3 match what
            // getConfig sets and saveConfig reads.
            encodeInfo = (Encode264AbilityBean) mConfigManager.getConfig("Encode264ability");
            if (encodeInfo == null) {
                return;
            }
            findViewById(R.id.rl_h264_encode).setVisibility(View.VISIBLE);
            //编码显示
            if (encodeInfo.getuIntel264Main() && encodeInfo.getuIntel264PlusMain()) {
                InitSpinnerText(R.id.ad_264_encode, new String[]{"H264", "H264+", "H265X"}, new int[]{1, 2, 3});
            } else if (encodeInfo.getuIntel264PlusMain()) {
                InitSpinnerText(R.id.ad_264_encode, new String[]{"H264", "H265X"}, new int[]{0x01, 0x03});
            } else if (encodeInfo.getuIntel264Main()) {
                InitSpinnerText(R.id.ad_264_encode, new String[]{"H264", "H264+"}, new int[]{0x01, 0x02});
            } else {
                InitSpinnerText(R.id.ad_264_encode, new String[]{"H264"}, new int[]{0x01});
            }
            // This ends the V2 branch of the load chain, now that encodeInfo and the spinner
            // choices are ready.
            getConfig();
            getLoadingDlg().dismiss();
        }
    }

    /**
     * Sensitivity values 0 to 2 are passed unchanged to DetectTrackBean when saving.
     */
    private void  initDetectTrackSnitivity(){
        InitSpinnerText(R.id.ad_detect_track_snsitivity_sp, new String[]{FunSDK.TS("level_low"), FunSDK.TS("level_middle"), FunSDK.TS("level_high")}, new int[]{0x00, 0x01, 0x02});
    }
}
