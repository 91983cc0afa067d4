package com.lib.sdk.struct;

/**
 * Stand-in for the device SDK's file search request (layout: see com.basic.G). st_1_nFileType
 * picks records (0) or pictures (10); SetFileTypes narrows the search to a mask of record types
 * (bit n = type n).
 */
public class H264_DVR_FINDINFO {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
    public int st_6_StreamType;
    public int st_7_nTypeMaskCount;
    public int st_8_nTypeMask;

    public void SetFileTypes(int count, int mask) {
        st_7_nTypeMaskCount = count;
        st_8_nTypeMask = mask;
    }
}
