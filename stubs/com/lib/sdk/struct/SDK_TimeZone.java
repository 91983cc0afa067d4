package com.lib.sdk.struct;

/** Stand-in for the device SDK's time-zone struct: minutes west of UTC (layout: see com.basic.G). */
public class SDK_TimeZone {
    public int st_0_minuteswest;
    public int st_1_FistUserTimeZone;
}
