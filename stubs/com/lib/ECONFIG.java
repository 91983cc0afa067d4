package com.lib;

/** Stand-in for the device SDK's names of the binary (struct) configs of FunSDK.DevSetConfig. */
public class ECONFIG {
    /** SDK_TimeZone */
    public static final String CFG_TIME_ZONE = "System.TimeZone";
    /** SDK_SYSTEM_TIME */
    public static final String SYS_TIME = "OPTimeSetting";
}
