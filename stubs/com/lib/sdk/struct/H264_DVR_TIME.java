package com.lib.sdk.struct;

import java.io.Serializable;

/** Stand-in for the device SDK's struct of a search time (layout: see com.basic.G). */
public class H264_DVR_TIME implements Serializable {
    public int st_0_dwYear;
    public int st_1_dwMonth;
    public int st_2_dwDay;
    public int st_3_dwHour;
    public int st_4_dwMinute;
    public int st_5_dwSecond;
}
