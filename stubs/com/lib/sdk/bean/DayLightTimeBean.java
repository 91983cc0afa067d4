/* Stand-in for the device SDK's bean DayLightTimeBean: the phone time zone's daylight-saving
 * period of this year. */
package com.lib.sdk.bean;

public class DayLightTimeBean {
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}
