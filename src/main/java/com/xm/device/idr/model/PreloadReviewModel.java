/*
 * Keeps at most five PreloadReview objects keyed by device serial, creating and starting one for
 * each new serial and evicting one chosen by compareTo when the map is full. Callers then read a
 * preload's handle, stop it, or destroy it by serial. onDestroy stops and destroys every held
 * preload and empties the map.
 */
package com.xm.device.idr.model;

import android.text.TextUtils;

import com.xm.device.idr.entity.PreloadReview;

import java.util.HashMap;
import java.util.Map;

public class PreloadReviewModel {
    /**
     * Cap on live preloads: when five are held and a sixth serial arrives, one is stopped,
     * destroyed and removed first, so the map never grows past five.
     */
    private static final int MAX_PRELOAD = 5;
    private HashMap<String, PreloadReview> mPreloadMap;

    public PreloadReviewModel() {
        mPreloadMap = new HashMap<>();
    }

    /**
     * 同一设备只预加载一次；达到上限时先淘汰一个已有的预加载
     *
     * @param sn
     */
    public boolean preload(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        // A serial already present is not reloaded; false tells the caller nothing new was
        // started.
        if (mPreloadMap.containsKey(sn)) {
            return false;
        }
        if (mPreloadMap.size() >= MAX_PRELOAD) {
            PreloadReview preloadReview = compareEach();
            preloadReview.stop();
            preloadReview.onDestroy();
            mPreloadMap.remove(preloadReview.getSN());
        }

        PreloadReview preloadReview = new PreloadReview(sn);
        preloadReview.preload();
        mPreloadMap.put(sn, preloadReview);
        return true;
    }

    /**
     * Returns 0 for an empty or unknown serial, so callers cannot tell that case from a preload
     * whose handle is 0.
     */
    public int getPreloadReviewHandle(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return 0;
        }
        if (!mPreloadMap.containsKey(sn)) {
            return 0;
        }
        return mPreloadMap.get(sn).getPreviewHandle();
    }

    public void stopPreload(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (!mPreloadMap.containsKey(sn)) {
            return;
        }
        // Only stops the preload; the entry stays in the map until destroyPreload removes it.
        mPreloadMap.get(sn).stop();
    }

    public void destroyPreload(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        if (!mPreloadMap.containsKey(sn)) {
            return;
        }

        PreloadReview preloadReview = mPreloadMap.remove(sn);
        preloadReview.onDestroy();
    }

    /**
     * 或者使用遍历并排序，此处使用遍历比较
     */
    private PreloadReview compareEach() {
        // Linear scan: the first entry becomes the candidate, and it is replaced only when
        // candidate.compareTo(next) returns exactly 1, so other positive results keep it. An empty
        // map gives null, but preload only calls this with five entries held.
        PreloadReview delPreloadReview = null;
        for (Map.Entry<String, PreloadReview> tempEntry : mPreloadMap.entrySet()) {
            if (delPreloadReview == null) {
                delPreloadReview = tempEntry.getValue();
                continue;
            }

            if (delPreloadReview.compareTo(tempEntry.getValue()) == 1) {
                delPreloadReview = tempEntry.getValue();
            }
        }
        return delPreloadReview;
    }

    public void onDestroy() {
        if (mPreloadMap != null && !mPreloadMap.isEmpty()) {
            for (Map.Entry<String, PreloadReview> tempEntry : mPreloadMap.entrySet()) {
                tempEntry.getValue().stop();
                tempEntry.getValue().onDestroy();
            }

            mPreloadMap.clear();
        }
    }

}
