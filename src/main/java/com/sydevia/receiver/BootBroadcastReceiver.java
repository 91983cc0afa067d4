/*
 * When this broadcast arrives, starts AlarmPushService, but only if it is not already running, a
 * previous login type is stored, and the device runs below Android O.
 */
package com.sydevia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.sydevia.service.AlarmPushService;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (XUtils.isServiceRunning(context, AlarmPushService.class.getName())) {
            return;
        }
        // A stored value of 0, which is also the default when nothing is saved, means there was no
        // earlier login, so nothing is started.
        int lastLoginType = SPUtil.getInstance(context).getSettingParam("last_login_type", 0);
        if (lastLoginType != 0) {
            Intent mAppIntent = new Intent(context, AlarmPushService.class);
            mAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(mAppIntent);
            }
        }

    }
}
