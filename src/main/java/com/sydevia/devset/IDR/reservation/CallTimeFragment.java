/*
 * Shows a call reservation's date and time as two list rows and lets the user change either one
 * through bottom picker dialogs. A host passes in a five-element array (year, month, day, hour,
 * minute) through updateTime. The fragment keeps that same array and writes picked values into it.
 * It then refreshes the row texts and hands the array to the activity if the activity implements
 * OnCallReservationListener. The rows ignore clicks until an array has been supplied.
 */
package com.sydevia.devset.IDR.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.DatePickBottomDialog;
import com.sydevia.dialog.TimePickBottomDialog;

public class CallTimeFragment extends BaseFragment implements DateNumberPickDialog.OnDatePickerListener {

    private ListSelectItem lsiDate;
    private ListSelectItem lsiTime;
    private View root;

    private static final int TYPE_DATE = 1;
    private static final int TYPE_TIME = 2;

    private DatePickBottomDialog datePick;
    private TimePickBottomDialog timePick;

    /**
     * Holds the caller's array itself, not a copy: index 0 is the year, 1 the month, 2 the day, 3
     * the hour and 4 the minute. Picks change it in place.
     */
    private int[] times;

    public static CallTimeFragment newInstances() {
        return new CallTimeFragment();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.idr_call_time_set_fra, container, false);
        initView();
        return root;
    }

    private void initView() {
        XTitleBar xTitleBar = root.findViewById(R.id.dev_set_title);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });
        lsiDate = root.findViewById(R.id.call_set_date);
        lsiTime = root.findViewById(R.id.call_set_time);
        lsiDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an array the picker has no starting values, so taps are ignored until
                // updateTime runs.
                if (times == null) return;
                if (datePick == null) {
                    datePick = new DatePickBottomDialog();
                    // The seq value comes back in onTimePicked and decides which indices get
                    // overwritten.
                    datePick.setSeq(TYPE_DATE);
                    datePick.setOnDatePickerListener(CallTimeFragment.this);
                }
                datePick.setTimes(times[0], times[1], times[2]);
                datePick.show(getChildFragmentManager(), "date");
            }
        });
        lsiTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (times == null) return;
                if (timePick == null) {
                    timePick = new TimePickBottomDialog();
                    timePick.setSeq(TYPE_TIME);
                    timePick.setOnDatePickerListener(CallTimeFragment.this);
                }
                timePick.setTimes(times[3], times[4]);
                timePick.show(getChildFragmentManager(), "date");
            }
        });
        lsiTime.setOnRightClick(onRightClick);
        lsiDate.setOnRightClick(onRightClick);
    }

    private ListSelectItem.OnRightImageClickListener onRightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem item, View v) {
            // Tapping the right-hand icon runs the row's own click listener, so it opens the same
            // picker.
            item.performClick();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Renders values that arrived through updateTime before the rows were bound.
        if (times == null) return;
        updateUI();
    }

    public void updateTime(int[] times) {
        this.times = times;
        // updateTime may be called before the view exists or after the fragment is detached. In
        // that case only the array is stored, and onStart renders it later.
        if (isAdded() && lsiDate != null && lsiTime != null) {
            updateUI();
        }
    }

    private void updateUI() {
        // Single digits get a leading zero: month 3 shows as "03" and minute 5 as "05". Values of
        // 10 or more are printed unchanged.
        lsiDate.setRightText(times[0] + "-" + ((times[1] < 10) ? "0" + times[1] : times[1]) + "-" + ((times[2] < 10) ? "0" + times[2] : times[2]));
        lsiTime.setRightText((times[3] < 10 ? "0" + times[3] : times[3]) + ":" + (times[4] < 10 ? "0" + times[4] : times[4]));
    }

    @Override
    public void onTimePicked(String year, String month, String day, String hour, String minute, int seq) {
        // Only the indices for the dialog that fired are replaced. Integer.parseInt throws
        // NumberFormatException on non-numeric text.
        if (seq == TYPE_DATE) {
            times[0] = Integer.parseInt(year);
            times[1] = Integer.parseInt(month);
            times[2] = Integer.parseInt(day);
        } else if (seq == TYPE_TIME) {
            times[3] = Integer.parseInt(hour);
            times[4] = Integer.parseInt(minute);
        }
        updateUI();
        // The activity receives the same mutated array, not a new one.
        if (mActivity instanceof OnCallReservationListener) {
            ((OnCallReservationListener) mActivity).onUpdateTimes(times);
        }
    }
}
