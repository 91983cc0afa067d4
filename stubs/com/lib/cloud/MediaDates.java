package com.lib.cloud;

/** Stand-in for the cloud's answer listing the days of a month that hold media (layout: see com.basic.G). */
public class MediaDates {
    public int st_3_nItemCount;
    public MediaDate[] st_4_date = new MediaDate[31];

    public MediaDates() {
        for (int i = 0; i < st_4_date.length; i++) {
            st_4_date[i] = new MediaDate();
        }
    }
}
