/*
 * Shows one call reservation for adding or editing and saves it to the device. actionStart packs
 * the device id, the add/modify type, the full existing list and a position into the Intent.
 * handleIntent then takes the item at that position or builds a new one with defaults. Tapping a
 * row opens a name dialog, the repeat dialog, or CallTimeFragment/CallModeFragment, which report
 * back through onUpdateTimes and onUpdateModes; each edit writes into data and sets hasModified.
 * Saving checks for a clashing time, wakes IDR devices first, then adds or changes the item
 * through CallRepository and closes on success.
 */
package com.sydevia.devset.IDR.reservation;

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
import com.sydevia.dialog.SingleSelectionDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * descript：添加/修改来电预约界面
 */
public class CallSetActivity extends IDRBaseActivity implements OnCallReservationListener, PwdErrorManager.OnRepeatSendMsgListener {
    private ListSelectItem lsiName;
    private ListSelectItem lsiTime;
    private ListSelectItem lsiMode;
    private ListSelectItem lisRepeat;
    public static final int TYPE_ADD = 0;
    public static final int TYPE_MODIFY = 1;
    private String devId;
    private int type;
    public static String KEY_TYPE = "type";
    public static String KEY_DATA = "data";
    public static String KEY_POS = "pos";
    /**
     * Set by every edit (name, time, mode, repeat); onBackPressed uses it to ask before leaving
     * with unsaved changes.
     */
    private boolean hasModified;
    /**
     * Always assigned by handleIntent before initView reads it: either the list entry being edited
     * or a fresh item.
     */
    @Nullable
    private ReserveWakeUp.Parameter data;
    /**
     * The full list passed in, used to pick a unique default name and to reject duplicate times.
     */
    private List<ReserveWakeUp.Parameter> origainDatas;
    /**
     * Read only when type is TYPE_MODIFY, where it marks the entry being edited so that
     * checkDataLegal can skip it.
     */
    private int posInOriginDatas;
    private SingleSelectionDlg singleSelectionDlg;
    private CallTimeFragment callTimeFragment;
    private CallModeFragment callModeFragment;
    private CallRepository repository;
    private ModifyNameDlg mModifyDlg;

    /**
     * datas must be the full current list; pos matters only for TYPE_MODIFY.
     */
    public static void actionStart(Activity ctx, String devId, int type, @NonNull ArrayList<ReserveWakeUp.Parameter> datas, int pos) {
        Intent intent = new Intent(ctx, CallSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra(KEY_TYPE, type);
        intent.putParcelableArrayListExtra(KEY_DATA, datas);
        intent.putExtra(KEY_POS, pos);
        ctx.startActivity(intent);
    }

    @Override
    protected void initActivity() {
        setContentView(R.layout.idr_call_set_act);
         // handleIntent must come first because initView reads data and type.
         handleIntent();
        initView();
    }

    private void handleIntent() {
        devId = getIntent().getStringExtra("devId");
        // Falls back to the globally selected device when the caller passed no id.
        if (devId == null) {
            devId = DataCenter.Instance().strOptDevID;
            Log.e("ccy", "不建议通过DataCenter.Instance().strOptDevID来获取当前设备序列号");
        }

        // Both extras are required; without either one the activity throws at startup.
        if (!getIntent().hasExtra(KEY_TYPE) || !getIntent().hasExtra(KEY_DATA)) {
            throw new RuntimeException("请传入门铃来电预约编辑类型和已有的来电预约集合");
        }

        type = getIntent().getIntExtra(KEY_TYPE, TYPE_ADD);
        origainDatas = getIntent().getParcelableArrayListExtra(KEY_DATA);

        if (type == TYPE_MODIFY) {
            posInOriginDatas = getIntent().getIntExtra(KEY_POS, -1);
            // In modify mode data is the list's own element, so edits to it also change
            // origainDatas. That is why checkDataLegal skips this index, so the item doesn't clash
            // with itself.
            data = origainDatas.get(posInOriginDatas);
        } else {
            data = new ReserveWakeUp.Parameter();
            // generateCallName reads origainDatas, so it can only run after the list has been
            // loaded above.
            data.Name = generateCallName();
            // The ID is the current time to the second as 14 digits, and DateTime below is the
            // current minute with the seconds fixed at 00.
            data.ID = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            data.PushMsg = true;
            data.SnapEnable = false;
            data.RecordEnable = false;
            data.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA).format(new Date());
        }
    }

    /**
     * Advances the index whenever an entry equals prefix+index and rescans the list from the start.
     * For example, names prefix1, prefix2 give prefix3, and an empty list gives prefix1.
     */
    private String generateCallName() {
        String prefix = FunSDK.TS("Call_Reservation");
        int index = 1;
        for (int i = 0; i < origainDatas.size(); i++) {
            if (origainDatas.get(i).Name.equals(prefix + index)) {
                index++;
                i = -1;
            }
        }
        return prefix + index;
    }

    private void initView() {
        XTitleBar xtb = findViewById(R.id.dev_set_title);
        xtb.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        xtb.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        xtb.setTitleText(data.Name);

        lsiName = findViewById(R.id.call_name);
        lsiTime = findViewById(R.id.call_time);
        lsiMode = findViewById(R.id.call_mode);
        lisRepeat = findViewById(R.id.call_repeat);

        lsiName.setOnClickListener(this);
        lsiTime.setOnClickListener(this);
        lsiMode.setOnClickListener(this);
        lisRepeat.setOnClickListener(this);

        lsiName.setOnRightClick(rightClick);
        lsiTime.setOnRightClick(rightClick);
        lsiMode.setOnRightClick(rightClick);
        lisRepeat.setOnRightClick(rightClick);

        lsiName.setTitle(FunSDK.TS(type == TYPE_ADD ? "Name" : "Rename"));
        lsiName.setRightText(data.Name);
        // Cutting the last 3 characters drops the ":ss" part, so "yyyy-MM-dd HH:mm:00" shows as
        // "yyyy-MM-dd HH:mm". checkDataLegal and onUpdateTimes use the same trim.
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
        lsiMode.setRightText(getMode());
        lisRepeat.setRightText(FunSDK.TS(data.Loop ? "every_day" : "Only"));
    }

    /**
     * A tap on a row's right-hand image triggers the row's own click, so OnClicked handles both
     * taps the same way.
     */
    private ListSelectItem.OnRightImageClickListener rightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View rightView) {
            listSelectItem.performClick();
        }
    };

    /**
     * Builds the mode summary in a fixed order (bell, capture, push, record), with "/" only
     * between entries. For example, capture and record on give TS("Capture") + "/" +
     * TS("Records"), and with nothing on the result is an empty string.
     * CallModeFragment.updateCallMode can parse text in this form.
     */
    private String getMode() {
        StringBuffer mode = new StringBuffer();
        if (data.DoorBellEnable)
            mode.append(FunSDK.TS("Bell"));

        if (data.SnapEnable) {
            if (mode.length() > 0)
                mode.append("/");
            mode.append(FunSDK.TS("Capture"));
        }
        if (data.PushMsg) {
            if (mode.length() > 0)
                mode.append("/");
            mode.append(FunSDK.TS("Alarm_message_push"));
        }
        if (data.RecordEnable) {
            if (mode.length() > 0)
                mode.append("/");
            mode.append(FunSDK.TS("Records"));
        }

        return mode.toString();
    }

    /**
     * Writes the four flags into data, then builds the summary in the same order and format as
     * getMode, so the row text matches what getMode would give.
     */
    private String setMode(boolean isBellOpen, boolean isCaptureOpen, boolean isPushMsgOpen, boolean isRecordOpen) {
        StringBuffer mode = new StringBuffer();
        data.DoorBellEnable = isBellOpen;
        data.SnapEnable = isCaptureOpen;
        data.PushMsg = isPushMsgOpen;
        data.RecordEnable = isRecordOpen;
        if (isBellOpen)
            mode.append(FunSDK.TS("Bell"));

        if (isCaptureOpen) {
            if (mode.length() > 0)
                mode.append("/");
            mode.append(FunSDK.TS("Capture"));
        }

        if (isPushMsgOpen) {
            if (mode.length() > 0)
                mode.append("/");
            mode.append(FunSDK.TS("Alarm_message_push"));
        }
        if (isRecordOpen) {
            if (mode.length() > 0)
                mode.append("/");
            mode.append(FunSDK.TS("Records"));
        }
        return mode.toString();
    }

    /**
     * Fragment fields don't survive recreation, so they are looked up again by the tags used in
     * OnClicked. Then, if the container holds a fragment, the whole back stack is popped (null
     * name with INCLUSIVE) and the activity returns to its main rows.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            callModeFragment = (CallModeFragment) fm.findFragmentByTag("CallModeFragment");
            callTimeFragment = (CallTimeFragment) fm.findFragmentByTag("CallTimeFragment");
        }
        if (fm.findFragmentById(R.id.fragment_container) != null)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void saveConfig() {
        // A time clash stops the save before the loading dialog or any device command.
        if (!checkDataLegal())
            return;

        // Created lazily on the first save and reused by later saves and retries.
        if (repository == null)
            repository = new CallRepository();

        getLoadingDlg().show();
        // For IDR devices the write is sent only after idrWakeUp reports success, and a failed
        // wake dismisses the dialog and shows a wake-failure toast. Other device types write at
        // once, and the loading dialog stays up until the final callback.
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            repository.idrWakeUp(devId, new SimpleCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object o) {
                    realSaveConfig();
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
                    getLoadingDlg().dismiss();
                    Toast.makeText(CallSetActivity.this, FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_LONG).show();
                }
            });

        } else
            realSaveConfig();
    }

    private void realSaveConfig() {
        // Add overrides only the failure path: an arg1 of -10000 shows the list-limit text, and
        // other codes go to ErrorManager. Success in both branches uses SimpleCallback, which
        // closes the screen.
        if (type == TYPE_ADD) {
            repository.addCall(devId, data, new SimpleCallback() {
                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
                    getLoadingDlg().dismiss();
                    if (msg.arg1 == -10000)
                        Toast.makeText(CallSetActivity.this, FunSDK.TS("Call_Time_List_Can_Not_Exceed_Five"), Toast.LENGTH_LONG).show();
                    else
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallSetActivity.this);
                }
            });
        } else if (type == TYPE_MODIFY) {
            repository.modifyCall(devId, data, new SimpleCallback<>());
        }
    }

    /**
     * Times are compared to the minute by dropping the last 3 characters, so "yyyy-MM-dd 08:30:00"
     * and an existing "yyyy-MM-dd 08:30:45" count as the same, and the save is refused with a
     * toast. An empty list always passes.
     */
    private boolean checkDataLegal() {
        String newDate = data.DateTime.substring(0, data.DateTime.length() - 3);
        for (int i = 0; i < origainDatas.size(); i++) {
            if (type == TYPE_MODIFY && i == posInOriginDatas)
                continue;
            String date = origainDatas.get(i).DateTime.substring(0, origainDatas.get(i).DateTime.length() - 3);
            if (newDate.equals(date)) {
                Toast.makeText(CallSetActivity.this, FunSDK.TS("Already_Has_The_Same_Call_Time"), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The prompt appears only on the main rows (no fragment in the container) and only with
        // unsaved edits; confirming finishes without saving. Otherwise the default handling pops
        // an open fragment or closes the screen.
        if (fm.findFragmentById(R.id.fragment_container) == null && hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.call_name:
                mModifyDlg = new ModifyNameDlg(this, data.Name, FunSDK.TS("general_modify") + FunSDK.TS("Name"));
                mModifyDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
                    @Override
                    public void onSetDevName(String devName) {
                        // Empty input is ignored. Otherwise the name is passed through
                        // StringUtils.getWholeText with 30 before it is stored and shown.
                        if (!TextUtils.isEmpty(devName)) {
                            hasModified = true;
                            devName = StringUtils.getWholeText(devName, 30);
                            data.Name = devName;
                            lsiName.setRightText(data.Name);
                        }
                    }
                });
                mModifyDlg.show();

                break;
            case R.id.call_time:
                // The fragment is created once and reused, and its tag matches the lookup in
                // onRestoreInstanceState.
                if (callTimeFragment == null)
                    callTimeFragment = CallTimeFragment.newInstances();

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.quick_right_in, R.anim.quick_right_out,
                                R.anim.quick_right_in, R.anim.quick_right_out
                        )
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, callTimeFragment, "CallTimeFragment")
                        .commit();

                // Hands the current DateTime over after the commit; edits come back through
                // onUpdateTimes.
                callTimeFragment.updateTime(TimeUtil.timeStr2array(data.DateTime));
                break;
            case R.id.call_mode:
                if (callModeFragment == null)
                    callModeFragment = CallModeFragment.newInstance();

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.quick_right_in, R.anim.quick_right_out,
                                R.anim.quick_right_in, R.anim.quick_right_out
                        )
                        .addToBackStack(null)
                        .replace(R.id.fragment_container, callModeFragment, "CallModeFragment")
                        .commit();

                // commit() only schedules the transaction, so these setters run before the
                // fragment builds its view, and updateModes in MyOnCreate then shows the current
                // flags.
                callModeFragment.updateBellSwitch(data.DoorBellEnable);
                callModeFragment.updateCaptureSwitch(data.SnapEnable);
                callModeFragment.updatePushMsgSwitch(data.PushMsg);
                callModeFragment.updateRecordSwitch(data.RecordEnable);
                break;

            case R.id.call_repeat:
                // The dialog and its listener are made once, and each opening preselects the text
                // that matches the current Loop value.
                if (singleSelectionDlg == null) {
                    singleSelectionDlg = new SingleSelectionDlg();
                    singleSelectionDlg.setOnSingleSelectionListener(new SingleSelectionDlg.OnSingleSelectionListener() {
                        @Override
                        public void onOptionSelected(String text) {
                            hasModified = true;
                            // Loop is true only when the chosen text equals the localized
                            // every_day label; any other choice sets it false.
                            data.Loop = StringUtils.contrast(text, FunSDK.TS("every_day"));
                            lisRepeat.setRightText(text);
                        }
                    });
                }
                singleSelectionDlg.setCurSelectedOption(FunSDK.TS(data.Loop ? "every_day" : "Only"));
                singleSelectionDlg.show(getSupportFragmentManager(), "SingleSelection");
                break;

            default:
                break;
        }
    }

    /**
     * Time-editor callback: stores the new time through TimeUtil.timeArray2str and shows it
     * without seconds, like initView.
     */
    @Override
    public void onUpdateTimes(int[] times) {
        hasModified = true;
        data.DateTime = TimeUtil.timeArray2str(true, times);
        lsiTime.setRightText(data.DateTime.substring(0, data.DateTime.length() - 3));
    }

    /**
     * Called by CallModeFragment's confirm icon with the four switch states; setMode stores them
     * in data and returns the row text.
     */
    @Override
    public void onUpdateModes(boolean isBellOpen, boolean isCaptureOpen, boolean isPushMsgOpen, boolean isRecordOpen) {
        hasModified = true;
        String mode = setMode(isBellOpen, isCaptureOpen, isPushMsgOpen, isRecordOpen);
        lsiMode.setRightText(mode);
    }

    @Override
    protected void createWeakResult(boolean bLoginSuccess) {
    }

    /**
     * Retry callback from PwdErrorManager; it reruns the whole save, including the time check and
     * any wake-up.
     */
    @Override
    public void onSendMsg(int requestId) {
        saveConfig();
    }

    /**
     * Returns 0 for every message; the save results on this screen arrive through CallRepository's
     * callbacks instead.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * Default result handling: success dismisses the loading dialog, shows a toast and closes the
     * screen. Failure shows the SDK error when msg and ex are present, else errorMsg when it is
     * not empty, else only dismisses the dialog.
     */
    private class SimpleCallback<T> implements IDRCallback<T> {

        @Override
        public void onSuccess(@Nullable T result) {
            getLoadingDlg().dismiss();
            Toast.makeText(CallSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
            getLoadingDlg().dismiss();
            if (msg != null && ex != null)
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, CallSetActivity.this);
            else if (!TextUtils.isEmpty(errorMsg))
                Toast.makeText(CallSetActivity.this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }
}
