package com.sydevia.devset.doorlock;

import com.alibaba.fastjson.JSONObject;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRSetup;
import com.xm.device.idr.model.IDRModel;

import org.robolectric.RuntimeEnvironment;

/** Test setup: the demo account logged in and its door lock chosen (asleep, as the app last knew it). */
public final class LockSetup {
    public static final String LOCK = "c0ffee0000000004";

    private LockSetup() {
    }

    /** As the login screen leaves it: the account and password saved. */
    public static void openLock() {
        IDRSetup.openDoorbell();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_username", "demo");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_password", "demo1234");
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(LOCK));
        IDRModel.addToSleepQueue(RuntimeEnvironment.getApplication(), LOCK);
    }

    public static JSONObject configs() {
        return Store.device(LOCK).getJSONObject("configs");
    }

    /** The lock's first sub-device (the lock bean with its users). */
    public static JSONObject lock() {
        return Store.device(LOCK).getJSONArray("doorLocks").getJSONObject(0);
    }
}
