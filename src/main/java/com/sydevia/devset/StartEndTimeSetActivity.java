/*
 * Keeps the two times as {hour, minute} arrays copied from the intent and shows them in two rows.
 * Tapping a row opens one shared TimePickBottomDialog for it. The dialog's seq tells onTimePicked
 * which array to overwrite. Each change redraws both rows and marks the end as next day when it is
 * earlier than the start.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Sets a period of the day: its start and end time (hour, minute), each picked with
 * TimePickBottomDialog. An end earlier than the start falls on the next day. Saving (the title
 * bar's right button) answers RESULT_OK with "startTime" and "endTime" ({hour, minute}) and
 * "interDay" (whether the end falls on the next day); back leaves without an answer.
 */
public class StartEndTimeSetActivity extends BaseActivity implements DateNumberPickDialog.OnDatePickerListener {
    /** The request code of actionStart without one. */
    public static final int REQUEST_CODE = 241;
    /**
     * Tags set on the shared dialog, so the picked time goes back to the row that opened it.
     */
    private static final int SEQ_START = 1;
    private static final int SEQ_END = 2;

    private int[] mStartTime;
    private int[] mEndTime;
    private ListSelectItem mStartItem;
    private ListSelectItem mEndItem;
    private TimePickBottomDialog mTimePick;

    public static void actionStart(Activity activity, String devId, int[] startTime, int[] endTime) {
        actionStart(activity, devId, startTime, endTime, REQUEST_CODE);
    }

    /**
     * startTime, endTime: {hour, minute} to start from (null: 00:00); the answer comes to the
     * activity's onActivityResult with requestCode.
     */
    public static void actionStart(Activity activity, String devId, int[] startTime, int[] endTime, int requestCode) {
        Intent intent = new Intent(activity, StartEndTimeSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_end_time_set);
        // Goes through copyTime, so both arrays always hold exactly two values whatever the caller
        // passed.
        mStartTime = copyTime(getIntent().getIntArrayExtra("startTime"));
        mEndTime = copyTime(getIntent().getIntArrayExtra("endTime"));
        XTitleBar title = findViewById(R.id.start_end_time_title);
        title.setLeftClick(this::finish);
        title.setRightIvClick(this::save);
        mStartItem = findViewById(R.id.start_end_time_start);
        mEndItem = findViewById(R.id.start_end_time_end);
        mStartItem.setOnClickListener(this);
        mEndItem.setOnClickListener(this);
        showTimes();
    }

    private static int[] copyTime(int[] time) {
        // Null, or fewer than two values, give {0, 0} (00:00); values past the second are dropped.
        return time == null || time.length < 2 ? new int[2] : new int[]{time[0], time[1]};
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.start_end_time_start || id == R.id.start_end_time_end) {
            int[] time = id == R.id.start_end_time_start ? mStartTime : mEndTime;
            // The dialog is made on the first tap and then reused; its seq and starting time are
            // reset before each show.
            if (mTimePick == null) {
                mTimePick = new TimePickBottomDialog();
                mTimePick.setOnDatePickerListener(this);
            }
            mTimePick.setSeq(id == R.id.start_end_time_start ? SEQ_START : SEQ_END);
            mTimePick.setTimes(time[0], time[1]);
            mTimePick.show(getSupportFragmentManager(), "time");
        }
    }

    @Override
    public void onTimePicked(String year, String month, String day, String hour, String minute, int seq) {
        int[] time = seq == SEQ_START ? mStartTime : mEndTime;
        // Only hour and minute are used and the date parts are ignored. parseInt throws on a
        // non-numeric string.
        time[0] = Integer.parseInt(hour);
        time[1] = Integer.parseInt(minute);
        showTimes();
    }

    private boolean isInterDay() {
        // Compares minutes of the day: for 22:00 to 06:00, 360 is less than 1320, so the end falls
        // on the next day. Equal times do not count as next day.
        return mEndTime[0] * 60 + mEndTime[1] < mStartTime[0] * 60 + mStartTime[1];
    }

    /**
     * Runs after every pick, so the next-day mark always follows both current times.
     */
    private void showTimes() {
        mStartItem.setRightText(String.format("%02d:%02d", mStartTime[0], mStartTime[1]));
        String end = String.format("%02d:%02d", mEndTime[0], mEndTime[1]);
        mEndItem.setRightText(isInterDay() ? end + "(" + FunSDK.TS("Next_Day") + ")" : end);
    }

    private void save() {
        Intent data = new Intent();
        // These are the arrays onTimePicked edited in place. interDay is worked out again at save
        // time from their final values.
        data.putExtra("startTime", mStartTime);
        data.putExtra("endTime", mEndTime);
        data.putExtra("interDay", isInterDay());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
