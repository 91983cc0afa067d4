/*
 * Keeps a foreground service running while hub devices are put to sleep, and passes each add or
 * cancel request to an IDRSleepModel that it owns. Callers use start, which builds an intent
 * carrying "sn" and "operation"; onStartCommand reads these back and forwards them to the model. A
 * SLEEP_QUEUE_EMPTY string posted on EventBus schedules a stop 30 seconds later. A new command
 * inside that window cancels the pending stop, because both paths clear the same Handler.
 * InnerService only goes foreground under the same notification id and stops itself after 200 ms.
 */
package com.xm.device.idr;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.model.IDRSleepModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 使用IDRSleepModel代理执行hub设备的休眠
 */
public final class IDRSleepService extends Service {
    /**
     * These are the operation codes carried in the "operation" extra; start and onStartCommand
     * both ignore any other value.
     */
    public static final int ADD_SLEEP = 500;
    public static final int CANCEL_SLEEP = 501;
    /**
     * sleepEmpty matches this exact string and ignores every other String event on the bus.
     */
    public static final String SLEEP_QUEUE_EMPTY = "IDRSleepService_QUEUE_EMPTY";
    /**
     * The Handler is built on the main thread where the service is constructed, so the delayed
     * stop and its removal run on that looper.
     */
    private Handler mHandler = new Handler();
    private IDRSleepModel mIDRSleepModel;
    /**
     * InnerService shares this id, so both services post and cancel the same notification slot
     * (Integer.MAX_VALUE - 1 = 2147483646).
     */
    public static final int KEEP_NOTIFICATION_ID = Integer.MAX_VALUE - 1;

    private static final String NOTIFICATION_BACKGROUND_CHANNEL_ID = "SleepService";

    /**
     * A null or empty sn returns without starting anything, so commands sent through here always
     * carry a serial number.
     */
    public static final void start(Context context, String sn, int operation) {
        if (TextUtils.isEmpty(sn)) return;
        switch (operation) {
            case ADD_SLEEP:
            case CANCEL_SLEEP: {
                Intent intent = new Intent(context, IDRSleepService.class);
                intent.putExtra("sn", sn);
                intent.putExtra("operation", operation);
                context.startService(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate() {
        super.onCreate();
        mIDRSleepModel = new IDRSleepModel();
        if (Build.VERSION.SDK_INT < 13) {
            startForeground(KEEP_NOTIFICATION_ID, new Notification());
        }
        // From Android O a channel must exist before a notification can use it, so the
        // low-importance channel is created first. If the manager is null, this path does not go
        // foreground. Exceptions are printed and creation continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_BACKGROUND_CHANNEL_ID,
                        FunSDK.TS("TR_Background_Sleep_Service"), NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);

                    Notification.Builder builder = new Notification.Builder(getApplication());
                    builder.setChannelId(NOTIFICATION_BACKGROUND_CHANNEL_ID);
                    startForeground(KEEP_NOTIFICATION_ID, builder.getNotification());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                startForeground(KEEP_NOTIFICATION_ID, new Notification.Builder(getApplication()).build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Registering here lets sleepEmpty receive events until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts a sticky service; the service keeps
        // running without an operation.
        if (intent == null) return START_STICKY;
        String sn = intent.getStringExtra("sn");
        // A missing extra yields 0, which matches no case.
        int operation = intent.getIntExtra("operation", 0);
        // Clears any pending mStopRunnable, so a request during the 30 s grace period keeps the
        // service alive.
        mHandler.removeCallbacksAndMessages(null);
        Log.sleepServiceLog("onStartCommand_" + sn);
        switch (operation) {
            case ADD_SLEEP: {
                mIDRSleepModel.addSleepIDR(sn);
            }
            break;
            case CANCEL_SLEEP: {
                mIDRSleepModel.removeSleepIDR(sn);
            }
            break;
            default:
                break;
        }
        return START_STICKY;
    }

    /**
     * This subscribes to every String event, and the two checks below narrow it to the empty-queue
     * message.
     */
    @Subscribe
    public void sleepEmpty(String message) {
        if (TextUtils.isEmpty(message)) return;
        if (!SLEEP_QUEUE_EMPTY.equals(message)) return;
        Log.sleepServiceLog("sleepEmpty");
        // Clearing before posting restarts the countdown instead of stacking stops. For example,
        // signals at t=0 and t=10 s lead to a stop at t=40 s.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mStopRunnable, 30 * 1000);
    }

    /**
     * Runs on mHandler after the delay; the stop is requested first, then the model's onDestroy is
     * called.
     */
    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            Log.sleepServiceLog("stopSelf");
            stopSelf();
            mIDRSleepModel.onDestroy();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from EventBus means no more empty-queue events reach this instance, and
        // the shared notification id is cancelled.
        EventBus.getDefault().unregister(this);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(KEEP_NOTIFICATION_ID);
        android.util.Log.e(Log.TAG, "service destroy ");
    }

    /**
     * Uses the same foreground setup as the outer service, then removes its notification and stops
     * itself after 200 ms.
     */
    public static class InnerService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onCreate() {
            super.onCreate();
            if (Build.VERSION.SDK_INT < 13) {
                startForeground(KEEP_NOTIFICATION_ID, new Notification());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    NotificationChannel channel = new NotificationChannel(NOTIFICATION_BACKGROUND_CHANNEL_ID,
                            FunSDK.TS("TR_Background_Sleep_Service"), NotificationManager.IMPORTANCE_LOW);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);

                        Notification.Builder builder = new Notification.Builder(getApplication());
                        builder.setChannelId(NOTIFICATION_BACKGROUND_CHANNEL_ID);
                        startForeground(KEEP_NOTIFICATION_ID, builder.getNotification());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    startForeground(KEEP_NOTIFICATION_ID, new Notification.Builder(getApplication()).build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // stopForeground(true) also removes the notification; the explicit cancel by
                    // the shared id follows.
                    stopForeground(true);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(KEEP_NOTIFICATION_ID);
                    stopSelf();
                }
            }, 200);
        }
    }
}
