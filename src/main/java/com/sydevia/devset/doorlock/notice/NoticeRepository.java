/*
 * Wraps the door-lock notification calls to FunSDK. Each public method stores its callback under a
 * string key and starts an asynchronous SDK request. OnFunSDKResult later takes the callback back
 * out by message id and key, and reports success or failure. Reads use getListeners and writes use
 * setListeners, so one key ("NetWork.PushMsg") can have a pending read and a pending write without
 * one replacing the other. Alarm linking goes through XMPushManager instead of FunSDK, while its
 * listeners are still read in the same dispatcher.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.manager.XMPushManager;

/**
 * 功能：门锁消息相关SDK处理类
 */
public class NoticeRepository extends BaseRepository {
    private static final String USER_INFO_KEY = "SysGetUerInfo";
    private static final String WX_ALARM_STATE_KEY = "SysWXAlarmStateCheck";
    private static final String OPEN_WX_KEY = "SysOpenWXAlarmListen";
    private static final String CLOSE_WX_KEY = "SysCloseWXAlarmListen";
    private static final String LINK_DEV_KEY = "LinkDev";
    private static final String UNLINK_DEV_KEY = "UnlinkDev";
    private static final String WX_ALARM_NOTIFY_SUPPORT = "weixin.alarmnotify";

    /**
     * The push manager is given this repository; cases 6000 and 6001 below read the listeners that
     * openAlarm and closeAlarm store.
     */
    private XMPushManager xmPushManager = new XMPushManager(this);

    /**
     * 获取用户信息
     */
    public <T> void getUserInfo(String devId, String nCmd, IDRCallback<T> listener) {
        // The key must match the one read in case 5049, where the reply is always delivered as a
        // UserInfoEntity, whatever type T the caller chose.
        getListeners.put(USER_INFO_KEY, listener);

        FunSDK.SysGetUerInfo(userId, devId, nCmd, 0);
    }

    /**
     * 获取微信报警推送状态
     */
    public <T> void getWXAlarmState(String devId, IDRCallback<T> listener) {
        getListeners.put(WX_ALARM_STATE_KEY, listener);

        FunSDK.SysWXAlarmStateCheck(userId, devId, 0);
    }

    /**
     * 打开微信报警推送
     */
    public <T> void openWXAlarm(String devId, IDRCallback<T> listener) {
        setListeners.put(OPEN_WX_KEY, listener);

        FunSDK.SysOpenWXAlarmListen(userId, devId, 0);
    }

    /**
     * 关闭微信报警推送
     */
    public <T> void closeWXAlarm(String devId, IDRCallback<T> listener) {
        setListeners.put(CLOSE_WX_KEY, listener);

        FunSDK.SysCloseWXAlarmListen(userId, devId, 0);
    }

    /**
     * 关联推送
     */
    public <T> void openAlarm(Context context, String devId, String arg2, IDRCallback<T> listener) {
        setListeners.put(LINK_DEV_KEY, listener);

        xmPushManager.linkAlarm(context, devId, arg2, 0);
    }

    /**
     * 解除关联推送
     */
    public <T> void closeAlarm(Context context, String devId, IDRCallback<T> listener) {
        setListeners.put(UNLINK_DEV_KEY, listener);

        xmPushManager.unLinkAlarm(context, devId, 0);
    }

    /**
     * 获取低电量推送设置
     * @param listener 内容是{@link NetWorkPushMsg}
     */
    public void getLowBatteryPush(String devId, IDRCallback<NetWorkPushMsg> listener) {
        // The same string is both the config name sent to the device and the map key, because case
        // 5128 looks the callback up by ex.str, which holds the config name in the reply.
        getListeners.put("NetWork.PushMsg", listener);

        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PushMsg", 1024, -1, 5000, 0);
    }

    /**
     * 设置低电量推送
     */
    public <T> void setLowBatteryPush(String devId, NetWorkPushMsg cfg, IDRCallback<T> listener) {
        setListeners.put("NetWork.PushMsg", listener);

        // The payload is built from cfg under the name from HandleConfigData.getFullName, and the
        // reply is matched in case 5129 by ex.str.
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.PushMsg",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), cfg),
                -1, 5000, 0);
    }
    /**
     * Kept between isWXAlarmNotifySupport and the 5073 reply, which parses the server answer into
     * this same bean, so that reply needs an earlier call with a non-null bean.
     */
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;

    /**
     * 微信推送支持性
     */
    public void isWXAlarmNotifySupport(Context context, SysDevAbilityInfoBean bean, IDRCallback<Boolean> listener) {
        // With a null bean nothing is sent and the listener is never called, so a caller waiting
        // on it gets no answer.
        if (null == bean) return;

        sysDevAbilityInfoBean = bean;
        getListeners.put(WX_ALARM_NOTIFY_SUPPORT, listener);

        FunSDK.SysGetDevAbilitySetFromServer(userId,
                bean.getSendJson(context, WX_ALARM_NOTIFY_SUPPORT),
                0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d("ccy", "通知和消息，msg.what = " + msg.what
                + ";ex.str = " + ex.str
                + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            // 获取设备配置
            case 5128: {
                // Only the push-message config is handled here; replies for other config names go
                // straight on to the base class.
                if ("NetWork.PushMsg".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex,
                            NetWorkPushMsg.class);
                }
                break;
            }
            // 设置设备配置
            case 5129: {
                if ("NetWork.PushMsg".equals(ex.str)) {
                    simpleResultHandle(setListeners.get(ex.str), msg, ex);
                }
                break;
            }
            // 用户信息
            case 5049: {
                IDRCallback<UserInfoEntity> listener = getListeners.get(USER_INFO_KEY);
                // A negative arg1 marks a failed request; returning 0 skips the base-class
                // handling at the end.
                if (msg.arg1 < 0) {
                    defFailed(listener, msg, ex, null);
                    return 0;
                }

                JSONObject jsonObject = JSON.parseObject(ex.str);
                // The reply is a JSON object whose "data" field holds the user record, and only
                // that field is mapped to UserInfoEntity.
                UserInfoEntity userInfoEntity = JSONObject.parseObject(jsonObject.getString("data"), UserInfoEntity.class);
                defSuccess(listener, userInfoEntity);
                break;
            }
            // 5066, 5064 and 5065 are the replies to the state check, open and close calls above,
            // each matched to its own key.
            case 5066: {
                simpleResultHandle(getListeners.get(WX_ALARM_STATE_KEY), msg, ex);
                break;
            }
            case 5064: {
                simpleResultHandle(setListeners.get(OPEN_WX_KEY), msg, ex);
                break;
            }
            case 5065: {
                simpleResultHandle(setListeners.get(CLOSE_WX_KEY), msg, ex);
                break;
            }
            // 6000 and 6001 report the link and unlink requests started through xmPushManager.
            case 6000: {
                simpleResultHandle(setListeners.get(LINK_DEV_KEY), msg, ex);
                break;
            }
            case 6001: {
                simpleResultHandle(setListeners.get(UNLINK_DEV_KEY), msg, ex);
                break;
            }
            // 服务器返回的设备能力集
            case 5073: {
                IDRCallback<Boolean> listener = getListeners.get(WX_ALARM_NOTIFY_SUPPORT);
                if (msg.arg1 < 0) {
                    defFailed(listener, msg, ex, null);
                    return 0;
                }

                // parseJson fills the stored bean from ex.str. The listener then learns whether
                // "weixin.alarmnotify" is supported, or gets a failure if parsing did not succeed.
                if (sysDevAbilityInfoBean.parseJson(ex.str)) {
                    defSuccess(listener, sysDevAbilityInfoBean.isConfigSupport(WX_ALARM_NOTIFY_SUPPORT));
                } else {
                    defFailed(listener, msg, ex, null);
                }

                break;
            }
        }

        // Every case that does not return early still passes the message on to the base class.
        return super.OnFunSDKResult(msg, ex);
    }

}
