/*
 * Simulates a one-finger vertical pull on a fresh MyListView with down, move and up events. It
 * counts onRefresh calls and checks the refresh state and the list's top padding after the
 * gesture.
 */
package com.sydevia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lists' pull-to-refresh: a long pull refreshes once, a short one does not. */
@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * An array so that the anonymous listener can increment a count the test reads; every list
     * made within one test shares it.
     */
    private final int[] refreshes = new int[1];

    private MyListView pull(float distance) {
        MyListView list = new MyListView(activity);
        list.setXListViewListener(new MyListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // The move carries the finger from y 0 down to the given distance, 50 ms after the down,
        // and the up follows at the same spot.
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, distance, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, distance, 0));
        return list;
    }

    @Test
    public void longPullRefreshesUntilStopped() {
        // A 400 px pull triggers exactly one onRefresh, and the list stays refreshing until
        // stopRefresh is called.
        MyListView list = pull(400);
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefresh());
        list.stopRefresh();
        assertFalse(list.isRefresh());
        // After stopRefresh the top padding is back to 0.
        assertEquals(0, list.getPaddingTop());
    }

    @Test
    public void shortPullDoesNothing() {
        // A 20 px pull triggers no refresh and leaves no top padding after release.
        MyListView list = pull(20);
        assertEquals(0, refreshes[0]);
        assertEquals(0, list.getPaddingTop());
    }
}
