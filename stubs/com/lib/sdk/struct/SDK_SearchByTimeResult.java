package com.lib.sdk.struct;

/** Stand-in for the device SDK's answer to a search by time: one record map per channel (layout: see com.basic.G). */
public class SDK_SearchByTimeResult {
    public int st_0_nInfoNum;
    public SDK_SearchByTimeInfo[] st_1_ByTimeInfo = {new SDK_SearchByTimeInfo()};
}
