/*
 * Drives CountDownView through its listener, which records begin, each tick and end into a
 * synchronized list. A latch released in onEnd lets the test wait in real time for the countdown
 * to finish.
 */
package com.sydevia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydevia.xinterface.OnCountdownListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The "get code" button's countdown: one tick a second, never 0, then the end. */
@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {
    private final List<String> events = Collections.synchronizedList(new java.util.ArrayList<>());
    private final CountDownLatch ended = new CountDownLatch(1);
    private final CountDownView view = new CountDownView(RuntimeEnvironment.getApplication());

    {
        view.setXMCountDownListener(new OnCountdownListener() {
            @Override
            public void onBegin() {
                events.add("begin");
            }

            @Override
            public void onCountdown(int time) {
                events.add(String.valueOf(time));
            }

            @Override
            public void onEnd() {
                events.add("end");
                ended.countDown();
            }
        });
    }

    @Test
    public void ticksDownToOneThenEnds() throws Exception {
        view.onStartCountDown(3);
        // Starting at 3 reports ticks 2 and 1 and then end; 3 itself and 0 are never reported, and
        // the whole run has to fit in the 5 s wait.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("begin", "2", "1", "end"), events);
    }

    @Test
    public void stopEndsOnceBeforeAnyTick() {
        view.onStartCountDown(120);
        view.onStopCountDown();
        // The second stop after the first adds nothing, so end is reported once.
        view.onStopCountDown();
        // Stopped before its first second passes, the 120 s countdown has no tick to report.
        assertEquals(Arrays.asList("begin", "end"), events);
    }
}
