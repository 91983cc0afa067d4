/* Stand-in for the device SDK's bean TimeZoneBean: config System.TimeZone (minutes, west
 * positive). */
package com.lib.sdk.bean;

public class TimeZoneBean {
    public int timeMin;
    public int FirstUserTimeZone;
}
