/*
 * Turns doorbell push messages into localized alarm names and decides whether to open the visitor
 * call screen. msgHandle validates the message, names it through alarmType, and opens
 * IDRVisitorActivity for call, local-alarm or dismantle types. It does this only when the
 * per-device preference read by isOpenCallUI allows it. That preference is stored by setOpenCallUI
 * under the message id with a fixed suffix.
 */
package com.xm.device.idr.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.ui.IDRVisitorActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * 门铃消息推送
 */
public class IDRMsgPushModel {


    /**
     * 开门
     */
    public static final String TYPE_DOOR_LOCK_NOTIFY =        "DoorLockNotify";
    /**
     * 设备呼叫（按门铃）
     */
    public static final String TYPE_DOOR_BELL =               "DoorLockCall";
    /**
     * 本地报警
     */
    public static final String TYPE_LOCAL_ALARM =             "LocalAlarm";
    /**
     * 徘徊检测
     */
    public static final String TYPE_PIR_ALARM =               "PIRAlarm";
    /**
     * 定时唤醒
     */
    public static final String TYPE_INTERVAL_WAKE =           "IntervalWakeAlarm";
    /**
     * 预约唤醒
     */
    public static final String TYPE_RESERVER_WAKE =           "ReserveWakeAlarm";
    /**
     * 暴力拆除
     */
    public static final String TYPE_FORCE_DISMANTLE =         "ForceDismantleAlarm";
    /**
     * 低电量报警
     */
    public static final String TYPE_LOW_BATTERY =             "LowBatteryAlarm";
    /**
     * 通话已接听
     */
    public static final String TYPE_RECEIVED_CALL =           "TYPE_RECEIVED_CALL";

    /**
     * Each known type maps to a FunSDK.TS translation key; any other type, such as DoorLockCall or
     * DoorLockNotify, is returned unchanged. A null type throws NullPointerException from the
     * String switch.
     */
    public static String getAlarmName(String type) {
        switch (type) {
            case IDRMsgPushModel.TYPE_LOCAL_ALARM: {
                return FunSDK.TS("IDR_MSG_MISS_CALL");
            }
            case IDRMsgPushModel.TYPE_FORCE_DISMANTLE: {
                return FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
            }
            case IDRMsgPushModel.TYPE_PIR_ALARM: {
                return FunSDK.TS("IDR_MSG_LOITERING");
            }
            case IDRMsgPushModel.TYPE_INTERVAL_WAKE: {
                return FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
            }
            case IDRMsgPushModel.TYPE_RESERVER_WAKE: {
                return FunSDK.TS("IDR_MSG_RESERVER_WAKE");
            }
            case IDRMsgPushModel.TYPE_LOW_BATTERY: {
                return FunSDK.TS("Alarm_Low_Battery");
            }
            case IDRMsgPushModel.TYPE_RECEIVED_CALL: {
                return FunSDK.TS("IDR_MSG_RECEIVED_CALL");
            }
        }
        return type;
    }

    /**
     * Unlike getAlarmName, a local alarm maps to the "Caller" key, and TYPE_RECEIVED_CALL has no
     * case, so it comes back as the raw string.
     */
    public static String alarmType(String alarmType) {
        switch (alarmType) {
            case IDRMsgPushModel.TYPE_LOCAL_ALARM: {
                return FunSDK.TS("Caller");
            }
            case IDRMsgPushModel.TYPE_FORCE_DISMANTLE: {
                return FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
            }
            case IDRMsgPushModel.TYPE_PIR_ALARM: {
                return FunSDK.TS("IDR_MSG_LOITERING");
            }
            case IDRMsgPushModel.TYPE_INTERVAL_WAKE: {
                return FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
            }
            case IDRMsgPushModel.TYPE_RESERVER_WAKE: {
                return FunSDK.TS("IDR_MSG_RESERVER_WAKE");
            }
            case IDRMsgPushModel.TYPE_LOW_BATTERY: {
                return FunSDK.TS("Alarm_Low_Battery");
            }
        }
        return alarmType;
    }


    /**
     * Delegates with an empty snPrefix.
     */
    public static String msgHandle(final Context context, String msgId, int powerStatus, String alarmType,
                                   String alarmMsgId, long favsId, String callPic) {
        return msgHandle(context,msgId,powerStatus,alarmType,"",alarmMsgId,favsId,callPic);
    }

    /**
     * @param msgId      告警消息序列ID
     * @param alarmType  报警类型
     * @Description 返回告警名称
     */
    public static String msgHandle(final Context context, String msgId, int powerStatus, String alarmType, String snPrefix,
                                   String alarmMsgId, long favsId, String callPic) {
        // An empty result means nothing was shown. This guard runs before alarmType, so a null or
        // empty alarm type never reaches its switch.
        if (!Define.isShowCallUI(powerStatus) || TextUtils.isEmpty(msgId) || TextUtils.isEmpty(alarmType)) {
            return "";
        }

        String alarmName = alarmType(alarmType);

        // Unmapped types come back as their raw string, so they are logged under that string.
        if(!alarmName.equals("")){
            Log.callLog( "门铃 报警 " + alarmName );
        }

        // Matching uses contains rather than equals, so any alarm type containing one of these
        // strings also opens the call screen. For example, "DoorLockCall" has no mapping and is
        // returned as-is. The preference lookup runs only after a type matches, because of
        // short-circuit evaluation.
        if ((StringUtils.contains(alarmType, IDRMsgPushModel.TYPE_LOCAL_ALARM)
                || StringUtils.contains(alarmType, IDRMsgPushModel.TYPE_DOOR_BELL)
                || StringUtils.contains(alarmType, IDRMsgPushModel.TYPE_FORCE_DISMANTLE)) && isOpenCallUI(context, msgId)) {
            // 检查是否有被自动通话过滤
            if(Define.isNotShowCall(msgId)) return alarmName;
            // The application context is passed to start the activity.
            IDRVisitorActivity.startActivity(context.getApplicationContext(), msgId, snPrefix, alarmMsgId, favsId, callPic);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // One second after the launch, a toast is shown if the visitor screen is not
                    // the top activity. The toast uses the caller's context, not the application
                    // context.
                    if(!XUtils.isTopActivity(context, IDRVisitorActivity.class.getName())){
                        Toast.makeText(context, FunSDK.TS("Have_No_Caller_Tip"), Toast.LENGTH_LONG).show();
                    }
                }
            }, 1000);
        }
        return alarmName;
    }

    /**
     * The key is msgId followed by "IDR_OPEN_CALL_VIEW"; for example, msgId "ab12" gives
     * "ab12IDR_OPEN_CALL_VIEW".
     */
    public static void setOpenCallUI(Context context, String msgId, boolean state) {
        SPUtil.getInstance(context.getApplicationContext()).setSettingParam(msgId + "IDR_OPEN_CALL_VIEW", state);
    }

    /**
     * This defaults to true, so a message id whose preference was never set opens the call screen.
     */
    public static boolean isOpenCallUI(Context context, String msgId) {
        return SPUtil.getInstance(context.getApplicationContext()).getSettingParam(msgId + "IDR_OPEN_CALL_VIEW", true);
    }

}
