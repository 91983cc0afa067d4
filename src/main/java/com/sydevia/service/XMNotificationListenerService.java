/*
 * Watches status-bar notifications to record when this app's notifications were last shown, and on
 * creation starts the alarm push service after a short delay. The creation time is stored through
 * ShowNotificationTimesManager. Later postings that belong to this app, either by package or by
 * small icon, store the current time again with the extra true flag. tokeShowNotificationTimes
 * limits those later writes to one per minute.
 */
package com.sydevia.service;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.lib.sdk.bean.StringUtils;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.sydevia.manager.ShowNotificationTimesManager;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class XMNotificationListenerService extends NotificationListenerService {
    private static final String TAG = "NotificationListener";

    /**
     * Minimum gap in milliseconds between two stored show times.
     */
    private static final int TOKE_SHOW_NOTIFICATION_INTERVAL = 60 * 1000;//60秒

    /**
     * Time of the last stored update. It starts at 0, which lets the first matching notification
     * through.
     */
    private long tokeShowNotificationTimes;
    private ShowNotificationTimesManager manager;

    @Override
    public void onCreate() {
        super.onCreate();

        //延迟5秒启动推送服务，8.0以上以前台服务方式启动
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //推送服务已运行或未登录过时不启动
                if (!XUtils.isServiceRunning(XMNotificationListenerService.this, AlarmPushService.class.getName())
                        && SPUtil.getInstance(XMNotificationListenerService.this).getSettingParam("last_login_type", 0) != 0) {
                    // The service is started only when it is not already running and
                    // last_login_type is not 0.
                    Intent intent = new Intent(XMNotificationListenerService.this, AlarmPushService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        }, 5000);

        //记录当前时间为通知显示时间
        manager = new ShowNotificationTimesManager();
        // Stored once on creation, without the extra flag used for later updates.
        manager.setShowNotificationTimes(this, getPackageName(), System.currentTimeMillis());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        Log.i(TAG, "Notification removed");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        Log.i(TAG, "Notification posted:" + statusBarNotification.getPackageName() + "/" + getPackageName());
        /*本应用发布的通知，更新通知显示时间*/
        if (StringUtils.contrast(getPackageName(), statusBarNotification.getPackageName())) {
            Log.i(TAG, "Notification posted: same" + statusBarNotification.getPackageName());
            /*1分钟只执行1次*/
            if (manager != null && System.currentTimeMillis() - tokeShowNotificationTimes > TOKE_SHOW_NOTIFICATION_INTERVAL) {
                manager.setShowNotificationTimes(this, getPackageName(), System.currentTimeMillis(), true);
                tokeShowNotificationTimes = System.currentTimeMillis();
            }
        } else {
            /*其他包发布但小图标来自本应用的通知，同样更新通知显示时间*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getSmallIcon needs API 23. A notification without a small icon makes toString
                // throw, and the catch logs it and skips the update.
                try {
                    String iconString = statusBarNotification.getNotification().getSmallIcon().toString();
                    // Matches when the icon's string form mentions this app's package name.
                    if (iconString != null && iconString.contains(getPackageName())) {
                        if (manager != null && System.currentTimeMillis() - tokeShowNotificationTimes > TOKE_SHOW_NOTIFICATION_INTERVAL) {
                            manager.setShowNotificationTimes(this, getPackageName(), System.currentTimeMillis(), true);
                            tokeShowNotificationTimes = System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onListenerConnected() {
        Log.i(TAG, "Notification onListenerConnected");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.i(TAG, "Notification onListenerDisconnected");
        super.onListenerDisconnected();
    }
}
