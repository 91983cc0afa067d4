/*
 * Screen for a device's human-detection (PIR) alarm settings: an on/off switch, a detection
 * duration picked on a seek bar, and two optional time sections, each with a start–end time and a
 * week mask. The presenter loads channel 0's config and pushes it back through the onUpdate
 * callbacks, which fill the rows and the local time and week state. Row taps open the time or week
 * picker screens, whose results come back through onActivityResult and update that state. Saving
 * pushes both sections into the presenter before the final save, and hasModified tracks unsaved
 * edits so the back key can warn.
 */
package com.sydevia.devset.IDR.HumanDetection;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;
import com.sydevia.dialog.XMPromptDlg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 人体检测
 */
public class HumanDetectionActivity extends MVPBaseActivity<HumanDetectionContract.Presenter>
        implements HumanDetectionContract.View {

    /**
     * Main enable switch; it stays disabled until onUpdateEnable delivers the device value.
     */
    ListSelectItem lsiDetectionAlarm;

    /**
     * Duration row whose extra seek bar indexes into durations; disabled until onUpdateDuration
     * configures it.
     */
    ListSelectItem lsiDetectionDuration;

    ListSelectItem lsiPirTimeSectionOne;

    ListSelectItem lsiPirTimeSectionTwo;

    ListSelectItem lsiPirStartEndTimeOne;

    ListSelectItem lsiPirStartEndTimeTwo;

    ListSelectItem lsiPirWeekOne;

    ListSelectItem lsiPirWeekTwo;

    /**
     * Set by any switch tap, seek-bar touch or accepted picker result, and cleared only after a
     * successful save; onBackPressed reads it to decide whether to prompt.
     */
    private boolean hasModified = false;

    /**
     * Selectable detection durations in seconds, indexed by seek-bar progress, so the seek bar's
     * max must stay at length - 1. Only index 0 has a fraction, which is why the labels print it
     * as a float and cast every other step to int.
     */
    private float durations[] = new float[]{0.6f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160, 180};

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_human_detection_act);
        initView();
        initData();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                HumanDetectionActivity.this.onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        lsiDetectionAlarm = (ListSelectItem) findViewById(R.id.detection_alarm);
        lsiDetectionDuration = (ListSelectItem) findViewById(R.id.detection_duration);
        lsiPirTimeSectionOne = (ListSelectItem) findViewById(R.id.pir_time_section_one);
        lsiPirTimeSectionOne.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "1");
        lsiPirTimeSectionTwo = (ListSelectItem) findViewById(R.id.pir_time_section_two);
        lsiPirTimeSectionTwo.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "2");
        lsiPirStartEndTimeOne = (ListSelectItem) findViewById(R.id.pir_start_end_time_one);
        lsiPirStartEndTimeTwo = (ListSelectItem) findViewById(R.id.pir_start_end_time_two);
        lsiPirWeekOne = (ListSelectItem) findViewById(R.id.pir_week_one);
        lsiPirWeekTwo = (ListSelectItem) findViewById(R.id.pir_week_two);
        lsiDetectionDuration.setOnClickListener(this);
        lsiPirWeekOne.setOnClickListener(this);
        lsiPirWeekTwo.setOnClickListener(this);
        lsiPirStartEndTimeTwo.setOnClickListener(this);
        lsiPirStartEndTimeOne.setOnClickListener(this);
        lsiDetectionAlarm.setEnabled(false);
        lsiDetectionDuration.setEnabled(false);
        lsiDetectionAlarm.setOnRightClick(onRightImageClickListener);
        lsiPirTimeSectionOne.setOnRightClick(onRightImageClickListener);
        lsiPirTimeSectionTwo.setOnRightClick(onRightImageClickListener);
        lsiPirWeekOne.setOnRightClick(onRightImageClickListener);
        lsiPirWeekTwo.setOnRightClick(onRightImageClickListener);
    }

    private void initData() {
        // Rows are start and end; columns are hour and minute. They start at 00:00 until the
        // device config or a picker result fills them.
        startEndTimeOne = new int[2][2];
        startEndTimeTwo = new int[2][2];
    }

    private void saveConfig() {
        // Progress is used directly as an index, e.g. progress 11 gives 15 seconds.
        float duration = durations[lsiDetectionDuration.getExtraSeekbar().getProgress()];
        // Both sections must be written into the presenter's cached config before saveConfig,
        // because the save sends that cached object as a whole. The time text is the "HH:mm-HH:mm"
        // string the presenter splits on "-".
        presenter.setPirTimeSectionOne(
                lsiPirTimeSectionOne.getRightValue() == 1,
                lsiPirStartEndTimeOne.getRightText(), weekMaskOne);
        presenter.setPirTimeSectionTwo(
                lsiPirTimeSectionTwo.getRightValue() == 1,
                lsiPirStartEndTimeTwo.getRightText(), weekMaskTwo);
        presenter.saveConfig(
                GetCurDevId(), 0,
                lsiDetectionAlarm.getRightValue() == 1, duration);
    }

    @Override
    protected void createWeakResult(boolean result) {
        // Loads channel 0's config once the base activity reports this result, so the screen fills
        // only after that callback.
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.detection_duration:
                lsiDetectionDuration.toggleExtraView();
                break;
            case R.id.pir_start_end_time_one:
                StartEndTimeSetActivity.actionStart(
                        this, GetCurDevId(),
                        startEndTimeOne[0],
                        startEndTimeOne[1],
                        PIR_SE_TIME_ONE_REQUEST_CODE);
                break;
            case R.id.pir_start_end_time_two:
                StartEndTimeSetActivity.actionStart(
                        this, GetCurDevId(),
                        startEndTimeTwo[0],
                        startEndTimeTwo[1],
                        PIR_SE_TIME_TWO_REQUEST_CODE);
                break;
            case R.id.pir_week_one:
                // The current mask is passed in so the picker opens with the saved days already
                // selected.
                WeekSelectActivity.actionStart(this, weekMaskOne, 2, PIR_WEEK_ONE_REQUEST_CODE);
                break;
            case R.id.pir_week_two:
                WeekSelectActivity.actionStart(this, weekMaskTwo, 2, PIR_WEEK_TWO_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (hasModified) {
            // With unsaved edits a prompt is shown; its confirm action closes the screen without
            // saving, and no listener is given for the other button.
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HumanDetectionActivity.this.finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void restartWeakResult(boolean result) {
        super.restartWeakResult(result);
    }

    @Override
    public HumanDetectionContract.Presenter createPresenter() {
        return new HumanDetectionPresenter(this);
    }

    @Override
    public void onUpdateEnable(boolean enable) {
        // Enabling the switch here is what makes it usable, because initView disables it until
        // data arrives.
        lsiDetectionAlarm.setEnabled(true);
        lsiDetectionAlarm.setRightImage(enable ? 1 : 0);
        // The alarm sub-settings container is shown only while detection is enabled.
        SetViewVisibility(R.id.detection_alarm_ll, enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateDuration(float duration) {
        lsiDetectionDuration.setEnabled(true);
        SeekBar seekBar = lsiDetectionDuration.getExtraSeekbar();
        // Sets the range to match durations before progress is set, so the index chosen below
        // falls inside the bar.
        seekBar.setMax(durations.length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Index 0 keeps its decimal ("0.6"); the others are cast, so 15.0f shows as "15".
                if (progress == 0) {
                    lsiDetectionDuration.setRightText("" + durations[progress] + FunSDK.TS("s"));
                } else {
                    lsiDetectionDuration.setRightText("" + (int) durations[progress] + FunSDK.TS("s"));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Counts as a change as soon as the user touches the bar, even if the value ends
                // up the same.
                hasModified = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The device value may fall between steps; getProgressByDuration rounds it up to the next
        // listed step.
        int progress = getProgressByDuration(duration);
        seekBar.setProgress(progress);
        if (progress == 0) {
            lsiDetectionDuration.setRightText("" + durations[progress] + FunSDK.TS("s"));
        } else {
            lsiDetectionDuration.setRightText((int) durations[progress] + FunSDK.TS("s"));
        }
    }

    @Override
    public void onUpdatePirTimeSection(AlarmInfoBean.PirTimeSections pirTimeSection) {
        // Both section switches are shown only once the device reports time-section support,
        // because the presenter calls this only then.
        lsiPirTimeSectionOne.setVisibility(View.VISIBLE);
        lsiPirTimeSectionTwo.setVisibility(View.VISIBLE);
        if (pirTimeSection != null) {
            AlarmInfoBean.PirTimeSections.PirTimeSection pirTimeSectionOne = pirTimeSection.PirTimeSectionOne;
            if (pirTimeSectionOne != null) {
                lsiPirTimeSectionOne.setRightImage(pirTimeSectionOne.Enable ? 1 : 0);
                // The time and week rows for a section appear only while that section is enabled.
                lsiPirStartEndTimeOne.setVisibility(pirTimeSectionOne.Enable ? View.VISIBLE : View.GONE);
                lsiPirWeekOne.setVisibility(pirTimeSectionOne.Enable ? View.VISIBLE : View.GONE);
                // The label shows the device strings as given, e.g. "08:00-18:00".
                String str_time = pirTimeSectionOne.StartTime + "-" + pirTimeSectionOne.EndTime;
                lsiPirStartEndTimeOne.setRightText(str_time);
                // Parses each "HH:mm" string into hour and minute so the time picker can open at
                // the stored values. On a parse error the earlier values stay.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                try {
                    Date date = formatter.parse(pirTimeSectionOne.StartTime);
                    if (date != null) {
                        startEndTimeOne[0][0] = date.getHours();
                        startEndTimeOne[0][1] = date.getMinutes();
                    }
                    date = formatter.parse(pirTimeSectionOne.EndTime);
                    if (date != null) {
                        startEndTimeOne[1][0] = date.getHours();
                        startEndTimeOne[1][1] = date.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Kept so that saving sends the same mask back if the user never opens the week
                // picker.
                weekMaskOne = pirTimeSectionOne.WeekMask;
                lsiPirWeekOne.setRightText(WeekSelectActivity.getWeeks(weekMaskOne));
            }
            AlarmInfoBean.PirTimeSections.PirTimeSection pirTimeSectionTwo = pirTimeSection.PirTimeSectionTwo;
            if (pirTimeSectionTwo != null) {
                lsiPirTimeSectionTwo.setRightImage(pirTimeSectionTwo.Enable ? 1 : 0);
                lsiPirStartEndTimeTwo.setVisibility(pirTimeSectionTwo.Enable ? View.VISIBLE : View.GONE);
                lsiPirWeekTwo.setVisibility(pirTimeSectionTwo.Enable ? View.VISIBLE : View.GONE);
                String str_time = pirTimeSectionTwo.StartTime + "-" + pirTimeSectionTwo.EndTime;
                lsiPirStartEndTimeTwo.setRightText(str_time);
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                try {
                    Date date = formatter.parse(pirTimeSectionTwo.StartTime);
                    if (date != null) {
                        startEndTimeTwo[0][0] = date.getHours();
                        startEndTimeTwo[0][1] = date.getMinutes();
                    }
                    date = formatter.parse(pirTimeSectionTwo.EndTime);
                    if (date != null) {
                        startEndTimeTwo[1][0] = date.getHours();
                        startEndTimeTwo[1][1] = date.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                weekMaskTwo = pirTimeSectionTwo.WeekMask;
                lsiPirWeekTwo.setRightText(WeekSelectActivity.getWeeks(weekMaskTwo));
            }
        }
    }

    // Index of the first duration step that covers the given value; 0 if none does
    private int getProgressByDuration(float duration) {
        // Lower bound of the current step. Example: 12 passes no step up to index 10 (10s), then
        // 10 < 12 <= 15 returns 11. A value of 0 or less, or above 180, returns 0.
        float duration1 = 0f;
        for (int i = 0; i < durations.length; i++) {
            if (duration > duration1 && duration <= durations[i]) {
                return i;
            }
            duration1 = durations[i];
        }
        return 0;
    }

    @Override
    public void onSaveSuccess(String msg) {
        // Cleared before finish so the back-key prompt cannot fire for data that is already saved.
        hasModified = false;
        Toast.makeText(HumanDetectionActivity.this,
                FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Shared handler for the right-image taps on all switch rows. Each tap marks the screen
     * modified and shows or hides the rows that depend on the switch.
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View view) {
            hasModified = true;
            if (listSelectItem == lsiDetectionAlarm) {
                // getRightValue already reflects the new switch state here, so 1 means it was just
                // turned on.
                SetViewVisibility(R.id.detection_alarm_ll, lsiDetectionAlarm.getRightValue() == 1 ? View.VISIBLE : View.GONE);
            } else if (listSelectItem == lsiPirTimeSectionOne) {
                if (lsiPirTimeSectionOne.getRightValue() == 1) {
                    lsiPirStartEndTimeOne.setVisibility(View.VISIBLE);
                    lsiPirWeekOne.setVisibility(View.VISIBLE);
                } else {
                    lsiPirStartEndTimeOne.setVisibility(View.GONE);
                    lsiPirWeekOne.setVisibility(View.GONE);
                }
            } else if (listSelectItem == lsiPirTimeSectionTwo) {
                if (lsiPirTimeSectionTwo.getRightValue() == 1) {
                    lsiPirStartEndTimeTwo.setVisibility(View.VISIBLE);
                    lsiPirWeekTwo.setVisibility(View.VISIBLE);
                } else {
                    lsiPirStartEndTimeTwo.setVisibility(View.GONE);
                    lsiPirWeekTwo.setVisibility(View.GONE);
                }
            } else if (listSelectItem == lsiPirStartEndTimeOne
                    || listSelectItem == lsiPirStartEndTimeTwo
                    || listSelectItem == lsiPirWeekOne
                    || listSelectItem == lsiPirWeekTwo) {
                // Time and week rows reuse the same launch logic as plain clicks, matched by view
                // id.
                OnClicked(listSelectItem.getId());
            }
        }
    };

    /**
     * Request codes that tell onActivityResult which picker returned and which section it belongs
     * to.
     */
    public static final int PIR_SE_TIME_ONE_REQUEST_CODE = 1;
    public static final int PIR_SE_TIME_TWO_REQUEST_CODE = 2;
    public static final int PIR_WEEK_ONE_REQUEST_CODE = 3;
    public static final int PIR_WEEK_TWO_REQUEST_CODE = 4;

    private int[][] startEndTimeOne;

    private int[][] startEndTimeTwo;

    private int weekMaskOne;

    private int weekMaskTwo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PIR_SE_TIME_ONE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // When the picker reports a range that crosses midnight, a toast is shown and
                    // the section keeps its previous times.
                    boolean interDay = data.getBooleanExtra("interDay", false);
                    if (interDay) {
                        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"), Toast.LENGTH_LONG).show();
                    } else {
                        // Replaces the whole start and end rows with the returned arrays. The
                        // label and the modified flag change only when both arrays are present.
                        startEndTimeOne[0] = data.getIntArrayExtra("startTime");
                        startEndTimeOne[1] = data.getIntArrayExtra("endTime");
                        if (startEndTimeOne[0] != null && startEndTimeOne[1] != null) {
                            // For start {8, 5} and end {17, 30} this gives "08:05-17:30", the form
                            // the presenter later splits on "-".
                            String str = String.format("%02d:%02d-%02d:%02d",
                                    startEndTimeOne[0][0], startEndTimeOne[0][1],
                                    startEndTimeOne[1][0], startEndTimeOne[1][1]);
                            lsiPirStartEndTimeOne.setRightText(str);
                            hasModified = true;
                        }
                    }
                }
                break;
            case PIR_SE_TIME_TWO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    boolean interDay = data.getBooleanExtra("interDay", false);
                    if (interDay) {
                        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"), Toast.LENGTH_LONG).show();
                    } else {
                        startEndTimeTwo[0] = data.getIntArrayExtra("startTime");
                        startEndTimeTwo[1] = data.getIntArrayExtra("endTime");
                        if (startEndTimeTwo[0] != null && startEndTimeTwo[1] != null) {
                            String str = String.format("%02d:%02d-%02d:%02d",
                                    startEndTimeTwo[0][0], startEndTimeTwo[0][1],
                                    startEndTimeTwo[1][0], startEndTimeTwo[1][1]);
                            lsiPirStartEndTimeTwo.setRightText(str);
                            hasModified = true;
                        }
                    }
                }
                break;
            case PIR_WEEK_ONE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A missing extra counts as mask 0.
                    weekMaskOne = data.getIntExtra("WeekMask", 0);
                    lsiPirWeekOne.setRightText(WeekSelectActivity.getWeeks(weekMaskOne));
                    hasModified = true;
                }
                break;
            case PIR_WEEK_TWO_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    weekMaskTwo = data.getIntExtra("WeekMask", 0);
                    lsiPirWeekTwo.setRightText(WeekSelectActivity.getWeeks(weekMaskTwo));
                    hasModified = true;
                }
                break;
        }
    }
}
