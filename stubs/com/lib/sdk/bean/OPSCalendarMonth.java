/* Stand-in for the device SDK's bean OPSCalendarMonth: command OPSCalendar, which days of a month
 * have recordings on the device. Asked {"Event","FileType","Month","Rev","Year"}; answered with
 * "Mask", bit d set when day d + 1 has files. Days found are kept in the record map under
 * "yyyy-MM-dd". */
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;

public class OPSCalendarMonth {
    public static final String NAME = "OPSCalendar";

    private String event;
    private String fileType;
    private String rev;
    private int year;
    private int month;
    private final HashMap<Object, Boolean> recordMap = new HashMap<>();

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /** The map stays the same object for the bean's life, so holders of it see every update. */
    public HashMap<Object, Boolean> getRecordMap() {
        return recordMap;
    }

    /** Puts the days of map into the record map. */
    public void setRecordMap(HashMap<Object, Boolean> map) {
        if (map != null) {
            recordMap.putAll(map);
        }
    }

    public String getSendMsg() {
        JSONObject cal = new JSONObject(true);
        cal.put("Event", event);
        cal.put("FileType", fileType);
        cal.put("Month", month);
        cal.put("Rev", rev);
        cal.put("Year", year);
        return HandleConfigData.getSendData(NAME, "0x00000001", cal);
    }

    /** Marks the days of the set month that the answer's Mask names; false when it has none. */
    public boolean onParse(String json) {
        try {
            JSONObject cal = JSON.parseObject(json).getJSONObject(NAME);
            Object mask = cal == null ? null : cal.get("Mask");
            if (mask == null) {
                return false;
            }
            long bits = mask instanceof String && ((String) mask).startsWith("0x")
                    ? Long.parseLong(((String) mask).substring(2), 16) : cal.getLongValue("Mask");
            for (int day = 1; day <= 31; day++) {
                if ((bits & (1L << (day - 1))) != 0) {
                    recordMap.put(String.format(Locale.US, "%04d-%02d-%02d", year, month, day), true);
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
