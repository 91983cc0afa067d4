/*
 * Loads the section's times into four number pickers and its days into seven check boxes. On save
 * it turns the pickers into minutes of the day and checks their order. It then rebuilds the
 * "HH:MM" strings and the day mask and returns the same TimeItem.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.sydevia.entity.TimeItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.util.Locale;

/**
 * Edits one alarm time section (AlarmPeriodDlg): its start, its end (up to 24:00) and its days.
 * Saving answers RESULT_OK with the edited "timeInfo" and the "mPosition" it was opened with.
 */
public class AlarmPeriodSetActivity extends BaseActivity {
    /**
     * Index n of this array is bit n of the week mask, both when loading and when saving.
     */
    private static final int[] DAY_IDS = {R.id.period_day_0, R.id.period_day_1, R.id.period_day_2,
            R.id.period_day_3, R.id.period_day_4, R.id.period_day_5, R.id.period_day_6};
    private TimeItem mTimeItem;
    private NumberPicker mStartHour, mStartMinute, mEndHour, mEndMinute;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_period_set);
        // Without the extra, a new TimeItem is edited, and its default times must also be "HH:MM"
        // for the substrings below.
        mTimeItem = (TimeItem) getIntent().getSerializableExtra("timeInfo");
        if (mTimeItem == null) {
            mTimeItem = new TimeItem();
        }
        // Expects "HH:MM": the hour is chars 0-1 and the minute chars 3-4. A shorter string throws
        // in substring, and non-digits throw in parseInt.
        mStartHour = initPicker(R.id.period_start_hour, 23, mTimeItem.getStartTime().substring(0, 2));
        mStartMinute = initPicker(R.id.period_start_minute, 59, mTimeItem.getStartTime().substring(3, 5));
        // The end hour goes up to 24 so that a section can run to midnight.
        mEndHour = initPicker(R.id.period_end_hour, 24, mTimeItem.getEndTime().substring(0, 2));
        mEndMinute = initPicker(R.id.period_end_minute, 59, mTimeItem.getEndTime().substring(3, 5));
        for (int day = 0; day < DAY_IDS.length; day++) {
            ((CheckBox) findViewById(DAY_IDS[day])).setChecked(mTimeItem.isDayOn(day));
        }
        XTitleBar title = findViewById(R.id.alarm_period_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                save();
            }
        });
    }

    private NumberPicker initPicker(int id, int max, String value) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(Integer.parseInt(value));
        return picker;
    }

    private void save() {
        int start = mStartHour.getValue() * 60 + mStartMinute.getValue();
        // The end pickers allow up to 24:59, so the end is capped at 1440 (24:00): 24:30 gives
        // 1470, which is saved as 24:00.
        int end = Math.min(mEndHour.getValue() * 60 + mEndMinute.getValue(), 24 * 60);
        // An empty or reversed section, such as 08:00 to 08:00, is refused and the screen stays
        // open.
        if (end <= start) {
            Toast.makeText(this, FunSDK.TS("Time_Period_Error"), Toast.LENGTH_LONG).show();
            return;
        }
        int weekMask = 0;
        for (int day = 0; day < DAY_IDS.length; day++) {
            if (((CheckBox) findViewById(DAY_IDS[day])).isChecked()) {
                // Checking day n sets bit n: days 0 and 2 give 1 | 4 = 5.
                weekMask |= 1 << day;
            }
        }
        mTimeItem.setStartTime(String.format(Locale.ENGLISH, "%02d:%02d", start / 60, start % 60));
        mTimeItem.setEndTime(String.format(Locale.ENGLISH, "%02d:%02d", end / 60, end % 60));
        mTimeItem.setWeekMask(weekMask);
        Intent data = new Intent();
        data.putExtra("timeInfo", mTimeItem);
        // Passes the caller's position back unchanged, or -1 when none was given.
        data.putExtra("mPosition", getIntent().getIntExtra("mPosition", -1));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
