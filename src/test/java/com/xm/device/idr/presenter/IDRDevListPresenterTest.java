/*
 * Builds IDRDevListPresenter for one doorbell and checks three things: the numeric state it
 * tracks, the operations it sends to IDRSleepService as started-service intents, and how it hands
 * out a preloaded stream handle. Started services are taken from Robolectric's queue in start
 * order, and the presenter is destroyed after each test.
 */
package com.xm.device.idr.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.xm.device.idr.IDRSleepService;
import com.xm.device.idr.entity.IDRStateResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device list wakes a doorbell (and lets it sleep again), follows its state and preloads its stream. */
@RunWith(RobolectricTestRunner.class)
public class IDRDevListPresenterTest {
    private static final String DOORBELL = "c0ffee0000000003";
    private final Application app = RuntimeEnvironment.getApplication();
    private final IDRDevListPresenter presenter = new IDRDevListPresenter(app, new String[]{DOORBELL});

    @After
    public void destroy() {
        presenter.destroy();
    }

    private int nextSleepOperation() {
        // Takes the next queued service start and reads its operation extra, or 0 if it has none.
        return shadowOf(app).getNextStartedService().getIntExtra("operation", 0);
    }

    @Test
    public void aWokenDoorbellIsQueuedToSleepAndItsStateFollowsTheScreens() {
        assertTrue(presenter.weakUp(DOORBELL, new IDRDevListPresenter.WeakUpCallBack(app)));
        // Before the looper runs, the state already reads 10000.
        assertEquals(10000, presenter.getIDRState(DOORBELL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10001, presenter.getIDRState(DOORBELL));
        // After the wake-up the presenter first cancels any pending sleep, then queues a new one,
        // in that order.
        assertEquals(IDRSleepService.CANCEL_SLEEP, nextSleepOperation());
        assertEquals(IDRSleepService.ADD_SLEEP, nextSleepOperation());

        // A server report of 10003 leaves a state of 10001 unchanged.
        presenter.refreshFromServerState(DOORBELL, 10003); // ignored while awake
        assertEquals(10001, presenter.getIDRState(DOORBELL));
        // After this state event for the doorbell is posted, the same server report of 10003 is
        // taken over.
        EventBus.getDefault().post(new IDRStateResult(DOORBELL, 10004));
        presenter.refreshFromServerState(DOORBELL, 10003);
        assertEquals(10003, presenter.getIDRState(DOORBELL));
    }

    @Test
    public void aPreloadedStreamIsHandedOverOnce() {
        assertTrue(presenter.preload(DOORBELL));
        // A second preload of the same serial returns false while the first is still held.
        assertFalse(presenter.preload(DOORBELL));
        assertNotEquals(0, presenter.getPreloadReviewHandle(DOORBELL));
        // The handle is handed over only once; a second read returns 0.
        assertEquals(0, presenter.getPreloadReviewHandle(DOORBELL));
    }
}
