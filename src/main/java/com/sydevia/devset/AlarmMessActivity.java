/*
 * Shows one device's alarm messages grouped by day, and lets the user open a day or clear every
 * message. On creation it takes the device serial from a push-notification extra or from
 * DataCenter. It then asks SysAbilityManager whether the device supports the cloud service. With
 * that ability, alarms from the last seven calendar days are fetched page by page, and each page
 * ends one second before the last record of the previous page; without it, only today's alarms are
 * fetched, in one request. Search and delete results arrive in OnFunSDKResult, which parses each
 * page into the AlarmGroup entries of mList, the list the adapter displays, keeps it sorted newest
 * date first and, for IDR devices, relabels local alarms that match received call records. Opening
 * a day hands its alarms to DataCenter and starts a detail screen; if that screen reports that
 * every message was deleted, a fresh search runs.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallRecord;
import com.xm.device.idr.model.IDRCallRecordModel;
import com.sydevia.adapter.AlarmMessAdapter;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AlarmGroup;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.utils.MacroUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlarmMessActivity extends BaseActivity {
	
	/**
	 * Request code shared by both detail screens started from a list item; onActivityResult acts
	 * only on results that carry it.
	 */
	private static final int REQUEST_SEARCH_MSG_CODE = 1;
	
	
	private XTitleBar mTitle;
	private ListView mLvMess;
	/**
	 * Groups of alarms, one per date string; initView hands this same instance to the adapter and
	 * it is never reassigned, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private List<AlarmGroup> mList;
	private AlarmMessAdapter mAdapter;
	/**
	 * Anchor of every search window, set once to the current time in initView and not reset when a
	 * search is repeated.
	 */
	private Date mSearchDate;	
	
	private String sn;
	
	private Intent serviceIntent;
	
	private XPMS_SEARCH_ALARMINFO_REQ info;
	
	/**
	 * Scratch flag for the grouping loop in OnFunSDKResult: it is set when an alarm joins an
	 * existing group and reset after each alarm.
	 */
	private boolean isIn=false;

	/**
	 * Length of the cloud search window in calendar days, counting the day of mSearchDate: 7 puts
	 * the start 6 days back at midnight.
	 */
	private final static int SEARCH_DAYS = 7;

	private boolean mIsPause;

	/**
	 * Result of the cloud ability check; it chooses the paged seven-day search over the single-day
	 * search and decides whether an empty page ends the search.
	 */
	private boolean isSupportCloudStorage = false;
	
	/**
	 * Device type from the launching intent, 0 when absent; Define.isIDR on this value picks the
	 * detail screen and turns on call-record relabeling.
	 */
	private int mDevType ;
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// Stops any alarm ring still playing when the list is opened.
		AlarmRingManager.getInstance(this).stopPlay();
		setContentView(R.layout.devset_alarmmess);
		// A push notification carries its own serial, which is also stored in DataCenter as the
		// device being operated; otherwise the serial already in DataCenter is used.
		if (getIntent().getBooleanExtra("push_notice",false)){
			sn = getIntent().getStringExtra("sn_val");
			DataCenter.Instance().strOptDevID = sn;
		}else {
			sn = DataCenter.Instance().strOptDevID;
		}
		// Without a valid serial nothing can be queried, so the screen closes before any view or
		// search is set up.
		if(XUtils.isEmpty(sn)||!XUtils.isSn(sn)){
			finish();
			return;
		}
		// Clears the unread-push mark for this device, since its messages are now being viewed.
		XMPushManager.setHaveNewPushMsg(this, sn, false);
		mDevType = getIntent().getIntExtra("devType", 0);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mIsPause){
			mAdapter.notifyDataSetChanged();
			mIsPause = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void initView(){
		mTitle = (XTitleBar) findViewById(R.id.alarm_mess_title);
		// The clear action text is blanked when deleting alarm messages is not supported.
		if(!MacroUtils.supportAlarmMessageDelete(this)){
			mTitle.setRightTitleText("");
		}
		mLvMess = (ListView) findViewById(R.id.alarm_mess);
		mList = new ArrayList<AlarmGroup>();
		mAdapter = new AlarmMessAdapter(this, mList);
		mLvMess.setAdapter(mAdapter);
		mSearchDate = new Date();
		initListener();
	}
	
	private void initListener(){
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		
		mTitle.setRightTvClick(new XTitleBar.OnRightClickListener() {
			
			@Override
			public void onRightClick() {
				// With nothing to clear, a toast is shown instead of the confirmation dialog.
				if (mList==null || mList.isEmpty()) {
					Toast.makeText(AlarmMessActivity.this, FunSDK.TS("MSG_IS_EMPTY_NOW"), Toast.LENGTH_LONG)
							.show();
				}else {
					XMPromptDlg.onShow(AlarmMessActivity.this
							, FunSDK.TS("clear_alarm_mess_tip")
							, FunSDK.TS("click_later")
							, FunSDK.TS("continue_clear")
							, null
							, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Deletes every alarm message of the current device on the
									// server; the outcome arrives in OnFunSDKResult as message
									// 6012, which dismisses this wait indicator.
									MpsClient.DeleteMediaFile(GetId(), GetCurDevId(), "MSG", "", 0);
									APP.ShowWait();
								}
							});
				}
			}
		});
		
		mLvMess.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlarmGroup alarmGroup = mList.get(position);
				// The tapped day's alarms are handed over through DataCenter; only the date, plus
				// the serial for IDR devices, travels in the intent.
				DataCenter.Instance().setAlarmInfos(alarmGroup.getInfoList());
				// IDR devices open MessageNotificationActivity and others open AlarmPicActivity;
				// both return through onActivityResult with the same request code.
				if (Define.isIDR(mDevType)) {
					Intent intent = new Intent();
					intent.setClass( AlarmMessActivity.this, MessageNotificationActivity.class);
					intent.putExtra("time", alarmGroup.getDate());
					intent.putExtra("SN", sn);
					startActivityForResult(intent,REQUEST_SEARCH_MSG_CODE);
				}
				else{
					Intent intent = new Intent();
					intent.setClass( AlarmMessActivity.this, AlarmPicActivity.class);
					intent.putExtra("time", alarmGroup.getDate());
					startActivityForResult(intent,REQUEST_SEARCH_MSG_CODE);
				}
			}
		});
	}
	
	private void initData() {
		searchAlarmInfo();
	}

	private void searchAlarmInfo(){
		// The loading dialog stays up until the search ends in onSearchFinished, in the non-cloud
		// result branch or in an error result.
		getLoadingDlg().show();
		SysAbilityManager.getInstance().isSupport(this, GetCurDevId(), "xmc.service.normal", false, new SysAbilityManager.OnSysAbilityResultLisener<Boolean>() {
			@Override
			public void onSupportResult(Boolean result) {
				isSupportCloudStorage = result;

				// 接口有云存储能力，通过指定日期去查询告警
				if (isSupportCloudStorage){
					// Example: with mSearchDate at 15:30 on the 10th, the window starts on the 4th
					// at 00:00:00 and ends on the 10th at 15:30, seven calendar days.
					Calendar searchStartTimes = Calendar.getInstance();
					searchStartTimes.setTime(mSearchDate);
					searchStartTimes.add(Calendar.DATE, (SEARCH_DAYS - 1) * -1);
					searchStartTimes.set(Calendar.HOUR_OF_DAY, 0);
					searchStartTimes.set(Calendar.MINUTE, 0);
					searchStartTimes.set(Calendar.SECOND, 0);
					Calendar searchEndTimes = Calendar.getInstance();
					searchEndTimes.setTime(mSearchDate);
					searchAlarmInfoByTime(searchStartTimes, searchEndTimes);
				}else {
					searchAlarmInfoAll();
				}
			}
		});
	}
	/**
	 * 查询全部
	 */
	private void searchAlarmInfoAll(){
		// Searches only the calendar day of mSearchDate, from 00:00:00 to 23:59:59, in a single
		// request.
		XPMS_SEARCH_ALARMINFO_REQ info = new XPMS_SEARCH_ALARMINFO_REQ();
		G.SetValue(info.st_00_Uuid, sn);
		Calendar searchTimes = Calendar.getInstance();
		searchTimes.setTime(mSearchDate);
		info.st_02_StarTime.st_0_year = searchTimes.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, while the request takes months 1 to 12.
		info.st_02_StarTime.st_1_month = searchTimes.get(Calendar.MONTH) + 1;
		info.st_02_StarTime.st_2_day = searchTimes.get(Calendar.DATE);
		info.st_02_StarTime.st_4_hour = 0;
		info.st_02_StarTime.st_5_minute = 0;
		info.st_02_StarTime.st_6_second = 0;
		info.st_03_EndTime.st_0_year = searchTimes.get(Calendar.YEAR);
		info.st_03_EndTime.st_1_month = searchTimes.get(Calendar.MONTH) + 1;
		info.st_03_EndTime.st_2_day = searchTimes.get(Calendar.DATE);
		info.st_03_EndTime.st_4_hour = 23;
		info.st_03_EndTime.st_5_minute = 59;
		info.st_03_EndTime.st_6_second = 59;
		info.st_04_Channel = 0;
		info.st_06_Number = 0;
		// Results are handled in OnFunSDKResult under message 6003.
		MpsClient.SearchAlarmInfo(GetId(), G.ObjToBytes(info), 0);
	}

	/**
	 * 指定时间范围查询告警
	 * @param startTimes
	 * @param endTimes
	 */
	private void searchAlarmInfoByTime(Calendar startTimes, Calendar endTimes) {

		// Copies both calendars field by field into the request; hours, minutes and seconds are
		// taken as given rather than fixed to a whole day.
		XPMS_SEARCH_ALARMINFO_REQ searchAlarminfoReq = new XPMS_SEARCH_ALARMINFO_REQ();
		G.SetValue(searchAlarminfoReq.st_00_Uuid, sn);
		searchAlarminfoReq.st_02_StarTime.st_0_year = startTimes.get(Calendar.YEAR);
		searchAlarminfoReq.st_02_StarTime.st_1_month = startTimes.get(Calendar.MONTH) + 1;
		searchAlarminfoReq.st_02_StarTime.st_2_day = startTimes.get(Calendar.DATE);
		searchAlarminfoReq.st_02_StarTime.st_4_hour = startTimes.get(Calendar.HOUR_OF_DAY);
		searchAlarminfoReq.st_02_StarTime.st_5_minute = startTimes.get(Calendar.MINUTE);
		searchAlarminfoReq.st_02_StarTime.st_6_second = startTimes.get(Calendar.SECOND);
		searchAlarminfoReq.st_03_EndTime.st_0_year = endTimes.get(Calendar.YEAR);
		searchAlarminfoReq.st_03_EndTime.st_1_month = endTimes.get(Calendar.MONTH) + 1;
		searchAlarminfoReq.st_03_EndTime.st_2_day = endTimes.get(Calendar.DATE);
		searchAlarminfoReq.st_03_EndTime.st_4_hour = endTimes.get(Calendar.HOUR_OF_DAY);
		searchAlarminfoReq.st_03_EndTime.st_5_minute = endTimes.get(Calendar.MINUTE);
		searchAlarminfoReq.st_03_EndTime.st_6_second = endTimes.get(Calendar.SECOND);
		searchAlarminfoReq.st_04_Channel = 0;
		searchAlarminfoReq.st_06_Number = 0;
		MpsClient.SearchAlarmInfoByTime(GetId(), G.ObjToBytes(searchAlarminfoReq), 0);
	}

	/**
	 * 根据时间分页查询告警
	 * @param time 最后一次查询到的时间
	 */
	private void searchAlarmInfoByTime(String time) {
		// The window start is computed the same way as in searchAlarmInfo, so every page keeps the
		// same lower bound while the upper bound moves back.
		Calendar starttimes = Calendar.getInstance();
		starttimes.setTime(mSearchDate);
		starttimes.add(Calendar.DATE, (SEARCH_DAYS - 1) * -1);
		starttimes.set(Calendar.HOUR_OF_DAY, 0);
		starttimes.set(Calendar.MINUTE, 0);
		starttimes.set(Calendar.SECOND, 0);

		XPMS_SEARCH_ALARMINFO_REQ searchAlarminfoReq = new XPMS_SEARCH_ALARMINFO_REQ();
		G.SetValue(searchAlarminfoReq.st_00_Uuid, sn);
		// Parses the start time of the last record of the previous page.
		SimpleDateFormat sfdTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If the server time cannot be parsed, paging stops and the groups found so far are shown.
        Date date = new Date();
        try {
            date = sfdTime.parse(time);
        } catch (ParseException e) {
            Log.e("ccy","查询报警消息时，服务器返回的时间格式不对");
            e.printStackTrace();
            onSearchFinished();
            return;
        }
		// Example: a last record at 08:15:00 gives a next page that ends at 08:14:59.
		Calendar endtimes = Calendar.getInstance();
		endtimes.setTime(date);
		// 开始时间会查询到，所以减去一秒
		endtimes.add(Calendar.SECOND, -1);
		searchAlarmInfoByTime(starttimes, endtimes);
	}
	
	private void checkAlarmInfoEmpty() {
		if (mList==null||mList.isEmpty()) {//消息是空的时候 不显示清空、界面显示没消息
			mTitle.setRightTitleText("");
			SetViewVisibility(R.id.alarm_mess, View.GONE);
			SetViewVisibility(R.id.image_no_news_iv, View.VISIBLE);
		}else{//消息是不为空的时候 显示清空、隐藏消息为空
			mTitle.setRightTitleText(FunSDK.TS("clear_alarm_mess"));
			SetViewVisibility(R.id.image_no_news_iv, View.GONE);
			SetViewVisibility(R.id.alarm_mess, View.VISIBLE);
		}
			
	}

	/**
	 * Common end of a search: it dismisses loading, applies IDR relabeling and refreshes when
	 * groups exist, otherwise shows a not-found toast, and it updates the empty view either way.
	 */
	private void onSearchFinished() {
		getLoadingDlg().dismiss();
		// handleIDRMsgs reads the last group, so it runs only on a non-empty list.
		if (mList.size() > 0) {
			if (Define.isIDR(mDevType)) {
				handleIDRMsgs();
			}
			mAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
		}
		checkAlarmInfoEmpty();
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		// This result code is treated as the end of the search: the groups found so far, or the
		// empty view, are shown instead of an error from ErrorManager.
		if (msg.arg1==-222400) {
			onSearchFinished();
			return 0;
		}

		// Any other negative result of a query ends it and hides the loading dialog.
		if (msg.arg1 < 0 && msg.what != 6012) {
			getLoadingDlg().dismiss();
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		if (msg.what == 6003) {
			// With cloud paging an empty page marks the end; without it, zero results fall through
			// to the display branch below.
			if(msgContent.arg3 <= 0 && isSupportCloudStorage) {
				onSearchFinished();
				return 0;
			}

			int count = msgContent.arg3;
			AlarmInfo info = null;
			String time = "";// yyyy-MM-dd
			int offset = 0;
			// pData holds count strings back to back; ArrayToString reads one starting at offset
			// and leaves in length[0] the offset of the next.
			int length[] = new int[1];
			length[0] = 0;
			for(int i =0;i<count;i++){
				String str = G.ArrayToString(msgContent.pData, offset, length);
				offset = length[0];
				info = new AlarmInfo();
				boolean makeOk = info.onParse(str);
				// A record that fails to parse is retried with a leading brace added; a record
				// that still fails is skipped.
				if(!makeOk){
					str = "{" + str;
					makeOk = info.onParse(str);
				}
				if(makeOk){
					// An alarm is kept only when its ext info is missing or its ext user data is
					// missing or empty; all others are dropped.
					if (info.getExtInfo()==null||info.getExtUserData()==null || info.getExtUserData().length() <= 0) {
						// The group key is the date part of the start time, before the first
						// space; an empty start time reuses the previous alarm's date from this
						// batch, or the empty string for the first alarm.
						if (XUtils.notEmpty(info.getStartTime())&&info.getStartTime().split(" ").length>0) {
							time = info.getStartTime().split(" ")[0];
						} 
						AlarmGroup group = null;
						// Groups stay unique per date: an alarm joins its matching group, or a new
						// group is appended after the scan, so mList is not changed while it is
						// being iterated.
						if (mList!=null&&!mList.isEmpty()) {
							for (AlarmGroup group1:mList) {
								if (group1.getDate().equals(time)) {
									isIn = true;
									group1.getInfoList().add(info);
								}
							}
							if (!isIn) {
								group = new AlarmGroup();
								group.setDate(time);
								group.getInfoList().add(info);
							}
							isIn = false; 
						}else {
							group = new AlarmGroup();
							group.setDate(time);
							group.getInfoList().add(info);
						}
						
						if (group!=null)
							mList.add(group);
					}
				}
			}
			
			// Sorts groups newest date first; plain string order works because yyyy-MM-dd dates
			// are fixed-width and zero-padded.
			Collections.sort(mList, new Comparator<AlarmGroup>() {

				@Override
				public int compare(AlarmGroup lhs, AlarmGroup rhs) {
					return rhs.getDate().compareTo(lhs.getDate());
				}

			});

			// Requests the next page ending just before the start time of the last record read in
			// this batch; paging ends on an empty page, the -222400 result or an unparsable time.
			if (isSupportCloudStorage){
				// 有云存储能力，根据时间分页查询告警
				searchAlarmInfoByTime(info.getStartTime());
			}else{
				// Without cloud paging, the single-day result is final and is shown at once, as in
				// onSearchFinished.
				getLoadingDlg().dismiss();
				if (mList.size()>0) {
					if (Define.isIDR(mDevType)) {
						handleIDRMsgs();
					}
					mAdapter.notifyDataSetChanged();
				}else {
					Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
				}
				checkAlarmInfoEmpty();
			}

		}else if(msg.what == 6012){
			APP.DismissWait();
			// Negative delete results reach this branch because the general error branch above
			// skips message 6012.
			if (msg.arg1 < 0) {
				Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
			}else{
				// A successful delete empties the shared list in place, so the adapter shows no
				// groups.
				if (mList!=null && mList.size()>0) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Relabels alarms that match received calls. The start time of the final alarm in the final
	 * group, the oldest day after the newest-first sort, goes to IDRCallRecordModel with the
	 * serial. It needs a non-empty mList, and each group is created holding one alarm.
	 */
	private void handleIDRMsgs(){
		List<CallRecord> records;
		int mlistSize = mList.size();
		int lastMlistSize = mList.get(mlistSize- 1).getInfoList().size();
		String startTime = mList.get(mlistSize- 1).getInfoList().get(lastMlistSize - 1).getStartTime();
		records = IDRCallRecordModel.getReceivedCalls(this, sn, startTime);
		int listSize = records.size();
		for(int i = 0; i < listSize; i++) {
			String ID = String.valueOf(records.get(i).getAlarmID());
			for (int j = 0; j < mlistSize;j++) {
				List<AlarmInfo> infoList = mList.get(j).getInfoList();
				boolean isStop = false;
				int infoListSize = infoList.size();
				for (int k = 0; k < infoListSize;k++) {
					// Each record relabels at most one alarm, the first whose ID matches, and only
					// when StringUtils.contrast matches its event with LocalAlarm; the search for
					// that record then stops.
					if (ID.equals(infoList.get(k).getId())) {					
						if (StringUtils.contrast(infoList.get(k).getEvent(), "LocalAlarm"))
							infoList.get(k).setEvent("TYPE_RECEIVED_CALL");
						isStop = true;
						break;
					}
				}
				if (isStop) {
					break;
				}
			}
		}

	}
	
	
	
	@Override
	public void OnClicked(int id) {

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to this running instance also silences the alarm ring, as MyOnCreate
		// does.
		AlarmRingManager.getInstance(this).stopPlay();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode){
			case RESULT_OK:
				switch (requestCode){
					case REQUEST_SEARCH_MSG_CODE:
						boolean isDeleteAllMsg;
						if(data != null){
							isDeleteAllMsg = data.getBooleanExtra("isDeleteAllMsg",false);
							// When the detail screen reports that every message was deleted, the
							// list is emptied and searched again over the same window, since
							// mSearchDate is unchanged.
							if (isDeleteAllMsg){
								if (null != mList){
									mList.clear();
								}
								searchAlarmInfo();
							}
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

	}
}
