/*
 * Keeps listeners and the last report per serial string. The upload is started by the first
 * addListener for a serial and stopped when removeListener empties that serial's list. Each
 * successful report reply is parsed, cached and passed to that serial's listeners.
 */
package com.xm.device.idr.model;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.xm.device.idr.define.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The battery and card state battery devices report while a screen listens: the device is asked
 * to report (DevStartUploadData, type 5) while it has listeners, and each report is handed to
 * them as storage state (1 card, 0 none), charge state (1 charging, 0 not) and battery percent.
 * A listener added later gets the last report at once (on the main thread). One manager per
 * running application.
 */
public class DevBatteryManager implements IFunSDKResult {
    private static final int UPLOAD_BATTERY = 5;
    private static DevBatteryManager sInstance;

    private final Map<String, List<OnBatteryLevelListener>> mListeners = new HashMap<>();
    /**
     * Per serial, the last report as storage, charge and percent. It outlives the listeners, so
     * adding one again replays it.
     */
    private final Map<String, int[]> mLastStates = new HashMap<>();
    /**
     * Captured when the manager is built and compared in getInstance.
     */
    private final Application mApp = Define.APP;
    private int mUserId;

    public interface OnBatteryLevelListener {
        void onBatteryLevel(int storageStatus, int chargeStatus, int level);
    }

    public static synchronized DevBatteryManager getInstance() {
        // A changed Define.APP gives a new manager, dropping all listeners and cached reports.
        if (sInstance == null || sInstance.mApp != Define.APP) {
            sInstance = new DevBatteryManager();
        }
        return sInstance;
    }

    private DevBatteryManager() {
    }

    public void addListener(String sn, final OnBatteryLevelListener listener) {
        List<OnBatteryLevelListener> listeners = mListeners.get(sn);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(sn, listeners);
        }
        // A listener added twice is ignored, so it gets neither a second replay nor a second start
        // request.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        final int[] last = mLastStates.get(sn);
        if (last != null) {
            // Posted rather than called, so the listener runs on the main thread after addListener
            // returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onBatteryLevel(last[0], last[1], last[2]);
                }
            });
        }
        // True only for a serial's first listener, so each serial sends one start request while it
        // has listeners.
        if (listeners.size() == 1) {
            mUserId = FunSDK.GetId(mUserId, this);
            FunSDK.DevStartUploadData(mUserId, sn, UPLOAD_BATTERY, 0);
        }
    }

    public void removeListener(String sn, OnBatteryLevelListener listener) {
        List<OnBatteryLevelListener> listeners = mListeners.get(sn);
        if (listeners == null || !listeners.remove(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            // Dropping the empty list lets a later addListener send the start request again.
            mListeners.remove(sn);
            FunSDK.DevStopUploadData(mUserId, sn, UPLOAD_BATTERY, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Ignores other messages, failed replies and replies without data.
        if (msg.what != 5135 || msg.arg1 < 0 || ex.pData == null) {
            return 0;
        }
        JSONObject state = JSON.parseObject(G.ToString(ex.pData));
        // Keys missing from the report read as 0. For example, {"Percent":80} gives storage 0,
        // charge 0 and level 80.
        int[] last = {state.getIntValue("StorageStatus"), state.getIntValue("Charging"), state.getIntValue("Percent")};
        mLastStates.put(ex.str, last);
        List<OnBatteryLevelListener> listeners = mListeners.get(ex.str);
        if (listeners != null) {
            // Loops over a copy, so a listener that removes itself during the callback leaves the
            // loop intact.
            for (OnBatteryLevelListener listener : new ArrayList<>(listeners)) {
                listener.onBatteryLevel(last[0], last[1], last[2]);
            }
        }
        return 0;
    }
}
