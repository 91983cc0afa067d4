package com.sydevia.dialog;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Picks a time of day (hour, minute) at the bottom of the screen. OK tells
 * OnDatePickerListener.onTimePicked the hour and minute with two digits ("08", "05"); the year,
 * month and day are null.
 */
public class TimePickBottomDialog extends PickBottomDialog {

    public TimePickBottomDialog() {
        setValues(0, 0);
    }

    /** The time to start from; hour 0-23. */
    public void setTimes(int hour, int minute) {
        setValues(hour, minute);
    }

    @Override
    protected void initPickers(NumberPicker[] pickers, TextView[] separators) {
        pickers[0].setMaxValue(23);
        pickers[1].setMaxValue(59);
        for (NumberPicker picker : pickers) {
            picker.setFormatter(value -> String.format("%02d", value));
        }
        separators[0].setText(":");
        separators[1].setVisibility(View.GONE);
        pickers[2].setVisibility(View.GONE);
    }

    @Override
    protected void onPicked(int[] values) {
        mListener.onTimePicked(null, null, null,
                String.format("%02d", values[0]), String.format("%02d", values[1]), mSeq);
    }
}
