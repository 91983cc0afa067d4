/*
 * Sends advanced-settings configuration reads and writes for a device through FunSDK and hands
 * each reply back to the caller's callback. Every get or set method first stores its callback in
 * getListeners or setListeners under a config name, then issues an asynchronous FunSDK request
 * carrying that same name. OnFunSDKResult receives the replies, tells general-command, set and get
 * results apart by msg.what, and uses ex.str to look up the stored callback. Get replies are
 * parsed into a bean class chosen per name, while set replies are passed on unparsed. The name
 * given to put, to FunSDK and to the matching case in OnFunSDKResult must stay identical, or the
 * reply never reaches its callback.
 */
package com.sydevia.devset.IDR.advanced;

import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AVEncSmartH264;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.WifiWakeupBean;
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;

/**
 * 高级管理数据处理.
 */
public class AdvancedRepository extends BaseRepository {

    /**
     * 获取码流配置
     */
    public <T> void getSimplifyEncode(String devId, IDRCallback<T> dataCallBack) {
        // The key stored here is what the 5128 branch later compares ex.str against, so it must be
        // the exact config name sent in the request below.
        getListeners.put("Simplify.Encode", dataCallBack);
        // Methods without a channel parameter pass -1 in the position where the channel-based
        // methods pass their channel argument.
        FunSDK.DevGetConfigByJson(userId, devId, "Simplify.Encode", 1024, -1, 5000, 0);
    }

    /**
     * 设置码流配置
     */
    public <T> void setSimplifyEncode(String devId, List<SimplifyEncodeBean> bean, IDRCallback<T> dataCallBack) {
        // Set callbacks are kept in setListeners, apart from getListeners, so a pending read and a
        // pending write of the same config name each keep their own callback.
        setListeners.put("Simplify.Encode", dataCallBack);
        // The list is serialized under the full name built from "Simplify.Encode" and -1, which
        // matches the -1 channel argument sent with it.
        FunSDK.DevSetConfigByJson(userId, devId, "Simplify.Encode",
                handleConfigData.getSendData(HandleConfigData.getFullName("Simplify.Encode", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取编码能力
     */
    public <T> void getEncodeCapability(String devId, IDRCallback<T> dataCallBack) {
        // EncodeCapability can only be read: it has no set method and no case in the 5129 switch.
        getListeners.put("EncodeCapability", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "EncodeCapability", 1024, -1, 5000, 0);
    }

    /**
     * 获取录像配置
     */
    public <T> void getRecord(String devId, IDRCallback<T> dataCallBack) {
        getListeners.put("Record", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "Record", 1024, -1, 5000, 0);
    }

    /**
     * 设置录像配置
     */
    public <T> void setRecord(String devId, List<RecordParamBean> bean, IDRCallback<T> dataCallBack) {
        setListeners.put("Record", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "Record",
                handleConfigData.getSendData(HandleConfigData.getFullName("Record", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取智能h264配置
     */
    public <T> void getSmartH264(String devId, int channel, IDRCallback<T> dataCallBack) {
        // Read per channel; setSmartH264 must be given the same channel to write back the config
        // that was read.
        getListeners.put("AVEnc.SmartH264", dataCallBack);
        // This request passes 4096 where the other reads in this class pass 1024.
        FunSDK.DevGetConfigByJson(userId, devId, "AVEnc.SmartH264",
                4096, channel, 5000, 0);
    }

    /**
     * 保存智能h264配置
     */
    public <T> void setSmartH264(String devId, int channel, AVEncSmartH264 bean, IDRCallback<T> dataCallBack) {
        setListeners.put("AVEnc.SmartH264", dataCallBack);
        // The channel is passed twice, once to build the payload's full name and once as the
        // request's channel, and the two values must stay equal.
        FunSDK.DevSetConfigByJson(userId, devId, "AVEnc.SmartH264",
                handleConfigData.getSendData(HandleConfigData.getFullName("AVEnc.SmartH264", channel), bean),
                channel, 5000, 0);
    }

    /**
     * 获取鱼眼版本
     */
    public <T> void getFishEyePlatform(String devId, IDRCallback<T> dataCallBack) {
        // Unlike the other reads, this key is matched under msg.what 5131 in OnFunSDKResult, not
        // 5128.
        getListeners.put("FishEyePlatform", dataCallBack);
        // A general command is sent instead of a config read, and "FishEyePlatform" is both its
        // name and the ex.str that routes the reply.
        FunSDK.DevCmdGeneral(userId, devId, 1360,
                "FishEyePlatform", -1, 5000, null, -1, 0);
    }

    /**
     * 获取鱼眼配置
     */
    public <T> void getCameraFishEye(String devId, int channel, IDRCallback<T> dataCallBack) {
        // Read per channel, like SmartH264, and written back by setCameraFishEye with the same
        // channel.
        getListeners.put("Camera.FishEye", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "Camera.FishEye", 1024, channel, 5000, 0);
    }

    /**
     * 保存鱼眼配置
     */
    public <T> void setCameraFishEye(String devId, int channel, CameraFishEyeBean bean, IDRCallback<T> dataCallBack) {
        setListeners.put("Camera.FishEye", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "Camera.FishEye",
                handleConfigData.getSendData(HandleConfigData.getFullName("Camera.FishEye", channel), bean),
                channel, 5000, 0);
    }

    /**
     * 获取存储设备
     */
    public void getStorageInfo(String devId, IDRCallback<List<StorageInfoBean>> dataCallBack) {
        // The callback expects a List<StorageInfoBean>, while OnFunSDKResult passes
        // StorageInfoBean.class to commonResultHandle for this name; there is no set method for
        // it.
        getListeners.put("StorageInfo", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "StorageInfo", 1024, -1, 5000, 0);
    }

    /**
     * 获取消息推送设置
     */
    public <T> void getMessagePush(String devId, IDRCallback<T> dataCallBack) {
        getListeners.put("NetWork.PMS", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PMS", 1024, -1, 5000, 0);
    }

    /**
     * 设置消息推送
     */
    public <T> void setMessagePush(String devId, NetworkPmsBean bean, IDRCallback<T> dataCallBack) {
        setListeners.put("NetWork.PMS", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.PMS",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取抓拍质量
     */
    public <T> void getCapturePriority(String devId, IDRCallback<T> dataCallBack) {
        getListeners.put("WorkMode.CapturePriority", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "WorkMode.CapturePriority", 1024, -1, 5000, 0);
    }

    /**
     * 设置抓拍质量
     */
    public <T> void setCapturePriority(String devId, CapturePriorityBean bean, IDRCallback<T> dataCallBack) {
        setListeners.put("WorkMode.CapturePriority", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "WorkMode.CapturePriority",
                handleConfigData.getSendData(HandleConfigData.getFullName("WorkMode.CapturePriority", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取WIFI唤醒方式
     */
    public <T> void getWifiWake(String devId, IDRCallback<T> dataCallBack) {
        getListeners.put("NetWork.WifiWakeupType", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.WifiWakeupType", 1024, -1, 5000, 0);
    }

    /**
     * 设置WIFI唤醒方式
     */
    public <T> void setWifiWake(String devId, WifiWakeupBean bean, IDRCallback<T> dataCallBack) {
        setListeners.put("NetWork.WifiWakeupType", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.WifiWakeupType",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.WifiWakeupType", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取低电推送
     */
    public void getLowBatteryPush(String devId, IDRCallback<NetWorkPushMsg> dataCallBack) {
        // Unlike most getters here, the callback type is fixed to NetWorkPushMsg, the same class
        // OnFunSDKResult parses this reply into.
        getListeners.put("NetWork.PushMsg", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PushMsg", 1024, -1, 5000, 0);
    }

    /**
     * 保存低电推送
     */
    public <T> void setLowBatteryPush(String devId, NetWorkPushMsg bean, IDRCallback<T> dataCallBack) {
        setListeners.put("NetWork.PushMsg", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.PushMsg",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取PIR设置
     */
    public <T> void getAlarmPIR(String devId, int channel, IDRCallback<T> dataCallBack) {
        // PIR settings are read per channel, and saveAlarmPIR must use the same channel in both
        // the full name and the request.
        getListeners.put("Alarm.PIR", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "Alarm.PIR", 1024, channel, 5000, 0);
    }

    /**
     * 保存PIR设置
     */
    public <T> void saveAlarmPIR(String devId, int channel, AlarmInfoBean bean, IDRCallback<T> dataCallBack) {
        setListeners.put("Alarm.PIR", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "Alarm.PIR",
                handleConfigData.getSendData(HandleConfigData.getFullName("Alarm.PIR", channel), bean), channel, 5000, 0);
    }

    /**
     * 获取休眠模式
     */
    public void getSetEnableVideo(String devId, IDRCallback<NetWorkSetEnableVideo> dataCallBack) {
        getListeners.put("NetWork.SetEnableVideo", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.SetEnableVideo", 1024, -1, 5000, 0);
    }

    /**
     * 保存休眠模式
     */
    public <T> void setSetEnableVideo(String devId, NetWorkSetEnableVideo bean, IDRCallback<T> dataCallBack) {
        setListeners.put("NetWork.SetEnableVideo", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.SetEnableVideo",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.SetEnableVideo", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取定时截图
     */
    public void getStorageSnapshot(String devId, IDRCallback<List<StorageSnapshot>> dataCallBack) {
        // As with StorageInfo, the callback expects a list, while the handler is given the element
        // class StorageSnapshot.class.
        getListeners.put("Storage.Snapshot", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "Storage.Snapshot", 1024, -1, 5000, 0);
    }

    /**
     * 保存定时截图
     */
    public <T> void setStorageSnapshot(String devId, List<StorageSnapshot> bean, IDRCallback<T> dataCallBack) {
        setListeners.put("Storage.Snapshot", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "Storage.Snapshot",
                handleConfigData.getSendData(HandleConfigData.getFullName("Storage.Snapshot", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取 强制关机模式
     */
    public void getForceShutDownMode(String devId, IDRCallback<ForceShutDownModeBean> dataCallBack) {
        getListeners.put("Consumer.ForceShutDownMode", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.ForceShutDownMode", 1024, -1, 5000, 0);
    }

    /**
     * 设置 强制关机模式
     */
    public <T> void setForceShutDownMode(String devId, ForceShutDownModeBean bean, IDRCallback<T> dataCallBack) {
        setListeners.put("Consumer.ForceShutDownMode", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.ForceShutDownMode",
                handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.ForceShutDownMode", -1), bean), -1, 5000, 0);
    }

    /**
     * 设置 提示灯开关
     */
    public <T> void setNotifyLight(String devId, NotifyLightBean bean, IDRCallback<T> dataCallBack) {
        // The set method registers under the same name as getNotifyLight below, but in
        // setListeners, so the two do not share a callback.
        setListeners.put("Consumer.NotifyLight", dataCallBack);
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.NotifyLight",
                handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NotifyLight", -1), bean), -1, 5000, 0);
    }

    /**
     * 获取 提示灯开关
     */
    public void getNotifyLight(String devId, IDRCallback<NotifyLightBean> dataCallBack) {
        getListeners.put("Consumer.NotifyLight", dataCallBack);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.NotifyLight", 1024, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // G.ToString is called only when ex.pData is non-null, so replies without a payload still
        // log as "null".
        Log.d("ccy", "高级管理，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " +
                (ex.pData == null ? "null" : G.ToString(ex.pData)));
        // Only msg.what 5131, 5129 and 5128 are dispatched here; any other value falls through to
        // the base class call at the end.
        switch (msg.what) {
            case 5131:
                //发送透传命令
                if ("FishEyePlatform".equals(ex.str)) {
                    // Other 5131 replies whose ex.str is not "FishEyePlatform" are left to the
                    // base class.
                    commonResultHandle(getListeners.get(ex.str), msg, ex, FishEyePlatformBean.class);
                }
                break;
            case 5129:
                //配置
                switch (ex.str) {
                    case "Simplify.Encode":
                    case "Record":
                    case "AVEnc.SmartH264":
                    case "Camera.FishEye":
                    case "NetWork.PMS":
                    case "NetWork.WifiWakeupType":
                    case "WorkMode.CapturePriority":
                    case "NetWork.PushMsg":
                    case "NetWork.SetEnableVideo":
                    case "Storage.Snapshot":
                    case "Alarm.PIR":
                    case "Consumer.ForceShutDownMode":
                    case "Consumer.NotifyLight":
                        // No bean class is given, so the set callback gets the result without a
                        // parsed payload.
                        simpleResultHandle(setListeners.get(ex.str), msg, ex);
                        break;
                    default:
                        break;
                }
                break;
            case 5128:
                //获取配置
                if ("Simplify.Encode".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, SimplifyEncodeBean.class);
                }
                if ("EncodeCapability".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, EncodeCapabilityBean.class);
                }
                if ("Record".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, RecordParamBean.class);
                }
                if ("AVEnc.SmartH264".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, AVEncSmartH264.class);
                }
                if ("Camera.FishEye".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, CameraFishEyeBean.class);
                }
                if ("StorageInfo".equals(ex.str)) {
                    // The element class is passed here even though getStorageInfo's callback is
                    // typed as a List.
                    commonResultHandle(getListeners.get(ex.str), msg, ex, StorageInfoBean.class);
                }
                if ("NetWork.PMS".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetworkPmsBean.class);
                }
                if ("WorkMode.CapturePriority".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, CapturePriorityBean.class);
                }
                if ("NetWork.WifiWakeupType".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, WifiWakeupBean.class);
                }
                if ("NetWork.PushMsg".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkPushMsg.class);
                }
                if ("NetWork.SetEnableVideo".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkSetEnableVideo.class);
                }
                if ("Storage.Snapshot".equals(ex.str)) {
                    // The element class is passed here even though getStorageSnapshot's callback
                    // is typed as a List.
                    commonResultHandle(getListeners.get(ex.str), msg, ex, StorageSnapshot.class);
                }
                if ("Alarm.PIR".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, AlarmInfoBean.class);
                }
                if ("Consumer.ForceShutDownMode".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, ForceShutDownModeBean.class);
                }
                if ("Consumer.NotifyLight".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NotifyLightBean.class);
                }
                break;
            default:
                break;
        }
        // The base class is called for every message, including ones already dispatched above, and
        // its return value becomes this method's result.
        return super.OnFunSDKResult(msg, ex);
    }
}
