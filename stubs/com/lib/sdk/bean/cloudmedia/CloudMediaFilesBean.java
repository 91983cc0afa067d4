/* Stand-in for the device SDK's bean CloudMediaFilesBean: the cloud recordings of the searched day,
 * answered as {"FileList":[file, ...]} (see CloudMediaFileInfoBean) or the bare array. */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudMediaFilesBean {
    public Calendar searchCalendar;
    public int fileNum;
    public List<CloudMediaFileInfoBean> fileList = new ArrayList<>();

    public CloudMediaFilesBean(Calendar searchCalendar) {
        this.searchCalendar = searchCalendar;
    }

    /** Replaces the list with the files of json; false when json isn't such an answer. */
    public boolean parseJson(String json) {
        try {
            Object root = JSON.parse(json);
            JSONArray files = root instanceof JSONArray ? (JSONArray) root
                    : root instanceof JSONObject ? ((JSONObject) root).getJSONArray("FileList") : null;
            if (files == null) {
                return false;
            }
            fileList = JSON.parseArray(files.toJSONString(), CloudMediaFileInfoBean.class);
            fileNum = fileList.size();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The files as device record-file structs (size in KB, downloadType 1: cloud), for the file list. */
    public List<H264_DVR_FILE_DATA> cloudMediaInfoToH264FileData() {
        List<H264_DVR_FILE_DATA> datas = new ArrayList<>();
        for (CloudMediaFileInfoBean info : fileList) {
            H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
            data.st_1_size = (int) (info.getSize() / 1024);
            data.downloadType = 1;
            String fileName = info.getFileName() == null ? "" : info.getFileName();
            byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, data.st_2_fileName, 0, Math.min(name.length, data.st_2_fileName.length - 1));
            setTime(data.st_3_beginTime, CloudMediaFileInfoBean.toCalendar(info.getStartTime()));
            setTime(data.st_4_endTime, CloudMediaFileInfoBean.toCalendar(info.getStopTime()));
            datas.add(data);
        }
        return datas;
    }

    private static void setTime(SDK_SYSTEM_TIME time, Calendar c) {
        if (c != null) {
            time.st_0_year = c.get(Calendar.YEAR);
            time.st_1_month = c.get(Calendar.MONTH) + 1;
            time.st_2_day = c.get(Calendar.DAY_OF_MONTH);
            time.st_3_wday = c.get(Calendar.DAY_OF_WEEK) - 1;
            time.st_4_hour = c.get(Calendar.HOUR_OF_DAY);
            time.st_5_minute = c.get(Calendar.MINUTE);
            time.st_6_second = c.get(Calendar.SECOND);
        }
    }
}
