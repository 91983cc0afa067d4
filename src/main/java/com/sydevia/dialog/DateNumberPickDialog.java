/*
 * Picks a date and time with five NumberPickers for year, month, day, hour and minute. Values
 * given to setTimes are kept in mTimes and shown at once while the view exists, and onCreateView
 * sets the ranges before showing them. The day picker's upper bound follows the shown year and
 * month. OK copies the pickers back into mTimes and formats them for the listener.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Picks a date and a time of day (year, month, day, hour, minute). It starts from the values given
 * to setTimes and hands the picked ones to OnDatePickerListener.onTimePicked as text, month, day,
 * hour and minute with two digits ("2024", "03", "05", "08", "00"), with the seq set by setSeq,
 * which tells the caller what the time is for.
 */
public class DateNumberPickDialog extends DialogFragment implements View.OnClickListener {

    public interface OnDatePickerListener {
        void onTimePicked(String year, String month, String day, String hour, String minute, int seq);
    }

    /**
     * Usual year range; onCreateView widens it to take in a start year outside it.
     */
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2099;
    private OnDatePickerListener mListener;
    private int mSeq;
    /**
     * Start values in picker order: year, month 1-12, day, hour, minute.
     */
    private int[] mTimes = new int[5];
    /**
     * Null while no view exists, which tells setTimes whether to update the pickers.
     */
    private NumberPicker[] mPickers;

    public void setOnDatePickerListener(OnDatePickerListener listener) {
        mListener = listener;
    }

    public void setSeq(int seq) {
        mSeq = seq;
    }

    /** The time to start from; month 1-12, hour 0-23. */
    public void setTimes(int year, int month, int day, int hour, int minute) {
        mTimes = new int[]{year, month, day, hour, minute};
        if (mPickers != null) {
            showTimes();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.locklive_dlg_date_number_pick, container, false);
        mPickers = new NumberPicker[]{view.findViewById(R.id.locklive_pick_year), view.findViewById(R.id.locklive_pick_month),
                view.findViewById(R.id.locklive_pick_day), view.findViewById(R.id.locklive_pick_hour),
                view.findViewById(R.id.locklive_pick_minute)};
        // E.g. start year 1965 gives a range of 1965 to 2099, so setValue does not clamp it.
        int[] min = {Math.min(MIN_YEAR, mTimes[0]), 1, 1, 0, 0};
        int[] max = {Math.max(MAX_YEAR, mTimes[0]), 12, 31, 23, 59};
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i].setMinValue(min[i]);
            mPickers[i].setMaxValue(max[i]);
            // The year is shown plain, the others with two digits, e.g. 5 as 05.
            mPickers[i].setFormatter(i == 0 ? null : value -> String.format("%02d", value));
        }
        // The days follow the month and year shown (28 to 31).
        NumberPicker.OnValueChangeListener days = (picker, oldVal, newVal) -> updateDays();
        mPickers[0].setOnValueChangedListener(days);
        mPickers[1].setOnValueChangedListener(days);
        showTimes();
        view.findViewById(R.id.locklive_pick_ok).setOnClickListener(this);
        view.findViewById(R.id.locklive_pick_cancel).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        return view;
    }

    private void showTimes() {
        mPickers[0].setValue(mTimes[0]);
        mPickers[1].setValue(mTimes[1]);
        // The day bound is updated before the day is set, so e.g. day 31 is not clamped to an
        // earlier, shorter month's bound.
        updateDays();
        for (int i = 2; i < mPickers.length; i++) {
            mPickers[i].setValue(mTimes[i]);
        }
    }

    private void updateDays() {
        // Calendar months count from 0, hence the minus one; e.g. 2024 and month 2 give 29 days,
        // 2023 gives 28.
        Calendar month = new GregorianCalendar(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1);
        mPickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setTimes after the view is gone only stores the values.
        mPickers = null;
    }

    @Override
    public void onClick(View v) {
        // With no listener, OK just closes and leaves mTimes as it was.
        if (v.getId() == R.id.locklive_pick_ok && mListener != null) {
            String[] picked = new String[mPickers.length];
            for (int i = 0; i < mPickers.length; i++) {
                // Picked values stay in mTimes so a later show starts from them.
                mTimes[i] = mPickers[i].getValue();
                picked[i] = String.format(i == 0 ? "%d" : "%02d", mTimes[i]);
            }
            mListener.onTimePicked(picked[0], picked[1], picked[2], picked[3], picked[4], mSeq);
        }
        // Cancel and OK both close the dialog.
        dismiss();
    }
}
