/*
 * Issues the FunSDK requests behind the basic-settings screen and routes their replies to
 * callbacks. Each get or set method stores its callback in getListeners or setListeners under the
 * config name before sending, and OnFunSDKResult looks the callback up again by the reply's
 * msg.what and msgContent.str. JSON configs go through DevGetConfigByJson and DevSetConfigByJson,
 * while the channel titles and the name overlay go through DevCmdGeneral. Callbacks are keyed by
 * name, so a newer request for the same name replaces the older callback.
 */
package com.sydevia.devset.doorlock.BasicSet;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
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
     * Sequence tags for channel-title writes and reads. Both use the same command and name, so
     * their replies are told apart by msgContent.seq.
     */
    private static final int SET_SEQ = 1;
    private static final int GET_SEQ = 2;

    public <T> void getVideoWidget(String sn, int channel, IDRCallback<T> callback) {
        getListeners.put("AVEnc.VideoWidget", callback);
        FunSDK.DevGetConfigByJson(userId, sn, "AVEnc.VideoWidget", 1024, channel, 5000, 0);
    }

    public <T> void setVideoWidget(String sn, int channel, VideoWidgetBean bean, IDRCallback<T> callback){
        setListeners.put("AVEnc.VideoWidget", callback);
        // handleConfigData builds the payload under the channel-qualified name from
        // BaseActivity.getFullName; the same pattern is used for the shutdown and camera writes.
        FunSDK.DevSetConfigByJson(userId, sn, "AVEnc.VideoWidget",
                handleConfigData.getSendData(BaseActivity.getFullName("AVEnc.VideoWidget", channel), bean),
                channel, 5000, 0);
    }

    public <T> void getChannelTitle(String sn, IDRCallback<T> callback){
        getListeners.put("ChannelTitle", callback);
        FunSDK.DevCmdGeneral(userId, sn, 1048, "ChannelTitle", -1, 5000, null,
                -1, GET_SEQ);
    }

    public <T> void setChannelTitle(String sn, List<String> channelTitleinfo, IDRCallback<T> callback){
        setListeners.put("ChannelTitle", callback);
        // Sends the whole title list as bytes, not just one channel's entry.
        FunSDK.DevCmdGeneral(userId, sn, 1048, "ChannelTitle", -1, 5000,
                handleConfigData.getSendData("ChannelTitle", channelTitleinfo).getBytes(),
                -1, SET_SEQ);
    }

    public <T> void setTitleDot(String sn, SDK_TitleDot titleDot, IDRCallback<T> callback){
        setListeners.put("TitleDot", callback);
        // The overlay struct is serialized with G.ObjToBytes. Its reply carries seq 0 and is
        // matched by the name TitleDot alone.
        FunSDK.DevCmdGeneral(userId, sn, 1050, "TitleDot", 1024, 5000,
                G.ObjToBytes(titleDot), -1, 0);
    }

    public <T> void changeDevInfo(SDBDeviceInfo devInfo, IDRCallback<T> callback){
        setListeners.put(CHANGE_DEV_INFO, callback);
        // Writes the device record through the SDK; its reply is matched by msg.what alone, with
        // no name check.
        FunSDK.SysChangeDevInfo(userId, G.ObjToBytes(devInfo), "", "", 0);
    }

    public <T> void getManageShutDown(String sn, int channel, IDRCallback<T> callback){
        getListeners.put("System.ManageShutDown", callback);
        FunSDK.DevGetConfigByJson(userId, sn, "System.ManageShutDown", 1024, channel, 5000, 0);
    }

    public <T> void setManageShutDown(String sn, int channel, SystemManageShutDown sms, IDRCallback<T> callback){
        setListeners.put("System.ManageShutDown", callback);
        FunSDK.DevSetConfigByJson(userId, sn, "System.ManageShutDown",
                handleConfigData.getSendData(BaseActivity.getFullName("System.ManageShutDown", channel), sms),
                channel, 5000, 0);
    }

    public <T> void getCameraParam(String sn, int channel, IDRCallback<T> callback){
        getListeners.put("Camera.Param", callback);
        FunSDK.DevGetConfigByJson(userId, sn, "Camera.Param", 1024, channel, 5000, 0);
    }

    public <T> void setCameraParam(String sn, int channel, CameraParamBean bean, IDRCallback<T> callback){
        setListeners.put("Camera.Param", callback);
        FunSDK.DevSetConfigByJson(userId, sn, "Camera.Param",
                handleConfigData.getSendData(BaseActivity.getFullName("Camera.Param", channel), bean),
                channel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A reply with no matching case or name reaches no callback here, and every reply is also
        // passed on to the base class.
        switch (msg.what) {
            case 5005:
                simpleResultHandle(setListeners.get(CHANGE_DEV_INFO), msg, msgContent);
                break;
            case 5128:
                // Read replies are matched by config name, and the bean class is passed along with
                // the reply.
                if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("AVEnc.VideoWidget"), msg,
                            msgContent, VideoWidgetBean.class);
                }else if ("System.ManageShutDown".equals(msgContent.str)) {
                    commonResultHandle(getListeners.get("System.ManageShutDown"), msg,
                            msgContent, SystemManageShutDown.class);
                }else if("Camera.Param".equals(msgContent.str)){
                    commonResultHandle(getListeners.get("Camera.Param"), msg,
                            msgContent, CameraParamBean.class);
                }
                break;
            case 5129:
                if ("AVEnc.VideoWidget".equals(msgContent.str)) {
                    simpleResultHandle(setListeners.get("AVEnc.VideoWidget"), msg, msgContent);
                }else if ("System.ManageShutDown".equals(msgContent.str)) {
                    simpleResultHandle(setListeners.get("System.ManageShutDown"), msg, msgContent);
                }else if("Camera.Param".equals(msgContent.str)){
                    simpleResultHandle(setListeners.get("Camera.Param"), msg, msgContent);
                }
                break;
            case 5131:
                if ("ChannelTitle".equals(msgContent.str)) {
                    // seq separates the read reply, handled as String, from the write reply.
                    if(msgContent.seq == GET_SEQ) {
                        commonResultHandle(getListeners.get("ChannelTitle"), msg,
                                msgContent, String.class);
                    }else if(msgContent.seq == SET_SEQ) {
                        simpleResultHandle(setListeners.get("ChannelTitle"), msg, msgContent);
                    }
                }else if("TitleDot".equals(msgContent.str)){
                    simpleResultHandle(setListeners.get("TitleDot"), msg, msgContent);
                }
                break;
            default:
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

}
