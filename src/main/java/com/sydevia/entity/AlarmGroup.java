package com.sydevia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm messages of one day (date "yyyy-MM-dd"), one row of the alarm message list.
 */
public class AlarmGroup {
    private String date;
    private final List<AlarmInfo> infoList = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<AlarmInfo> getInfoList() {
        return infoList;
    }
}
