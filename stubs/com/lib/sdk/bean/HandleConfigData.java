/* Stand-in for the device SDK's bean HandleConfigData: the JSON envelope every config and command
 * travels in. Sent: {"Name":name,"SessionID":"0x..",name:value}; answered:
 * {"Name":name,"Ret":100,"SessionID":"0x..",name:value}, the value an object or an array. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

public class HandleConfigData<T> {
    private static final String SESSION_ID = "0x0000000001";

    private T obj;

    public static String getSendData(String name, String sessionId, Object obj) {
        JSONObject json = new JSONObject(true);
        json.put("Name", name);
        json.put("SessionID", sessionId);
        json.put(name, obj);
        return JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect);
    }

    public String getSendData(String name, Object obj) {
        return getSendData(name, SESSION_ID, obj);
    }

    /** Same rule as BaseActivity.getFullName: channel -1 leaves the name, else "name.[channel]". */
    public static String getFullName(String name, int channel) {
        return channel == -1 ? name : name + ".[" + channel + "]";
    }

    /**
     * Parses the value stored under the answer's Name: an object into one clazz, an array into a
     * List of clazz, a plain value cast to clazz. False when there is no value or it doesn't parse.
     */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> clazz) {
        obj = null;
        if (json == null || clazz == null) {
            return false;
        }
        try {
            JSONObject root = JSON.parseObject(json);
            String name = root == null ? null : root.getString("Name");
            Object value = name == null ? null : root.get(name);
            if (value instanceof JSONArray) {
                obj = (T) JSON.parseArray(((JSONArray) value).toJSONString(), clazz);
            } else if (value instanceof JSONObject) {
                obj = (T) JSON.parseObject(((JSONObject) value).toJSONString(), clazz);
            } else if (value != null) {
                obj = (T) TypeUtils.cast(value, clazz, ParserConfig.getGlobalInstance());
            }
        } catch (RuntimeException e) {
            obj = null;
        }
        return obj != null;
    }

    public T getObj() {
        return obj;
    }
}
