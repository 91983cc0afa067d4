/*
 * Shows and edits a device's timed wake-up settings: an on/off switch, a start time, an interval
 * and a set of wake-up modes. When the base class reports its wake result through
 * createWeakResult, the activity asks the presenter for the config. The presenter then pushes
 * values back through the onUpdate callbacks, which write them as label text into four list rows.
 * Edits happen in a time-picker dialog and in two fragments placed in the fragment container,
 * which report back through onTimePicked, onIntervalTime and onUpdateModes. On save, saveConfig
 * parses the row labels back into a Bundle, so the label formats written here and the formats
 * parsed there must stay in step.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.IDR.reservation.CallModeFragment;
import com.sydevia.devset.IDR.reservation.OnCallReservationListener;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;
import com.sydevia.dialog.XMPromptDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 定时唤醒
 */
public class IntervalManagerActivity extends MVPBaseActivity<IntervalManagerContract.Presenter>
        implements IntervalManagerContract.View, ListSelectItem.OnRightImageClickListener,
        DateNumberPickDialog.OnDatePickerListener, OnCallReservationListener, OnIntervalTimeSetListener {

    /**
     * Set by any row click, picked time or mode change, and cleared only after a successful save;
     * onBackPressed uses it to decide whether to prompt before leaving.
     */
    private boolean hasModified = false;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        super.MyOnCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_manager);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        ((XTitleBar) findViewById(R.id.interval_manager_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.interval_manager_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        // The four rows hold the settings as their right-hand text or image state, and saveConfig
        // reads the values back from there rather than from separate fields.
        lsiIntervalFunction = (ListSelectItem) findViewById(R.id.adv_interval_function);
        lsiIntervalSetTime = (ListSelectItem) findViewById(R.id.ls_interval_settime);
        lsiTimeInterval = (ListSelectItem) findViewById(R.id.ls_interval_time);
        lsiWakeUpMode = (ListSelectItem) findViewById(R.id.ls_wakeup_mode);
        lsiIntervalFunction.setOnRightClick(this);

        lsiIntervalSetTime.setOnRightClick(this);
        // Both right-image clicks and whole-row clicks are routed to this activity; whole-row
        // clicks land in onClick(View).
        lsiIntervalSetTime.setOnClickListener(this);

        lsiTimeInterval.setOnRightClick(this);
        lsiTimeInterval.setOnClickListener(this);

        lsiWakeUpMode.setOnRightClick(this);
        lsiWakeUpMode.setOnClickListener(this);
    }

    ListSelectItem lsiIntervalFunction;
    ListSelectItem lsiIntervalSetTime;
    ListSelectItem lsiTimeInterval;
    ListSelectItem lsiWakeUpMode;

    @Override
    protected void createWeakResult(boolean success) {
        // The config is requested only from this callback, whatever the success flag is, so the
        // rows stay empty until the base class delivers this result; channel 0 is always used.
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    protected void restartWeakResult(boolean success) {
        super.restartWeakResult(success);
    }

    /**
     * 保存信息
     */
    private void saveConfig() {
        Bundle bundle = new Bundle();
        // A right value of 1 means the switch is on; any other value is saved as disabled.
        bundle.putBoolean("intervalFunctionEnable", lsiIntervalFunction.getRightValue() == 1);
        // The interval label is turned back into minutes: a minutes label is kept as is and an
        // hours label is multiplied by 60, e.g. 2 with the hour text gives 120. If neither unit
        // text is present 0 is stored, and if the label is empty the key is left out.
        String time1 = lsiTimeInterval.getRightText();
        if (!StringUtils.isStringNULL(time1)) {
            int second = 0;
            if (time1.contains(FunSDK.TS("minute"))) {
                String s1 = time1.replace(FunSDK.TS("minute"), "");
                second = Integer.parseInt(s1);
            } else if (time1.contains(FunSDK.TS("hour"))) {
                String s1 = time1.replace(FunSDK.TS("hour"), "");
                second = Integer.parseInt(s1) * 60;
            }
            bundle.putInt("timeInterval", second);
        }
        // The set time label is expected as HH:mm; when it splits into two parts they replace the
        // cached hour and minute, otherwise the last cached values are used.
        String time = lsiIntervalSetTime.getRightText();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] split = time.split(":");
        if (split != null && split.length == 2) {
            intervalSetTime[0] = Integer.parseInt(split[0]);
            intervalSetTime[1] = Integer.parseInt(split[1]);
        }
        // Today's date is combined with the chosen hour and minute, with seconds zeroed, e.g.
        // 07:30 becomes today's date followed by 07:30:00, the same pattern
        // onUpdateIntervalSetTime parses.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, intervalSetTime[0]);
        instance.set(Calendar.MINUTE, intervalSetTime[1]);
        instance.set(Calendar.SECOND, 0);
        bundle.putString("intervalSetTime", format.format(instance.getTime()));
        // Each mode is detected by its translated name appearing in the slash-joined label built
        // by dealWithWakeUpMode; only enabled modes get a key, and the presenter reads absent keys
        // as false.
        String rightText = lsiWakeUpMode.getRightText();
        if (!StringUtils.isStringNULL(rightText)) {
            if (rightText.contains(FunSDK.TS("Bell"))) {
                bundle.putBoolean("intervalDoorBellEnable", true);
            }
            if (rightText.contains(FunSDK.TS("Capture"))) {
                bundle.putBoolean("intervalSnapEnable", true);
            }
            if (rightText.contains(FunSDK.TS("Alarm_message_push"))) {
                bundle.putBoolean("intervalPushMsgEnable", true);
            }
            if (rightText.contains(FunSDK.TS("Records"))) {
                bundle.putBoolean("intervalRecordEnable", true);
            }
        }
        presenter.saveConfig(GetCurDevId(), 0, bundle);
    }

    @Override
    public void onBackPressed() {
        // The unsaved-changes prompt is considered only when no sub-page fragment is showing; with
        // a fragment in the container, back pops that page from the back stack instead.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            if (hasModified) {
                // Confirming the prompt finishes the activity without saving.
                XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null);
            } else super.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(ListSelectItem item, View view) {
        // Any click on a row's right image counts as a change, even one that only opens a picker.
        hasModified = true;
        if (item == lsiIntervalFunction) {
            // The function row acts as a switch, and its detail rows are shown only while it reads
            // 1.
            int visibilily = lsiIntervalFunction.getRightValue() == 1 ? View.VISIBLE : View.GONE;
            SetViewVisibility(R.id.ll_interval_function_item, visibilily);
        } else if (item == lsiWakeUpMode || item == lsiTimeInterval || item == lsiIntervalSetTime) {
            // Clicking the right image of the other rows acts like clicking the row itself, which
            // reaches onClick(View).
            item.performClick();
        }
    }

    @Override
    public IntervalManagerContract.Presenter createPresenter() {
        return new IntervalManagerPresenter(this, this);
    }

    @Override
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(IntervalManagerActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onShowIntervalFunction() {
        lsiIntervalFunction.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateIntervalWakeUpEnable(boolean enable) {
        // The switch image and the visibility of the detail rows are set together, so the rows
        // match the device value.
        lsiIntervalFunction.setRightImage(enable ? 1 : 0);
        SetViewVisibility(R.id.ll_interval_function_item, enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateIntervalSetTime(String intervalSetTime) {
        // Only hour and minute are kept from the device's yyyy-MM-dd HH:mm:ss string. If parsing
        // fails, the raw string is shown as received and the cached hour and minute stay
        // unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date2String = intervalSetTime;
        try {
            Date parse = format.parse(intervalSetTime);
            //秒无用
            this.intervalSetTime[0] = parse.getHours();
            this.intervalSetTime[1] = parse.getMinutes();
            // E.g. 7 and 5 become 07:05, the form saveConfig splits on the colon.
            date2String = String.format("%02d:%02d", this.intervalSetTime[0], this.intervalSetTime[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        lsiIntervalSetTime.setRightText(date2String);
    }

    /**
     * Minutes at or above 60 that are whole hours are shown in hours; other values are shown in
     * minutes, e.g. 90 shows as 90 minutes.
     */
    @Override
    public void onUpdateTimeInterval(int timeInterval) {
        // E.g. 120 shows as 2 with the hour text and 45 as 45 with the minute text; saveConfig
        // multiplies the hour number back by 60.
        if (timeInterval < 60 || timeInterval % 60 != 0) {
            lsiTimeInterval.setRightText(timeInterval + FunSDK.TS("minute"));
        } else {
            int i = timeInterval / 60;
            lsiTimeInterval.setRightText(i + FunSDK.TS("hour"));
        }
    }

    @Override
    public void onUpdateWakeUpMode(boolean pushMsgEnable, boolean recordEnable, boolean snapEnable, boolean doorBellEnable) {
        String content = dealWithWakeUpMode(pushMsgEnable, recordEnable, snapEnable, doorBellEnable);
        lsiWakeUpMode.setRightText(content);
    }

    /**
     * Builds the label from the enabled modes in the fixed order bell, capture, push, record,
     * joined with slashes, e.g. snap and record give the translated Capture and Records names
     * separated by a slash; all false yields an empty string.
     */
    private String dealWithWakeUpMode(boolean pushMsgEnable, boolean recordEnable, boolean snapEnable, boolean doorBellEnable) {
        String content;
        StringBuffer stringBuffer = new StringBuffer();
        if (doorBellEnable) {
            stringBuffer.append(FunSDK.TS("Bell"));
        }
        if (snapEnable) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Capture"));
        }
        if (pushMsgEnable) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Alarm_message_push"));
        }
        if (recordEnable) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Records"));
        }
        content = stringBuffer.toString();
        return content;
    }

    @Override
    public void onIntervalTime(int timeInterval) {
        // Here any value of 60 or more is shown in whole hours by integer division, e.g. 90 shows
        // as 1 with the hour text, whereas onUpdateTimeInterval keeps 90 in minutes.
        if (timeInterval < 60) {
            lsiTimeInterval.setRightText(timeInterval + FunSDK.TS("minute"));
        } else {
            int i = timeInterval / 60;
            lsiTimeInterval.setRightText(i + FunSDK.TS("hour"));
        }
    }

    @Override
    public void onUpdateModes(boolean doorBell, boolean snap, boolean pushMsg, boolean record) {
        hasModified = true;
        // The fragment reports modes as bell, snap, push, record, so they are reordered here to
        // match dealWithWakeUpMode's push, record, snap, bell parameters.
        String content = dealWithWakeUpMode(pushMsg, record, snap, doorBell);
        lsiWakeUpMode.setRightText(content);
    }

    /**
     * Cached set time, with the hour at index 0 and the minute at index 1. It is filled from the
     * device, the picker or the row label, and read when opening the picker and when saving.
     */
    private int[] intervalSetTime = new int[2];

    private TimePickBottomDialog timePick;

    @Override
    public void onTimePicked(String year, String month, String day, String hour, String min, int sec) {
        hasModified = true;
        // Only hour and minute are used; the picked date and seconds are ignored.
        intervalSetTime[0] = Integer.parseInt(hour);
        intervalSetTime[1] = Integer.parseInt(min);
        String setTime = String.format("%02d:%02d", this.intervalSetTime[0], this.intervalSetTime[1]);
        lsiIntervalSetTime.setRightText(setTime);
    }

    private CallModeFragment callModeFragment;

    private IntervalTimeSetFragment intervalTimeSetFragment;

    @Override
    public void onClick(View v) {
        if (v == lsiIntervalSetTime) {
            // The dialog and both fragments are created once and reused on later clicks.
            if (timePick == null) {
                timePick = new TimePickBottomDialog();
                timePick.setOnDatePickerListener(this);
            }
            if (intervalSetTime == null) {
                Calendar instance = Calendar.getInstance();
                timePick.setTimes(instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE));
            } else
                timePick.setTimes(intervalSetTime[0], intervalSetTime[1]);
            timePick.show(getSupportFragmentManager(), "intervalSetTime");
        } else if (v == lsiTimeInterval) {
            if (intervalTimeSetFragment == null) {
                intervalTimeSetFragment = IntervalTimeSetFragment.newInstances();
            }
            // Sub-pages are added to the back stack so back returns to the list, and onBackPressed
            // relies on the container being occupied to skip the save prompt.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                            R.anim.quick_right_out)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, intervalTimeSetFragment, "intervalTimeSetFragment")
                    .commit();
            // The current label is converted to minutes by the same rule saveConfig uses, and the
            // result is handed to the fragment.
            String rightText2 = lsiTimeInterval.getRightText();
            int second = 0;
            if (rightText2.contains(FunSDK.TS("minute"))) {
                String s1 = rightText2.replace(FunSDK.TS("minute"), "");
                second = Integer.parseInt(s1);
            } else if (rightText2.contains(FunSDK.TS("hour"))) {
                String s1 = rightText2.replace(FunSDK.TS("hour"), "");
                second = Integer.parseInt(s1) * 60;
            }
            intervalTimeSetFragment.updateIntervalTime(second);
        } else if (v == lsiWakeUpMode) {
            if (callModeFragment == null) {
                callModeFragment = CallModeFragment.newInstance();
                callModeFragment.setTitleName(FunSDK.TS("WakeUpMode"));
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                    R.anim.quick_right_out)
                    .addToBackStack(null)
                    .replace(R.id.fragment_container, callModeFragment, "callModeFragment")
                    .commit();
            // The current slash-joined mode label is passed to the fragment.
            callModeFragment.updateCallMode(lsiWakeUpMode.getRightText());
        }
        // The base handler still runs for every view click after the rows are handled.
        super.onClick(v);
    }

    @Override
    public void onUpdateTimes(int[] times) {
    }
}
