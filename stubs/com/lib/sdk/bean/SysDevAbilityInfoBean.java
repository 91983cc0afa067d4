/* Stand-in for the device SDK's bean SysDevAbilityInfoBean: asks the server which abilities a
 * device has. Sent: {"sn","type","hw","sw","app","caps":[names]}; answered: {"caps":{name:true|false}}. */
package com.lib.sdk.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

public class SysDevAbilityInfoBean {
    private final SystemInfoBean systemInfo;
    private final String devId;
    private final int devType;
    private JSONObject caps = new JSONObject();

    public SysDevAbilityInfoBean(SystemInfoBean systemInfo, String devId, int devType) {
        this.systemInfo = systemInfo;
        this.devId = devId;
        this.devType = devType;
    }

    public String getSendJson(Context context, String ability) {
        JSONObject json = new JSONObject(true);
        json.put("sn", devId);
        json.put("type", devType);
        if (systemInfo != null) {
            json.put("hw", systemInfo.getHardWare());
            json.put("sw", systemInfo.getSoftWareVersion());
        }
        json.put("app", context == null ? null : context.getPackageName());
        json.put("caps", Collections.singletonList(ability));
        return json.toJSONString();
    }

    /** Keeps the answer's abilities; false when it holds none. */
    public boolean parseJson(String json) {
        try {
            JSONObject answer = JSON.parseObject(json).getJSONObject("caps");
            if (answer == null) {
                return false;
            }
            caps = answer;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean isConfigSupport(String ability) {
        return caps.getBooleanValue(ability);
    }
}
