/*
 * Edits one scheduled doorbell call entry: either a new entry filled with defaults, or an existing
 * entry taken by index from the list passed in the launching intent. The name is edited in a
 * dialog. Time and mode are edited in fragments swapped into a container, and those fragments
 * report back through onUpdateTimes and onUpdateModes, which write into the shared data object and
 * set hasModified. Saving first rejects a time that equals another entry's time to the minute. For
 * IDR device types it then wakes the device before sending add or modify through CallRepository,
 * and success closes the screen. handleIntent must run before initView because every row reads
 * data.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.ReserveWakeUp;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.devset.doorlock.TimeUtil;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallSetActivity extends IDRBaseActivity implements OnCallReservationListener, PwdErrorManager.OnRepeatSendMsgListener {
    public static String KEY_TYPE = "type";
    public static String KEY_DATA = "data";
    public static String KEY_POS = "pos";
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;
    private ListSelectItem lsiName;
    private ListSelectItem lsiTime;
    private ListSelectItem lsiMode;
    private CallModeFragment callModeFragment;
    private CallTimeFragment callTimeFragment;
    private ModifyNameDlg mModifyDlg;
    @Nullable
    private ReserveWakeUp.Parameter data;
    private String devId;
    private int type;
    /**
     * Set only in modify mode; checkDataLegal reads it only when type is TYPE_MODIFY.
     */
    private int posInOriginDatas;
    private List<ReserveWakeUp.Parameter> origainDatas;
    /**
     * 是否修改过，用来判断点返回按钮是否弹窗提示
     */
    private boolean hasModified;
    private CallRepository repository;

    /**
     * pos is read only for TYPE_MODIFY. datas must hold all existing entries, because they drive
     * both default naming and the duplicate-time check.
     */
    public static void actionStart(Activity activity, String devId, int type,
                                   @NonNull ArrayList<ReserveWakeUp.Parameter> datas, int pos) {
        Intent it = new Intent(activity, CallSetActivity.class);
        it.putExtra("devId", devId);
        it.putExtra(KEY_TYPE, type);
        it.putParcelableArrayListExtra(KEY_DATA, datas);
        it.putExtra(KEY_POS, pos);
        activity.startActivity(it);
    }

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_set_act);
        handleIntent();
        initView();
    }

    private void handleIntent() {
        devId = getIntent().getStringExtra("devId");
        if (devId == null) {
            devId = DataCenter.Instance().strOptDevID;
            Log.e("ccy", "不建议通过DataCenter.Instance().strOptDevID来获取当前设备序列号");
        }
        // Both extras are required; launching without either stops the screen with a
        // RuntimeException.
        if (!getIntent().hasExtra(KEY_TYPE) || !getIntent().hasExtra(KEY_DATA)) {
            throw new RuntimeException("请传入门铃来电预约编辑类型和已有的来电预约集合");
        }
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        origainDatas = getIntent().getParcelableArrayListExtra(KEY_DATA);
        if (type == TYPE_MODIFY) {
            // Modify mode needs a valid KEY_POS index into the list; a missing extra yields -1,
            // which the list lookup rejects.
            posInOriginDatas = getIntent().getIntExtra(KEY_POS, -1);
            data = origainDatas.get(posInOriginDatas);
        } else {
            data = new ReserveWakeUp.Parameter();
            //添加来电
            data.Name = generateCallName();
            // The ID is a 14-digit local timestamp to the second, so two adds within the same
            // second get the same ID.
            data.ID = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            data.PushMsg = true;//默认开起推送
            data.SnapEnable = false;
            data.RecordEnable = false;
            // Seconds are fixed to 00. Display and comparison drop the last three characters, so
            // values work to the minute.
            data.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA).format(new Date());
        }
    }

    /**
     * Appends a number to the localized base name. With entries named base1 and base2 in that
     * order, the index steps to 3. After each match the list is scanned again from the start.
     */
    private String generateCallName() {
        String name = FunSDK.TS("Call_Reservation");
        int index = 1;
        // With entries named base2 then base1: k=0 has no match; k=1 matches base1, so index
        // becomes 2 and the scan restarts; k=0 matches base2, so index becomes 3 and the scan
        // restarts; nothing matches base3, so the result is base3.
        for (int k = 0; k < origainDatas.size(); k++) {
            if (origainDatas.get(k).Name.equals(name + index)) {
                index++;
                k = -1;
            }
        }
        return name + index;
    }

    private void initView() {
        XTitleBar title = findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        title.setTitleText(data.Name);
        lsiName = findViewById(R.id.call_name);
        lsiTime = findViewById(R.id.call_time);
        lsiMode = findViewById(R.id.call_mode);

        lsiName.setOnClickListener(this);
        lsiTime.setOnClickListener(this);
        lsiMode.setOnClickListener(this);

        lsiName.setOnRightClick(rightClick);
        lsiTime.setOnRightClick(rightClick);
        lsiMode.setOnRightClick(rightClick);

        lsiName.setTitle(FunSDK.TS(type == TYPE_ADD ? "Name" : "Rename"));
        lsiName.setRightText(data.Name);
        // Strips the trailing ":ss", turning "yyyy-MM-dd HH:mm:00" into "yyyy-MM-dd HH:mm".
        // DateTime must be at least three characters long.
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
        lsiMode.setRightText(getMode());
    }

    /**
     * Joins the localized labels of enabled options with "/", in the order bell, capture, push,
     * record. For example, only capture and push on gives "Capture/Alarm_message_push" after
     * translation. With all options off the result is an empty string.
     */
    private String getMode() {
        StringBuffer sb = new StringBuffer();
        if (data.DoorBellEnable) sb.append(FunSDK.TS("Bell"));
        if (data.SnapEnable) {
            if (sb.length() > 0) sb.append("/");
            sb.append(FunSDK.TS("Capture"));
        }
        if (data.PushMsg) {
            if (sb.length() > 0) sb.append("/");
            sb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (data.RecordEnable) {
            if (sb.length() > 0) sb.append("/");
            sb.append(FunSDK.TS("Records"));
        }
        return sb.toString();
    }

    /**
     * Stores the four flags into data first, then builds the same label that getMode would return
     * for them.
     */
    private String setMode(boolean DoorBell, boolean Snap, boolean Push, boolean Record) {
        StringBuffer sb = new StringBuffer();
        data.DoorBellEnable = DoorBell;
        data.SnapEnable = Snap;
        data.PushMsg = Push;
        data.RecordEnable = Record;

        if (DoorBell) sb.append(FunSDK.TS("Bell"));
        if (Snap) {
            if (sb.length() > 0) sb.append("/");
            sb.append(FunSDK.TS("Capture"));
        }
        if (Push) {
            if (sb.length() > 0) sb.append("/");
            sb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (Record) {
            if (sb.length() > 0) sb.append("/");
            sb.append(FunSDK.TS("Records"));
        }
        return sb.toString();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //由系统恢复fragment状态后，需要找到原有的fragment，避免fragment重叠
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            callModeFragment = (CallModeFragment) fm.findFragmentByTag("CallModeFragment");
            callTimeFragment = (CallTimeFragment) fm.findFragmentByTag("CallTimeFragment");
        }
        // Pops the whole back stack so the restored screen shows the main rows. The fragment
        // fields above still keep the restored instances for reuse.
        if (fm.findFragmentById(R.id.fragment_container) != null) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Also re-run in full by onSendMsg, including the duplicate check and the wake-up.
     */
    private void saveConfig() {
        if (!checkDataLegal()) return;  //不符合业务要求

        if (null == repository) {
            repository = new CallRepository();
        }
        // Dismissed by whichever callback finishes the flow, on success or on failure.
        getLoadingDlg().show();
        //IDR设备先唤醒，再实际保存配置
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            // The real save starts only after the wake succeeds; on failure the loading dialog
            // closes and nothing is sent.
            repository.idrWakeUp(devId, new SimpleCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object object) {
                    realSaveConfig();
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                    getLoadingDlg().dismiss();
                    Toast.makeText(CallSetActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            realSaveConfig();
        }
    }

    /**
     * Only TYPE_ADD and TYPE_MODIFY send anything. SimpleCallback closes the loading dialog and,
     * on success, finishes the activity.
     */
    private void realSaveConfig() {
        if (type == TYPE_ADD) {
            repository.addCall(devId, data, new SimpleCallback<>());
        } else if (type == TYPE_MODIFY) {
            repository.modifyCall(devId, data, new SimpleCallback<>());
        }
    }

    /**
     * 判断日期时间分加起来是否跟已有的重复了
     */
    private boolean checkDataLegal() {
        String time = data.DateTime.substring(0, data.DateTime.length() - 3);
        for (int k = 0; k < origainDatas.size(); k++) {
            // In modify mode the entry's own slot is skipped, so an unchanged time does not clash
            // with itself. In add mode every entry is compared. For example, a new time of 08:30
            // against an existing one stored as 08:30:00 on the same day gives equal strings once
            // ":00" is dropped, so the save is rejected.
            if (type != TYPE_MODIFY || k != posInOriginDatas) {
                String origainTime = origainDatas.get(k).DateTime;
                origainTime = origainTime.substring(0, origainTime.length() - 3);
                if (time.equals(origainTime)) {
                    Toast.makeText(this, FunSDK.TS("Already_Has_The_Same_Call_Time"), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when no time or mode fragment is showing and something changed.
        // Otherwise back pops the fragment or closes normally. Confirming finishes without saving.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null && hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    private ListSelectItem.OnRightImageClickListener rightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View view) {
            // Tapping a row's right icon acts exactly like tapping the row.
            listSelectItem.performClick();
        }
    };

    @Override
    public void OnClicked(int viewId) {
        switch (viewId) {
            case R.id.call_name:
                mModifyDlg = new ModifyNameDlg(this, data.Name, FunSDK.TS("general_modify") + FunSDK.TS("Name"));
                mModifyDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {

                    @Override
                    public void onSetDevName(String devName) {
                        // An empty name from the dialog is ignored, so it neither marks the entry
                        // modified nor changes it.
                        if (!TextUtils.isEmpty(devName)) {
                            hasModified = true;
                            devName = StringUtils.getWholeText(devName, 30);
                            data.Name = devName;
                            lsiName.setRightText(devName);
                        }
                    }
                });
                mModifyDlg.show();
                break;
            case R.id.call_time:
                if (callTimeFragment == null)
                    callTimeFragment = CallTimeFragment.newInstances();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                                R.anim.quick_right_in, R.anim.quick_right_out)
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, callTimeFragment, "CallTimeFragment").commit();
                // Runs right after an asynchronous commit, before the fragment has views.
                // updateTime then only stores the array, and the fragment's onStart renders it.
                callTimeFragment.updateTime(TimeUtil.timeStr2array(data.DateTime));
                break;
            case R.id.call_mode:
                if (callModeFragment == null)
                    callModeFragment = CallModeFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                                R.anim.quick_right_in, R.anim.quick_right_out)
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, callModeFragment, "CallModeFragment").commit();
                // The switches are reloaded from data each time the fragment opens, so they show
                // the last saved choices.
                callModeFragment.updateBellSwitch(data.DoorBellEnable);
                callModeFragment.updateCaptureSwitch(data.SnapEnable);
                callModeFragment.updatePushMsgSwitch(data.PushMsg);
                callModeFragment.updateRecordSwitch(data.RecordEnable);
                break;
        }
    }

    @Override
    protected void createWeakResult(boolean doPost) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Called by CallTimeFragment after each pick, with {year, month, day, hour, minute}.
     */
    @Override
    public void onUpdateTimes(int[] times) {
        hasModified = true;
        data.DateTime = TimeUtil.timeArray2str(true, times);
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
    }

    @Override
    public void onUpdateModes(boolean DoorBell, boolean Snap, boolean Push, boolean Record) {
        hasModified = true;
        String mode = setMode(DoorBell, Snap, Push, Record);
        lsiMode.setRightText(mode);
    }

    /**
     * A repeat-send request retries the whole save flow.
     */
    @Override
    public void onSendMsg(int msgId) {
        saveConfig();
    }

    /**
     * Handles the outcome for both add and modify. On failure with both an SDK message and
     * content, the error goes to ErrorManager. Otherwise a non-empty plain message is toasted, and
     * if neither is present nothing is shown.
     */
    private class SimpleCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T object) {
            getLoadingDlg().dismiss();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
            getLoadingDlg().dismiss();
            if (msg != null && ex != null) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallSetActivity.this);
            } else {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(CallSetActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
