/*
 * Picks an hour and minute in a DialogFragment. updateTime stores the start time and the open-time
 * flag and shows the time at once if the pickers exist. onCreateView shows the stored time in
 * pickers ranging 0-23 and 0-59. OK passes the picked time and the flag to the listener.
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
import com.sydevia.componentview.TimeSettingListener;
import com.xm.csee.R;

/**
 * Picks a time of day (hour and minute) for a light panel: it starts from the time given to
 * updateTime and hands the picked one to the TimeSettingListener's setTime (which closes it).
 */
public class NumberPickDialog extends DialogFragment implements View.OnClickListener {
    private TimeSettingListener mTimeSettingListener;
    private NumberPicker mHour;
    private NumberPicker mMinute;
    private int mHourValue;
    private int mMinuteValue;
    /**
     * Passed back unchanged to setTime so the listener knows which of its times was picked.
     */
    private boolean mIsOpenTime;

    public void setTimeSettingListener(TimeSettingListener listener) {
        mTimeSettingListener = listener;
    }

    /** The time to start from, and whether it is the switch-on time. */
    public void updateTime(int hour, int minute, boolean isOpenTime) {
        mHourValue = hour;
        mMinuteValue = minute;
        mIsOpenTime = isOpenTime;
        // Before onCreateView or after onDestroyView the values are only stored.
        if (mHour != null) {
            mHour.setValue(hour);
            mMinute.setValue(minute);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.live_dlg_number_pick, container, false);
        mHour = view.findViewById(R.id.live_pick_hour);
        mMinute = view.findViewById(R.id.live_pick_minute);
        mHour.setMinValue(0);
        mHour.setMaxValue(23);
        mMinute.setMinValue(0);
        mMinute.setMaxValue(59);
        mHour.setValue(mHourValue);
        mMinute.setValue(mMinuteValue);
        view.findViewById(R.id.live_pick_ok).setOnClickListener(this);
        view.findViewById(R.id.live_pick_cancel).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHour = null;
        mMinute = null;
    }

    @Override
    public void onClick(View v) {
        // OK with a listener does not dismiss here; cancel, or OK with no listener, closes the
        // dialog.
        if (v.getId() == R.id.live_pick_ok && mTimeSettingListener != null) {
            mTimeSettingListener.setTime(mHour.getValue(), mMinute.getValue(), mIsOpenTime);
        } else {
            dismiss();
        }
    }
}
