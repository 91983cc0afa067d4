/* Stand-in for the device SDK's bean CloudMediaDatesBean: the days of a month that have cloud
 * recordings or alarms, answered as {"Dates":["yyyy-MM-dd", ...]} (or the bare array). */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;

public class CloudMediaDatesBean {

    /** Each day of json, as "yyyy-MM-dd", mapped to true; empty when json holds none. */
    public HashMap<Object, Boolean> parseJson(String json) {
        HashMap<Object, Boolean> days = new HashMap<>();
        try {
            Object root = JSON.parse(json);
            JSONArray dates = root instanceof JSONArray ? (JSONArray) root
                    : root instanceof com.alibaba.fastjson.JSONObject
                    ? ((com.alibaba.fastjson.JSONObject) root).getJSONArray("Dates") : null;
            if (dates != null) {
                for (int i = 0; i < dates.size(); i++) {
                    String date = dates.getString(i);
                    if (date != null && date.length() >= 10) {
                        days.put(date.substring(0, 10), true);
                    }
                }
            }
        } catch (RuntimeException e) {
            days.clear();
        }
        return days;
    }
}
