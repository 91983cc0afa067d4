/*
 * Turns Firebase push messages into alarm notifications through FunSDK. onCreate registers the
 * service with FunSDK, creates the notification channel on Android O and later, and requests the
 * device list when none is loaded. onMessageReceived flattens the message data into a JSON object
 * string and hands it to MpsClient. SDK results then arrive in OnFunSDKResult, which either stores
 * device data or, for alarm codes, picks a target activity from the alarm event, posts the
 * notification and plays or stops the alarm ring. mUserId links these steps: it is the handle from
 * onCreate that every SDK request carries.
 */
package com.xm.csee;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.basic.G;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.service.NotificationClick;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class MyFireBaseMessagingService extends FirebaseMessagingService implements com.lib.IFunSDKResult {
    /**
     * The channel is created under this id in onCreate, and setChannelId uses the same id, so
     * notifications on Android O and later land in that channel.
     */
    private static final String NOTIFICATIN_CHANNEL_ID = "AlarmPush";
    private NotificationManager manager;
    /**
     * Replaced with a new builder for each alarm, so settings from one alarm never carry over to
     * the next.
     */
    private Notification.Builder builder;

    /**
     * Handle returned by FunSDK.RegUser. It is passed to SysGetDevList and OnRecvAlarmJsonData.
     */
    private int mUserId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration comes first so that mUserId is valid before onLogin or any message uses it.
        mUserId = FunSDK.RegUser(this);
        manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATIN_CHANNEL_ID, FunSDK.TS("Notification_Channel_Push"), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // Alarm handling looks devices up through GetDBDeviceInfo2 and drops alarms for unknown
        // devices, so an empty list triggers a fresh device-list request.
        if (DataCenter.Instance().GetDevList().isEmpty()) {
            onLogin();
        }
    }

    /**
     * Picks stored credentials by login type. Type 1 reads the plain username and password keys;
     * types 5, 6 and 7 read the wechat keys. Any other type sends two empty strings.
     */
    private void onLogin() {
        String userStr = "";
        String pwd = "";
        int type = DataCenter.Instance().getLoginSType(this);
        if (type == 1) {
            pwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
            userStr = SPUtil.getInstance(this).getSettingParam("user_username", "");
        } else if (DataCenter.Instance().getLoginSType(this) == 5 || DataCenter.Instance().getLoginSType(this) == 6 ||
                DataCenter.Instance().getLoginSType(this) == 7) {
            userStr = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");
            pwd = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
        }
        FunSDK.SysGetDevList(mUserId, userStr, pwd, 0);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("zyy------","google could message");
        // When getData() returns null, packetData yields an empty string rather than an object.
        String data = packetData(remoteMessage);
        MpsClient.OnRecvAlarmJsonData(mUserId, data, 0);
    }

    /**
     * Writes every key and value as a quoted JSON string. The hasNext check puts commas only
     * between entries, so there is no trailing comma, and an empty map gives {}. Example: a value
     * He said "hi" under key event becomes {"event":"He said \"hi\""}.
     */
    private String packetData(RemoteMessage remoteMessage) {
        StringBuilder sb = new StringBuilder();
        if(remoteMessage.getData() != null) {
            sb.append("{");
            Iterator<Map.Entry<String, String>> iterator = remoteMessage.getData().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append("\"");
                sb.append(escapeJson(entry.getKey()));
                sb.append("\"");
                sb.append(":");
                sb.append("\"");
                sb.append(escapeJson(entry.getValue()));
                sb.append("\"");
                if (iterator.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append("}");
        }
        return sb.toString();
    }

    /**
     * JSON.toJSONString on a String returns an escaped literal wrapped in quotes; the substring
     * drops the first and last character. Example: a"b becomes "a\"b", which yields a\"b. A null
     * input returns null, which StringBuilder.append writes as the text null.
     */
    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        // fastjson quotes and escapes the text; packetData adds the quotes itself.
        String quoted = JSON.toJSONString(s);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Synchronized, so concurrent calls on this service run one at a time.
     */
    public synchronized void playSound(Context context) {
        AlarmRingManager.getInstance(context).play();
    }

    /**
     * Example: sn ABC, id 7 and start time T give PATH_PHOTO_TEMP/ABC_7_T_1_alarm_temp.jpg.
     */
    String getAlarmPath(AlarmInfo alarmInfo, String sn) {
        return MyApplication.PATH_PHOTO_TEMP + File.separator + sn + "_" + alarmInfo.getId() + "_" + alarmInfo.getStartTime() + "_1_alarm_temp.jpg";
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            case 5000:
                // Code 5000 passes the raw payload straight to DataCenter.
                DataCenter.Instance().UpdateData(msgContent.pData);
                break;
            // All three alarm codes take the same path.
            case 6015:
            case 6007:
            case 6008:

                String sn = msgContent.str;
                SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo2(sn);
                // The alarm is dropped with no notification or sound when the sn is empty, fails
                // XUtils.isSn, is unknown to DataCenter, or has the device_push_<sn> setting
                // switched off. That setting defaults to true.
                if (XUtils.isEmpty(sn) || !XUtils.isSn(sn) || info == null || !SPUtil.getInstance(this).getSettingParam("device_push_" + sn, true)) {
                    com.xm.device.idr.define.Log.callLog("报警_不推送" + sn);
                    return 0;
                }
                Intent intent = new Intent();
                builder = new Notification.Builder(getApplication());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(NOTIFICATIN_CHANNEL_ID);
                }
                System.out.println("alarm-->" + G.ToString(msgContent.pData));
                String alarmContent;
                ComponentName componentName;
                AlarmInfo alarmInfo = new AlarmInfo();
                alarmInfo.onParse(G.ToString(msgContent.pData));
                com.xm.device.idr.define.Log.callLog("报警_" + info + "  " + info.st_7_nType + "  " + alarmInfo.getEvent() + "  " + alarmInfo.getPic());
                // IDRMsgPushModel gets the first chance. A non-empty result becomes the title and
                // opens AlarmMessActivity. The alarm id must parse as a long, or parseLong throws
                // NumberFormatException.
                if (!(alarmContent = IDRMsgPushModel.msgHandle(this, sn, info.st_7_nType, alarmInfo.getEvent(), alarmInfo.getPic(), Long.parseLong(alarmInfo.getId()), alarmInfo.getStartTime())).equals("")) {
                    componentName = new ComponentName(getPackageName(),
                            AlarmMessActivity.class.getName());
                    builder.setContentText(G.ToStringByHtml(info.st_1_Devname) + "(" + msgContent.str + ")");
                    intent.setClass(this, AlarmMessActivity.class);
                } else {

                    // Alarms that carry link-center data are routed by event. 433Alarm goes to the
                    // detection screen, the door-lock events go to the door-lock screen, and any
                    // other event gets an empty title.
                    if (alarmInfo.getLinkCenterExt() != null) {
                        componentName = new ComponentName(getPackageName(),
                                AlarmDetectionMsg.class.getName());
                        String subSn = alarmInfo.getLinkCenterExt().getSubSn();
                        intent.putExtra("subSn", subSn);
                        if (alarmInfo.getEvent().equals("433Alarm")) {
                            alarmContent = alarmInfo.getEvent();
                            builder.setContentText(alarmInfo.getPushMsg());
                            intent.setClass(this, AlarmDetectionMsg.class);

                            componentName = new ComponentName(getPackageName(),
                                    AlarmDetectionMsg.class.getName());

                            // Per-sensor counter keyed by sn plus subSn; for example, a stored 2
                            // becomes 3. The SensorBroadcast then tells listeners that the count
                            // changed.
                            int num = SPUtil.getInstance(MyFireBaseMessagingService.this).getSettingParam("sensor_push" + sn + subSn, 0);
                            SPUtil.getInstance(MyFireBaseMessagingService.this).setSettingParam("sensor_push" + sn + subSn, ++num);
                            Intent intent1 = new Intent("SensorBroadcast");
                            sendBroadcast(intent1);
                        } else if (alarmInfo.getEvent().equals("DoorLockNotify") || alarmInfo.getEvent().equals("DoorLockAlarm")) {
                            // DoorLockNotify maps to the Notice_Message_2 title and msgType 0;
                            // DoorLockAlarm maps to Exception_Message and msgType 1.
                            alarmContent = FunSDK.TS(alarmInfo.getEvent().equals("DoorLockNotify") ? "Notice_Message_2" : "Exception_Message");
                            builder.setContentText(DoorLockMsgActivity.getTitleByInfo(alarmInfo.getLinkCenterExt()));
                            intent.setClass(this, DoorLockMsgActivity.class);
                            if (alarmInfo.getEvent().equals("DoorLockNotify")) {
                                intent.putExtra("msgType", 0);
                            }
                            if (alarmInfo.getEvent().equals("DoorLockAlarm")) {
                                intent.putExtra("msgType", 1);
                            }
                            componentName = new ComponentName(getPackageName(),
                                    DoorLockMsgActivity.class.getName());
                        } else {
                            // The componentName set above and the subSn extra are kept, so the tap
                            // still opens AlarmDetectionMsg.
                            alarmContent = "";
                        }
                    } else if (alarmInfo.getEvent() != null && !"VideoMotion".equals(alarmInfo.getEvent())) {
                        alarmContent = FunSDK.TS("ON_AlarmCb");
                        intent.setClass(this, AlarmMessActivity.class);
                        componentName = new ComponentName(getPackageName(), AlarmMessActivity.class.getName());
                    } else {
                        alarmContent = FunSDK.TS("Video_Motion");
                        builder.setContentText(G.ToStringByHtml(info.st_1_Devname) + "(" + msgContent.str + ")");
                        intent.setClass(this, AlarmPicViewActivity.class);
                        componentName = new ComponentName(getPackageName(), AlarmPicViewActivity.class.getName());
                        intent.putExtra("devId", sn);
                        intent.putExtra("alarm", alarmInfo);
                    }
                }
                builder.setAutoCancel(true);
                //标题
                builder.setContentTitle(alarmContent);
                builder.setSmallIcon(R.drawable.logo);
                builder.setWhen(System.currentTimeMillis());
                builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);//通知提示：使用震动与LED灯光提示！
                builder.setTicker(alarmContent);//在状态栏的提示文字

                // 300: the app has been exited
                if (SPUtil.ApplicationRunningState(getApplication()) == 300) {
                    // Adds the launcher action, category and task flags, so the tap starts the
                    // target like a launcher start in its own task.
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                // These extras are added whatever branch chose the target. The channel is always
                // -1.
                intent.putExtra("push_notice", true);
                intent.putExtra("sn_val", msgContent.str);
                intent.putExtra("channel_val", -1);
                intent.putExtra("devType", info.st_7_nType);
                intent.setComponent(componentName);
                Intent intent1 = new Intent(MyFireBaseMessagingService.this, NotificationClick.class);
                // NotificationClick receives this broadcast when the notification is dismissed.
                // Random request codes keep each PendingIntent distinct, so FLAG_UPDATE_CURRENT
                // does not overwrite the extras of an earlier one.
                PendingIntent dp_intent = PendingIntent.getBroadcast(MyFireBaseMessagingService.this, UUID.randomUUID().hashCode(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(dp_intent);

                PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
                // 用 builder.build()来创建NoTification对象
                Notification mNotification = builder.build();
                // The id is always 1, so each alarm replaces the previous notification instead of
                // stacking beside it.
                manager.notify(1, mNotification);

                // A LocalAlarm whose call UI is open stops the ring; every other alarm plays it.
                if ("LocalAlarm".equals(alarmInfo.getEvent()) && IDRMsgPushModel.isOpenCallUI(this, sn)) {
                    AlarmRingManager.getInstance(getApplicationContext()).stopPlay();
                } else {
                    playSound(this);
                }

                break;
        }
        return 0;
    }
}
