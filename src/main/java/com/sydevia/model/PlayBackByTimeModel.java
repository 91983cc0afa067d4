/*
 * Splits a day's record-type rows into slots for a time-axis list. setData groups mTimeUnit/10
 * consecutive rows per slot and stores each group with its formatted start in mList, padded by
 * mCount/2 empty maps at both ends. changeInterval reruns setData on the stored rows with a new
 * slot size, and clearData empties mList and zeroes the minute and second fields.
 */
package com.sydevia.model;

import android.util.Log;

import com.mobile.utils.TimeUtils;
import com.ui.controls.data.RecordInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackByTimeModel {

    // 每个元素的低4位和高4位分别存放一路的录像类型

    public static final int DAY_SECONDS = 24 * 60;   //一天24小时
    public static final int TIME_UNIT = 60;	         //时间间隔60分钟
    /**
     * Half of this, 4 by default, is the number of empty padding maps setData adds before and
     * after the time slots.
     */
    public static final int MN_COUNT = 8;

    public static final int SLIDE_STOP = 0;
    public static final int SLIDE_START = 1;
    public static final int SLIDE_SCROLL = 2;

    public Calendar mCalendar;

    /**
     * (1440 / 60) * (60 / 10) = 144 rows, one per ten-minute step of the day.
     */
    public char[][] mDatas = new char[(DAY_SECONDS / TIME_UNIT) * (TIME_UNIT / 10)][];

    public int mTimeUnit = TIME_UNIT;
    public int mCount = MN_COUNT;
    public int mMinutes = 0;
    public int mSecond = 0;

    public Map<String, Object> mMap;
    public List<Map<String, Object>> mList = new ArrayList<>();
    public List<Map<String, Object>> mTempList = new ArrayList<>();

    /**
     *  设置索引数据
     * @param data    从SDK获取到的录像数据
     */
    public void setData(char[][] data) {
        mList.clear();
        mDatas = data;
        // With mTimeUnit 60 this gives 24 slots of 6 rows; with 30 it gives 48 slots of 3 rows,
        // covering all 144 rows whenever mTimeUnit is a multiple of 10 dividing 1440.
        int times = DAY_SECONDS / mTimeUnit;
        int secondTimes = 0;
        int index = mTimeUnit / 10;

        for (int i = 0; i < mCount / 2; i++) {
            mMap = new HashMap<>();
            mList.add(mMap);
        }
        for (int i = 0; i < times; i++) {
            // Offset of the slot's start, in the same unit as DAY_SECONDS.
            secondTimes = i * mTimeUnit;
            String time = TimeUtils.formatTimes(secondTimes);
            System.out.println("time:" + time);
            char[][] temp = new char[index][];
            mMap = new HashMap<>();
            for (int j = 0; j < index; j++) {
                // The group holds references to rows of mDatas, so edits made through mList change
                // mDatas too.
                temp[j] = mDatas[i * index + j];
            }
            mMap.put("data", temp);
            mMap.put("time", time);
            mList.add(mMap);
        }

        for (int i = 0; i < mCount / 2; i++) {
            mMap = new HashMap<>();
            mList.add(mMap);
        }
    }

    public char[][] getData(){
        return mDatas;
    }

    public void clearData(){
        mList.clear();
        mSecond = 0 ;
        mMinutes = 0 ;
    }

    /**
     *  改变轴上显示时间间隔
     * @param timeUnit 时间间隔
     */
    public void changeInterval(int timeUnit) {
        mTimeUnit = timeUnit;
        setData(mDatas);
    }

    /**
     * For a nonzero type, each four-bit channel value from 1 to color_type.length - 1 is cleared
     * when it is 2, 3 or 4 and type is 2, or any other such value and type is 1. For example, 0x32
     * with type 2 becomes 0x30 and then 0x00. The cleared rows are the shared rows of mDatas, so
     * the change persists.
     */
    @Deprecated
    public void changeRecordType(int type) {
        mTempList.clear();
        setData(mDatas);
        mTempList.addAll(mList);
        if (type != 0) {
            for (Map<String, Object> temp : mTempList) {
                char[][] data = (char[][]) temp.get("data");
                if (data == null || data.length <= 0){
                    continue;
                }
                for (char[] datum : data) {
                    for (int j = 0; j < datum.length; j++) {
                        Log.e("PlayBackTimeModel", (int) datum[j] + " old   " + type);
                        if ((datum[j] & 0x0f) < RecordInfo.color_type.length &&
                                (datum[j] & 0x0f) > 0) {
                            if ((datum[j] & 0x0f) == 2 || (datum[j] & 0x0f) == 3 || (datum[j] & 0x0f) == 4) {
                                if (type == 2)
                                    datum[j] &= 0x0f0;
                            } else {
                                if (type == 1)
                                    datum[j] &= 0x0f0;
                            }
                        }
                        if (((datum[j] >> 4) & 0x0f) < RecordInfo.color_type.length &&
                                ((datum[j] >> 4) & 0x0f) > 0) {
                            if (((datum[j] >> 4) & 0x0f) == 2 || ((datum[j] >> 4) & 0x0f) == 3 || ((datum[j] >> 4) & 0x0f) == 4) {
                                if (type == 2)
                                    datum[j] &= 0x0f;
                            } else {
                                if (type == 1)
                                    datum[j] &= 0x0f;
                            }
                        }
                        Log.e("PlayBackTimeModel", (int) datum[j] + "");
                    }
                }
            }
        }
    }

    public char[][] getDataNoRecord() {
        // 144 rows of 5 chars, all zero.
        char[][] tempData = new char[(DAY_SECONDS / TIME_UNIT) * (TIME_UNIT / 10)][5];
        for (int i = 0; i < tempData.length; i++) {
            for (int j = 0; j < tempData[i].length; j++) {
                tempData[i][j] = 0;
            }
        }
        return tempData;
    }
}
