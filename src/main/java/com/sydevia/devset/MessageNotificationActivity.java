/*
 * Shows a device's alarm messages in a swipe-menu list and handles three kinds of work on them:
 * opening a message, deleting one or all, and finding a recording for a video message. Message
 * data comes from DataCenter. The same list object is shared with the adapter and changed in place
 * when deletes are confirmed. SDK results come back through OnFunSDKResult: message 5128 carries
 * storage info and 6012 confirms deletes. Opening a video message is a chain: mIDRModel.onCreate
 * with ClickCallBack, then a battery/storage status wait that a DevStorage callback or a 10-second
 * timer ends, then searchFile, then searchResult opens playback.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.model.DevBatteryManager;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.MessageNotificationAdapter;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.media.playback.SearchRecordFile;
import com.sydevia.widget.DividerItemDecoration;
import com.sydevia.widget.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageNotificationActivity extends BaseActivity
        implements MessageNotificationAdapter.OnAlarmMsgOperationListener, SearchFile.OnSearchResultListener, PwdErrorManager.OnRepeatSendMsgListener {
    private static final String TAG = "zyy-------";
    /**
     * Queue of ";"-joined id batches still to delete during a delete-all. Each successful 6012
     * reply sends and removes the head entry.
     */
    private ArrayList<String> mAlarmIds;
    /**
     * Batch size for delete-all. For example, 250 messages give three batches: ids 0–99 and
     * 100–199 go into mAlarmIds, and ids 200–249 are sent first.
     */
    private static final int DELETE_MSG_ALARMID_MAX_COUNT = 100;// 一次最多删除消息体id的条数
    private SwipeMenuRecyclerView mListView;
    private LinearLayoutManager mLLManager;
    /**
     * Same list instance the adapter displays. Removing or clearing it here, then calling
     * notifyDataSetChanged, updates the screen.
     */
    private List<AlarmInfo> mAlarmInfos;
    private XTitleBar mXTitleBar;
    private MessageNotificationAdapter mAdapter;

    private String mDevId;
    private int mDevType;

    /**
     * Year, month, day, hour, minute and second of the clicked message, parsed in searchFile and
     * read again by searchResult. The array is allocated once, sized by the first parse.
     */
    private int[] times;
    private SearchRecordFile mSearch;
    private H264_DVR_FINDINFO fileInfo;
    /**
     * Receives battery/storage status while a video message is being opened. Click position -1
     * means no open is pending, so its callbacks are ignored.
     */
    private DevStorage mDevStorage = new DevStorage();
    private ClickCallBack mClickCallBack = new ClickCallBack();
    private IDRModel mIDRModel;
    /**
     * Holds the 10-second storage-status timeout posted by ClickCallBack. It is cleared when a
     * status arrives and in onDestroy.
     */
    private Handler mHandler = new Handler();
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_notification);

        mAlarmInfos = DataCenter.Instance().getAlarmInfos();
        mLLManager = new LinearLayoutManager(this);
        mLLManager.setOrientation(LinearLayoutManager.VERTICAL);

        // listView
        mListView = new SwipeMenuRecyclerView(this);
        // The list is built in code and takes over the layout params and child slot (index 1) of
        // the placeholder view alarm_mess. The placeholder is removed once the list has been
        // added.
        mListView.setLayoutParams(findViewById(R.id.alarm_mess).getLayoutParams());
        mListView.setLayoutManager(mLLManager);
        mListView.setOpenInterpolator(new BounceInterpolator());
        mListView.setCloseInterpolator(new BounceInterpolator());
        mListView.addItemDecoration(new DividerItemDecoration(this, mLLManager.getOrientation()));
        ((LinearLayout) findViewById(R.id.layoutRoot)).addView(mListView, 1);
        mListView.setSwipeDirection(1);
        ((LinearLayout) findViewById(R.id.layoutRoot)).removeView(findViewById(R.id.alarm_mess));

        mXTitleBar = (XTitleBar) findViewById(R.id.MessageNotification_title);
        mXTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mXTitleBar.setRightTvClick(new XTitleBar.OnRightClickListener() {

            @Override
            public void onRightClick() {
                // Clearing is confirmed through a prompt, and only the confirm button starts
                // deleteAllAlarmInfo.
                XMPromptDlg.onShow(MessageNotificationActivity.this, FunSDK.TS("clear_alarm_mess_tip"), FunSDK.TS("click_later"),
                        FunSDK.TS("continue_clear"), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteAllAlarmInfo();
                            }
                        });
            }
        });
        mAdapter = new MessageNotificationAdapter(mListView, mAlarmInfos, this);
        mAdapter.setOnAlarmMsgOperationListener(this);
        mListView.setAdapter(mAdapter);

        initData();
    }

    /**
     * Resolves the device id and type before any SDK call uses them. The "SN" extra wins; the
     * current device id is the fallback when it is null or empty.
     */
    private void initData() {
        Intent data = getIntent();
        if (null != data) {
            mDevId = data.getStringExtra("SN");
        }
        if (StringUtils.isStringNULL(mDevId)) {
            mDevId = GetCurDevId();
        }
        SDBDeviceInfo deviceInfo = DataCenter.Instance().GetDBDeviceInfo(mDevId);

        if (deviceInfo != null) {
            mDevType = deviceInfo.st_7_nType;
        } else {
            // Used when the device is not in the local device database.
            mDevType = 21;
        }
        mIDRModel = new IDRModel(this, mDevType, mDevId);

        // The clear button text is set only when there are messages to clear.
        if (null != mAlarmInfos && !mAlarmInfos.isEmpty()) {
            mXTitleBar.setRightTitleText(FunSDK.TS("clear_alarm_mess"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared alarm list and the pending timeout. Setting the click position to -1
        // makes any late battery callback return early. The status listener is then cancelled.
        DataCenter.Instance().setAlarmInfos(null);
        mHandler.removeCallbacksAndMessages(null);
        mDevStorage.setClickPos(-1);
        mIDRModel.cancelBatteryInfo();
    }
    // 密码错误提示
    @SuppressWarnings("static-access")
    private void passError(Message msg) {
        // Password dialog for errors reported by the model callbacks. Unlike the other password
        // dialogs, its retry repeats the model create step instead of onSendMsg.
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {

            @Override
            public void onSendMsg(int msgId) {
                // The retry runs the model's create step again with mClickCallBack and shows the
                // wait dialog only if it returns true.
                if (mIDRModel.onCreate(mClickCallBack)) {
                    getLoadingDlg().show(FunSDK.TS("Searching"));
                }
            }
        });
    }
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // 处理错误信息结果
        // 密码错误处理
        if (msg.arg1 < 0 && msg.what != 6012) {
            if (msg.arg1 == -11301) {
                XMPromptDlg.onShowPasswordErrorDialog(this, DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what, this);
            } else {
                LoadingDialog.getInstance(this).dismiss();
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
            }
        } else {
            switch (msg.what) {
                case 5128: {
                    LoadingDialog.getInstance(this).dismiss();
                    // Sums TotalSpace over every partition of every disk in the StorageInfo JSON.
                    // The array is found under the key named by the object's "Name" field, and
                    // each value is read as hex. Any total above zero marks a storage card as
                    // present.
                    if ("StorageInfo".equals(ex.str)) {
                        if (ex.pData != null && ex.pData.length > 0) {
                            String data = G.ToString(ex.pData);
                            JSONObject jsonobject = JSON.parseObject(data);
                            JSONArray jsonarray = null;
                            jsonarray = jsonobject.getJSONArray(jsonobject.getString("Name"));
                            long size = 0;
                            for (int i = 0; i < jsonarray.size(); i++) {
                                Integer PartNumber = ((JSONObject) jsonarray.get(i)).getInteger("PartNumber");
                                for (int j = 0; j < PartNumber; j++) {
                                    String TotalSpace = ((JSONObject) ((JSONObject) jsonarray.get(i)).getJSONArray("Partition").get(j)).getString("TotalSpace");
                                    size += G.getLongFromHex(TotalSpace);
                                }
                            }
                            Log.d(TAG, "space :" + size);
                            if (size > 0) {
                                mAdapter.setHasStoreCard(true);
                            } else {
                                mAdapter.setHasStoreCard(false);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 6012: {
                    APP.DismissWait();
                    // A failed delete drops the remaining batches of a delete-all, so later
                    // batches are not sent.
                    if (msg.arg1 < 0) {
                        if (mAlarmIds != null)
                            mAlarmIds.clear();
                        Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Delete-all chain: each successful reply sends the next queued batch with
                        // seq -1. The success branch below is reached only when the queue is
                        // empty, or for a single delete.
                        if (mAlarmIds != null && !mAlarmIds.isEmpty()) {
                            MpsClient.DeleteMediaFile(GetId(), mDevId, "MSG", mAlarmIds.get(0).toString(), -1);
                            mAlarmIds.remove(0);
                        } else {
                            Toast.makeText(this, FunSDK.TS("Delete_S"), 1).show();
                            if (mAlarmInfos != null) {
                                // seq is the list position passed by onDeleteMsg for a single
                                // delete. A delete-all sends -1, which clears the whole list.
                                if (ex.seq >= 0) {
                                    if (mAlarmInfos.size() > 0) {
                                        mAlarmInfos.remove(ex.seq);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (mAlarmInfos.size() > 0) {
                                        mAlarmInfos.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                // When nothing is left, the caller gets isDeleteAllMsg=true and
                                // the screen closes.
                                if (mAlarmInfos.isEmpty()) {
                                    Intent it = new Intent();
                                    it.putExtra("isDeleteAllMsg", true);
                                    setResult(Activity.RESULT_OK, it);
                                    finish();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        return 0;
    }

    /**
     * Turns the clicked message's start time into a search window for recordings. The window runs
     * from that moment to 23:59:59 of the same day on channel 0. The search result arrives in
     * searchResult or searchError.
     */
    private void searchFile(int clickPos) {
        LoadingDialog.getInstance(this).show();
        // 开始搜索
        String timeNow = mAlarmInfos.get(clickPos).getStartTime().toString();
        String timeNew = timeNow;
        // Spaces and dashes become colons, so a time in the form year-month-day hour:minute:second
        // splits into six integer fields, indexed 0 to 5 in that order.
        timeNew = timeNew.replace(" ", ":");
        timeNew = timeNew.replace("-", ":");
        String split[] = timeNew.split(":");
        if (times == null) {
            times = new int[split.length];
        }
        for (int i = 0; i < split.length; i++) {
            times[i] = Integer.parseInt(split[i]);
        }
        fileInfo = new H264_DVR_FINDINFO();
        fileInfo.st_2_startTime.st_0_dwYear = times[0];
        fileInfo.st_2_startTime.st_1_dwMonth = times[1];
        fileInfo.st_2_startTime.st_2_dwDay = times[2];
        fileInfo.st_2_startTime.st_3_dwHour = times[3];
        fileInfo.st_2_startTime.st_4_dwMinute = times[4];
        fileInfo.st_2_startTime.st_5_dwSecond = times[5];

        fileInfo.st_3_endTime.st_0_dwYear = times[0];
        fileInfo.st_3_endTime.st_1_dwMonth = times[1];
        fileInfo.st_3_endTime.st_2_dwDay = times[2];
        fileInfo.st_3_endTime.st_3_dwHour = 23;
        fileInfo.st_3_endTime.st_4_dwMinute = 59;
        fileInfo.st_3_endTime.st_5_dwSecond = 59;
        fileInfo.st_0_nChannelN0 = 0;
        fileInfo.st_1_nFileType = 0;
        fileInfo.st_6_StreamType = 0;
        // A fresh searcher is made per click. onSendMsg(5101) reuses it with the last fileInfo to
        // retry after a password prompt.
        mSearch = new SearchRecordFile();
        mSearch.setOnSearchResultListener(this);
        mSearch.searchFile(mDevId, fileInfo);
        Log.d(TAG, "position  " + clickPos + "time   :" + timeNow);
    }
    /**
     * Builds the temp image path from device id, message id and start time, joined by "_", ending
     * in "_1_alarm_temp.jpg" under the photo temp folder.
     */
    String getAlarmPath(AlarmInfo alarmInfo) {
        return MyApplication.PATH_PHOTO_TEMP + File.separator + mDevId + "_" + alarmInfo.getId() + "_" + alarmInfo.getStartTime() + "_"
                + 1 + "_alarm_temp.jpg";
    }


    @Override
    public void searchResult(Object value) {
        LoadingDialog.getInstance(this).dismiss();
        if (null == value) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent(this, PlayBackActivity.class);
            intent.putExtra("year", times[0]);
            // The month is passed one lower, so the playback screen gets a zero-based month.
            intent.putExtra("month", times[1] - 1);
            intent.putExtra("day", times[2]);
            intent.putExtra("hour", times[3]);
            intent.putExtra("min", times[4]);
            intent.putExtra("sec", times[5]);
            intent.putExtra("devId", mDevId);
            intent.putExtra("devType", mDevType);
            intent.putExtra("is_activity_destroy_sleep_dev", true);
            intent.putExtra("fromActivity", getClass().getSimpleName());
            startActivity(intent);
        }
    }

    @Override
    public void searchError(Message msg, MsgContent msgContent) {
        LoadingDialog.getInstance(this).dismiss();
        // 密码错误处理
        if (msg.arg1 == -11301) {
            XMPromptDlg.onShowPasswordErrorDialog(this, DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what, this);
        } else if (msg.arg1 == -400010) { // 录像文件不存在
            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
        } else {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
        }
    }

    @Override
    public void OnClicked(int position) {

    }

    @Override
    public void onSendMsg(int msgId) {
        switch (msgId) {
            case 5128:
                LoadingDialog.getInstance(this).show();
                FunSDK.DevGetConfigByJson(GetId(), mDevId, "StorageInfo", 1024, -1, 5000, 0);
                break;
            case 5101: {
                LoadingDialog.getInstance(this).show();
                mSearch.searchFile(mDevId, fileInfo);
                break;
            }
        }
    }

    @Override
    public void onMsgClick(int position) {
        AlarmInfo info = mAlarmInfos.get(position);
        if (info != null && info.isVideoInfo()) {
            // The position is stored before onCreate, because ClickCallBack reads it later when
            // the model reports back.
            mClickCallBack.setClickPos(position);
            mIDRModel.onCreate(mClickCallBack);
            return;
        }
        if (info != null && info.getPicSize() > 0 && info.getId() != null) {
            Intent intent = new Intent(this, AlarmPicViewActivity.class);
            intent.putExtra("alarm", info);
            intent.putExtra("devId", mDevId);
            intent.putExtra("devType", mDevType);
            startActivity(intent);
        } else {
            Toast.makeText(this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteMsg(int position) {
        AlarmInfo info = mAlarmInfos.get(position);
        if (info != null) {
            MpsClient.DeleteMediaFile(GetId(), mDevId, "MSG", info.getId(), position);
            APP.ShowWait();
        }
    }

    private void deleteAllAlarmInfo() {
        // Ids are appended as "id;". Every full batch of 100 before the last is queued in
        // mAlarmIds, and the final, possibly partial, batch is sent now. The rest go out one per
        // successful 6012 reply.
        if (mAlarmInfos != null) {
            if (mAlarmIds == null) {
                mAlarmIds = new ArrayList<String>();
            }
            StringBuffer msgIds = null;
            msgIds = new StringBuffer();
            for (int i = 0; i < mAlarmInfos.size(); i++) {
                if (mAlarmInfos.get(i) != null) {
                    if (i > 0 && i % DELETE_MSG_ALARMID_MAX_COUNT == 0) {
                        mAlarmIds.add(msgIds.toString());
                        msgIds = null;
                        msgIds = new StringBuffer();
                    }
                    msgIds.append(mAlarmInfos.get(i).getId());
                    msgIds.append(";");
                }
            }
            // An empty list or all-null entries leave msgIds empty, so no request is sent and no
            // wait dialog is shown.
            if (msgIds.length() > 0) {
                MpsClient.DeleteMediaFile(GetId(), mDevId, "MSG", msgIds.toString(), -1);
                APP.ShowWait();
            }
        }
    }

    /**
     * Callback for the model's create step. It shows the loading dialog on true and, on error,
     * goes to the password dialog for -11301 or shows a retry toast.
     */
    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean b) {
            if (b) {
                LoadingDialog.getInstance(MessageNotificationActivity.this).show();
            }
        }

        @Override
        public void onFail(int code) {

        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(),"唤醒门铃失败，请重新唤醒门铃...", (Toast.LENGTH_SHORT)).show();
            }
        }
    };
    /**
     * Continues a video-message click after mIDRModel.onCreate. mClickPos is the list row to
     * search recordings for.
     */
    private class ClickCallBack implements CallBack<Boolean> {
        private int mClickPos;

        public int getClickPos() {
            return mClickPos;
        }

        public void setClickPos(int clickPos) {
            mClickPos = clickPos;
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
            // On true, it starts listening for storage status and arms a 10-second fallback.
            // Whichever runs first, DevStorage or the timer, stops the listener. DevStorage also
            // removes the timer.
            if (aBoolean) {
                LoadingDialog.getInstance(MessageNotificationActivity.this).show();
                mDevStorage.setClickPos(mClickPos);
                mIDRModel.receiveBatteryInfo(mDevStorage);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDevStorage.setClickPos(-1);
                        mIDRModel.cancelBatteryInfo();
                        LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
                        // Fallback decision from the last known storage status. 1 starts the
                        // recording search, 2 or -2 ask the user to wait for the SD card, and any
                        // other value reports no SD card.
                        switch (mIDRModel.getLastStorageStatus()) {
                            case -2:
                            case 2:
                                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                searchFile(mClickPos);
                                break;
                        }
                    }
                }, 10 * 1000);
            }
        }

        @Override
        public void onFail(int i) {

        }

        @Override
        public void onError(Message message, MsgContent msgContent) {
            getLoadingDlg().dismiss();
            if (message.arg1 == -11301) {
                passError(message);
            } else {
                Toast.makeText(getApplicationContext(),"唤醒门铃失败，请重新唤醒门铃...", (Toast.LENGTH_SHORT)).show();
            }
        }
    }
    /**
     * Status listener for a pending video-message click. Statuses -1 and 0 end the wait with a
     * no-card message, and 1 starts the search at once. Other statuses are ignored, leaving the
     * 10-second timer to decide.
     */
    private class DevStorage implements DevBatteryManager.OnBatteryLevelListener {
        private int mClickPos;

        public int getClickPos() {
            return mClickPos;
        }

        public void setClickPos(int clickPos) {
            mClickPos = clickPos;
        }

        @Override
        public void onBatteryLevel(int status, int level, int isSleep) {
            // A negative position means no click is pending, for example after the timeout or
            // onDestroy reset it.
            if (mClickPos < 0) return;
            switch (status) {
                case -1:
                case 0:
                    LoadingDialog.getInstance(MessageNotificationActivity.this).dismiss();
                    mIDRModel.cancelBatteryInfo();
                    mHandler.removeCallbacksAndMessages(null);
                    Toast.makeText(MyApplication.getInstance(), FunSDK.TS("no_sd"), 1).show();
                    break;
                case 1:
                    mIDRModel.cancelBatteryInfo();
                    mHandler.removeCallbacksAndMessages(null);
                    searchFile(mClickPos);
                    break;
            }
        }
    }
}
