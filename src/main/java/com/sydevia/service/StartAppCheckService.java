package com.sydevia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process marked as started while the app is brought up from outside (a push,
 * a link) before its start screen runs; the start screen stops it once the app starts for real.
 */
public class StartAppCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
