/*
 * Wraps FunSDK calls for the basic settings screen and routes their asynchronous results back to
 * callbacks. Each request method stores its callback in getListeners or setListeners under the
 * config name, then issues the SDK call with a 5000 timeout. OnFunSDKResult dispatches on the
 * message id and the result name: reads go to commonResultHandle with a class to parse into, and
 * writes go to simpleResultHandle.
 */
package com.sydevia.devset.IDR.BasicSet;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemManageShutDown;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.BaseActivity;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;

import java.util.List;

public class BasicSetRepository extends BaseRepository {

    private static final String CHANGE_DEV_INFO = "SysChangeDevInfo";
    /**
     * These seq values tell ChannelTitle get and set replies apart, because both arrive under
     * result 5131 with the same name.
     */
    private static final int GET_SEQ = 2;
    private static final int SET_SEQ = 1;

    public <T> void getVideoWidget(String devId, int chn, IDRCallback<T> callback) {
        getListeners.put("AVEnc.VideoWidget", callback);
        // Reads the JSON config by name for channel chn; the reply arrives as 5128.
        FunSDK.DevGetConfigByJson(userId, devId, "AVEnc.VideoWidget", 1024, chn, 5000, 0);
    }

    public <T> void setVideoWidget(String devId, int chn, VideoWidgetBean bean, IDRCallback<T> callback) {
        setListeners.put("AVEnc.VideoWidget", callback);
        // The payload is built under the full name getFullName gives for channel chn; the reply
        // arrives as 5129.
        FunSDK.DevSetConfigByJson(userId, devId, "AVEnc.VideoWidget",
                handleConfigData.getSendData(
                        BaseActivity.getFullName("AVEnc.VideoWidget", chn), bean), chn, 5000, 0);
    }

    public <T> void getChannelTitle(String devId, IDRCallback<T> callback) {
        getListeners.put("ChannelTitle", callback);
        // ChannelTitle is read through general command 1048 tagged with GET_SEQ; the reply arrives
        // as 5131.
        FunSDK.DevCmdGeneral(userId, devId, 1048, "ChannelTitle", -1, 5000, null, -1, GET_SEQ);
    }

    public <T> void setChannelTitle(String devId, List<String> title, IDRCallback<T> callback) {
        setListeners.put("ChannelTitle", callback);
        // The JSON text is converted to bytes with getBytes, which uses the platform default
        // charset.
        FunSDK.DevCmdGeneral(userId, devId, 1048, "ChannelTitle", -1, 5000,
                handleConfigData.getSendData("ChannelTitle", title).getBytes(), -1, SET_SEQ);
    }

    public <T> void setTitleDot(String devId, SDK_TitleDot titleDot, IDRCallback<T> callback) {
        setListeners.put("TitleDot", callback);
        // The title dot struct is serialized by G.ObjToBytes and sent as command 1050 with seq 0;
        // its 5131 reply is matched by name only.
        FunSDK.DevCmdGeneral(userId, devId, 1050, "TitleDot", 1024, 5000,
                G.ObjToBytes(titleDot), -1, 0);
    }

    public <T> void changeDevInfo(SDBDeviceInfo dbInfo, IDRCallback<T> callback) {
        setListeners.put(CHANGE_DEV_INFO, callback);
        // Submits the changed device record through SysChangeDevInfo; the 5005 reply is dispatched
        // without a name check.
        FunSDK.SysChangeDevInfo(userId, G.ObjToBytes(dbInfo), "", "", 0);
    }

    public <T> void getManageShutDown(String devId, int chn, IDRCallback<T> callback) {
        getListeners.put("System.ManageShutDown", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "System.ManageShutDown", 1024, chn, 5000, 0);
    }

    public <T> void setManageShutDown(String devId, int chn, SystemManageShutDown shutDown, IDRCallback<T> callback) {
        setListeners.put("System.ManageShutDown", callback);
        FunSDK.DevSetConfigByJson(userId, devId, "System.ManageShutDown",
                handleConfigData.getSendData(
                        BaseActivity.getFullName("System.ManageShutDown", chn), shutDown), chn, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // 设备命令结果
            case 5131: {
                if ("ChannelTitle".equals(msgContent.str)) {
                    if (msgContent.seq == GET_SEQ) {
                        commonResultHandle(getListeners.get("ChannelTitle"), msg, msgContent, String.class);
                    } else if (msgContent.seq == SET_SEQ) {
                        simpleResultHandle(setListeners.get("ChannelTitle"), msg, msgContent);
                    }
                }

                if ("TitleDot".equals(msgContent.str)) {
                    simpleResultHandle(setListeners.get("TitleDot"), msg, msgContent);
                }
            } break;
            // 修改设备信息结果
            case 5005: {
                simpleResultHandle(setListeners.get(CHANGE_DEV_INFO), msg, msgContent);
            } break;
            // 获取配置结果
            case 5128: {
                if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("AVEnc.VideoWidget"), msg, msgContent, VideoWidgetBean.class);
                }
                if ("System.ManageShutDown".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("System.ManageShutDown"), msg, msgContent, SystemManageShutDown.class);
                }
            } break;
            // 设置配置结果
            case 5129: {
                if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                    simpleResultHandle(setListeners.get("AVEnc.VideoWidget"), msg, msgContent);
                }
                if ("System.ManageShutDown".equals(msgContent.str)) {
                    simpleResultHandle(setListeners.get("System.ManageShutDown"), msg, msgContent);
                }
            }
        }
        // After dispatching, the base class result is returned.
        return super.OnFunSDKResult(msg, msgContent);
    }
}
