package com.sydevia.manager;

import android.content.Context;

import com.mobile.utils.SPUtil;

/**
 * Keeps when a package's notifications were last on show (ms since 1970): SP
 * "show_notification_times_<package>" holds the last time the notification listener saw the app
 * alive (its start, or a notification posted); "post_notification_times_<package>" the last time a
 * notification of it was actually posted.
 */
public class ShowNotificationTimesManager {
    private static final String KEY_SHOW = "show_notification_times_";
    private static final String KEY_POST = "post_notification_times_";

    public void setShowNotificationTimes(Context context, String packageName, long times) {
        setShowNotificationTimes(context, packageName, times, false);
    }

    /**
     * @param posted true when a notification was posted at times, false when the time only marks
     *               the listener running
     */
    public void setShowNotificationTimes(Context context, String packageName, long times, boolean posted) {
        SPUtil sp = SPUtil.getInstance(context);
        sp.setSettingParam(KEY_SHOW + packageName, times);
        if (posted) {
            sp.setSettingParam(KEY_POST + packageName, times);
        }
    }
}
