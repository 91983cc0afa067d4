/*
 * Wraps asynchronous FunSDK device requests in typed callbacks. Each request method stores the
 * caller's listener under a key and then fires the request; OnFunSDKResult later picks the
 * listener by the result's `what` code and `msgContent.str`. commonResultHandle turns returned
 * data into a JSON object, a JSON array or a bean parsed by handleConfigData. simpleResultHandle
 * reports only success or failure. onDestroy clears both maps and unregisters the SDK user, so it
 * belongs last.
 */
package com.sydevia.devset.IDR;

import android.os.Message;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;

import java.util.HashMap;
import java.util.Map;

public class BaseRepository implements IFunSDKResult {

    private static final String IDR_WAKE_UP = "IDR_WAKE_UP";
    /**
     * Runs once per instance at construction and registers this object with FunSDK, so replies to
     * requests sent with userId arrive in OnFunSDKResult.
     */
    protected int userId = FunSDK.RegUser(this);
    protected HandleConfigData handleConfigData = new HandleConfigData();
    /**
     * Keyed by config name. A second request for the same name replaces the stored listener, and a
     * listener is not removed after its reply, so it receives every later reply for that name.
     */
    protected Map<String, IDRCallback> getListeners = new HashMap<>();
    protected Map<String, IDRCallback> setListeners = new HashMap<>();

    public <T> void getSystemFunction(String devId, IDRCallback<T> listener) {
        // The listener has to be stored before the request is sent, because the reply is matched
        // back to it only through the name "SystemFunction".
        getListeners.put("SystemFunction", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "SystemFunction", 1024 * 8, -1, 5000, 0);
    }

    public <T> void getSystemInfo(String devId , int nChannel, IDRCallback<T> listener) {
        getListeners.put("SystemInfo", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "SystemInfo", 1024 * 8, nChannel, 5000, 0);
    }

    public <T> void idrWakeUp(String devId, IDRCallback<T> listener) {
        // The wake-up reply goes through simpleResultHandle, so the listener's onSuccess always
        // receives null.
        setListeners.put(IDR_WAKE_UP, listener);
        FunSDK.DevWakeUp(userId, devId,0);
    }

    public void onDestroy() {
        setListeners.clear();
        getListeners.clear();
        FunSDK.UnRegUser(userId);
        // From here on this instance gets no SDK results, and any later request would pass -1 as
        // the user id.
        userId = -1;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what){
            case 5128: // get config by json
                // Both get requests share this code; the name in msgContent.str chooses the
                // listener and the bean class to parse into.
                if ("SystemFunction".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("SystemFunction"), message, msgContent,
                            SystemFunctionBean.class);
                }
                if ("SystemInfo".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("SystemInfo"), message, msgContent,
                            SystemInfoBean.class);
                }
                break;
            case 5142: // device wake-up
                simpleResultHandle(setListeners.get(IDR_WAKE_UP), message, msgContent);
                break;
        }

        return 0;
    }

    protected void defFailed(IDRCallback listener, Message message, MsgContent msgContent, String msg) {
        if (listener != null) {
            listener.onFailed(message, msgContent, msg);
        }
    }
    protected void defSuccess( IDRCallback listener, Object o) {
        if (listener != null)
            listener.onSuccess(o);
    }

    protected void simpleResultHandle(IDRCallback listener, Message message, MsgContent msgContent) {
        // Only a negative arg1 counts as failure, and then the raw message and content are handed
        // over so the listener can show the SDK error.
        if (message.arg1 < 0) {
            defFailed(listener, message, msgContent, null);
        } else {
            defSuccess(listener, null);
        }
    }

    protected void commonResultHandle(@Nullable IDRCallback listener, Message message, MsgContent msgContent,
                                       Class<?> clazz) {
        if (message.arg1 < 0) {
            defFailed(listener, message, msgContent, null);
        } else {
            // The failures raised inside this method pass null message and content, so listeners
            // must fall back to the text argument.
            if (msgContent.pData == null) {
                defFailed(listener, null, null, FunSDK.TS("get_config_f"));
                return;
            }
            if (JSONObject.class.isAssignableFrom(clazz)) {
                defSuccess(listener, JSON.parseObject(G.ToString(msgContent.pData)));
            } else if (JSONArray.class.isAssignableFrom(clazz)) {
                defSuccess(listener, JSON.parseArray(G.ToString(msgContent.pData)));
            } else {
                // Example: a SystemInfo reply with arg1 >= 0 is turned into text by G.ToString and
                // parsed into SystemInfoBean; the parsed object goes to onSuccess, and a failed
                // parse sends only the translated text to onFailed.
                if (handleConfigData.getDataObj(G.ToString(msgContent.pData), clazz)) {
                    defSuccess(listener, handleConfigData.getObj());
                } else {
                    defFailed(listener, null, null, FunSDK.TS("Analyze_Config_Failed"));
                }
            }
        }
    }
}
