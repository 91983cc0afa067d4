package com.lib.sdk.struct;

/**
 * Stand-in for the device SDK's search of a day's records by time (layout: see com.basic.G):
 * channel masks, file type, begin and end, stream types; SetFileTypes narrows to a mask of
 * record types (bit n = type n).
 */
public class SDK_SearchByTime {
    public int st_0_nHighChannel;
    public int st_1_nLowChannel;
    public int st_2_nFileType;
    public SDK_SYSTEM_TIME st_3_stBeginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_stEndTime = new SDK_SYSTEM_TIME();
    public int st_6_nHighStreamType;
    public int st_7_nLowStreamType;
    public int st_8_nTypeMaskCount;
    public int st_9_nTypeMask;

    public void SetFileTypes(int count, int mask) {
        st_8_nTypeMaskCount = count;
        st_9_nTypeMask = mask;
    }
}
