/*
 * Lets the user pick a call's date and time in two bottom dialogs and keeps them in a five-int
 * array {year, month, day, hour, minute} supplied by the caller. The caller must hand that array
 * in through updateTime before the fragment starts; onStart and both row clicks throw otherwise.
 * Each pick writes into that same array in place, refreshes both rows and passes the array to the
 * host activity through OnCallReservationListener.onUpdateTimes.
 */
package com.sydevia.devset.doorlock.notice.reservation;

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
    /**
     * Passed to each dialog as its seq so onTimePicked can tell which dialog reported.
     */
    private static final int TYPE_DATE = 1;
    private static final int TYPE_TIME = 2;
    private View root;
    private ListSelectItem lsiDate, lsiTime;
    private int[] times;
    private DatePickBottomDialog datePick;
    private TimePickBottomDialog timePick;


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
        XTitleBar title = root.findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Pops this fragment off the back stack, returning to the host's rows.
                getFragmentManager().popBackStack();
            }
        });

        lsiDate = root.findViewById(R.id.call_set_date);
        lsiTime = root.findViewById(R.id.call_set_time);

        lsiDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (times == null) {
                    throw new RuntimeException("先调用updateTime来初始化时间");
                }
                // The dialog is built once and reused. setTimes runs on every show so the dialog
                // opens on the current values.
                if (datePick == null) {
                    datePick = new DatePickBottomDialog();
                    datePick.setSeq(TYPE_DATE);
                    datePick.setOnDatePickerListener(CallTimeFragment.this);
                }
                datePick.setTimes(times[0], times[1], times[2]);
                datePick.show(getChildFragmentManager(), "date");
            }
        });

        lsiTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (times == null) {
                    throw new RuntimeException("先调用updateTime来初始化时间");
                }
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

    @Override
    public void onStart() {
        super.onStart();
        if (times == null) {
            throw new RuntimeException("先调用updateTime来初始化时间");
        }
        updateUI();
    }

    /**
     * @param times 格式为{yyyy,MM,dd,hh,mm}
     */
    public void updateTime(int[] times) {
        this.times = times;
        // The host may call this before views exist. In that case the array is only stored, and
        // onStart renders it later.
        if (isAdded() && lsiDate != null && lsiTime != null) {
            updateUI();
        }
    }

    private void updateUI() {
        // One-digit month, day, hour and minute get a leading zero. For example, {Y, 3, 7, 9, 5}
        // shows "Y-03-07" and "09:05".
        lsiDate.setRightText(times[0] + "-" + (times[1] < 10 ? "0" + times[1] : times[1]) + "-" + (times[2] < 10 ? "0" + times[2] : times[2]));
        lsiTime.setRightText((times[3] < 10 ? "0" + times[3] : times[3]) + ":" + (times[4] < 10 ? "0" + times[4] : times[4]));
    }

    private ListSelectItem.OnRightImageClickListener onRightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View view) {
            listSelectItem.performClick();
        }
    };

    @Override
    public void onTimePicked(String year, String month, String day, String hour, String minute, int seq) {
        // An unknown seq changes nothing, but the rows are still refreshed and the host is still
        // notified.
        switch (seq) {
            case TYPE_DATE:
                // The dialog's strings must be numeric, or parseInt throws a
                // NumberFormatException.
                times[0] = Integer.parseInt(year);
                times[1] = Integer.parseInt(month);
                times[2] = Integer.parseInt(day);
                break;
            case TYPE_TIME:
                times[3] = Integer.parseInt(hour);
                times[4] = Integer.parseInt(minute);
                break;
        }
        updateUI();
        // The host is notified only if it implements the listener; otherwise the new values stay
        // inside this fragment.
        if (mActivity instanceof OnCallReservationListener) {
            ((OnCallReservationListener) mActivity).onUpdateTimes(times);
        }
    }
}
