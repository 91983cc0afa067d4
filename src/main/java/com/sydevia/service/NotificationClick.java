package com.sydevia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydevia.manager.AlarmRingManager;

/**
 * Told when the user dismisses an alarm notification (its delete intent): the alarm ring that
 * came with it stops.
 */
public class NotificationClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmRingManager.getInstance(context.getApplicationContext()).stopPlay();
    }
}
