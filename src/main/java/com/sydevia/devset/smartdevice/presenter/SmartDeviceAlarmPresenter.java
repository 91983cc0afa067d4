/*
 * Drives a smart-device alarm screen: it sends commands through a per-device ConfigManager, turns
 * the replies into the device list, the three-entry mode menu and the current mode, then asks the
 * ISmartDeviceAlarmView to redraw. Loading runs as a chain: updateAlarmModeList builds the menu
 * and then requests the current mode config, whose reply replaces the device list, queries each
 * device's link state and, for linked devices, their status. Parsed replies arrive in onSuccess,
 * while change commands and raw replies arrive in onResult, where the int given to sendCmd comes
 * back as ex.seq and picks the row to update. Requested values wait in the temp fields and
 * pendingDevStatus until their reply reports success.
 */
package com.sydevia.devset.smartdevice.presenter;

import android.content.Context;
import android.os.Message;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmModeMenuBean;
import com.lib.sdk.bean.GetAllDevListBean;
import com.lib.sdk.bean.GetAllModeListBean;
import com.lib.sdk.bean.GetModeConfigBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.smartdevice.InquiryStatusBean;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean2;
import com.lib.sdk.bean.smartdevice.OPCurtainCmdBean;
import com.lib.sdk.bean.smartdevice.OPWallSwitchCmdBean;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;
import com.sydevia.devset.smartdevice.listener.SmartDeviceAlarmContract;
import com.sydevia.manager.ConfigManager;
import com.sydevia.sensor.SensorCommon;
import com.sydevia.xinterface.OnConfigViewExListener;

import java.util.ArrayList;
import java.util.List;

public class SmartDeviceAlarmPresenter implements OnConfigViewExListener{

	private Context context;
	private List<AlarmModeMenuBean> menuData;
	private List<GetAllDevListBean> devListInfo;
	private List<GetAllModeListBean> modeList;
	private GetModeConfigBean defineMode;
	private ConfigManager configManager;
	private SmartDeviceAlarmContract.ISmartDeviceAlarmView iSmartDeviceAlarmView;

	/**
	 * Name asked for by the latest changeDevName call; there is only this one slot, so a second
	 * rename sent before the first reply overwrites it.
	 */
	private String tempNewDevName;
	/**
	 * Value sent by the latest changeDevRelationStatus call, written into the row's function
	 * status when the curtain or switch reply succeeds, then reset to 0.
	 */
	private int tempDevStatus;
	/**
	 * Requested alarm status per list position, kept until the ChangeDevStatus reply for that
	 * position succeeds; unlike the single temp fields, several rows can wait at once.
	 */
	private SparseIntArray pendingDevStatus = new SparseIntArray();
	/**
	 * Mode name after StringUtils.getWholeText(name, 31), copied into menu entry 2 and defineMode
	 * once the ChangeModeName reply succeeds.
	 */
	private String tempModeName;

	public SmartDeviceAlarmPresenter(Context context, String devId, SmartDeviceAlarmContract.ISmartDeviceAlarmView iSmartDeviceAlarmView) {
		this.iSmartDeviceAlarmView = iSmartDeviceAlarmView;
		this.context = context;
		menuData = new ArrayList<>();
		devListInfo = new ArrayList<>();
		modeList = new ArrayList<>();
		// Registers this presenter under its class name; the lifecycle methods add and remove the
		// listener with the same key.
		configManager = ConfigManager.getInstance(this.context, this.getClass().getName(), devId, this);
		// The SystemFunction reply is handled in the sn == 0 branch of onSuccess, where it may
		// show the preset view.
		configManager.updateConfig("SystemFunction", -1, SystemFunctionBean.class, false);
	}

	/**
	 * 更新设备列表信息
	 */
	public void updateDevListData(){
		// The reply is parsed as a GetAllDevListBean list, and onSuccess replaces devListInfo with
		// it.
		configManager.sendCmd("GetAllDevList", 2046
				, OPConsumerProCmdBean.getCmdJson("GetAllDevList", "", ""), GetAllDevListBean.class, 0, false);
	}

	/**
	 * 修改设备名称
	 */
	public void changeDevName(int position, String newName){
		// Positions at or past the list end are ignored, as in the other row-based methods.
		if(position >= devListInfo.size()) return;
		GetAllDevListBean dev = devListInfo.get(position);
		if(dev!=null){
			tempNewDevName = newName;
			// The position goes out as the sequence number so onResult finds the same row through
			// ex.seq.
			configManager.sendCmd("ChangeDevName", 2046
					, OPConsumerProCmdBean.getCmdJson("ChangeDevName", dev.DevID, newName)
					, GetAllDevListBean.class, position, true);
		}
	}

	/**
	 * 修改设备状态
	 */
	public void changeDevStatus(int position, int status){
		if(position >= devListInfo.size()) return;
		GetAllDevListBean dev = devListInfo.get(position);
		if(dev!=null){
			// Stored before sending so the reply applies the value requested for its own position.
			pendingDevStatus.put(position, status);

			// Needs defineMode already loaded, since its CurMode is sent with the device ID.
			configManager.sendCmd("ChangeDevStatus", 2046
					, OPConsumerProCmdBean2.getCmdJson("ChangeDevStatus", dev.DevID, defineMode.CurMode, status)
					, GetAllDevListBean.class, position, true);
		}
	}

	/**
	 * 修改设备联动状态
	 */
	public void changeDevRelationStatus(int position, int index, int status){
		if(position >= devListInfo.size()) return;
		GetAllDevListBean dev = devListInfo.get(position);
		if(dev!=null){
			tempDevStatus = status;
			// Only curtains (103) and wall switches (102) get a command; other device types send
			// nothing.
			if (dev.DevType==103){
				configManager.sendCmd("ChangeCurtainState", 2046
						, OPCurtainCmdBean.getCmdJson(dev.DevID, status)
						, null, position, true);
			} else if (dev.DevType==102){
				// Builds an 8-bit value with every bit set except the chosen one; for index 2, 1
				// << 2 = 0x04 and 0x04 ^ 0xFF = 0xFB.
				int value= (1 << index) ^ 0xFF;
				configManager.sendCmd("ChangeSwitchState", 2046
						, OPWallSwitchCmdBean.getCmdJson(dev.DevID, status,value)
						, null, position, true);
			}
		}
	}

	/**
	 * 删除设备
	 */
	public void deleteDev(int position){
		if(position >= devListInfo.size()) return;
		GetAllDevListBean dev = devListInfo.get(position);
		if(dev != null){
			// The row is removed locally only when onResult sees a successful reply.
			configManager.sendCmd("DeleteDev", 2046
					, OPConsumerProCmdBean.getCmdJson("DeleteDev", dev.DevID,"")
					, GetAllDevListBean.class, position, true);
		}
	}

	/**
	 * 更新模式列表
	 */
	public void updateAlarmModeList(){
		// Starts the loading chain: the reply builds the menu and then requests the current mode.
		configManager.sendCmd("GetAllModeList", 2046
				, OPConsumerProCmdBean.getCmdJson("GetAllModeList", "", ""), GetAllModeListBean.class, 0, true);
	}


	/**
	 * 更新当前模式信息
	 */
	private void updateAlarmMode(){
		// Called from onSuccess only after the mode list has built menuData, so getCurAlarmMode
		// can index into it.
		configManager.sendCmd("GetModeConfig", 2046
				, OPConsumerProCmdBean.getCmdJson("GetModeConfig", "", ""), GetModeConfigBean.class, 0, true);
	}

	/**
	 * 修改模式名称
	 */
	public void changeAlarmModeName(String name){
		tempModeName = StringUtils.getWholeText(name, 31);
		// The fixed ID "003" addresses the third mode, whose menu entry at index 2 is renamed on
		// success.
		configManager.sendCmd("ChangeModeName", 2046
				, OPConsumerProCmdBean.getCmdJson("ChangeModeName", "003", name)
				, GetAllDevListBean.class, 0, true);
	}

	/**
	 * 修改模式
	 */
	public void changeAlarmMode(int index){

		// Mode IDs are one-based and zero-padded: index 0 gives "001", index 2 gives "003".
		// CurMode is set before the reply arrives, and the reply then reloads the device list like
		// GetModeConfig.
		defineMode.CurMode = "00" + String.valueOf(index + 1);

		configManager.sendCmd("ChangeMode", 2046
				, OPConsumerProCmdBean.getCmdJson("ChangeMode", defineMode.CurMode, "")
				, GetModeConfigBean.class, index, true);
	}

	/*
	 * 刷新联动状态
	 */
	private void refreshDevLinkStatus(){
		if(devListInfo == null) return;
		for(int i = 0; i < devListInfo.size(); i++){
			GetAllDevListBean dev = devListInfo.get(i);
			if(dev.DevType == 105) continue;
			// The row index is the sequence number, so a linked reply can request that same row's
			// status in onResult.
			configManager.sendCmd("GetLinkState", 2046
					, OPConsumerProCmdBean.getCmdJson("GetLinkState", configManager.getDevId(), dev.DevID)
					, null, i, true);
		}
	}

	/**
	 * seq must be the device's position in devListInfo, because the reply updates
	 * devListInfo.get(seq).
	 */
	public void getInquiryStatus(String devId, int seq){
		configManager.sendCmd("InquiryStatus", 2046
				, OPConsumerProCmdBean.getCmdJson("InquiryStatus", devId, "")
				, null, seq, true);
	}

	public List<AlarmModeMenuBean> getMenuData() {
		return menuData;
	}

	public String getCurAlarmMode(){
		if(defineMode == null) return "";
		// CurMode is a one-based string: "001" becomes 1 and picks menuData index 0; menuData must
		// already be built.
		return menuData.get(Integer.valueOf(defineMode.CurMode) - 1).title;
	}

	public void clearMenuData() {
		if (menuData != null)
			menuData.clear();
	}

	/**
	 * Rebuilds the three entries in fixed order home, watch and custom; the custom title is the
	 * third mode's DefineName when at least three modes were returned, otherwise the translated
	 * default.
	 */
	public void initDefaultMenuData() {
		clearMenuData();

		final String DEFAULT_CUSTOM_MODE_TITLE = FunSDK.TS("mode_customize");
		String title = DEFAULT_CUSTOM_MODE_TITLE;

		if(modeList != null && modeList.size() >= 3){
			title = modeList.get(2).DefineName;
		}

		menuData.add(new AlarmModeMenuBean(R.drawable.ic_at_home, FunSDK.TS("mode_at_home")
				, FunSDK.TS("mode_default_tips1")));
		menuData.add(new AlarmModeMenuBean(R.drawable.ic_housekeeping, FunSDK.TS("mode_watch_home")
				, FunSDK.TS("mode_default_tips1")));
		menuData.add(new AlarmModeMenuBean(R.drawable.ic_customize, title
				, FunSDK.TS("mode_default_tips2")));
	}

	public List<GetAllDevListBean> getAllDevListBeans(){
		return devListInfo;
	}

	public boolean isDevListEmpty(){
		return devListInfo == null ? true : devListInfo.isEmpty();
	}

	/**
	 * 第一次添加传感器，需要启动设备联动
	 */
	private void checkDefaultStatus(){
		if(devListInfo == null) return;
		for(int i =0; i < devListInfo.size(); i++){
			GetAllDevListBean data = devListInfo.get(i);
			if(data.DevType == 103 || data.DevType == 102) continue;//跳过窗帘(103)和墙壁开关(102)
			final String curMode = defineMode.CurMode;
			if(SPUtil.getInstance(context).getSettingParam("sensor_first_add" + curMode + data.DevID, false)){
				// In modes "001" and "003" the row's own alarm status is sent; in "002" it is
				// flipped, 1 to 0 and anything else to 1.
				if("001".equals(curMode)){//回家模式
					changeDevStatus(i, data.getAlarmStatus());
				}
				else if("002".equals(curMode)){//布防模式
					if(data.getAlarmStatus() == 1) changeDevStatus(i, 0);
					else changeDevStatus(i, 1);
				}
				else if("003".equals(curMode)){//定制模式
					changeDevStatus(i, data.getAlarmStatus());
				}

			}
			SPUtil.getInstance(context).setSettingParam("sensor_first_add" + curMode + data.DevID, false);
		}
	}

	/**
	 * Replaces the device list with the mode's SensorDevCfgList, leaving it empty when that is
	 * null, redraws, and only then runs the link query and first-add check, since both walk the
	 * new list.
	 */
	private void dealWithChangeModeResult(){
		devListInfo.clear();
		if( defineMode.SensorDevCfgList != null){
			devListInfo.addAll(defineMode.SensorDevCfgList);
		}

		if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateAlarmModeView();
		if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();

		//刷新联动状态
		refreshDevLinkStatus();

		checkDefaultStatus();
	}

	@Override
	public void onSuccess(String id, int sn) {
		// The sn == 2 branch handles parsed command replies; the SystemFunction config requested
		// in the constructor lands in the sn == 0 branch.
		if(sn == 2){
			if(StringUtils.contrast(id, "GetAllDevList")){
				List<GetAllDevListBean> dataList = (List<GetAllDevListBean>) configManager.getConfig(id);
				if(dataList == null) return;
				devListInfo.clear();
				devListInfo.addAll(dataList);
				if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();
			}
			else if(StringUtils.contrast(id, "GetAllModeList")){
				modeList = (List<GetAllModeListBean>) configManager.getConfig(id);
				if(modeList == null) return;
				initDefaultMenuData();
				updateAlarmMode();
				// The menu has to exist before the current mode arrives, so the mode config is
				// requested only from here.
				return;
			}
			else if(StringUtils.contrast(id, "GetModeConfig")
					|| StringUtils.contrast(id,"ChangeMode")){
				// ChangeMode replies carry a full mode config, so they take the same path as
				// GetModeConfig.
				defineMode = (GetModeConfigBean)configManager.getConfig(id);
				if(defineMode == null) return;
				dealWithChangeModeResult();
			}

		}
		else if(sn == 0){
			if(StringUtils.contrast(id, "SystemFunction")){
				SystemFunctionBean data = (SystemFunctionBean) configManager.getConfig(id);
				if (data != null && data.OtherFunction.SupportSetPTZPresetAttribute) {
					if (iSmartDeviceAlarmView != null){
						iSmartDeviceAlarmView.showPresetView();
					}

				}
			}

		}
	}

	/**
	 * Command failures are shown as toasts in onResult, not here.
	 */
	@Override
	public void onFailed(String id, int errorId) {

	}

	@Override
	public void onResult(Message msg, MsgContent ex) {
		if(StringUtils.contrast(ex.str, "ChangeDevName")){
			if(msg.arg1 >=0){
				GetAllDevListBean dev = devListInfo.get(ex.seq);
				if(dev != null){
					dev.DevName = tempNewDevName;
				}
				tempNewDevName = null;
				if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();
				Toast.makeText(context, FunSDK.TS("Modify_Dev_Name_Success"), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, FunSDK.TS("Modify_Dev_Name_Failed"), Toast.LENGTH_LONG).show();
			}
		}

		else if(StringUtils.contrast(ex.str, "ChangeDevStatus")){
			if(msg.arg1 >= 0){
				GetAllDevListBean dev = devListInfo.get(ex.seq);
				if(dev != null){
					// SparseIntArray.get returns 0 when the position has no pending entry.
					dev.setAlarmStatus(pendingDevStatus.get(ex.seq));
				}
				pendingDevStatus.delete(ex.seq);
				if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();
				Toast.makeText(context, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
			}
		}
		else if(StringUtils.contrast(ex.str, "ChangeCurtainState")||StringUtils.contrast(ex.str,"ChangeSwitchState")){
			if(msg.arg1 >= 0){
				GetAllDevListBean dev = devListInfo.get(ex.seq);
				if(dev != null){
					dev.setFunctionStatus(tempDevStatus);
				}
				tempDevStatus = 0;
				if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();
				Toast.makeText(context, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
			}
		}
		else if(StringUtils.contrast(ex.str, "DeleteDev")){
			if(msg.arg1 >= 0){
				// Removing shifts every later row down by one position.
				devListInfo.remove(ex.seq);
				if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();
				Toast.makeText(context, FunSDK.TS("Delete_S"), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, FunSDK.TS("delete_f"), Toast.LENGTH_LONG).show();
			}
		}
		else if(StringUtils.contrast(ex.str, "ChangeModeName")){
			if(msg.arg1 >= 0){
				// Index 2 is the custom entry built by initDefaultMenuData.
				AlarmModeMenuBean menu = menuData.get(2);
				if(menu != null){
					menu.title = tempModeName;
				}
				defineMode.DefineName = tempModeName;

				if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateAlarmModeView();
				Toast.makeText(context, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
			}
		}
		else if(StringUtils.contrast(ex.str, "ChangeMode")){
			if(msg.arg1 >= 0){
				Toast.makeText(context, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
			}
		}
		else if(StringUtils.contrast(ex.str, "GetLinkState")){
			if(msg.arg1 >= 0){
				String jKey = "GetLinkState";
				// The reply JSON nests its fields under a "GetLinkState" object holding LinkState
				// and DevID.
				JSONObject jsonObject = JSON.parseObject(G.ToString(ex.pData));
				JSONObject json = jsonObject.getJSONObject(jKey);
				int status = json.getIntValue("LinkState");
				if(status == 1){// 0-无联动；1-联动
					String devId = jsonObject.getJSONObject(jKey).getString("DevID");
					// Passes the same seq so the status reply updates this row.
					getInquiryStatus(devId, ex.seq);
					iSmartDeviceAlarmView.updateDevLinkStatus(ex.seq, true);
				}
				else{
					iSmartDeviceAlarmView.updateDevLinkStatus(ex.seq, false);
				}
			}
		}
		else if(StringUtils.contrast(ex.str, "InquiryStatus")){
			if(msg.arg1 >= 0){
				GetAllDevListBean dev = devListInfo.get(ex.seq);
				if(dev != null){
					HandleConfigData<InquiryStatusBean> json = new HandleConfigData<>();
					// Function status is set only when the reply parses to an InquiryStatusBean;
					// tips and the push count are set either way.
					if(json.getDataObj(G.ToString(ex.pData), InquiryStatusBean.class)){
						InquiryStatusBean obj = json.getObj();
						if(obj !=null){
							dev.setFunctionStatus(obj.getDevStatus());
						}
					}
					dev.tips = new SensorCommon().getTips(G.ToString(ex.pData));
					// Push count is stored under "sensor_push" plus the hub device ID plus the
					// sensor DevID, and is 0 when absent.
					int countPush = SPUtil.getInstance(context).getSettingParam("sensor_push" + configManager.getDevId() + dev.DevID, 0);
					dev.msgCount = countPush;
					if(iSmartDeviceAlarmView != null) iSmartDeviceAlarmView.updateDevListView();
				}
			}
		}
	}

	@Override
	public void onConfigViewReStart() {
		if(configManager != null) {
			// Re-registers under the class-name key that onConfigViewStop removed, so replies
			// reach this presenter again after a restart.
			configManager.addListener(getClass().getName(), this);
		}
	}

	@Override
	public void onConfigViewStop() {
		if(configManager != null) {
			configManager.removeListener(getClass().getName());
		}
	}

	@Override
	public void onConfigViewDestroy() {
		configManager.removeListener(getClass().getName());
	}
}
