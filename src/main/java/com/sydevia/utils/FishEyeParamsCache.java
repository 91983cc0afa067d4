package com.sydevia.utils;

import android.app.Application;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.xm.device.idr.define.Define;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last fisheye description (SDK_FishEyeFrame) each device's stream carried, by serial number,
 * for the players, snapshots and recordings that come later (while the application runs).
 */
public class FishEyeParamsCache {
    private static FishEyeParamsCache sInstance;
    private final Map<String, SDK_FishEyeFrame> mFrames = new ConcurrentHashMap<>();
    private final Application mApp = Define.APP;

    public static synchronized FishEyeParamsCache getInstance() {
        if (sInstance == null || sInstance.mApp != Define.APP) {
            sInstance = new FishEyeParamsCache();
        }
        return sInstance;
    }

    private FishEyeParamsCache() {
    }

    /** The frame last seen for the device, or null (not a fisheye device, or none seen yet). */
    public SDK_FishEyeFrame getFishFrame(String devId) {
        return devId == null ? null : mFrames.get(devId);
    }

    public void setFishFrame(String devId, SDK_FishEyeFrame frame) {
        if (devId == null) {
            return;
        }
        if (frame == null) {
            mFrames.remove(devId);
        } else {
            mFrames.put(devId, frame);
        }
    }
}
