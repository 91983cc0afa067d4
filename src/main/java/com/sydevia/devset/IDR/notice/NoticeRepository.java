/*
 * Handles notification settings for a device. Each request method stores its callback in
 * getListeners or setListeners under a fixed key, then makes one FunSDK call, and OnFunSDKResult
 * later finds that callback by message id and key. Push link and unlink go through XMPushManager
 * and come back as 6000 and 6001. The WeChat alarm calls come back as 5064 to 5066 and user info
 * as 5049. Config get and set, for low-battery push and ring control, share 5128 and 5129, with
 * the config name carried in ex.str. Only the WeChat support check keeps state between request and
 * reply, in sysDevAbilityInfoBean.
 */
package com.sydevia.devset.IDR.notice;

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
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.doorlock.MessageStatisticsBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.manager.XMPushManager;

public class NoticeRepository extends BaseRepository {
    /** 授权关联推送 sdk key */
    private static final String LINK_DEV_KEY = "LinkDev";

    /** 取消关联推送 sdk key */
    private static final String UNLINK_DEV_KEY = "UnlinkDev";

    /** 开启微信推送通知 sdk key */
    private static final String OPEN_WX_KEY = "SysOpenWXAlarmListen";

    /** 取消微信推送通知 sdk key */
    private static final String CLOSE_WX_KEY = "SysCloseWXAlarmListen";

    /** 获取微信推送通知 sdk key */
    private static final String WX_ALARM_STATE_KEY = "SysWXAlarmStateCheck";

    /** 检查设备是否支持微信消息通知 sdk key*/
    private static final String WX_ALARM_NOTIFY_SUPPORT = "weixin.alarmnotify";

    /** 获取用户信息 sdk key */
    private static final String USER_INFO_KEY = "SysGetUerInfo";

    /** 推送管理 */
    private XMPushManager xmPushManager = new XMPushManager(this);

    /** 设备能力集 */
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;

    /**
     * 获取用户信息
     *
     * @param devID 设备ID
     * @param key   key
     * @param callback  用户信息
     */
    public <T> void getUserInfo(String devID, String key, IDRCallback<T> callback) {
        // The reply handler finds this callback by USER_INFO_KEY alone, and devID plays no part in
        // the matching.
        getListeners.put(USER_INFO_KEY, callback);
        FunSDK.SysGetUerInfo(userId, devID, key, 0);
    }

    /**
     * 获取微信通知状态
     *
     * @param deviceId      设备ID
     */
    public <T> void getWXAlarmState(String deviceId, IDRCallback<T> callback){
        getListeners.put(WX_ALARM_STATE_KEY, callback);
        FunSDK.SysWXAlarmStateCheck(userId, deviceId, 0);
    }

    /**
     * 开启微信消息推送
     *
     * @param deviceId      设备ID
     */
    public <T> void openWXAlarm(String deviceId, IDRCallback<T> callback){
        // Open and close are stored under separate keys, so their replies (5064 and 5065) reach
        // their own callbacks even if both are pending.
        setListeners.put(OPEN_WX_KEY, callback);
        FunSDK.SysOpenWXAlarmListen(userId, deviceId, 0);
    }

    /**
     * 取消微信消息推送
     *
     * @param deviceId      设备ID
     */
    public <T> void closeWXAlarm(String deviceId, IDRCallback<T> callback){
        setListeners.put(CLOSE_WX_KEY, callback);
        FunSDK.SysCloseWXAlarmListen(userId, deviceId, 0);
    }

    /**
     * 开启推送
     *
     * @param context   context
     * @param token     token
     * @param deviceId  设备ID
     */
    public <T> void openAlarm(Context context, String deviceId, String token, IDRCallback<T> callback) {
        // The link result is expected as message 6000 and is routed by LINK_DEV_KEY. The token is
        // handed to xmPushManager unchanged.
        setListeners.put(LINK_DEV_KEY, callback);
        xmPushManager.linkAlarm(context, deviceId, token, 0);
    }

    /**
     * 关闭推送
     *
     * @param context   context
     * @param deviceId  设备ID
     */
    public <T> void closeAlarm(Context context, String deviceId, IDRCallback<T> callback) {
        // The unlink result arrives as 6001 and is matched by UNLINK_DEV_KEY.
        setListeners.put(UNLINK_DEV_KEY, callback);
        xmPushManager.unLinkAlarm(context, deviceId, 0);
    }

    /**
     * 获取低电量推送
     *
     * @param deviceId      设备ID
     * @param callback      返回详细的信息
     */
    public void getLowBatteryPush(String deviceId, IDRCallback<NetWorkPushMsg> callback) {
        // The listener key equals the config name because the 5128 reply carries that name in
        // ex.str and uses it directly as the lookup key. Renaming one without the other leaves the
        // callback unreachable.
        getListeners.put("NetWork.PushMsg", callback);
        FunSDK.DevGetConfigByJson(userId, deviceId, "NetWork.PushMsg", 1024, -1, 5000, 0);
    }

    /**
     * 设置低电量推送
     *
     * @param deviceId      设备ID
     * @param callback      回调
     * @param netWorkPushMsg    低电量推送消息实体
     */
    public <T> void setLowBatteryPush(String deviceId, NetWorkPushMsg netWorkPushMsg, IDRCallback<T> callback) {
        // The write uses setListeners under the same name that the read uses in getListeners, so a
        // pending read and a pending write of this config are kept apart. Replies with 5129 look
        // it up here.
        setListeners.put("NetWork.PushMsg", callback);
        // The -1 given to getFullName matches the -1 passed to DevSetConfigByJson below, so the
        // JSON is built for the same config that is sent.
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), netWorkPushMsg);
        FunSDK.DevSetConfigByJson(userId, deviceId, "NetWork.PushMsg", sendData, -1, 5000, 0);
    }

    /**
     * 门铃消息统计获取
     *
     * @param deviceId  设备ID
     * @param callback      回调
     */
    public void getMessageStatistics(String deviceId, IDRCallback<MessageStatisticsBean> callback) {
        // The command is an OPDoorLockProCmd with Cmd "GetAllDevList". It is serialised by
        // HandleConfigData.getSendData and sent as bytes through DevCmdGeneral, and its callback
        // waits under "OPDoorLockProCmd".
        getListeners.put("OPDoorLockProCmd", callback);
        OPDoorLockProCmd cmd =new OPDoorLockProCmd();
        cmd.Cmd = "GetAllDevList";
        FunSDK.DevCmdGeneral(userId, deviceId, OPDoorLockProCmd.JSON_ID, "OPDoorLockProCmd", 0, 5000,
                HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", cmd).getBytes(), -1, 0);
    }

    /**
     * 门铃消息统计下发
     *
     * @param deviceId              设备ID
     * @param messageStatisticsBean 设置的消息推送数据
     */
    public <T> void setMessageStatistics(String deviceId, MessageStatisticsBean messageStatisticsBean, IDRCallback<T> callback) {
        setListeners.put("OPDoorLockProCmd", callback);
        OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetMessageStatistics";
        // Arg1 carries the lock ID taken from the bean, and MessageStatistics carries the whole
        // bean, both in one payload.
        cmd.Arg1 = messageStatisticsBean.getDoorLockId();
        cmd.MessageStatistics = messageStatisticsBean;
        FunSDK.DevCmdGeneral(userId, deviceId, OPDoorLockProCmd.JSON_ID, "OPDoorLockProCmd", 0, 5000,
                HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", cmd).getBytes(), -1, 0);
    }

    /**
     * 判断设备是否支持微信推送
     *
     * @param context        Context
     * @param abilityInfoBean 设备能力集
     * @param callback       是否支持微信推送
     */
    public void isWXAlarmNotifySupport(Context context, SysDevAbilityInfoBean abilityInfoBean, IDRCallback<Boolean> callback) {
        // With a null ability bean nothing is sent and the callback is never stored, so the caller
        // gets no reply at all.
        if (abilityInfoBean == null) {
            return;
        }
        // The bean is kept because the 5073 reply only carries JSON. The handler parses that JSON
        // into this same bean and then asks it about WX_ALARM_NOTIFY_SUPPORT. A second call made
        // before the first reply replaces the bean.
        sysDevAbilityInfoBean = abilityInfoBean;
        getListeners.put(WX_ALARM_NOTIFY_SUPPORT, callback);
        // The bean builds the request JSON itself for the single ability key being asked about.
        FunSDK.SysGetDevAbilitySetFromServer(userId, abilityInfoBean.getSendJson(context, WX_ALARM_NOTIFY_SUPPORT), 0);
    }

    /**
     * 获取门铃通话开关
     */
    public void getDevRingControl(String deviceId, IDRCallback<DevRingControlBean> callback) {
        getListeners.put("Consumer.DevRingControl", callback);
        FunSDK.DevGetConfigByJson(userId, deviceId, "Consumer.DevRingControl", 1024, -1, 5000, 0);
    }

    /**
     * 下发门铃通话开关
     */
    public <T> void setDevRingControl(String deviceId, DevRingControlBean bean, IDRCallback<T> callback) {
        setListeners.put("Consumer.DevRingControl", callback);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.DevRingControl", -1), bean);
        FunSDK.DevSetConfigByJson(userId, deviceId, "Consumer.DevRingControl", sendData, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // ex.pData is checked for null before G.ToString, so the debug log does not fail on
        // replies that carry no binary data.
        Log.d("ccy", "通知和消息，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            case 6000:
                simpleResultHandle(setListeners.get(LINK_DEV_KEY), msg, ex);
                break;

            case 6001:
                simpleResultHandle(setListeners.get(UNLINK_DEV_KEY), msg, ex);
                break;

            case 5049:
                // A negative arg1 is treated as failure. The early return of 0 skips
                // super.OnFunSDKResult, while the success path breaks out and still reaches it.
                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(USER_INFO_KEY), msg, ex, null);
                    return 0;
                }

                // On success ex.str is a JSON object whose "data" field holds the user info as a
                // string, which is parsed a second time into UserInfoEntity.
                JSONObject jsonObject = JSON.parseObject(ex.str);
                String userInfo = jsonObject.getString("data");
                UserInfoEntity userInfoEntity = JSONObject.parseObject(userInfo, UserInfoEntity.class);
                defSuccess(getListeners.get(USER_INFO_KEY), userInfoEntity);
                break;

            case 5064:
                simpleResultHandle(setListeners.get(OPEN_WX_KEY), msg, ex);
                break;

            case 5065:
                simpleResultHandle(setListeners.get(CLOSE_WX_KEY), msg, ex);
                break;

            // The state check is answered from getListeners, whereas open and close use
            // setListeners.
            case 5066:
                simpleResultHandle(getListeners.get(WX_ALARM_STATE_KEY), msg, ex);
                break;

            case 5073:
                // This case follows the same failure rule as 5049, returning early without
                // reaching the base class.
                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), msg, ex, null);
                    return 0;
                }
                // parseJson fills the stored bean from the reply. False takes the failure path;
                // true passes the boolean from isConfigSupport to the callback.
                if (sysDevAbilityInfoBean.parseJson(ex.str)) {
                    defSuccess(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), sysDevAbilityInfoBean.isConfigSupport(WX_ALARM_NOTIFY_SUPPORT));
                } else {
                    defFailed(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), msg, ex, null);
                }
                break;
            // Both configs share message 5128, so ex.str, the config name, decides which bean type
            // the JSON is parsed into. For a name matching neither branch, no callback here is
            // called.
            case 5128:
                if ("NetWork.PushMsg".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkPushMsg.class);
                } else if(StringUtils.contrast("Consumer.DevRingControl", ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, DevRingControlBean.class);
                }
                break;

            case 5129:
                // Set replies are split the same way, and both branches hand the result over
                // identically.
                if ("NetWork.PushMsg".equals(ex.str)) {
                    simpleResultHandle(setListeners.get(ex.str), msg, ex);
                } else if (StringUtils.contrast("Consumer.DevRingControl", ex.str)) {
                    simpleResultHandle(setListeners.get(ex.str), msg, ex);
                }
                break;

        }

        // Every reply that did not return early, including ids not listed above, is passed on to
        // BaseRepository.
        return super.OnFunSDKResult(msg, ex);
    }
}
