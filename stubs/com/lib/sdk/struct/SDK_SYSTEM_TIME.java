package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Locale;

/** Stand-in for the device SDK's struct of a date and time (layout: see com.basic.G). */
public class SDK_SYSTEM_TIME implements Serializable {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;
    public int st_3_wday;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;

    /** The time as "yyyyMMddHHmmss" (sortable, usable in a file name). */
    public String getTime(int format) {
        return String.format(Locale.ENGLISH, "%04d%02d%02d%02d%02d%02d",
                st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
    }

}
