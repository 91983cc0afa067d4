package com.sydevia.manager;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.Mps.MpsClient;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.xm.device.idr.entity.AlarmPushLinkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Links devices to the alarm push service for this phone (reply 6000) and unlinks them (6001).
 * The replies go to the listener given; each link state is kept for the push log. Also keeps the
 * per-device "new alarm message" mark shown in the device list.
 */
public class XMPushManager implements IFunSDKResult {
    private static final String SP_LINK_INFOS = "push_link_infos";
    private static final String SP_NEW_MSG = "have_new_push_msg_";

    private final Context mContext;
    private final IFunSDKResult mListener;
    private int mUserId;

    public XMPushManager(IFunSDKResult listener) {
        this(MyApplication.getInstance(), listener);
    }

    public XMPushManager(Context context, IFunSDKResult listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    /** Asks for the device's alarms to be pushed to this phone. */
    public void linkAlarm(String devId, String devName, int seq) {
        linkAlarm(mContext, devId, devName, seq);
    }

    public void linkAlarm(Context context, String devId, String devName, int seq) {
        mUserId = FunSDK.GetId(mUserId, this);
        MpsClient.LinkDev(mUserId, devId, devName, seq);
    }

    /** Stops pushing the device's alarms to this phone. */
    public void unLinkAlarm(String devId, int seq) {
        unLinkAlarm(mContext, devId, seq);
    }

    public void unLinkAlarm(Context context, String devId, int seq) {
        mUserId = FunSDK.GetId(mUserId, this);
        MpsClient.UnlinkDev(mUserId, devId, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if ((msg.what == 6000 || msg.what == 6001) && msg.arg1 >= 0) {
            saveLinkInfo(mContext, ex.str, msg.what == 6000);
        }
        return mListener == null ? 0 : mListener.OnFunSDKResult(msg, ex);
    }

    private static synchronized void saveLinkInfo(Context context, String devId, boolean linked) {
        List<AlarmPushLinkInfo> infos = getPushLinkInfos(context);
        AlarmPushLinkInfo info = null;
        for (AlarmPushLinkInfo i : infos) {
            if (i.getDevId() != null && i.getDevId().equals(devId)) {
                info = i;
            }
        }
        if (info == null) {
            info = new AlarmPushLinkInfo();
            info.setDevId(devId);
            infos.add(info);
        }
        info.setIsLink(linked);
        info.setPushType(DataCenter.Instance().getPushType());
        info.setTokenId(getPushToken(context));
        info.setTimes(System.currentTimeMillis());
        SPUtil.getInstance(context).setSettingParam(SP_LINK_INFOS, JSON.toJSONString(infos));
    }

    /** The phone's id at the push service, made the first time it is needed. */
    static String getPushToken(Context context) {
        SPUtil sp = SPUtil.getInstance(context);
        String token = sp.getSettingParam("push_token", "");
        if (token.isEmpty()) {
            token = java.util.UUID.randomUUID().toString().replace("-", "");
            sp.setSettingParam("push_token", token);
        }
        return token;
    }

    /** The last link state of each device linked or unlinked on this phone. */
    public static List<AlarmPushLinkInfo> getPushLinkInfos(Context context) {
        String json = SPUtil.getInstance(context).getSettingParam(SP_LINK_INFOS, "");
        List<AlarmPushLinkInfo> infos = json.isEmpty() ? null : JSON.parseArray(json, AlarmPushLinkInfo.class);
        return infos == null ? new ArrayList<AlarmPushLinkInfo>() : infos;
    }

    /** Marks that the device has (or no longer has) alarm messages the user has not seen. */
    public static void setHaveNewPushMsg(Context context, String devId, boolean have) {
        SPUtil.getInstance(context).setSettingParam(SP_NEW_MSG + devId, have);
    }

    public static boolean isHaveNewPushMsg(Context context, String devId) {
        return SPUtil.getInstance(context).getSettingParam(SP_NEW_MSG + devId, false);
    }
}
