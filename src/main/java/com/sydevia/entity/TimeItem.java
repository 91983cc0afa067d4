package com.sydevia.entity;

import java.io.Serializable;

/**
 * One alarm time section across the week: a start and end time ("HH:mm", the end up to 24:00)
 * and the days it is on (bit 0 Sunday .. bit 6 Saturday). The device keeps each day's sections
 * as "1 HH:mm:ss-HH:mm:ss" (on) or "0 ..." (off), a row per day.
 */
public class TimeItem implements Serializable {
    public static final int ALL_DAYS = 0x7F;
    private String startTime = "00:00";
    private String endTime = "24:00";
    private int weekMask;

    public TimeItem() {
    }

    /** Section number section (from 1) as the week's rows hold it. */
    public TimeItem(String[][] timeSection, int section) {
        boolean found = false;
        for (int day = 0; day < 7 && timeSection != null && day < timeSection.length; day++) {
            String[] row = timeSection[day];
            if (row == null || row.length < section || row[section - 1] == null || row[section - 1].length() < 19) {
                continue;
            }
            String entry = row[section - 1];
            boolean on = entry.startsWith("1");
            if (on) {
                weekMask |= 1 << day;
            }
            if (on || !found) {
                startTime = entry.substring(2, 7);
                endTime = entry.substring(11, 16);
                found = on;
            }
        }
    }

    /** Writes this item as section number section (from 1) of each day's row. */
    public void setTimeSection(int section, String[][] timeSection) {
        for (int day = 0; day < 7 && day < timeSection.length; day++) {
            if (timeSection[day] != null && timeSection[day].length >= section) {
                timeSection[day][section - 1] = (isDayOn(day) ? "1 " : "0 ") + startTime + ":00-" + endTime + ":00";
            }
        }
    }

    public boolean isDayOn(int day) {
        return (weekMask & (1 << day)) != 0;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWeekMask() {
        return weekMask;
    }

    public void setWeekMask(int weekMask) {
        this.weekMask = weekMask;
    }
}
