package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ViewPager, named in layouts (the calendar dialog's month pages). The paging itself,
 * OnPageChangeListener and setOnPageChangeListener come from androidx's ViewPager.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
