package com.xm.device.idr.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.xm.device.idr.IDRSleepService;
import com.xm.device.idr.define.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The sleep queue the sleep service (IDRSleepService) works through: each doorbell added is put
 * to sleep (FunSDK.DevLogout) on the next turn of the main looper, unless a screen takes it out of
 * the queue before (removeSleepIDR: it wakes the device again). Once the queue is empty the
 * service is told (IDRSleepService.SLEEP_QUEUE_EMPTY on the EventBus), so that it stops.
 */
public class IDRSleepModel {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mSleepQueue = new LinkedHashSet<>();

    private final Runnable mSleep = new Runnable() {
        @Override
        public void run() {
            for (String sn : new ArrayList<>(mSleepQueue)) {
                Log.sleepLog("DevLogout_" + sn);
                FunSDK.DevLogout(-1, sn, 0);
                mSleepQueue.remove(sn);
            }
            EventBus.getDefault().post(IDRSleepService.SLEEP_QUEUE_EMPTY);
        }
    };

    /** The doorbell goes to sleep on the next turn of the main looper. */
    public void addSleepIDR(String sn) {
        if (TextUtils.isEmpty(sn)) return;
        mSleepQueue.add(sn);
        mHandler.removeCallbacks(mSleep);
        mHandler.post(mSleep);
    }

    /** The doorbell is kept awake: it leaves the queue if it is still waiting there. */
    public void removeSleepIDR(String sn) {
        mSleepQueue.remove(sn);
        if (mSleepQueue.isEmpty()) {
            mHandler.removeCallbacks(mSleep);
            EventBus.getDefault().post(IDRSleepService.SLEEP_QUEUE_EMPTY);
        }
    }

    /** Drops the doorbells still waiting (the service stops). */
    public void onDestroy() {
        mHandler.removeCallbacks(mSleep);
        mSleepQueue.clear();
    }
}
