/*
 * Sends do-not-disturb and breath-lamp config reads and writes to the device through FunSDK and
 * routes the replies back to the callers. Each request stores its callback under the config name
 * in getListeners or setListeners. OnFunSDKResult then looks the callback up again by message type
 * and by the reply's config name in ex.str. commonResultHandle decodes reads into the matching
 * bean, while writes go through simpleResultHandle without a payload type.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BreathLampBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NoDisturbingInfoBean;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class NoDisturbRepository extends BaseRepository {

    // 获取呼吸灯配置
    public void getBreathLamp(String devId, IDRCallback<BreathLampBean> listener) {
        getListeners.put("System.OpenBreathLamp", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "System.OpenBreathLamp", 1024, -1, 5000, 0);
    }

    // 设置呼吸灯配置
    public <T> void setBreatheLamp(String devId, BreathLampBean data, IDRCallback<T> listener) {
        setListeners.put("System.OpenBreathLamp", listener);
        // The bean is serialized under HandleConfigData's full name for the same config name the
        // request uses.
        FunSDK.DevSetConfigByJson(userId, devId, "System.OpenBreathLamp",
                handleConfigData.getSendData(HandleConfigData.getFullName("System.OpenBreathLamp", -1), data), -1, 5000, 0);
    }

    // 获取不打扰管理信息
    public void getNoDisturbingInfo(String devId, IDRCallback<NoDisturbingInfoBean> listener) {
        getListeners.put("Consumer.NoDisturbing", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.NoDisturbing", 1024, -1, 5000, 0);
    }

    // 设置不打扰管理
    public <T> void setNoDisturbingInfo(String devId, NoDisturbingInfoBean data, IDRCallback<T> listener) {
        setListeners.put("Consumer.NoDisturbing", listener);
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.NoDisturbing",
                handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NoDisturbing", -1), data), -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Logs each SDK result, including the payload as text when one is present.
        Log.d("NoDisturbRepo", "免打扰管理，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            case 5128: // 获取配置结果

                // A reply for any other config name falls through without calling a listener.
                if (StringUtils.contrast("System.OpenBreathLamp", ex.str)) {
                    commonResultHandle(getListeners.get("System.OpenBreathLamp"), msg, ex, BreathLampBean.class);
                } else if (StringUtils.contrast("Consumer.NoDisturbing", ex.str)) {
                    commonResultHandle(getListeners.get("Consumer.NoDisturbing"), msg, ex, NoDisturbingInfoBean.class);
                }

                break;
            case 5129: // 设置配置结果

                if (StringUtils.contrast("System.OpenBreathLamp", ex.str)) {
                    simpleResultHandle(setListeners.get("System.OpenBreathLamp"), msg, ex);
                } else if (StringUtils.contrast("Consumer.NoDisturbing", ex.str)) {
                    simpleResultHandle(setListeners.get("Consumer.NoDisturbing"), msg, ex);
                }
                break;
            default:
                break;
        }
        // Every result, whether handled here or not, is also passed on to BaseRepository.
        return super.OnFunSDKResult(msg, ex);
    }

}
