package com.ui.controls.data;

import com.xm.csee.R;

/**
 * The kinds of recording a day's record map codes (one code per minute: 0 none, 1 regular,
 * 2 alarm, 3 motion, 4 manual) and the colour the time bar shows each in.
 */
public class RecordInfo {
    /** Colour resource of each code, by code; codes past its end are not shown. */
    public static final int[] color_type = {
            android.R.color.transparent,
            R.color.record_type_regular,
            R.color.record_type_alarm,
            R.color.record_type_motion,
            R.color.record_type_manual};
}
