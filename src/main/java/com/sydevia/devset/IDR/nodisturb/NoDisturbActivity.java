/*
 * Shows and edits a device's do-not-disturb settings: a master switch, four per-feature toggles
 * and a start–end time range. Loading starts in createWeakResult, which asks the presenter for the
 * config. The presenter answers through the onShow* and onUpdate* callbacks, which set the rows
 * and fill iStartTime, iEndTime and isInterDay. The time row opens StartEndTimeSetActivity, and
 * its answer comes back through onActivityResult. saveConfig turns the hour-minute arrays into
 * full timestamps and hands every row's state to the presenter, and onSaveSuccess closes the
 * screen. User edits set hasModified, which makes back navigation ask before leaving.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.dialog.XMPromptDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoDisturbActivity extends MVPBaseActivity<NoDisturbContract.Presenter> implements
        NoDisturbContract.View,CompoundButton.OnCheckedChangeListener {

    private ListSelectItem lsiNoDisturbManager;

    private ListSelectItem lsiTimeSet;

    private ListSelectItem lsBreathLamp;

    private ListSelectItem lsCall;

    private ListSelectItem lsPush;

    private ListSelectItem lsDeepSleep;

    private String devId;

    /**
     * Holds {hour, minute}. It stays null until filled from the device config or the time picker,
     * and saveConfig sends empty times while either array is null.
     */
    private int[] iStartTime;

    private int[] iEndTime;

    /**
     * True when the end time falls on the day after the start. saveConfig then moves the end
     * timestamp forward one day, and the label gets the next-day suffix.
     */
    boolean isInterDay;

    /**
     * Set by any user toggle or time pick and cleared only in onSaveSuccess. onBackPressed reads
     * it to decide whether to prompt.
     */
    private boolean hasModified = false;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_no_disturb_act);
        devId = GetCurDevId();
        initView();
    }

    private void initView() {
        XTitleBar xTitleBar = findViewById(R.id.dev_set_title);
        // The title back arrow goes through onBackPressed, so the unsaved-changes prompt also
        // covers it.
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });


        xTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        lsiNoDisturbManager = findViewById(R.id.no_disturb_manager);
        lsiTimeSet = findViewById(R.id.no_disturb_time);

        lsBreathLamp = findViewById(R.id.ls_breath_lamp);
        lsCall = findViewById(R.id.ls_call);
        lsPush = findViewById(R.id.ls_push);
        lsDeepSleep = findViewById(R.id.ls_deep_sleep);

        // One shared listener for the four feature toggles. It only marks the screen as edited;
        // the values themselves are read from the rows at save time.
        ListSelectItem.OnRightImageClickListener markModified =
                new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                hasModified = true;
            }
        };
        lsBreathLamp.setOnRightClick(markModified);
        lsCall.setOnRightClick(markModified);
        lsPush.setOnRightClick(markModified);
        lsDeepSleep.setOnRightClick(markModified);

        // 开关按钮
        lsiNoDisturbManager.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                hasModified = true;
                // Shows the per-feature rows only while the master switch reads 1 (on).
                SetViewVisibility(R.id.ll_no_disturb_item, item.getRightValue() == 1
                        ? View.VISIBLE : View.GONE);
            }
        });

        // Starts switched off (0) until onUpdateSwitch applies the device value.
        lsiNoDisturbManager.setRightImage(0);

        lsiTimeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current arrays, which may still be null if the config has not loaded
                // yet.
                StartEndTimeSetActivity.actionStart(NoDisturbActivity.this,
                        devId, iStartTime, iEndTime);
            }
        });
    }

    /**
     * Builds both timestamps on today's date in the form yyyy-MM-dd HH:mm:ss with seconds zeroed.
     * Example: start {22,30}, end {7,0} and isInterDay give today at 22:30:00 and tomorrow at
     * 07:00:00. Without isInterDay the end would be today at 07:00:00.
     */
    private void saveConfig() {
        String startTime = "";
        String endTime = "";
        if (iStartTime != null && iEndTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, iStartTime[0]);
            c.set(Calendar.MINUTE, iStartTime[1]);
            c.set(Calendar.SECOND, 0);

            startTime = sdf.format(c.getTime());
            if (isInterDay) {
                // Calendar is lenient by default, so a day past the month's end rolls into the
                // next month.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DATE) + 1);
            }
            // Seconds stay 0 from the start-time step; only the hour and minute change.
            c.set(Calendar.HOUR_OF_DAY, iEndTime[0]);
            c.set(Calendar.MINUTE, iEndTime[1]);

            endTime = sdf.format(c.getTime());
        }
        presenter.saveConfig(devId,
                lsiNoDisturbManager.getRightValue() == 1,
                lsBreathLamp.getRightValue() == 1,
                lsCall.getRightValue() == 1,
                lsPush.getRightValue() == 1,
                lsDeepSleep.getRightValue() == 1,
                startTime, endTime);
    }

    @Override
    protected void createWeakResult(boolean isOk) {
        // Loads the config once the device connection result arrives, whatever isOk is.
        presenter.getConfig(devId, 0);
    }

    @Override
    protected void restartWeakResult(boolean isOk) {
        super.restartWeakResult(isOk);
        // Re-reads the current device id so that later loads and saves target it.
        devId = GetCurDevId();
    }

    @Override
    public void onBackPressed() {
        // 如果有未保存的配置需要提醒用户保存
        if (hasModified) {
            // The given listener closes the screen without saving, which discards the edits.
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

    @Override
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"),
                Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Called by the presenter with the device's capability flags. The row of an unsupported
     * feature is removed from the layout (GONE).
     */
    @Override
    public void onShowBreathLamp(boolean show) {
        lsBreathLamp.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShowDevVoice(boolean show) {
        lsCall.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 241 with RESULT_OK are handled, and the label is built
        // only when both arrays came back. Example: {8,5} and {18,0} show 08:05-18:00, with the
        // next-day text appended when interDay is set.
        if (requestCode == 241) {
            if (resultCode == RESULT_OK) {
                iStartTime = data.getIntArrayExtra("startTime");
                iEndTime = data.getIntArrayExtra("endTime");
                isInterDay = data.getBooleanExtra("interDay", false);
                hasModified = true;
                if (iStartTime != null && iEndTime != null) {
                    String string = String.format("%02d:%02d-%02d:%02d",
                            iStartTime[0], iStartTime[1], iEndTime[0], iEndTime[1]);
                    if (isInterDay) {
                        string += ("(" + FunSDK.TS("Next_Day") + ")");
                    }
                    lsiTimeSet.setRightText(string);
                }
            }
        }
    }

    @Override
    public NoDisturbContract.Presenter createPresenter() {
        return new NoDisturbPresenter(this);
    }

    @Override
    public void onUpdateSwitch(boolean isOn) {
        // Follows the same path as the user toggle but does not set hasModified, so loading the
        // config never triggers the save prompt.
        lsiNoDisturbManager.setRightImage(isOn ? 1 : 0);
        SetViewVisibility(R.id.ll_no_disturb_item, isOn
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateBreathLamp(boolean isOn) {
        lsBreathLamp.setRightImage(isOn ? 1 : 0);
    }

    @Override
    public void onUpdateCall(boolean isOn) {
        lsCall.setRightImage(isOn ? 1 : 0);
    }

    @Override
    public void onUpdatePush(boolean isOn) {
        lsPush.setRightImage(isOn ? 1 : 0);
    }

    @Override
    public void onUpdateDeepSleep(boolean isOn) {
        lsDeepSleep.setRightImage(isOn ? 1 : 0);
    }

    /**
     * Parses the device's yyyy-MM-dd HH:mm:ss strings, shows them as HH:mm-HH:mm and converts them
     * back into iStartTime and iEndTime. A save without reopening the picker therefore resends the
     * same range. Example: a start at 22:00:00 and an end at 06:30:00 on a different day of the
     * month show 22:00-06:30 plus the next-day text and give {22,0} and {6,30}. Empty strings show
     * the not-set text instead.
     */
    @Override
    public void onUpdateTime(String startTime, String endTime) {
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm");
            StringBuffer stringBuffer = new StringBuffer();
            try {
                Date startDate = dateFormat.parse(startTime);
                Date endDate = dateFormat.parse(endTime);
                String startTimeString = timeDateFormat.format(startDate);
                String endTimeString = timeDateFormat.format(endDate);
                stringBuffer.append(startTimeString).append("-").append(endTimeString);
                // Compares only the day of the month, so an end on any other day counts as the
                // next day.
                if (startDate.getDate() != endDate.getDate()) {
                    isInterDay = true;
                    stringBuffer.append("(" + FunSDK.TS("Next_Day") + ")");
                }
                iStartTime = timeStringToInt(startTimeString);
                iEndTime = timeStringToInt(endTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lsiTimeSet.setRightText(stringBuffer.toString());
        } else {
            lsiTimeSet.setRightText(FunSDK.TS("No_Set"));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hasModified = true;
    }

    /**
     * Splits HH:mm on the colon and returns null for an empty string or for any number of parts
     * other than two. Example: 21:05 gives {21, 5}; non-numeric parts throw NumberFormatException.
     */
    private int[] timeStringToInt(String timeString) {
        if (!TextUtils.isEmpty(timeString)) {
            String[] strings = timeString.split(":");
            if (strings != null && strings.length == 2) {
                int hour = Integer.parseInt(strings[0]);
                int minute = Integer.parseInt(strings[1]);
                return new int[]{hour, minute};
            }
        }
        return null;
    }
}
