/* Stand-in for the device SDK's bean CloudMediaFileInfoBean: one cloud recording,
 * {"FileName","Size","StartTime","StopTime"} with times "yyyy-MM-dd HH:mm:ss". */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CloudMediaFileInfoBean {
    @JSONField(name = "FileName")
    private String fileName;
    @JSONField(name = "Size")
    private long size;
    @JSONField(name = "StartTime")
    private String startTime;
    @JSONField(name = "StopTime")
    private String stopTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    /** Start, in seconds after midnight of its day. */
    @JSONField(serialize = false)
    public long getStartTimes() {
        Calendar start = toCalendar(startTime);
        return start == null ? 0 : start.get(Calendar.HOUR_OF_DAY) * 3600L
                + start.get(Calendar.MINUTE) * 60L + start.get(Calendar.SECOND);
    }

    /** Length in seconds. */
    @JSONField(serialize = false)
    public long getFileTimeLong() {
        Calendar start = toCalendar(startTime);
        Calendar stop = toCalendar(stopTime);
        return start == null || stop == null ? 0
                : Math.max(0, (stop.getTimeInMillis() - start.getTimeInMillis()) / 1000);
    }

    /** End, in seconds after midnight of the start's day. */
    @JSONField(serialize = false)
    public long getEndTimes() {
        return getStartTimes() + getFileTimeLong();
    }

    /** The time as a calendar, or null when it isn't "yyyy-MM-dd HH:mm:ss". */
    static Calendar toCalendar(String time) {
        if (time == null) {
            return null;
        }
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return fileName + " " + startTime + " - " + stopTime + " (" + size + " B)";
    }
}
