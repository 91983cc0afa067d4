/*
 * Shows a door lock's notification or exception messages, fetched from the alarm message service
 * and filtered into one list. Setup reads the launch extras, builds the pull-to-refresh list and
 * starts a search. The search first asks SysAbilityManager whether the device has the
 * "xmc.service.normal" ability. With it, a seven-day window is queried, and OnFunSDKResult keeps
 * querying further back from the last record received until a batch comes back empty or with code
 * -222400. Without it, only the current day is queried, once. Parsed records go into datas, the
 * same list the adapter draws from, and tapping a row opens either statistics or pictures.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.widget.MyListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own item click listener, so row taps arrive in onItemClick. The static
 * helpers getTitleByInfo and getIconByInfo are also used by DoorLockMsgAdapter to render rows.
 */
public class DoorLockMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * These are the values for msgType. TYPE_NOTIFY keeps DoorLockNotify and DoorLockCall events,
     * and TYPE_ALARM keeps DoorLockAlarm events.
     */
    public static final int TYPE_NOTIFY = 0;
    public static final int TYPE_ALARM = 1;
    /**
     * The window includes today, so 7 becomes an offset of -6 days: today plus the six days before
     * it.
     */
    private static final int SEARCH_DAYS = 7;     ///< 设置查询的天数
    /**
     * This is set only in the ability callback. OnFunSDKResult reads it to decide whether to
     * request the next older batch or to finish.
     */
    private boolean isSupportCloudStorage = false;


    private MyListView list;
    private DoorLockMsgAdapter adapter;

    /**
     * The adapter holds this same list, so every add or clear here needs notifyDataSetChanged
     * before the rows change on screen.
     */
    private List<AlarmInfo> datas = new ArrayList<>();
    private String devId;
    private String doorlockId;
    private int devType;
    private boolean fromPush;
    private int msgType;

    /**
     * The extras use the keys that handleIntent reads back. msgType should be TYPE_NOTIFY or
     * TYPE_ALARM; any other value matches no events and leaves the list empty.
     */
    public static void actionStart(Context context,
                                   String devId,
                                   String doorlockId,
                                   int devType,
                                   boolean fromPush,
                                   int msgType) {
        Intent intent = new Intent(context, DoorLockMsgActivity.class);
        intent.putExtra("sn_val", devId);
        intent.putExtra("subSn", doorlockId);
        intent.putExtra("devType", devType);
        intent.putExtra("push_notice", fromPush);
        intent.putExtra("msgType", msgType);
        context.startActivity(intent);
    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_msg_act);
        handleIntent();
        initView();
        initData();
    }

    private void handleIntent() {
        devId = getIntent().getStringExtra("sn_val");
        doorlockId = getIntent().getStringExtra("subSn");
        devType = getIntent().getIntExtra("devType", 0);
        fromPush = getIntent().getBooleanExtra("push_notice", false);
        msgType = getIntent().getIntExtra("msgType", 0);
        // Without a device id there is nothing to query, so the screen is closed.
        if (devId == null) {
            finish();
        }
    }


    private void initView() {
        XTitleBar titleBar = (XTitleBar) findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        // msgType 0 (TYPE_NOTIFY) gets the notice title, and any other value gets the exception
        // title.
        titleBar.setTitleText(FunSDK.TS(msgType == 0 ? "Notice_Message_2" : "Exception_Message"));

        list = (MyListView) findViewById(R.id.dl_list);
        list.setEmptyView(findViewById(R.id.empty_iv));
        list.setPullRefreshEnable(true);
        // Load-more stays off and its callback is empty; older records are requested by
        // OnFunSDKResult itself.
        list.setPullLoadEnable(false);
        list.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // A pull refresh restarts the whole search from an empty list. OnFunSDKResult
                // stops the refresh indicator when a reply arrives.
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The adapter receives this activity's own datas list, so the two always show the same
        // records.
        adapter = new DoorLockMsgAdapter(datas);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    private void initData() {
        // Clearing and notifying first stops old rows from staying visible during the new search,
        // and stops results from piling up across refreshes.
        datas.clear();
        adapter.notifyDataSetChanged();
        searchAlarmInfo();
    }


    /**
     * 搜索消息列表
     */
    private void searchAlarmInfo() {
        // The dialog is dismissed in OnFunSDKResult or in onSearchFinished.
        this.getLoadingDlg().show();

        // The query is sent from inside the callback, so nothing is requested until
        // onSupportResult runs.
        SysAbilityManager.getInstance().isSupport(DoorLockMsgActivity.this, GetCurDevId(), "xmc.service.normal", false, new SysAbilityManager.OnSysAbilityResultLisener<Boolean>() {
            @Override
            public void onSupportResult(Boolean isSupport) {
                isSupportCloudStorage = isSupport;
                if (isSupportCloudStorage) {

                    // The start is midnight six days ago. Run on a Friday at 15:20, it becomes the
                    // previous Saturday at 00:00:00, which gives seven days up to now.
                    Calendar startTime = Calendar.getInstance();
                    startTime.add(Calendar.DAY_OF_MONTH, -(SEARCH_DAYS - 1));

                    startTime.set(Calendar.HOUR_OF_DAY, 0);
                    startTime.set(Calendar.MINUTE, 0);
                    startTime.set(Calendar.SECOND, 0);

                    Calendar endTime = Calendar.getInstance();
                    searchAlarmInfoByTime(startTime, endTime);
                } else {
                    searchAlarmInfoAll();
                }
            }
        });
    }

    /**
     * This is the single-day query for devices without the ability. It covers the current day from
     * 00:00:00 to 23:59:59, and in this mode OnFunSDKResult does not request further batches.
     */
    private void searchAlarmInfoAll() {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        G.SetValue(req.st_00_Uuid, devId);

        Calendar calendar = Calendar.getInstance();
        // 开始时间
        req.st_02_StarTime.st_0_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives a month in the range 1 to 12.
        req.st_02_StarTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        req.st_02_StarTime.st_4_hour = 0;
        req.st_02_StarTime.st_5_minute = 0;
        req.st_02_StarTime.st_6_second = 0;

        // 结束时间
        req.st_03_EndTime.st_0_year = calendar.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = calendar.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = calendar.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_4_hour = 23;
        req.st_03_EndTime.st_5_minute = 59;
        req.st_03_EndTime.st_6_second = 59;

        req.st_04_Channel = 0;
        req.st_06_Number = 0;
        // The reply comes back through OnFunSDKResult.
        MpsClient.SearchAlarmInfo(GetId(), G.ObjToBytes(req), 0);
    }

    /**
     * 根据时间段查询
     *
     * @param startTime
     * @param endTime
     */
    private void searchAlarmInfoByTime(Calendar startTime, Calendar endTime) {
        // Both calendars are copied field by field down to the second; milliseconds are dropped.
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        G.SetValue(req.st_00_Uuid, devId);

        // 开始时间
        req.st_02_StarTime.st_0_year = startTime.get(Calendar.YEAR);
        req.st_02_StarTime.st_1_month = startTime.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = startTime.get(Calendar.DAY_OF_MONTH);
        req.st_02_StarTime.st_4_hour = startTime.get(Calendar.HOUR_OF_DAY);
        req.st_02_StarTime.st_5_minute = startTime.get(Calendar.MINUTE);
        req.st_02_StarTime.st_6_second = startTime.get(Calendar.SECOND);

        // 结束时间
        req.st_03_EndTime.st_0_year = endTime.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = endTime.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = endTime.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_4_hour = endTime.get(Calendar.HOUR_OF_DAY);
        req.st_03_EndTime.st_5_minute = endTime.get(Calendar.MINUTE);
        req.st_03_EndTime.st_6_second = endTime.get(Calendar.SECOND);

        req.st_04_Channel = 0;
        req.st_06_Number = 0;
        MpsClient.SearchAlarmInfoByTime(GetId(), G.ObjToBytes(req), 0);
    }

    /**
     * This builds the next-batch query. It keeps the seven-day window start but moves the end to
     * one second before the given start time, which is the last record of the previous batch, so
     * that record is not fetched again. For example, a last record stamped 10:15:00 gives an end
     * of 10:14:59.
     */
    private void searchAlarmInfoByTime(String startTime) {


        //  SEARCH_DAYS  设定为7天。
        Calendar endTime = Calendar.getInstance();
        // The local named endTime supplies the request's start here, and lastStartTime supplies
        // its end.
        endTime.add(Calendar.DAY_OF_MONTH, -(SEARCH_DAYS - 1));

        endTime.set(Calendar.HOUR_OF_DAY, 0);
        endTime.set(Calendar.MINUTE, 0);
        endTime.set(Calendar.SECOND, 0);

        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        G.SetValue(req.st_00_Uuid, devId);


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parseDate = new Date();
        // If the time can't be parsed, the search ends with whatever has been collected and no
        // request is sent.
        try {
            parseDate = format.parse(startTime);
        } catch (ParseException e) {
            Log.e("ccy", "查询报警消息时，服务器返回的时间格式不对");
            e.printStackTrace();
            onSearchFinished();
            return;
        }
        Calendar lastStartTime = Calendar.getInstance();
        lastStartTime.setTime(parseDate);
        // Subtracting a second also rolls the date back: 00:00:00 becomes 23:59:59 of the previous
        // day.
        lastStartTime.add(Calendar.SECOND, -1);

        // 开始时间
        req.st_02_StarTime.st_0_year = endTime.get(Calendar.YEAR);
        req.st_02_StarTime.st_1_month = endTime.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = endTime.get(Calendar.DAY_OF_MONTH);
        req.st_02_StarTime.st_4_hour = endTime.get(Calendar.HOUR_OF_DAY);
        req.st_02_StarTime.st_5_minute = endTime.get(Calendar.MINUTE);
        req.st_02_StarTime.st_6_second = endTime.get(Calendar.SECOND);

        // 结束时间
        req.st_03_EndTime.st_0_year = lastStartTime.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = lastStartTime.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = lastStartTime.get(Calendar.DAY_OF_MONTH);
        req.st_03_EndTime.st_4_hour = lastStartTime.get(Calendar.HOUR_OF_DAY);
        req.st_03_EndTime.st_5_minute = lastStartTime.get(Calendar.MINUTE);
        req.st_03_EndTime.st_6_second = lastStartTime.get(Calendar.SECOND);

        req.st_04_Channel = 0;
        req.st_06_Number = 0;
        MpsClient.SearchAlarmInfoByTime(GetId(), G.ObjToBytes(req), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The list reloads using the ids already read in handleIntent.
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmInfo info = datas.get(position);
        if (info != null) {
            AlarmInfo.LinkCenterExt msgInfo = info.getLinkCenterExt();
            // Open-count summaries open the statistics screen with their bean. Every other record
            // needs a picture to be opened.
            if (msgInfo != null && StringUtils.contrast(msgInfo.getMsgType(), "DoorLockOpenCount")) {
                Intent intent = new Intent(this, DoorMsgStatisticsActivity.class);
                intent.putExtra("doorLockOpenCountInfo", msgInfo.getDlOpenCountBean());
                startActivity(intent);
            } else {


                // A record with no picture size or no id shows a toast instead of opening the
                // picture viewer.
                if (info.getPicSize() == 0 || info.getId() == null) {
                    Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent1 = new Intent(this, AlarmPicViewActivity.class);
                intent1.putExtra("alarm", info);
                intent1.putExtra("devId", devId);
                intent1.putExtra("devType", devType);
                startActivity(intent1);
            }
        } else {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The path has the form PATH_PHOTO_TEMP/<device id>_<alarm id>_<start time>_1_alarm_temp.jpg.
     */
    String getAlarmPath(AlarmInfo alarmInfo) {
        String PATH = MyApplication.PATH_PHOTO_TEMP + File.separator + this.GetCurDevId() + "_" + alarmInfo.getId() + "_" +
                alarmInfo.getStartTime() + "_1_alarm_temp.jpg";
        return PATH;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every SDK reply closes the loading dialog and any pull refresh, even when another batch
        // is about to be requested.
        this.getLoadingDlg().dismiss();
        if (list.isRefresh()) {
            list.stopRefresh();
        }

        // -222400 is handled as the end of the search and shows what has been collected. Other
        // negative codes are passed to ErrorManager.
        if (msg.arg1 == -222400) {
            onSearchFinished();
        } else if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1,
                    msgContent.str, false);
        } else {
            // Only replies with what == 6003 are parsed as a batch. arg3 is the number of records,
            // and pData is read as that many strings one after another.
            if (msg.what == 6003) {
                // An empty batch ends paging, and the records gathered so far are shown.
                if (msgContent.arg3 <= 0 && isSupportCloudStorage) {
                    this.getLoadingDlg().dismiss();
                    // 通知列表刷新
                    if (datas.size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();    // 没有报警消息
                    }
                    return 0;
                }

                AlarmInfo info = null;
                // lenPrev works as an out-parameter. ArrayToString writes the offset after the
                // string it read, and that offset becomes len for the next record.
                int[] lenPrev = {0};
                int len = 0;
                G.ToString(msgContent.pData);
                for (int i = 0; i < msgContent.arg3; ++i) {
                    // 解析消息列表
                    String alarmInfoStr = G.ArrayToString(msgContent.pData,
                            len, lenPrev);
                    len = lenPrev[0];
                    info = new AlarmInfo();
                    // If the first parse fails, it is retried with a leading "{" added. A record
                    // that fails both attempts is skipped.
                    boolean parsed = info.onParse(alarmInfoStr);
                    if (!parsed) {
                        // 解析异常
                        parsed = info.onParse("{" + alarmInfoStr);
                    }
                    // A record passes when devType is a door type according to Define.isDoor,
                    // which lets every parsed record through, or when its subSn equals doorlockId.
                    // Its event must then match msgType.
                    if (parsed && (Define.isDoor(devType) || info.getLinkCenterExt() != null && StringUtils.contrast(info.getLinkCenterExt().getSubSn(), doorlockId))) {
                        if (msgType == TYPE_NOTIFY && (StringUtils.contrast(info.getEvent(), "DoorLockNotify") ||
                                StringUtils.contrast(info.getEvent(), "DoorLockCall"))) {
                            datas.add(info);
                        } else if (msgType == TYPE_ALARM && StringUtils.contrast(info.getEvent(), "DoorLockAlarm")) {
                            datas.add(info);
                        }
                    }
                }
                // info is the last record of the batch, whether it passed the filters or not, and
                // its start time sets the end of the next batch. In non-paging mode the list is
                // shown now instead.
                if (isSupportCloudStorage) {
                    searchAlarmInfoByTime(info.getStartTime());
                } else {
                    this.getLoadingDlg().dismiss();
                    // 通知列表刷新
                    if (datas.size() > 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();    // 没有报警消息
                    }
                }
            }
        }
        return 0;
    }

    /**
     * This dismisses the dialog, then refreshes the list. If no record passed the filters, it
     * shows a toast that no messages were found.
     */
    private void onSearchFinished() {
        this.getLoadingDlg().dismiss();
        if (datas.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a record's msgType to row text. Passwd, FingerPrint and Card put the record's msg
     * before the same phrase, and the state and error types look up "DL_" plus the type, for
     * example "DL_LowBattery". A null or unlisted type gives an empty string. msgInfo itself must
     * not be null.
     */
    public static String getTitleByInfo(AlarmInfo.LinkCenterExt msgInfo) {
        String title = "";
        switch (msgInfo.getMsgType() == null ? "" : msgInfo.getMsgType()) {
            case "DoorLockOpenCount":
                title = FunSDK.TS("Message_Statistics");
                break;
            case "DoorBell":
                title = FunSDK.TS("DoorBell_pressed");
                break;
            case "Passwd":
                title = msgInfo.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "FingerPrint":
                title = msgInfo.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "Card":
                title = msgInfo.getMsg() + FunSDK.TS("Has_go_home");
                break;
            case "Temporary":
                title = FunSDK.TS("Visitors_visit");
                break;
            case "Key":
                title = FunSDK.TS("Unlock_by_key");
                break;
            case "HasBeenOpen":
            case "HasBeenClose":
            case "HasBeenLocked":
            case "LockedCancel":
            case "DoorLockRestore":
            case "LowBattery":
            case "LowElectAlarm":
            case "ForceDelAlarm":
            case "ForceFingerOpen":
            case "PasswdError":
            case "FingerPrintError":
            case "CardError":
            case "Trespassing":
            case "UnKnowKey":
                title = FunSDK.TS("DL_" + msgInfo.getMsgType());
                break;
        }
        return title;
    }

    /**
     * Uses the same type names as getTitleByInfo, mapped to drawables. A null or unlisted type
     * gives 0, which the adapter passes to setBackgroundResource so that no image is shown.
     */
    public static int getIconByInfo(String msgType) {
        int res = 0;
        switch (msgType == null ? "" : msgType) {
            case "DoorLockOpenCount":
                res = R.drawable.dl_msg_statistics;
                break;
            case "DoorBell":
                res = R.drawable.dl_doorbell;
                break;
            case "Passwd":
                res = R.drawable.dl_passwd;
                break;
            case "FingerPrint":
                res = R.drawable.dl_fingerprint;
                break;
            case "Card":
                res = R.drawable.dl_card;
                break;
            case "Temporary":
                res = R.drawable.dl_temporary;
                break;
            case "Key":
                res = R.drawable.dl_key;
                break;
            case "HasBeenOpen":
                res = R.drawable.dl_hasbeenopen;
                break;
            case "HasBeenClose":
                res = R.drawable.dl_hasbeenclose;
                break;
            case "HasBeenLocked":
                res = R.drawable.dl_hasbeenlocked;
                break;
            case "LockedCancel":
                res = R.drawable.dl_lockedcancel;
                break;
            case "DoorLockRestore":
                res = R.drawable.dl_doorlockrestore;
                break;
            case "LowBattery":
                res = R.drawable.dl_lowbattery;
                break;
            case "LowElectAlarm":
                res = R.drawable.dl_lowelectalarm;
                break;
            case "ForceDelAlarm":
                res = R.drawable.dl_forcedelalarm;
                break;
            case "ForceFingerOpen":
                res = R.drawable.dl_forcefingeropen;
                break;
            case "PasswdError":
                res = R.drawable.dl_passwderror;
                break;
            case "FingerPrintError":
                res = R.drawable.dl_fingerprinterror;
                break;
            case "CardError":
                res = R.drawable.dl_carderror;
                break;
            case "Trespassing":
                res = R.drawable.dl_trespassing;
                break;
            case "UnKnowKey":
                res = R.drawable.dl_unknowkey;
                break;
        }
        return res;

    }

}
