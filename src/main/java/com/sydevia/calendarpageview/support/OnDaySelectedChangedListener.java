/*
 * Callback for calendar day selection changes and long clicks on a day's view.
 */
package com.sydevia.calendarpageview.support;

import android.view.View;

import java.util.Calendar;

public interface OnDaySelectedChangedListener {
    /**
     * 当选中日时被调用
     *
     * @param selectDay 选中日
     */
    void onDaySelectedChanged(Calendar selectDay);

    void onDayLongClicked(View v, Calendar date);
}
