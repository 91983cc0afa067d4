/*
 * Reads and writes a device's "Alarm.PIR" configuration through FunSDK JSON config calls and
 * passes the asynchronous replies to the caller's listener. Each request stores its listener under
 * the "Alarm.PIR" key before starting the SDK call. OnFunSDKResult later matches the reply by
 * message code and config name and hands it to that stored listener.
 */
package com.sydevia.devset.IDR.HumanDetection;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.mobile.base.BaseActivity;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

public class HumanDetectionRepository extends BaseRepository{


    public <T> void getAlarmPIR(String devId, int channel, IDRCallback<T> listener) {
        // Registered before the SDK call so that OnFunSDKResult can find it under the same key
        // when the reply comes back.
        getListeners.put("Alarm.PIR", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Alarm.PIR", 1024, channel, 5000, 0);
    }

    public <T> void saveAlarmPIR(String devId, int channel, AlarmInfoBean bean, IDRCallback<T> listener) {
        setListeners.put("Alarm.PIR", listener);
        FunSDK.DevSetConfigByJson(userId, devId, "Alarm.PIR", handleConfigData.getSendData(BaseActivity.getFullName("Alarm.PIR",channel),bean), channel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // get config by json
            case 5128:
                // The config name is checked so that replies for other configs on the same message
                // code don't reach this listener.
                if ("Alarm.PIR".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("Alarm.PIR"), msg, msgContent, AlarmInfoBean.class);
                }
                break;
            // set config by json
            case 5129:
                if ("Alarm.PIR".equals(msgContent.str)) {
                    simpleResultHandle(setListeners.get("Alarm.PIR"), msg, msgContent);
                }
                break;
            default:
                break;
        }
        // Always reached, matched or not, so the base class still sees every result.
        return super.OnFunSDKResult(msg, msgContent);
    }


}
