/*
 * Builds a fixed row of seven week-day labels above a seven-column grid whose cells DayAdapter
 * fills from the month shown. Each setter stores its value and calls notifyDataSetChanged, so the
 * grid redraws from mMonth, mInitCalendar and mFileCalendars on the next pass. Cell positions map
 * to days through leadingCells and dayAt, which the adapter and both click handlers share. Empty
 * cells before day 1 and after the last day map to 0 and are ignored.
 */
package com.sydevia.calendarpageview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lib.FunSDK;
import com.sydevia.calendarpageview.support.GridWithoutScrollView;
import com.sydevia.calendarpageview.support.OnDaySelectedChangedListener;
import com.xm.csee.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * One month of a calendar: the week days, then the days in weeks (Sunday first). Days the file
 * map marks (key "yyyy-MM-dd", value true) show that they hold media; the day of the initial
 * calendar shows as chosen. A tap on a day tells the listener that day, a long tap the day and
 * its view.
 */
public class CalendarPageView extends LinearLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final GridWithoutScrollView mGrid;
    private final DayAdapter mAdapter = new DayAdapter();
    /**
     * Holds the first day of the month shown once setCurrentMonth has run. leadingCells reads its
     * day of the week, so it must sit on day 1.
     */
    private Calendar mMonth = Calendar.getInstance();
    private Calendar mInitCalendar;
    private HashMap<Object, Boolean> mFileCalendars;
    private OnDaySelectedChangedListener mListener;

    public CalendarPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout week = new LinearLayout(context);
        for (String day : WEEK_DAYS) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(FunSDK.TS(day));
            // Width 0 with weight 1 splits the row into seven equal columns, which line the labels
            // up with the grid's seven columns.
            week.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGrid = new GridWithoutScrollView(context);
        mGrid.setNumColumns(7);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);
        addView(mGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnDaySelectListener(OnDaySelectedChangedListener listener) {
        mListener = listener;
    }

    /** The day shown as chosen (null: none). */
    public void setInitCalendar(Calendar calendar) {
        mInitCalendar = calendar;
        mAdapter.notifyDataSetChanged();
    }

    /** The month shown: the one calendar is in. */
    public void setCurrentMonth(Calendar calendar) {
        // Cloned so that moving to day 1 does not change the caller's calendar; leadingCells needs
        // day 1 to find the week day.
        mMonth = (Calendar) calendar.clone();
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mAdapter.notifyDataSetChanged();
    }

    /** Days with media, by "yyyy-MM-dd"; the map is read each time the page is drawn. */
    public void setFileCalendars(HashMap<Object, Boolean> fileCalendars) {
        mFileCalendars = fileCalendars;
        mAdapter.notifyDataSetChanged();
    }

    /** Empty cells before day 1 (the week starts on Sunday). */
    private int leadingCells() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month whose day 1 is a Wednesday
        // (4) gets 3 empty cells.
        return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** The day of the month a cell shows, or 0 for an empty cell. */
    private int dayAt(int position) {
        // With 3 leading cells, position 3 gives day 1 and position 2 gives 0. Positions past the
        // month's last day (28 to 31) also give 0.
        int day = position - leadingCells() + 1;
        return day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
    }

    private Calendar calendarOf(int day) {
        // Makes a new clone on each call, so the listener gets a Calendar of its own and mMonth
        // stays on day 1.
        Calendar c = (Calendar) mMonth.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    private boolean hasFiles(int day) {
        // Calendar.MONTH is 0-based, hence the +1: month 2 and day 5 give "-03-05" after the
        // four-digit year. Locale.ENGLISH keeps the digits in the form the map keys use, whatever
        // the device locale.
        String key = String.format(Locale.ENGLISH, "%04d-%02d-%02d", mMonth.get(Calendar.YEAR),
                mMonth.get(Calendar.MONTH) + 1, day);
        return mFileCalendars != null && Boolean.TRUE.equals(mFileCalendars.get(key));
    }

    private boolean isInitDay(int day) {
        // Compares only year, month and day, so the time of day in mInitCalendar does not matter.
        return mInitCalendar != null && mInitCalendar.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR)
                && mInitCalendar.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH)
                && mInitCalendar.get(Calendar.DAY_OF_MONTH) == day;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int day = dayAt(position);
        // Empty cells give day 0 and are not reported; without a listener a tap does nothing.
        if (day > 0 && mListener != null) {
            mListener.onDaySelectedChanged(calendarOf(day));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int day = dayAt(position);
        if (day > 0 && mListener != null) {
            mListener.onDayLongClicked(view, calendarOf(day));
            return true;
        }
        return false;
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int cells = leadingCells() + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Rounds up to whole weeks so the last row is full: 3 leading cells plus 31 days is
            // 34, which gives 35 cells.
            return (cells + 6) / 7 * 7;
        }

        @Override
        public Object getItem(int position) {
            return dayAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return dayAt(position) > 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled between days and empty slots, so every property below is set each
            // time. Setting the background to 0 clears an old media mark.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // Converts 8 dp to pixels: a density of 2.0 gives 16.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tv.setPadding(0, pad, 0, pad);
            tv.setGravity(Gravity.CENTER);
            int day = dayAt(position);
            tv.setText(day > 0 ? String.valueOf(day) : "");
            tv.setSelected(day > 0 && isInitDay(day));
            tv.setBackgroundResource(day > 0 && hasFiles(day) ? R.drawable.calendar_day_with_media : 0);
            tv.setTextColor(ContextCompat.getColor(getContext(), tv.isSelected() ? R.color.theme_color
                    : R.color.menu_text_color));
            return tv;
        }
    }
}
