/* Stand-in for the device SDK's bean CloudMediaFilesBean: the cloud recordings of the searched day,
 * answered as {"FileList":[file, ...]} (see CloudMediaFileInfoBean) or the bare array. */
package com.lib.sdk.bean.cloudmedia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
}
