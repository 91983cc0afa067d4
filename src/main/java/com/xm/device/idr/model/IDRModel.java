package com.xm.device.idr.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.device.idr.IDRSleepService;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.StorageInfo;
import com.xm.device.idr.entity.WeakUp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A screen's hold on a doorbell (a device that sleeps): it wakes the device when the screen
 * opens (onCreate, again in onRestart if it fell asleep), lets it sleep a while after the screen
 * is left (onStop, unless setHomeSendSleep(false)) and at once when the screen closes, and hands
 * the device's battery, storage and card size to the screen. For any other device it answers at
 * once that the device is ready. The last wake state of each device is known app-wide
 * (isWeak, isUnWeakUp).
 */
public class IDRModel implements IFunSDKResult {
    /** WeakUp's states: waking, woken, could not be woken, not woken. */
    public static final int STATE_WAKING = 10000;
    public static final int STATE_WOKEN = 10001;
    public static final int STATE_FAILED = 10002;
    public static final int STATE_NOT_WOKEN = 10003;
    /** A left screen lets the doorbell stay awake this long before it is put to sleep. */
    private static final long SLEEP_DELAY_MS = 30 * 1000;

    private static final Map<String, Integer> sStates = new HashMap<>();

    private final Context mContext;
    private final int mDevType;
    private final String mSN;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakUp mWeakUp;
    private int mUserId;
    private boolean mResumed;
    private boolean mHomeSendSleep = true;
    private int mLastStorageStatus = -2;
    private DevBatteryManager.OnBatteryLevelListener mBatteryListener;
    private CallBack<List<StorageInfo>> mStorageCallBack;
    private Activity mWaitActivity;

    private final Runnable mSleep = new Runnable() {
        @Override
        public void run() {
            addToSleepQueue(mContext, mSN);
        }
    };

    public IDRModel(Context context, int devType, String sn) {
        mContext = context;
        mDevType = devType;
        mSN = sn;
    }

    private boolean isIDR() {
        return Define.isIDR(mDevType);
    }

    public String getSN() {
        return mSN;
    }

    /** The wake state of the device here (STATE_WOKEN for a device that doesn't sleep). */
    public int getWeakUpState() {
        if (!isIDR()) {
            return STATE_WOKEN;
        }
        return mWeakUp == null ? STATE_NOT_WOKEN : mWeakUp.getState();
    }

    /** The device is awake (woken by some screen, and not put to sleep since). */
    public static boolean isWeak(String sn) {
        Integer state = sStates.get(sn);
        return state != null && state == STATE_WOKEN;
    }

    /** The last try to wake the device failed. */
    public static boolean isUnWeakUp(String sn) {
        Integer state = sStates.get(sn);
        return state != null && state == STATE_FAILED;
    }

    /** The device goes to sleep (through the sleep service). */
    public static void addToSleepQueue(Context context, String sn) {
        sStates.put(sn, STATE_NOT_WOKEN);
        IDRSleepService.start(context, sn, IDRSleepService.ADD_SLEEP);
    }

    /** The device is kept from sleeping. */
    public static void removeFromSleepQueue(Context context, String sn) {
        IDRSleepService.start(context, sn, IDRSleepService.CANCEL_SLEEP);
    }

    /** Takes the device as awake without waking it (a stream of it is already open). */
    public void initWeakUp() {
        weakUp().setState(STATE_WOKEN);
        sStates.put(mSN, STATE_WOKEN);
    }

    private WeakUp weakUp() {
        if (mWeakUp == null) {
            mWeakUp = new WeakUp(mSN);
        }
        return mWeakUp;
    }

    /**
     * The screen opens: a doorbell is woken and callBack told when it is (onSuccess) or why not
     * (onError, msg.arg1 the error). Returns true while the wake-up runs (the screen shows the
     * wait); any other device, or one awake, gets onSuccess(true) at once and false.
     */
    public boolean onCreate(final CallBack callBack) {
        if (!isIDR() || isWeak(mSN)) {
            if (isIDR()) {
                initWeakUp();
            }
            callBack.onSuccess(true);
            return false;
        }
        removeFromSleepQueue(mContext, mSN);
        sStates.put(mSN, STATE_WAKING);
        // A wake-up already under way answers the callback that started it.
        if (weakUp().getState() == STATE_WAKING) {
            return true;
        }
        boolean started = weakUp().weakUp(new CallBack<WeakUp>() {
            @Override
            public void onSuccess(WeakUp result) {
                sStates.put(mSN, STATE_WOKEN);
                dismissWait();
                callBack.onSuccess(true);
            }

            @Override
            public void onFail(int errorNum) {
                sStates.put(mSN, STATE_FAILED);
                dismissWait();
                callBack.onFail(errorNum);
            }

            @Override
            public void onError(Message msg, MsgContent ex) {
                sStates.put(mSN, STATE_FAILED);
                dismissWait();
                callBack.onError(msg, ex);
            }
        });
        return started;
    }

    /**
     * The screen shows again: a doorbell still awake goes on (its pending sleep is dropped), one
     * that fell asleep is woken as in onCreate.
     */
    public boolean onRestart(CallBack callBack) {
        removeSleepDelay();
        return onCreate(callBack);
    }

    public void onResume() {
        mResumed = true;
    }

    public boolean isResumed() {
        return mResumed;
    }

    /** The screen is left: a woken doorbell sleeps after a while, unless told otherwise. */
    public void onStop() {
        mResumed = false;
        if (isIDR() && mHomeSendSleep && !Define.playDevicesContains(mSN)) {
            mHandler.removeCallbacks(mSleep);
            mHandler.postDelayed(mSleep, SLEEP_DELAY_MS);
        }
    }

    /** Drops the sleep planned by onStop. */
    public void removeSleepDelay() {
        mHandler.removeCallbacks(mSleep);
    }

    /** Whether leaving the screen (onStop) lets the doorbell sleep. */
    public void setHomeSendSleep(boolean homeSendSleep) {
        mHomeSendSleep = homeSendSleep;
    }

    /** Forgets the pending answers (the screen no longer wants them). */
    public void clear() {
        mHandler.removeCallbacks(mSleep);
        if (mWeakUp != null) {
            mWeakUp.cancelWeakUp();
        }
        mStorageCallBack = null;
        cancelBatteryInfo();
        dismissWait();
    }

    /** The screen closes: a woken doorbell goes to sleep now. */
    public void onDestroy() {
        clear();
        if (isIDR() && getWeakUpState() == STATE_WOKEN && !Define.playDevicesContains(mSN)) {
            addToSleepQueue(mContext, mSN);
        }
        if (mWeakUp != null) {
            mWeakUp.onDestroy();
            mWeakUp = null;
        }
        if (mUserId != 0) {
            FunSDK.UnRegUser(mUserId);
            mUserId = 0;
        }
    }

    public void showWait(Activity activity) {
        mWaitActivity = activity;
        LoadingDialog.getInstance(activity).show(FunSDK.TS("Wake_Up_DoorBell"));
    }

    public void dismissWait() {
        if (mWaitActivity != null) {
            LoadingDialog.getInstance(mWaitActivity).dismiss();
            mWaitActivity = null;
        }
    }

    /**
     * Hands the doorbell's storage state, charge state and battery level to listener as the
     * device reports them (DevBatteryManager), until cancelBatteryInfo.
     */
    public void receiveBatteryInfo(final DevBatteryManager.OnBatteryLevelListener listener) {
        cancelBatteryInfo();
        mBatteryListener = new DevBatteryManager.OnBatteryLevelListener() {
            @Override
            public void onBatteryLevel(int storageStatus, int chargeStatus, int level) {
                mLastStorageStatus = storageStatus;
                listener.onBatteryLevel(storageStatus, chargeStatus, level);
            }
        };
        DevBatteryManager.getInstance().addListener(mSN, mBatteryListener);
    }

    /** As receiveBatteryInfo, after dropping the listener given before. */
    public void reReceiveBatteryInfo(DevBatteryManager.OnBatteryLevelListener listener) {
        receiveBatteryInfo(listener);
    }

    public void cancelBatteryInfo() {
        if (mBatteryListener != null) {
            DevBatteryManager.getInstance().removeListener(mSN, mBatteryListener);
            mBatteryListener = null;
        }
    }

    /** The last storage state reported: -2 not known yet, -1/0 no card, 1 card, 2 card loading. */
    public int getLastStorageStatus() {
        return mLastStorageStatus;
    }

    /** Asks the device for its cards' partitions (the "StorageInfo" config). */
    public void requestStorageSize(CallBack<List<StorageInfo>> callBack) {
        mStorageCallBack = callBack;
        mUserId = FunSDK.GetId(mUserId, this);
        FunSDK.DevGetConfigByJson(mUserId, mSN, "StorageInfo", 4096, -1, 10000, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.what == 5128 && "StorageInfo".equals(ex.str)) {
            CallBack<List<StorageInfo>> callBack = mStorageCallBack;
            mStorageCallBack = null;
            if (callBack == null) {
                return 0;
            }
            HandleConfigData<List<StorageInfo>> data = new HandleConfigData<>();
            if (msg.arg1 >= 0 && ex.pData != null && data.getDataObj(G.ToString(ex.pData), StorageInfo.class)) {
                callBack.onSuccess(data.getObj());
            } else {
                callBack.onError(msg, ex);
            }
        }
        return 0;
    }
}
