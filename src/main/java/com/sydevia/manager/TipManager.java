package com.sydevia.manager;

import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;

/**
 * Remembers, per device, that a one-time tip was shown (the mobile-data tip of live view).
 */
public class TipManager {
    private static final String KEY = "tip_record_";
    private static TipManager sInstance;

    public static synchronized TipManager getInstance() {
        if (sInstance == null) {
            sInstance = new TipManager();
        }
        return sInstance;
    }

    private TipManager() {
    }

    /** The tip was shown for the device (and is not to be shown again). */
    public void insertTipRecord(String devId) {
        SPUtil.getInstance(MyApplication.getInstance()).setSettingParam(KEY + devId, true);
    }

    /** Whether the tip was shown for the device already. */
    public boolean getTipRecord(String devId) {
        return SPUtil.getInstance(MyApplication.getInstance()).getSettingParam(KEY + devId, false);
    }
}
