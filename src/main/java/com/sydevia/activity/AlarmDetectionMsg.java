/*
 * Lists one device's alarm records for the current day, keeping only those whose linked sub-device
 * serial equals the "subSn" extra. Creation and each new intent do the same steps. They stop the
 * alarm ring and pick the device serial, either from the push extra or from DataCenter. They then
 * reset a per-device setting to 0 and send one time-range search. The reply comes back through
 * OnFunSDKResult, which decodes each packed JSON record into mList. That list is the same instance
 * the adapter shows. Pull-to-refresh repeats the search.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.adapter.DetectionMsgAdapter;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmDetectionMsg extends BaseActivity implements MyListView.IXListViewListener{

	private MyListView listView;
	private DetectionMsgAdapter adapter;
	private List<AlarmInfo> mList;
	private Date mSearchDate;
	private XTitleBar title;
	private XPMS_SEARCH_ALARMINFO_REQ info;
	private String sn,subSn;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		AlarmRingManager.getInstance(AlarmDetectionMsg.this).stopPlay();
		setContentView(R.layout.alarm_detection_msg_activity);
		// When opened from a push, the pushed serial also becomes DataCenter's current device, so
		// other screens that read strOptDevID see it too.
		boolean isPush = getIntent().getBooleanExtra("push_notice", false);
		if (isPush){
			sn = getIntent().getStringExtra("sn_val");
			DataCenter.Instance().strOptDevID = sn;
		}
		else sn = DataCenter.Instance().strOptDevID;
		subSn = getIntent().getStringExtra("subSn");
		// The key joins both serials, e.g. "A1" and "B2" give "sensor_pushA1B2". A missing subSn
		// extra is null and joins as the text "null".
		SPUtil.getInstance(AlarmDetectionMsg.this).setSettingParam("sensor_push" + sn+subSn, 0);
		initView();
		initData();
	}

	private void initView() {
		title = findViewById(R.id.msg_title);
		listView = findViewById(R.id.msg_list_view);
		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		title.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		// The adapter keeps this list instance, so later code must change it in place and never
		// reassign it.
		mList = new ArrayList<>();
		adapter = new DetectionMsgAdapter(this, mList);
		listView.setAdapter(adapter);
		// Set once, so refreshes and new intents keep searching the day the screen was first
		// created.
		mSearchDate = new Date();
	}

	private void initData() {
		getLoadingDlg().show("");
		info = new XPMS_SEARCH_ALARMINFO_REQ();
		G.SetValue(info.st_00_Uuid, sn);
		// The window is the whole day. Calendar.MONTH counts from 0, so March (2) is sent as 3,
		// and the range runs 00:00:00 to 23:59:59.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mSearchDate);
		info.st_02_StarTime.st_0_year = calendar.get(Calendar.YEAR);
		info.st_02_StarTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
		info.st_02_StarTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
		info.st_02_StarTime.st_4_hour = 0;
		info.st_02_StarTime.st_5_minute = 0;
		info.st_02_StarTime.st_6_second = 0;
		info.st_03_EndTime.st_0_year = calendar.get(Calendar.YEAR);
		info.st_03_EndTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
		info.st_03_EndTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
		info.st_03_EndTime.st_4_hour = 23;
		info.st_03_EndTime.st_5_minute = 59;
		info.st_03_EndTime.st_6_second = 59;
		info.st_04_Channel = 0;
		info.st_06_Number = 0;
		// The struct is serialized to bytes, and the reply arrives in OnFunSDKResult for this
		// activity's id.
		MpsClient.SearchAlarmInfoByTime(GetId(), G.ObjToBytes(info), 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every reply, error or not, hides the spinner and ends a pull-refresh so neither stays on
		// screen.
		getLoadingDlg().dismiss();
		if (listView.isRefresh())
			listView.stopRefresh();
		// This code is checked before the generic negative branch, so it shows the not-found toast
		// instead of the error dialog and leaves the list unchanged.
		if (msg.arg1 == -222400) {
			Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"),
					Toast.LENGTH_SHORT).show();
			return 0;
		} else if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		if (msg.what == 6003){
			// Clearing first makes a refresh replace the entries rather than append to them.
			if (mList != null && mList.size() > 0) {
				mList.clear();
			}
			// arg3 is the record count and pData holds the strings one after another.
			// ArrayToString reads from offset p and writes the next offset into nIndex[0], so this
			// one-element array works as an output value.
			int[] nIndex = { 0 };
			int p = 0;
			for (int i = 0; i < msgContent.arg3; i++) {
				String strJson = G.ArrayToString(msgContent.pData, p, nIndex);
				p = nIndex[0];

				/*****
				 * 注意，该str就是每一个报警返回对象的json串
				 *******/
				AlarmInfo a = new AlarmInfo();
				// A record that fails both parses is silently dropped.
				if (a.onParse(strJson) || a.onParse("{" + strJson)) { // 这边一定要加上"{"
					if (a.getLinkCenterExt() != null) {
						if (StringUtils.contrast(subSn ,a.getLinkCenterExt().getSubSn()))
							mList.add(a);
					}
				}
			}
			// The toast also appears when records arrived but none matched subSn.
			if (mList.size() <= 0)
				Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"),
						Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
		}
		return 0;
	}

	@Override
	public void onRefresh() {
		// The list is refilled only when the new reply arrives, not here.
		initData();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void OnClicked(int id) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AlarmRingManager.getInstance(AlarmDetectionMsg.this).stopPlay();
		// A new push reuses this screen: its serials replace the shown ones, the old entries go
		// and the day is searched again, as in MyOnCreate.
		setIntent(intent);
		if (intent.getBooleanExtra("push_notice", false)){
			sn = intent.getStringExtra("sn_val");
			DataCenter.Instance().strOptDevID = sn;
		}
		else sn = DataCenter.Instance().strOptDevID;
		subSn = intent.getStringExtra("subSn");
		SPUtil.getInstance(AlarmDetectionMsg.this).setSettingParam("sensor_push" + sn+subSn, 0);
		mList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}
}
