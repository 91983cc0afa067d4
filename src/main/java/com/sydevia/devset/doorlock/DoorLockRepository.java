/*
 * Sends door-lock commands and config queries to a device through FunSDK, then routes each
 * asynchronous reply back to the callback registered for it. Each request method stores its
 * callback under a string key, in getListeners for queries or setListeners for changes. It then
 * builds an OPDoorLockProCmd and hands it to sendCmd. The exception is isDoorLockAdded, which asks
 * for a JSON config directly. OnFunSDKResult reads the key back from ex.str, picks the handler for
 * that key and passes every message on to the base class. The instance is shared, so callbacks and
 * userId are common to all callers.
 */
package com.sydevia.devset.doorlock;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.lib.sdk.bean.doorlock.MessageStatisticsBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.utils.LogUtil;

import java.util.List;

public class DoorLockRepository extends BaseRepository {

    /**
     * The JVM creates sInstance when this holder class is first touched, which is the first
     * getInstance call, and class initialization runs only once even across threads.
     */
    private static class DoorLockRepositoryHolder {

        private static final DoorLockRepository sInstance = new DoorLockRepository();
    }

    private DoorLockRepository() {

    }

    public static DoorLockRepository getInstance() {
        // Every access refreshes userId by passing the current id and this instance to
        // FunSDK.GetId, so callers never need to call updateUserId themselves.
        DoorLockRepositoryHolder.sInstance.updateUserId();
        return DoorLockRepositoryHolder.sInstance;
    }

    /**
     * 更新 userId
     */
    public void updateUserId() {
        userId = FunSDK.GetId(userId, this);
    }

    @Override
    public void onDestroy() {
        // Because the repository is one shared instance, this drops callbacks registered by any
        // caller, and a reply arriving later finds nothing under its key.
        setListeners.clear();
        getListeners.clear();
    }

    /**
     * 获取门锁的信息，包括门锁名称
     */
    public void getDoorLockInfo(final String devId, final IDRCallback<List<DoorLockBean>> callback) {
        // The key must equal cmd.Cmd, because sendCmd hands cmd.Cmd to the SDK and OnFunSDKResult
        // looks the callback up again by ex.str.
        getListeners.put("GetAllDevList", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "GetAllDevList";

        sendCmd(devId, cmd);
    }

    /**
     * 获取门锁的授权码信息
     */
    public void getDoorLockAuthManager(final String devId, final IDRCallback<List<DoorLockAuthManageBean>> callback) {
        getListeners.put("GetUsrInfo", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "GetUsrInfo";

        sendCmd(devId, cmd);
    }

    /**
     * 是否添加了门锁
     */
    public void isDoorLockAdded(final String devId, final IDRCallback<DoorLockAdded> callback) {
        String JSON_NAME = "Consumer.IsDoorLockAdded";
        // Registered under the config name itself; the 5128 branch of OnFunSDKResult matches
        // ex.str against this same string, so both must change together.
        getListeners.put(JSON_NAME, callback);
        FunSDK.DevGetConfigByJson(userId, devId, JSON_NAME, 8192, -1, 5000, 0);
    }

    public <T> void setTempPassword(final String devId, String doorlockId, List<DoorLockBean.TempPasswdBean> tempPasswd, final IDRCallback<T> callback) {
        // T is not checked anywhere: the reply is handled as CmdType 3 through simpleResultHandle
        // with a callback typed as Object.
        setListeners.put("SetTmpPasswd", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetTmpPasswd";
        cmd.Arg1 = doorlockId;
        cmd.TempPasswd = tempPasswd;

        sendCmd(devId, cmd);
    }

    /**
     * 修改门锁用户名
     *
     * @param devId        设备 id
     * @param authManageBeans 授权用户列表
     */
    public <T> void setDoorlockAuthManage(final String devId, List<DoorLockAuthManageBean> authManageBeans, final IDRCallback<T> callback) {
        // ChangeUsrName sends no lock id; the whole list of authorized users goes in
        // DoorLockAuthManage.
        setListeners.put("ChangeUsrName", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "ChangeUsrName";
        cmd.DoorLockAuthManage = authManageBeans;

        sendCmd(devId, cmd);
    }

    /**
     * 设置门锁场景（模式、生效和失效时间）
     */
    public <T> void setScene(final String devId, String doorlockId, DoorLockBean.SceneBean scene, final IDRCallback<T> callback) {
        setListeners.put("SetScene", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetScene";
        cmd.Arg1 = doorlockId;
        cmd.Scene = scene;

        sendCmd(devId, cmd);
    }

    /**
     * 远程开锁
     *
     * @param devId      设备 id
     * @param doorlockId 门锁 id
     * @param password   门锁账号密码
     */
    public void remoteUnlock(final String devId, final String doorlockId, final String password, final IDRCallback<Integer> callback) {
        // The reply is handled as CmdType 4 in OnFunSDKResult, which gives the callback the
        // device's Ret value rather than a plain success flag.
        setListeners.put("RemoteUnlock", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "RemoteUnlock";
        cmd.Arg1 = doorlockId;
        cmd.Arg2 = password;

        sendCmd(devId, cmd);
    }

    /**
     * 传感器报警设置
     */
    public <T> void setConsSensorAlarm(final String devId, String doorlockId, AlarmInfoBean alarmInfo, final IDRCallback<T> callback) {
        setListeners.put("SetConsSensorAlarm", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetConsSensorAlarm";
        cmd.Arg1 = doorlockId;
        cmd.ConsSensorAlarm = alarmInfo;

        sendCmd(devId, cmd);
    }

    /**
     * 消息推送权限设置
     */
    public <T> void setMsgPushAuth(final String devId, String doorlockId, MessagePushAuthBean messagePushAuth, final IDRCallback<T> callback) {
        setListeners.put("ChangeMessagePushAuth", callback);
        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "ChangeMessagePushAuth";
        cmd.Arg1 = doorlockId;
        cmd.MessagePushAuth = messagePushAuth;

        sendCmd(devId, cmd);
    }

    /**
     * 设置设备是否开启消息统计
     *
     * @param devId         设备 id
     */
    public <T> void setMsgStatisticsEnable(final String devId, Boolean statisticsEnable, final IDRCallback<T> callback) {
        setListeners.put("SetMessageStatistics", callback);

        final MessageStatisticsBean msgStatisticsInfo = new MessageStatisticsBean();
        msgStatisticsInfo.setEnable(statisticsEnable);

        final OPDoorLockProCmd cmd = new OPDoorLockProCmd();
        cmd.Cmd = "SetMessageStatistics";
        // No lock id is taken for this command; Arg1 is sent empty and only MessageStatistics
        // carries the setting.
        cmd.Arg1 = "";
        cmd.MessageStatistics = msgStatisticsInfo;

        sendCmd(devId, cmd);
    }

    private void sendCmd(String devId, OPDoorLockProCmd cmd) {
        // Serializes the command under OPDoorLockProCmd.JSON_NAME and sends it as bytes in the
        // platform default charset, with cmd.Cmd as the name that OnFunSDKResult later matches in
        // ex.str.
        String S = HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x01", cmd);
        FunSDK.DevCmdGeneral(
                userId, devId
                , OPDoorLockProCmd.JSON_ID
                , cmd.Cmd
                , 0, 5000
                , S.getBytes(), -1, 0);
        Log.d("ccy", "门锁，send = " + cmd.Cmd);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // pData may be null, so in that case the text null is logged instead of converting it.
        LogUtil.d("ccy", "门锁，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " +
                (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            //配置获取
            case 5128: {
                //判断来自哪里的获取
                String JSON_NAME = ex.str;
                // Only Consumer.IsDoorLockAdded is handled here; any other config name is left to
                // the base class.
                switch (JSON_NAME) {
                    case "Consumer.IsDoorLockAdded": {
                        IDRCallback<DoorLockAdded> doorlockCallback = getListeners.get(ex.str);

                        commonResultHandle(doorlockCallback, msg, ex, DoorLockAdded.class);
                        break;
                    }
                }
                break;
            }
            case 5131: {
                //判断来自哪里的获取
                String JSON_NAME = ex.str;

                // Maps the command name to a handler number; a name not listed keeps -1, matches
                // no case below and is left to the base class.
                int CmdType = -1;
                switch (JSON_NAME) {
                    case "RemoteUnlock":
                        CmdType = 4;
                        break;
                    case "GetAllDevList":
                        CmdType = 0;
                        break;
                    case "ChangeUsrName":
                        CmdType = 2;
                        break;
                    case "GetUsrInfo":
                        CmdType = 1;
                        break;
                    case "SetTmpPasswd":
                        CmdType = 3;
                        break;
                    // SetScene and SetConsSensorAlarm share handler 5, which sends both replies
                    // through simpleResultHandle.
                    case "SetScene":
                    case "SetConsSensorAlarm":
                        CmdType = 5;
                        break;
                    case "ChangeMessagePushAuth":
                        CmdType = 6;
                        break;
                    case "SetMessageStatistics":
                        CmdType = 7;
                        break;
                }
                switch (CmdType) {
                    case 0: {
                        // Query replies are parsed into the bean class given here and delivered to
                        // the callback from getListeners; the change commands in cases 2 to 7 take
                        // theirs from setListeners.
                        IDRCallback<List<DoorLockBean>> doorlockCallback = getListeners.get(ex.str);
                        commonResultHandle(doorlockCallback, msg, ex, DoorLockBean.class);
                        break;
                    }
                    case 1: {
                        IDRCallback<List<DoorLockAuthManageBean>> doorlockCallback = getListeners.get(ex.str);
                        commonResultHandle(doorlockCallback, msg, ex, DoorLockAuthManageBean.class);
                        break;
                    }
                    case 2: {
                        IDRCallback<Object> doorlockCallback = setListeners.get(ex.str);
                        simpleResultHandle(doorlockCallback, msg, ex);
                        break;
                    }
                    case 3: {
                        IDRCallback<Object> doorlockCallback = setListeners.get(ex.str);
                        simpleResultHandle(doorlockCallback, msg, ex);
                        break;
                    }
                    case 4: {
                        IDRCallback<Integer> callback = setListeners.get(ex.str);

                        // For example, arg1 = -70120 with pData {"Ret":100} is not treated as
                        // failure and goes on to defSuccess(callback, 100).
                        if (msg.arg1 < 0 && msg.arg1 != -70120 && msg.arg1 != -10000) {//-70120 和 -10000 不视为失败
                            defFailed(callback, msg, ex, null);
                            break;
                        }
                        // With no pData, the failure callback is invoked. getIntValue
                        // yields 0 when "Ret" is absent.
                        if (ex.pData != null) {
                            String str = G.ToString(ex.pData);
                            JSONObject parseObject = JSON.parseObject(str);
                            int ret = parseObject.getIntValue("Ret");

                            defSuccess(callback, ret);
                        } else {
                            defFailed(callback, msg, ex, null);
                        }
                        break;
                    }
                    case 5: {
                        IDRCallback<Object> doorlockCallback = setListeners.get(ex.str);
                        simpleResultHandle(doorlockCallback, msg, ex);
                        break;
                    }
                    case 6: {
                        IDRCallback<Object> doorlockCallback = setListeners.get(ex.str);
                        simpleResultHandle(doorlockCallback, msg, ex);
                        break;
                    }
                    case 7: {
                        IDRCallback<Object> doorlockCallback = setListeners.get(ex.str);
                        simpleResultHandle(doorlockCallback, msg, ex);
                        break;
                    }
                }
                break;
            }
        }

        // Every message, handled above or not, also reaches BaseRepository, and its return value
        // is the result.
        return super.OnFunSDKResult(msg, ex);
    }
}
