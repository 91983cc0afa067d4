package com.lib.cloud;

import java.util.Locale;

/** Stand-in for the cloud's struct of one day (layout: see com.basic.G). */
public class MediaDate {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;

    /** "yyyy-MM-dd" */
    public String getDate() {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", st_0_year, st_1_month, st_2_day);
    }
}
