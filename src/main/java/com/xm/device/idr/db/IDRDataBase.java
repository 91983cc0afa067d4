package com.xm.device.idr.db;

import android.content.Context;

import com.xm.device.idr.entity.DaoMaster;
import com.xm.device.idr.entity.DaoSession;

/**
 * The doorbell's database (SQLite, through greenDAO): the calls answered (CallRecord).
 */
public class IDRDataBase {

    private static final String IDR_DATABASE = "IDR_DataBase";

    private static DaoSession INSTANCE = null;
    private static Context sApp = null;

    /**
     * One session for the running application, made on the first call (a new application, as in
     * each test, gets its own).
     */
    public static DaoSession getDaoSession(Context context) {
        Context app = context.getApplicationContext();
        synchronized (IDRDataBase.class) {
            if (INSTANCE == null || sApp != app) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, IDR_DATABASE, null);
                INSTANCE = new DaoMaster(helper.getWritableDb()).newSession();
                sApp = app;
            }
        }
        return INSTANCE;
    }
}
