package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;
import java.util.Locale;

/**
 * Stand-in for the device SDK's struct of one record file or picture found on a device (layout:
 * see com.basic.G). st_1_size is in KB. The fields not named st_ are the app's bookkeeping.
 */
public class H264_DVR_FILE_DATA implements Serializable {
    public int st_0_ch;
    public int st_1_size;
    public byte[] st_2_fileName = new byte[108];
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();
    public int st_6_StreamType;

    public int downloadStatus;
    public int downloadType;
    public int seekPosition;

    public String getFileName() {
        return G.ToString(st_2_fileName);
    }

    /** Start, seconds of the day. */
    public long getLongStartTime() {
        return st_3_beginTime.st_4_hour * 3600L + st_3_beginTime.st_5_minute * 60L + st_3_beginTime.st_6_second;
    }

    /** End, seconds of the day. */
    public long getLongEndTime() {
        return st_4_endTime.st_4_hour * 3600L + st_4_endTime.st_5_minute * 60L + st_4_endTime.st_6_second;
    }

    /** "yyyy-MM-dd" */
    public String getStartDate() {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                st_3_beginTime.st_0_year, st_3_beginTime.st_1_month, st_3_beginTime.st_2_day);
    }

    /** "HH:mm:ss" */
    public String getStartTimeOfDay() {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                st_3_beginTime.st_4_hour, st_3_beginTime.st_5_minute, st_3_beginTime.st_6_second);
    }

    /** Whether the second of the day lies in this file. */
    public boolean isContain(long second) {
        return contrast(second) == 0;
    }

    /** 0 when the second of the day lies in this file, 1 when the file ends before it, -1 when it starts after it. */
    public int contrast(long second) {
        if (second < getLongStartTime()) {
            return -1;
        }
        return second > getLongEndTime() ? 1 : 0;
    }

    @Override
    public String toString() {
        return getFileName() + " " + getStartDate() + " " + getStartTimeOfDay() + " " + st_1_size + "KB";
    }
}
