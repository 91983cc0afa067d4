package com.sydevia.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the clicks on one thing (a key the caller names) that come close together, so that a
 * quick second tap does not open a screen twice.
 */
public class MoreClickManager {
    /** Clicks on the same key less than this many ms after the first one count as repeats. */
    private static final long CLICK_INTERVAL = 1000;
    private static MoreClickManager mInstance;
    private final Map<String, long[]> mClicks = new HashMap<>();

    public static synchronized MoreClickManager getInstance() {
        if (mInstance == null) {
            mInstance = new MoreClickManager();
        }
        return mInstance;
    }

    /**
     * Registers a click on key and returns how many clicks on it came within CLICK_INTERVAL of
     * the first: 1 for a click to act on, more for a repeat.
     */
    public synchronized int addClick(Context context, String key) {
        long now = SystemClock.elapsedRealtime();
        long[] click = mClicks.get(key); // {time of the first click, count}
        if (click == null || now - click[0] >= CLICK_INTERVAL) {
            click = new long[]{now, 0};
            mClicks.put(key, click);
        }
        click[1]++;
        return (int) click[1];
    }
}
