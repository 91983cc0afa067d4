/*
 * Lazily opens one named database and shares a single DaoSession for the whole process.
 */
package com.sydevia.db;

import android.content.Context;

import com.xm.device.idr.entity.DaoMaster;
import com.xm.device.idr.entity.DaoSession;

/**
 * 数据库管理
 *
 */
public class ShowAlarmNotificationDataBase {

    /** 自定义数据库名称 */
    private static final String SHOW_ALARM_NOTIFICATION_DATABASE = "ShowAlarmNotification_DataBase";

    private static volatile DaoSession INSTANCE = null;

    /***
     *  获取数据库连接
     * @return DaoSession
     */
    public static DaoSession getDaoSession(Context context){
        // Double-checked locking: the volatile field publishes the finished session to other
        // threads, and the second check inside the lock stops two threads from both opening it.
        // After the first call, the context argument is ignored.
        if (null == INSTANCE) {
            synchronized (ShowAlarmNotificationDataBase.class) {
                if (null == INSTANCE) {
                    // The application context is used so the static session does not hold on to an
                    // Activity.
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), SHOW_ALARM_NOTIFICATION_DATABASE, null);
                    INSTANCE = new DaoMaster(helper.getWritableDb()).newSession();
                }

            }
        }
        return INSTANCE;
    }



}
