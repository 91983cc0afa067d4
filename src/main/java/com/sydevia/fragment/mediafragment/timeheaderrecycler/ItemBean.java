package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * One row of a TimeHeaderRecyclerAdapter: a file (type 0) dated by its last change, or a date
 * header (type 1) that holds only the times of its day. Times are {year, month (1-12), day, hour,
 * minute, second} in local time.
 */
public class ItemBean {
    private String path;
    private int type;
    private int[] times = new int[]{1970, 1, 1, 0, 0, 0};

    public ItemBean() {
    }

    public ItemBean(String path) {
        this.path = path;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new File(path).lastModified());
        times = new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getTimes() {
        return times;
    }

    public void setTimes(int[] times) {
        this.times = times;
    }

    /**
     * The day of the times, counted in days from 1970-01-01: one number per calendar day.
     */
    public int getModifyDays() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(times[0], times[1] - 1, times[2]);
        return (int) (c.getTimeInMillis() / (24 * 3600 * 1000L));
    }

    /**
     * The seconds of the day gone at the times (0 to 86399).
     */
    public int getModifySeconds() {
        return times[3] * 3600 + times[4] * 60 + times[5];
    }

    @Override
    public String toString() {
        return "ItemBean{path=" + path + ", type=" + type + ", times=" + Arrays.toString(times) + "}";
    }
}
