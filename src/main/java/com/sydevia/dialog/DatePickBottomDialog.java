package com.sydevia.dialog;

import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Picks a day (year, month, day) at the bottom of the screen. OK tells
 * OnDatePickerListener.onTimePicked the year, and the month and day with two digits ("2024",
 * "03", "05"); the hour and minute are null.
 */
public class DatePickBottomDialog extends PickBottomDialog {

    public DatePickBottomDialog() {
        Calendar today = Calendar.getInstance();
        setValues(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /** The day to start from; month 1-12. */
    public void setTimes(int year, int month, int day) {
        setValues(year, month, day);
    }

    @Override
    protected void initPickers(NumberPicker[] pickers, TextView[] separators) {
        pickers[0].setMinValue(1970);
        pickers[0].setMaxValue(2099);
        pickers[1].setMinValue(1);
        pickers[1].setMaxValue(12);
        pickers[2].setMinValue(1);
        pickers[2].setMaxValue(31);
        pickers[1].setFormatter(value -> String.format("%02d", value));
        pickers[2].setFormatter(value -> String.format("%02d", value));
        separators[0].setText("-");
        separators[1].setText("-");
    }

    /** The days follow the month and year shown (28 to 31). */
    @Override
    protected void updateRanges() {
        Calendar month = new GregorianCalendar(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1);
        mPickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onPicked(int[] values) {
        mListener.onTimePicked(String.valueOf(values[0]), String.format("%02d", values[1]),
                String.format("%02d", values[2]), null, null, mSeq);
    }
}
