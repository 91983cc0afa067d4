package com.xm.device.idr.model;

import android.content.Context;
import android.widget.Toast;

import com.lib.FunSDK;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;

import org.greenrobot.eventbus.EventBus;

/**
 * A settings screen's battery listener (IDRModel.receiveBatteryInfo): it hands each storage
 * state reported to the screens that wait for it (BatteryStorageResult on the EventBus) and, as
 * the live view does, tells the user once that the battery is low (not charging, level 0 to 2),
 * unless the device's low battery push is off.
 */
public class LowPowerPrompt implements DevBatteryManager.OnBatteryLevelListener {
    /** Charge states: charging; 3 tells nothing of the battery. */
    private static final int CHARGING = 1;
    private static final int NO_BATTERY_INFO = 3;

    private final Context mContext;
    private final String mSN;
    private boolean mPrompted;

    public LowPowerPrompt(Context context, String sn) {
        mContext = context;
        mSN = sn;
    }

    @Override
    public void onBatteryLevel(int storageStatus, int chargeStatus, int level) {
        EventBus.getDefault().post(new BatteryStorageResult(storageStatus));
        if (chargeStatus == NO_BATTERY_INFO || chargeStatus == CHARGING || mPrompted) {
            return;
        }
        if (level >= 0 && level <= 2 && Define.getLowBatteryPush(mContext, mSN)) {
            mPrompted = true;
            Toast.makeText(mContext, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
        }
    }
}
