/*
 * Each start checks the login type: types 0, 2 and 3 stop the service. Otherwise it links the
 * devices at once, or first fetches the device list with the saved login when DataCenter has none.
 * SDK answers come back through OnFunSDKResult: 5000 stores a device list and links devices, 6000
 * records a confirmed link in mLinked, and 6015, 6007 and 6008 carry alarms to onAlarm. On destroy
 * it unlinks only what mLinked holds, releases the SDK id and then posts the logout event.
 */
package com.sydevia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.basic.G;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.data.MessageEvent;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.XMPushManager;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm push while the user is logged in with an account: links the account's devices to the
 * push service (those whose "device_push_<sn>" setting is on), shows each alarm pushed as a
 * notification that opens the app on it, and unlinks the devices when it stops (logout). Its stop
 * completes the logout (MessageEvent DESTROY_SERVICE_OK_RESULT).
 */
public class AlarmPushService extends Service implements IFunSDKResult {
    /**
     * Set as the action of the launch intent, so the app can tell it was opened from an alarm.
     */
    public static final String ACTION_PUSH = "xm.intent.action.Push";
    private static final String CHANNEL_ID = "alarm_push";
    private static final String SP_CLOSE_GOOGLE_PUSH = "close_google_push";
    /** The foreground notification's id (alarms count up from 1). */
    private static final int FOREGROUND_ID = Integer.MAX_VALUE;

    /**
     * The SDK id under which the answers reach OnFunSDKResult; onDestroy releases it.
     */
    private int mUserId;
    private XMPushManager mPushManager;
    /**
     * Serials whose link the push service confirmed; these are the ones unlinked on destroy.
     */
    private final List<String> mLinked = new ArrayList<>();
    /**
     * Starts at 0 and is pre-incremented, so alarm notifications use ids 1, 2 and so on.
     */
    private int mNotifyId;

    @Override
    public void onCreate() {
        super.onCreate();
        mUserId = FunSDK.GetId(mUserId, this);
        mPushManager = new XMPushManager(this, this);
        // Type 2 only when Google push was never closed and Play services report SUCCESS. A phone
        // without Play services gets type 1 even if the setting is false.
        boolean google = !SPUtil.getInstance(this).getSettingParam(SP_CLOSE_GOOGLE_PUSH, false)
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        DataCenter.Instance().setPushType(google ? 2 : 1);
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    FunSDK.TS("Notification_Channel_Push"), NotificationManager.IMPORTANCE_DEFAULT));
            // started with startForegroundService: it must show itself within seconds
            startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.logo).setContentTitle(FunSDK.TS("Alarm_message_push")).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = DataCenter.Instance().getLoginSType(this);
        // LAN and hotspot logins get no alarm push.
        if (type == 0 || type == 2 || type == 3) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // With an empty list, linking waits for the device list answer.
        if (DataCenter.Instance().GetDevList().isEmpty()) {
            login(type);
        } else {
            linkDevices();
        }
        // If the system kills the service, it restarts it with a null intent; the intent is not
        // read, so the same path runs again.
        return START_STICKY;
    }

    /** Loads the device list with the saved login (after a restart of the phone or the app). */
    private void login(int type) {
        SPUtil sp = SPUtil.getInstance(this);
        String user;
        String pwd;
        // Type 1 reads the account keys; any other type that gets here reads the second pair.
        if (type == 1) {
            user = sp.getSettingParam("user_username", "");
            pwd = sp.getSettingParam("user_password", "");
        } else {
            user = sp.getSettingParam("user_username_wechat", "");
            pwd = sp.getSettingParam("user_password_wechat", "");
        }
        // Asynchronous: the answer arrives in OnFunSDKResult and is not returned here.
        FunSDK.SysGetDevList(mUserId, user, pwd, 0);
    }

    private void linkDevices() {
        for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
            String sn = G.ToString(info.st_0_Devmac);
            // The default of true means a device with no saved setting is linked.
            if (SPUtil.getInstance(this).getSettingParam("device_push_" + sn, true)) {
                mPushManager.linkAlarm(sn, G.ToString(info.st_1_Devname), 0);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5000:
                // A negative arg1 is a failure, so the list is not stored and nothing is linked.
                if (msg.arg1 >= 0) {
                    DataCenter.Instance().UpdateData(ex.pData);
                    linkDevices();
                }
                break;
            case 6000:
                // The contains check keeps one entry per serial, so each device is unlinked once
                // on destroy.
                if (msg.arg1 >= 0 && !mLinked.contains(ex.str)) {
                    mLinked.add(ex.str);
                } else if (msg.arg1 == -221202) {
                    closeGooglePush(this);
                }
                break;
            case 6015:
            case 6007:
            case 6008:
                onAlarm(ex.str, ex.pData);
                break;
            default:
                break;
        }
        return 0;
    }

    /** An alarm pushed for device sn: marked as new and shown as a notification. */
    private void onAlarm(String sn, byte[] data) {
        // The per-device setting is checked again here, so turning a device's push off also hides
        // alarms already on their way.
        if (sn == null || data == null || !SPUtil.getInstance(this).getSettingParam("device_push_" + sn, true)) {
            return;
        }
        AlarmInfo alarm = new AlarmInfo();
        // A payload that does not parse is dropped without a notification.
        if (!alarm.onParse(G.ToString(data))) {
            return;
        }
        // The device is marked as having a new message before the checks below, so the mark stays
        // even when no notification is shown.
        XMPushManager.setHaveNewPushMsg(this, sn, true);
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(sn);
        String devName = info == null ? sn : G.ToString(info.st_1_Devname);

        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent for the package, no notification is posted.
        if (open == null) {
            return;
        }
        open.setAction(ACTION_PUSH);
        open.putExtra("alarmSn", sn);
        open.putExtra("alarmId", alarm.getId());
        open.putExtra("alarmEvent", alarm.getEvent());
        open.putExtra("alarmTime", alarm.getStartTime());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A distinct request code for each alarm matters because FLAG_UPDATE_CURRENT with a reused
        // code would replace the extras of an earlier notification. FLAG_IMMUTABLE is required
        // from API 31.
        int id = ++mNotifyId;
        PendingIntent pending = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(devName)
                .setContentText(FunSDK.TS(alarm.getEvent()) + " " + (alarm.getStartTime() == null ? "" : alarm.getStartTime()))
                .setAutoCancel(true)
                .setContentIntent(pending);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    @Override
    public void onDestroy() {
        // Devices linked without a confirmed 6000 answer are not in mLinked and are not unlinked
        // here.
        for (String sn : mLinked) {
            mPushManager.unLinkAlarm(sn, 0);
        }
        mLinked.clear();
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
        // Posted last, so whoever finishes the logout sees the devices unlinked and the SDK id
        // released.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.DESTROY_SERVICE_OK_RESULT));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops using Google's push (the push service refused it, or the user chose so): alarms come
     * through the vendor's push alone.
     */
    public static void closeGooglePush(Context context) {
        // Saved so the next onCreate also picks type 1.
        SPUtil.getInstance(context).setSettingParam(SP_CLOSE_GOOGLE_PUSH, true);
        DataCenter.Instance().setPushType(1);
    }

    /**
     * Device list changes ("com.sydevia.update_device"): a device added or updated (flags 0 and
     * 2) is linked to the push service.
     */
    public static class DeviceUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is ignored.
            int flag = intent.getIntExtra("device_update_flag", -1);
            if (flag == 0 || flag == 2) {
                Intent service = new Intent(context, AlarmPushService.class);
                service.putExtra("refreshBindDev", true);
                // This runs onStartCommand again, which links the current device list or fetches
                // it when it is empty.
                context.startService(service);
            }
        }
    }
}
