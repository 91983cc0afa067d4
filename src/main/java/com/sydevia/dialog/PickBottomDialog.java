package com.sydevia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

/**
 * The base of the pickers shown at the bottom of the screen (TimePickBottomDialog,
 * DatePickBottomDialog): up to three number wheels, cancel and OK. OK hands the wheels' values to
 * the subclass, which tells the OnDatePickerListener with the seq set by setSeq.
 */
public abstract class PickBottomDialog extends DialogFragment implements View.OnClickListener {
    protected DateNumberPickDialog.OnDatePickerListener mListener;
    protected int mSeq;
    /** The values to start from, one per wheel used. */
    protected int[] mValues;
    protected NumberPicker[] mPickers;

    public void setOnDatePickerListener(DateNumberPickDialog.OnDatePickerListener listener) {
        mListener = listener;
    }

    public void setSeq(int seq) {
        mSeq = seq;
    }

    protected void setValues(int... values) {
        mValues = values;
        if (mPickers != null) {
            showValues();
        }
    }

    /** Sets the wheels' ranges (and hides those not used); separator is the text between them. */
    protected abstract void initPickers(NumberPicker[] pickers, TextView[] separators);

    /** The ranges that depend on the values shown (the days of a month). */
    protected void updateRanges() {
    }

    /** OK: the wheels' values, as many as setValues was given. */
    protected abstract void onPicked(int[] values);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.doorbell_dlg_pick_bottom, container, false);
        mPickers = new NumberPicker[]{view.findViewById(R.id.doorbell_pick_first),
                view.findViewById(R.id.doorbell_pick_second), view.findViewById(R.id.doorbell_pick_third)};
        initPickers(mPickers, new TextView[]{view.findViewById(R.id.doorbell_pick_separator_first),
                view.findViewById(R.id.doorbell_pick_separator_second)});
        NumberPicker.OnValueChangeListener ranges = (picker, oldVal, newVal) -> updateRanges();
        for (NumberPicker picker : mPickers) {
            picker.setOnValueChangedListener(ranges);
        }
        showValues();
        view.findViewById(R.id.doorbell_pick_ok).setOnClickListener(this);
        view.findViewById(R.id.doorbell_pick_cancel).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Across the whole width, at the bottom.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void showValues() {
        for (int i = 0; i < mValues.length; i++) {
            mPickers[i].setMinValue(Math.min(mPickers[i].getMinValue(), mValues[i]));
            mPickers[i].setMaxValue(Math.max(mPickers[i].getMaxValue(), mValues[i]));
            mPickers[i].setValue(mValues[i]);
            updateRanges();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPickers = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.doorbell_pick_ok && mListener != null) {
            for (int i = 0; i < mValues.length; i++) {
                mValues[i] = mPickers[i].getValue();
            }
            onPicked(mValues);
        }
        dismiss();
    }
}
