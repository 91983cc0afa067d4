/*
 * Loads a device's basic settings into one screen and writes edits back; every device exchange is
 * a FunSDK request whose reply arrives in OnFunSDKResult. Loading is a chain in which each reply's
 * branch issues the next request: FbExtraStateCtrl, AVEnc.VideoWidget, ChannelTitle, Camera.Param,
 * the optional network mode, then the language list, the current language and SystemInfo. Volume
 * reads run alongside. saveConfig starts a second chain that sends the edited beans, the channel
 * title, a rendered OSD bitmap, the renamed device record, the network mode and the language.
 * Parsed beans live in fields that both chains share.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.FbExtraStateCtrlBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.utils.Define;
import com.sydevia.utils.DeviceTypeUtil;
import com.sydevia.widget.SpinnerSelectItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备基本设置界面
 *
 * */
public class DevBasicSettingActivity extends BaseActivity implements
				ModifyNameDlg.OnSetDevNameListener, AdapterView.OnItemSelectedListener, SpinnerSelectItem.OnItemSelectedListener {
	
	private XTitleBar mTitle;
	private ListSelectItem mListLamp;      //设备灯
	private ListSelectItem mListName;      //设备名
	private ListSelectItem mListMirror;
	private ListSelectItem mListFlip;
	private ListSelectItem mListHorn;
	private ListSelectItem mListMic;
	private TextView mTvOSD;
	private RelativeLayout mNetWorkLayout;
	private Spinner mNetWorkMode;
	private SpinnerSelectItem mDeviceLanguage;
	private SpinnerSelectItem mSpeedTurnRound;// 转速
	private ListSelectItem mOperateSound;
	/**
	 * Progress and the device's DncThr are linked by progress = (50 - DncThr) / 4 when loading,
	 * and by DncThr = 50 - progress * 4 when the drag ends.
	 */
	private SeekBar mDeviceImageSensibility;;
	private TextView mSensibilityValue;
	
	private boolean hasLed = true;
	
	/**
	 * One parser and serializer is shared by every reply. getObj returns only the most recent
	 * getDataObj result, so each branch reads it straight after parsing.
	 */
	private HandleConfigData<Object> mConfigData;
    /**
     * Only index 0 is read and written, both for the displayed name and for the title sent back on
     * save.
     */
    private List<String> mChannelTitleInfo;
    private VideoWidgetBean mVideoWidgetBean;
    private List<CameraParamBean> mCameraParamList;
    private CameraParamBean mCameraParamInfo;
    private FbExtraStateCtrlBean mFbExtraStateInfo;
	private SystemInfoBean mSystemInfoBean;
	/**
	 * The raw network mode reply is kept so that the spinner can edit its LanOrWan value in place,
	 * and the whole object is resent on save. It stays null when the device lacks the network mode
	 * ability.
	 */
	private JSONObject mNetWorkModeObject;
	private JSONObject mDeviceLanguageObject;
	/**
	 * Holds the untranslated language names from the MultiLanguage reply. A spinner position
	 * indexes this array, so the raw name can be written back.
	 */
	private String[] SpinnerText;
    /**
     * Reused across uploads and rebuilt only when the OSD size changes.
     */
    private SDK_TitleDot mTitleDot;
    private ModifyNameDlg mModifyDlg;
	/**
	 * The volume beans stay null until their read succeeds, and saveConfig sends only those that
	 * are non-null.
	 */
	private DevVolumeBean mDevHornVolumeBean;
	private DevVolumeBean mDevMicVolumeBean; 
    
    /**
     * True while loading. The first ChannelTitle reply clears it, so any later ChannelTitle reply
     * is treated as a save acknowledgement and leads to the OSD upload.
     */
    private boolean isGetConfig = true;
    private boolean is360VR;
    
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.devset_basic);
		// Views are bound before initData sends requests, because the reply handlers write
		// straight into these views.
		initView();
		initData();
	}
	
	private void initView() {
		mTitle = (XTitleBar) findViewById(R.id.basic_set_title);
		mListLamp = (ListSelectItem) findViewById(R.id.set_open_lamp);
		mListName = (ListSelectItem) findViewById(R.id.set_dev_name);
		mListMirror = (ListSelectItem) findViewById(R.id.set_flip_lr);
		mListFlip = (ListSelectItem) findViewById(R.id.set_flip_ud);
		mListHorn = (ListSelectItem) findViewById(R.id.set_dev_audio_volume);
		mListMic = (ListSelectItem) findViewById(R.id.set_dev_mic_volume);
		mTvOSD = (TextView) findViewById(R.id.osd_tv);
		mNetWorkLayout = (RelativeLayout) findViewById(R.id.network_mode_rl);
		mNetWorkMode = (Spinner) findViewById(R.id.network_mode);
		mSpeedTurnRound = (SpinnerSelectItem) findViewById(R.id.speed_turn_round);
		mDeviceLanguage = (SpinnerSelectItem) findViewById(R.id.device_language);
		mOperateSound = (ListSelectItem) findViewById(R.id.set_open_voice);
		mDeviceImageSensibility = (SeekBar) findViewById(R.id.device_Image_Sensibility_seekBar);
        mSensibilityValue = (TextView) findViewById(R.id.sensibility_value);
		
		//判断是否显示开灯
		mListLamp.setVisibility(Define.IsSupportDeviceLight(DataCenter.Instance().getDeviceType(GetCurDevId())) ? View.VISIBLE : View.GONE);
		hasLed = Define.IsSupportDeviceLight(DataCenter.Instance().getDeviceType(GetCurDevId()));
		if (FunSDK.GetDevAbility(GetCurDevId(),"OtherFunction/SupportStatusLed") > 0) {
			mListLamp.setVisibility(View.VISIBLE);
		} else {
			mListLamp.setVisibility(View.GONE);
		}
        //判断是否显示声音
		if (FunSDK.GetDevAbility(GetCurDevId(),"OtherFunction/SupportCloseVoiceTip") > 0) {
			mOperateSound.setVisibility(View.VISIBLE);
		} else {
			mOperateSound.setVisibility(View.GONE);
		}
		
		if (FunSDK.GetDevAbility(GetCurDevId(),"OtherFunction/SupportDNChangeByImage") > 0) {
			findViewById(R.id.device_Image_Sensibility_Rl).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.device_Image_Sensibility_Rl).setVisibility(View.GONE);
		}

		initListener();
		// On device types 10 and 17 the mirror and flip rows are hidden. Camera.Param is still
		// read, but those rows are not offered.
		if(DataCenter.Instance().getDeviceType(GetCurDevId()) == 10 ||
				DataCenter.Instance().getDeviceType(GetCurDevId()) == 17){
			mListMirror.setVisibility(View.GONE);
			mListFlip.setVisibility(View.GONE);
		}
		// A per-device preference flag also hides mirror and flip.
		if(SPUtil.getInstance(this).getSettingParam("is_fish_sw_360"+GetCurDevId(),false)){
			mListMirror.setVisibility(View.GONE);
			mListFlip.setVisibility(View.GONE);
		}

		// Position 0 is Wan and position 1 is Lan. onItemSelected and the System.NetWorkMode
		// branch rely on this order.
		InitSpinnerText(R.id.network_mode, new String[]{FunSDK.TS("Wan"),FunSDK.TS("Lan")},new int[]{0,1});
		mNetWorkMode.setOnItemSelectedListener(this);
		mDeviceLanguage.setOnItemSelectedListener(this);
		mDeviceImageSensibility.setOnSeekBarChangeListener(this);

		// The three speed positions are stored as the turn_around_speed preference. A stored 1
		// selects Normal.
		InitSpinnerText(R.id.speed_turn_round, new String[]{
						FunSDK.TS("Slow"), FunSDK.TS("Normal"), FunSDK.TS("Fast") }, new int[]{0, 1, 2});
	}
	
	private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
			
			@Override
			public void onRightClick() {
				// Saving starts the write chain; there is no validation step before it.
				saveConfig();
			}
		});

		// The ids of these rows are handled in OnClicked.
		mListName.setOnClickListener(this);
		mListHorn.setOnClickListener(this);
		mListMic.setOnClickListener(this);
	}

	private void initData() {
		// The dialog stays up through the whole load chain. It is dismissed only by a terminal
		// branch (SystemInfo, empty language list, Camera.Param failure) or by an error.
		getLoadingDlg().show();
		mConfigData = new HandleConfigData<Object>();
		//灯
		FunSDK.DevGetConfigByJson(
				GetId(),
				GetCurDevId(),
				"FbExtraStateCtrl",
				1024,
				-1, 5000, 0);
		//音量
		if (FunSDK.GetDevAbility(GetCurDevId(),"OtherFunction/SupportSetVolume") > 0) {
			FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "fVideo.Volume", 1024, 0, 5000, 0);
			FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "fVideo.InVolume", 1024, 0, 5000, 0);
		}
	}
	
    private void getConfig() {
        // Fills the views from whichever beans have loaded, and skips any that are null. This lets
        // it run after a partial load, such as a Camera.Param failure or an empty language list.
        if (mCameraParamList != null && !is360VR) {
            mCameraParamInfo = mCameraParamList.get(0);
            
            // PictureMirror and PictureFlip are hex strings on the device. They are turned into an
            // int state for the switch image.
            int left_right_select = G.getIntFromHex(mCameraParamInfo.PictureMirror);
    		int up_down_select = G.getIntFromHex(mCameraParamInfo.PictureFlip);
    		mListMirror.setRightImage(left_right_select);
    		mListFlip.setRightImage(up_down_select);
			// For example, DncThr 30 gives (50 - 30) / 4 = 5, and DncThr 31 gives 19 / 4 = 4
			// because of integer division.
			int sensibility = (50 - (mCameraParamInfo.DncThr))/4;
			mDeviceImageSensibility.setProgress(sensibility);
    	}
        if (mChannelTitleInfo != null) {
			mListName.setRightText(mChannelTitleInfo.get(0));
			setOSDName(mChannelTitleInfo.get(0));
		}
		
		// Fills the lamp and voice-tip switches from the same FbExtraStateCtrl bean.
		if (mFbExtraStateInfo != null) {
			int isOpenDeviceLamp = mFbExtraStateInfo.getIson();
			mListLamp.setRightImage(isOpenDeviceLamp);
			int isPlayVoiceTip = mFbExtraStateInfo.getPlayVoiceTip();
			mOperateSound.setRightImage(isPlayVoiceTip);
		}
	}
    
    /**
     * 保存配置信息
     * */
    private void saveConfig() {
		getLoadingDlg().show(FunSDK.TS("Saving"));
		// A position of -1 means nothing is selected, and in that case the stored speed is left
		// untouched.
		if (mSpeedTurnRound.getSelectedItemPosition() != -1) {
			SPUtil.getInstance(getApplicationContext()).setSettingParam(
					"turn_around_speed" + GetCurDevId(),
					mSpeedTurnRound.getSelectedItemPosition());
		}

		// The switch values are copied into the loaded bean so that all its other fields are sent
		// back unchanged.
		if ( mFbExtraStateInfo != null) {
			mFbExtraStateInfo.setIson(mListLamp.getRightValue());
			mFbExtraStateInfo.setPlayVoiceTip(mOperateSound.getRightValue());
			FunSDK.DevSetConfigByJson(
					GetId(), GetCurDevId(), "FbExtraStateCtrl",
					mConfigData.getSendData("FbExtraStateCtrl",
							mFbExtraStateInfo),
					-1, 5000, 0);
		}
		if (mCameraParamInfo != null && !is360VR) {
			// The reverse of the load conversion: the int switch state becomes a hex string again.
			mCameraParamInfo.PictureMirror = G.getHexFromInt(mListMirror.getRightValue());
			mCameraParamInfo.PictureFlip = G.getHexFromInt(mListFlip.getRightValue());
			FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
					"Camera.Param",
					mConfigData.getSendData(getFullName("Camera.Param"), mCameraParamInfo), 0, 5000, 0);
		}
		if(mDevHornVolumeBean != null){
			// Both volume beans are sent with AudioMode "Single". Left and right volume are
			// already equal, because the seek bar listener sets both.
			mDevHornVolumeBean.setAudioMode("Single");
			FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "fVideo.Volume",
					mConfigData.getSendData(getFullName("fVideo.Volume"), mDevHornVolumeBean), 0, 5000, 0);
		}
		if(mDevMicVolumeBean != null){
			mDevMicVolumeBean.setAudioMode("Single");
			FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "fVideo.InVolume",
					mConfigData.getSendData(getFullName("fVideo.InVolume"), mDevMicVolumeBean), 0, 5000, 0);
		}
		
		// Sent on every save. Its reply in the 5129 branch carries the save on to the channel
		// title and everything after it.
		FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
				"AVEnc.VideoWidget",
				mConfigData.getSendData(getFullName("AVEnc.VideoWidget"), mVideoWidgetBean), 0, 5000, 0);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.set_dev_name:
			// The dialog is prefilled with the current name. onSetDevName receives the result.
			mModifyDlg = new ModifyNameDlg(this, mListName.getRightText());
			mModifyDlg.setHitText(mListName.getRightText());
			mModifyDlg.setDevNameListener(this);
			mModifyDlg.show();
			break;

		case R.id.set_dev_audio_volume:
			// Toggles the row's extra view, which holds the volume seek bar set up in
			// initHornVolume.
			mListHorn.toggleExtraView();
			break;
		case R.id.set_dev_mic_volume:
			mListMic.toggleExtraView();
			break;
		default:
			break;
		}
	};	
		
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		Log.d("DevBasicSet", "ex.str = " + msgContent.str + "///arg = " + msg.arg1);
		// The read-failure checks for FbExtraStateCtrl and Camera.Param run before the generic
		// error handling, so those failures do not stop the screen.
		if(msg.what == 5128 && "FbExtraStateCtrl".equals(msgContent.str)){
			// Any negative read result only hides the lamp row, and loading continues with
			// AVEnc.VideoWidget. The -400009 and -11406 tests are already covered by arg1 < 0.
			if(msg.arg1 < 0 || msg.arg1 == -400009 || msg.arg1 == -11406){
				mListLamp.setVisibility(View.GONE);
				FunSDK.DevGetConfigByJson(
						GetId(),
						GetCurDevId(),
						"AVEnc.VideoWidget",
						1024,
						0, 5000, 0);
				return 0;
			}
		}else if (msg.what == 5128 && "Camera.Param".equals(msgContent.str)) {
	        // If Camera.Param fails, mirror and flip are hidden and the load ends here. The
	        // network mode and language steps are skipped, and getConfig fills what has loaded so
	        // far.
	        if(msg.arg1 < 0)
	        {
	        	mListMirror.setVisibility(View.GONE);
				mListFlip.setVisibility(View.GONE);
	        	getLoadingDlg().dismiss();
	        	getConfig();
		        return 0;
	        }
        }
		
		// A -11401 result is checked before the generic negative branch. It closes the screen with
		// a reboot notice instead of an error dialog.
		if (msg.arg1 == -11401) {
			getLoadingDlg().dismiss();
			Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), 0).show();
			finish();
			return 0;
		}
		// Any other failure, in either chain, dismisses the dialog and shows the error. The chain
		// stops there.
		if(msg.arg1 < 0)
		{
			getLoadingDlg().dismiss();
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
			return 0;
		}
		switch (msg.what) {
		case 5128:
			if (msgContent.pData != null) {
				if("FbExtraStateCtrl".equals(msgContent.str)){
					// A reply that parses but yields no FbExtraStateCtrlBean hides the lamp row.
					// Either way the load moves on to AVEnc.VideoWidget.
					if(mConfigData.getDataObj(G.ToString(msgContent.pData), FbExtraStateCtrlBean.class))
					{
						Log.d("DevBasicSet", G.ToString(msgContent.pData) + "----------");
						if(mConfigData.getObj() instanceof FbExtraStateCtrlBean)
							mFbExtraStateInfo = (FbExtraStateCtrlBean) (mConfigData.getObj());
						else
							mListLamp.setVisibility(View.GONE);
						FunSDK.DevGetConfigByJson(
								GetId(),
								GetCurDevId(),
								"AVEnc.VideoWidget",
								1024,
								0, 5000, 0);
					}else{
						mListLamp.setVisibility(View.GONE);
						FunSDK.DevGetConfigByJson(
								GetId(),
								GetCurDevId(),
								"AVEnc.VideoWidget",
								1024,
								0, 5000, 0);
					}
				}else if ("Camera.Param".equals(msgContent.str)) {
						// A parsed Camera.Param reply is a list, and getConfig uses only its first
						// element.
						if(mConfigData.getDataObj(G.ToString(msgContent.pData), CameraParamBean.class))
			            {
							mCameraParamList = (List<CameraParamBean>) (mConfigData.getObj());
			                // The next step depends on the ability: devices with
			                // SupportNetWorkMode read System.NetWorkMode first, and the others go
			                // straight to the language list.
			                if (FunSDK.GetDevAbility(GetCurDevId(),
							"OtherFunction/SupportNetWorkMode") > 0) 
							{
								FunSDK.DevGetConfigByJson(
										GetId(),
										GetCurDevId(),
										"System.NetWorkMode",
										1024,
										-1, 5000, 0);
			                }else{
			                	FunSDK.DevCmdGeneral(GetId(),GetCurDevId(),1360, "MultiLanguage",
					    				-1,5000,null,0,0);
			                }
		                }else{
							Toast.makeText(this,
							FunSDK.TS("Analyze_Config_Failed"),
							Toast.LENGTH_LONG).show();
						finish();
					}
				}else if ("AVEnc.VideoWidget".equals(msgContent.str)) {
					// The VideoWidget bean is kept for saving, and onSetDevName edits its channel
					// title. Next the channel title is read.
					if (mConfigData.getDataObj(G.ToString(msgContent.pData), VideoWidgetBean.class)) {
						mVideoWidgetBean = (VideoWidgetBean) (mConfigData.getObj());
						FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle",
								-1, 5000, null, -1, 0);
					} else {
						getLoadingDlg().dismiss();
						Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
						finish();
					}
				}else if ("System.NetWorkMode".equals(msgContent.str)){
					if (msgContent.pData != null && msgContent.pData.length > 0) {
						mNetWorkModeObject = (JSONObject) JSON.parse(G.ToString(msgContent.pData));
						// A LanOrWan value other than Wan or Lan leaves the spinner at its default
						// position.
						String lanOrWan = ((JSONObject) mNetWorkModeObject.get("System.NetWorkMode")).getString("LanOrWan");
						if ("Wan".equals(lanOrWan)) {
							mNetWorkMode.setSelection(0);
						}else if ("Lan".equals(lanOrWan))
						{
							mNetWorkMode.setSelection(1);
						}
						// After the network mode, the load continues with the language list, just
						// as when the ability is absent.
						FunSDK.DevCmdGeneral(GetId(),GetCurDevId(),1360, "MultiLanguage",
			    				-1,5000,null,0,0);
					}else {
						getLoadingDlg().dismiss();
						Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
						finish();
					}
				}else if ("General.Location.Language".equals(msgContent.str)){
					if (msgContent.pData != null && msgContent.pData.length > 0) {
						LoadingDialog.getInstance(this).dismiss();
						
						// The whole reply object is kept so that a spinner change can replace its
						// value and resend it.
						mDeviceLanguageObject = JSON.parseObject(G.ToString(msgContent.pData));
						String device_language = mDeviceLanguageObject.getString("General.Location.Language");
						// The device's current language is matched against the raw names. If
						// nothing matches, the spinner keeps its current position.
						if (SpinnerText != null) {
							for (int j = 0; j < SpinnerText.length; j++) {
								if (SpinnerText[j].equals(device_language)) {
									mDeviceLanguage.setSelection(j);
									break;
								}
							}
						}
						
						// SystemInfo is the last read. getConfig runs now rather than waiting for
						// it, because SystemInfo only affects the turn-speed row.
						FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
						getConfig();
					}else {
						getLoadingDlg().dismiss();
						Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
						finish();
					}
				}else if ("SystemInfo".equals(msgContent.str)) {
					if (mConfigData.getDataObj(G.ToString(msgContent.pData), SystemInfoBean.class)) {
						mSystemInfoBean = (SystemInfoBean) (mConfigData.getObj());
						if(mSystemInfoBean != null) {
							// The turn-speed row is shown only for turn-round devices. Its saved
							// position defaults to 1, which is Normal, when no preference has been
							// stored.
							if (DeviceTypeUtil.IsTurnRoundDevice(GetCurDevId(),mSystemInfoBean)) {
								findViewById(R.id.speed_turn_round).setVisibility(
										View.VISIBLE);
								int turn_around_speed = SPUtil
										.getInstance(getApplicationContext())
										.getSettingParam("turn_around_speed" + GetCurDevId(), 1);

								mSpeedTurnRound.setSelection(turn_around_speed);
							} else {
								findViewById(R.id.speed_turn_round).setVisibility(View.GONE);
							}
						}else{
							findViewById(R.id.speed_turn_round).setVisibility(View.GONE);
						}
						// This is the normal end of the load chain.
						getLoadingDlg().dismiss();
					} else {
						getLoadingDlg().dismiss();
						Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
					}
				}else if("fVideo.Volume".equals(msgContent.str)){
	        		// A volume reply that fails to parse is ignored, and the row keeps its default
	        		// state.
	        		if(mConfigData.getDataObj(G.ToString(msgContent.pData), DevVolumeBean.class))
	        		{
	        			mDevHornVolumeBean = (DevVolumeBean) (mConfigData.getObj());
						initHornVolume();
	        		};
	        	}else if("fVideo.InVolume".equals(msgContent.str)){
	        		if(mConfigData.getDataObj(G.ToString(msgContent.pData), DevVolumeBean.class))
	        		{
	        			mDevMicVolumeBean = (DevVolumeBean) (mConfigData.getObj());
						initMicVolume();
	        		};
	        	}
			} else {
	            // A 5128 reply with no data closes the screen, whichever config it names.
	            getLoadingDlg().dismiss();
				Toast.makeText(this,
						FunSDK.TS("get_config_f"),
						Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case 5131:
			if ("ChannelTitle".equals(msgContent.str)) {
				// This branch takes the load path while isGetConfig is true, and the
				// save-acknowledgement path after that.
				if(isGetConfig)
				{
					if (msgContent.pData != null) {
						if (mConfigData.getDataObj(G.ToString(msgContent.pData), String.class)) {
				            mChannelTitleInfo = (List<String>) (mConfigData.getObj());
				            // Clearing the flag before requesting Camera.Param ensures that the
				            // save chain's ChannelTitle reply takes the else path.
				            isGetConfig = false;
				            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.Param",
								1024, -1, 5000, 0);
						} else {
							getLoadingDlg().dismiss();
							Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
							finish();
						}
					} else {
						Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					byte[] p;
					// The OSD TextView, already sized by setOSDName, is rendered into a pixel
					// buffer. If the result is null, the upload is skipped and the save chain
					// stops at this point.
					p = XUtils.getPixelsToDevice(mTvOSD);

					if (p != null) {
						// The dot struct is created again whenever the OSD size changes. Width and height
						// are overwritten on every upload, because a rename changes the OSD width.
						// They are cast to short.
						if (mTitleDot == null || mTitleDot.st_0_width != (short) mTvOSD.getWidth()
								|| mTitleDot.st_1_height != (short) mTvOSD.getHeight())
							mTitleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
						G.SetValue(mTitleDot.st_3_pDotBuf, p);
						mTitleDot.st_0_width = (short) mTvOSD.getWidth();
						mTitleDot.st_1_height = (short) mTvOSD.getHeight();
						// 发送数据
						FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1050,
								"TitleDot", 1024, 5000, G.ObjToBytes(mTitleDot), -1, 0);
					}
				}
			}else if(msgContent.str.equals("TitleDot")){

				// If the device has no local record, the dialog is dismissed and the save chain
				// ends before the network mode and language are written.
				SDBDeviceInfo tempDevInfo = DataCenter.Instance().GetDBDeviceInfo(GetCurDevId());
				if(tempDevInfo == null) {
					getLoadingDlg().dismiss();
					break;
				}
				// A copy is taken before the record is edited. The MAC and DMZ port are taken from
				// that copy.
				SDBDeviceInfo info = (SDBDeviceInfo) (tempDevInfo.clone());
				tempDevInfo.st_0_Devmac = info.st_0_Devmac;
				
				
				// The channel is cleared before serialization, so only the device fields are sent.
				tempDevInfo.setChannel(null);
				
				tempDevInfo.st_6_nDMZTcpPort = info.st_6_nDMZTcpPort;
				// The new name comes from the name row, which onSetDevName has updated.
				G.SetValue(tempDevInfo.st_1_Devname,mListName.getRightText());
				
				// The edited record is serialized and submitted, and the 5005 branch below
				// continues the save.
				FunSDK.SysChangeDevInfo(GetId(),G.ObjToBytes(tempDevInfo),"","",0);
				
			}else if("MultiLanguage".equals(msgContent.str)) {
				if(msgContent.pData != null) {
					JSONObject mMultiLanguage = JSON.parseObject(G.ToString(msgContent.pData));
					// A missing or empty list hides the language row. No reply at all (null pData)
					// leaves the loading dialog open.
					JSONArray mLanguages = (JSONArray) mMultiLanguage.get("MultiLanguage");
					if(mLanguages != null && mLanguages.size() > 0) {
						int[] mSpinnerData = new int[mLanguages.size()];
						// The raw names are kept in SpinnerText, and the spinner shows translated
						// labels. Position j maps to SpinnerText[j].
						SpinnerText = new String[mLanguages.size()];
						SpinnerText = mLanguages.toArray(SpinnerText);
						String[] tempSpinnerText = new String[mLanguages.size()];
						for (int j = 0; j < mLanguages.size(); j++) {
							mSpinnerData[j] = j;
							tempSpinnerText[j] = FunSDK.TS(SpinnerText[j]);
						}
						InitSpinnerText(R.id.device_language, tempSpinnerText, mSpinnerData);
						findViewById(R.id.device_language).setVisibility(View.VISIBLE);

						// The current language is read only after the spinner is populated, so
						// that its index can be matched.
						FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "General.Location.Language",
								1024, -1, 5000, 0);
					}else {
						// An empty language list hides the row and ends the load chain, so
						// SystemInfo is not reached. The rows already fetched are filled in directly.
						LoadingDialog.getInstance(this).dismiss();
						findViewById(R.id.device_language).setVisibility(View.GONE);
						getConfig();
					}
				}
			}
			break;
		case 5129:
			if ("AVEnc.VideoWidget".equals(msgContent.str)) {
				if (mChannelTitleInfo != null) {
					// The title is overwritten with the edited name before it is sent. A null
					// title list means the load never reached ChannelTitle, so the save fails.
					mChannelTitleInfo.set(0, mListName.getRightText());
					FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle",
							-1, 5000,
							mConfigData.getSendData("ChannelTitle", mChannelTitleInfo).getBytes(),
							-1, 0);
				} else {
					Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
				}
			}else if ("System.NetWorkMode".equals(msgContent.str)) {
				// After the network mode is written, the language is sent if it was loaded.
				// Otherwise the save ends here.
				if (mDeviceLanguageObject != null) {
					FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "General.Location.Language",
							mDeviceLanguageObject.toJSONString(), 0, 5000, 0);
				} else {
					getLoadingDlg().dismiss();
					Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
				}
			}else if("General.Location.Language".equals(msgContent.str)){
				// The language write is the final link of the save chain.
				getLoadingDlg().dismiss();
				Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			break;
		case 5005:
			// Subscribers receive a MessageEvent with code 2 for this device before the remaining
			// writes are sent.
			EventBus.getDefault().post(new MessageEvent(2, GetCurDevId()));
			// The network mode is written first when it was loaded. Its 5129 reply then sends the
			// language, so both go out in sequence rather than together.
			if (mNetWorkModeObject != null) {
				FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.NetWorkMode",
						mNetWorkModeObject.toJSONString(), 0, 5000, 0);
			} else if (mDeviceLanguageObject != null) {
				FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "General.Location.Language",
						mDeviceLanguageObject.toJSONString(), 0, 5000, 0);
			} else {
				getLoadingDlg().dismiss();
				Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		return 0;
	}

    @Override
    public void onSetDevName(String napmeString) {
    	// Updating the name row and the VideoWidget title only changes local state. Nothing
    	// reaches the device until saveConfig runs.
    	mListName.setRightText(napmeString);
    	if (mVideoWidgetBean != null) {
    		mVideoWidgetBean.getChannelTitle().setName(napmeString);
		}
		// The OSD is resized now, so the bitmap uploaded later matches the new name's width.
		setOSDName(napmeString);
    }

	/**
	 * 设置OSD叠加信息
	 * */
	private void setOSDName(String name) {
		// The text width is measured with the TextView's own Paint, so it matches what is rendered
		// into the bitmap.
		mTvOSD.setText(name);
		// The OSD width is rounded up to a multiple of 8 pixels before the text is rendered into
		// the TitleDot bitmap. For example, a measured 53.4 becomes 54, giving x = 6 and a width of
		// (int)(54+2) = 56. A measured 48.0 stays at 48.
		float f = (float) Math.ceil(mTvOSD.getPaint().measureText(name));
		int x = ((int) f) % 8;
		int y = (int) f;
		if (x != 0) {
			mTvOSD.setWidth((int)(f + 8 - x));
		}else {
			mTvOSD.setWidth(y);
		}
		// requestLayout makes the new width take effect on the next layout pass, before the view's
		// pixels are captured for the TitleDot upload.
		findViewById(R.id.osd_tv).requestLayout();
	}
    
	@Override
	public void onItemSelected(ViewGroup parent, AdapterView<?> arg0,
							   View arg1, int arg2, long arg3, boolean first) {
		// Only calls where first is true update the language. The raw name at the selected index
		// replaces the value in the kept reply object.
		if (first) {
			if (parent.getId() == R.id.device_language) {
				// A selection made before the language reply has loaded is ignored.
				if (mDeviceLanguageObject != null) {
					if(SpinnerText != null)
					{
						String tempValue = SpinnerText[arg2];
						mDeviceLanguageObject.put("General.Location.Language",tempValue);
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Selections are ignored until the network mode has loaded. Positions other than 0 and 1
		// change nothing.
		if(mNetWorkModeObject != null){
			if(arg0.getId() == R.id.network_mode)
			{
				if (arg2 == 0) {
					((JSONObject)mNetWorkModeObject.get("System.NetWorkMode")).put("LanOrWan", "Wan");
				}else if (arg2 == 1) {
					((JSONObject)mNetWorkModeObject.get("System.NetWorkMode")).put("LanOrWan", "Lan");
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()){
			case R.id.device_Image_Sensibility_seekBar:
				// Shows the raw progress value. The device threshold itself is updated only when
				// the drag ends.
				mSensibilityValue.setText(String.valueOf(progress));
				break;
			default:
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()){
			case R.id.device_Image_Sensibility_seekBar:
				if (mCameraParamInfo != null) {
					// This is the reverse of the load formula. For example, progress 5 gives 50 -
					// 20 = 30, and progress 4 gives 34.
					mCameraParamInfo.DncThr = (50 - (seekBar.getProgress()*4));
					Log.d(TAG, String.valueOf(mCameraParamInfo.DncThr));
				}
				break;
			default:
				break;
		}
	}
	
	private void initHornVolume() {
		// Called only after a successful volume parse, and it reveals the row for devices that
		// report a volume.
		if(mDevHornVolumeBean!=null){
			mListHorn.setVisibility(View.VISIBLE);
			SeekBar seekBar  = mListHorn.getExtraSeekbar();
			seekBar.setMax(100);
			// The listener is attached before setProgress. The initial setProgress therefore
			// writes the right volume into both channels and the label.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mDevHornVolumeBean.setLeftVolume(progress);
					mDevHornVolumeBean.setRightVolume(progress);
					mListHorn.setRightText(""+progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// The bar starts from the right-channel volume, and the label is set to the same
			// value.
			seekBar.setProgress(mDevHornVolumeBean.getRightVolume());
			mListHorn.setRightText(""+mDevHornVolumeBean.getRightVolume());
		}
	}

	private void initMicVolume() {
		// Works the same way as initHornVolume, but for the input volume bean and the mic row.
		if(mDevMicVolumeBean!=null){
			mListMic.setVisibility(View.VISIBLE);
			SeekBar seekBar  = mListMic.getExtraSeekbar();
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mDevMicVolumeBean.setLeftVolume(progress);
					mDevMicVolumeBean.setRightVolume(progress);
					mListMic.setRightText(""+progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// The initial progress comes from the right-channel input volume, which the listener
			// then copies to both channels.
			seekBar.setProgress(mDevMicVolumeBean.getRightVolume());
			mListMic.setRightText(""+mDevMicVolumeBean.getRightVolume());
		}
	}
	
}
