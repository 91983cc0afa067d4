/*
 * Sends start commands to the sleep service for one doorbell, each with an operation extra that
 * queues or unqueues it, and checks the sleeping flag in Store and whether the service stopped
 * itself. Before each test the doorbell is woken through FunSDK and the main looper is run, so
 * every case starts from an awake device with a newly created service that is destroyed
 * afterwards.
 */
package com.xm.device.idr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lib.FunSDK;
import com.lib.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

/** The sleep service puts a doorbell left by the screens to sleep, unless one wakes it again first. */
@RunWith(RobolectricTestRunner.class)
public class IDRSleepServiceTest {
    private static final String DOORBELL = "c0ffee0000000003";
    private ServiceController<IDRSleepService> service;

    @Before
    public void wakeTheDoorbell() {
        // A user callback that just returns 0 is registered, and its handle is used for the
        // wake-up call.
        FunSDK.DevWakeUp(FunSDK.RegUser((msg, ex) -> 0), DOORBELL, 0);
        idle();
        service = Robolectric.buildService(IDRSleepService.class).create();
    }

    @After
    public void destroy() {
        service.destroy();
    }

    /** A start command as the system delivers it, before the main looper runs on. */
    private void send(int operation) {
        // Calls onStartCommand directly with start id 1, so the command is handled before any
        // looper idling.
        service.get().onStartCommand(new Intent().putExtra("sn", DOORBELL).putExtra("operation", operation), 0, 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean asleep() {
        // Reads the sleeping value stored for the doorbell; true only once the service has put it
        // to sleep.
        return Store.device(DOORBELL).getBooleanValue("sleeping");
    }

    @Test
    public void aQueuedDoorbellSleepsAndTheServiceStopsWhenNothingWaits() {
        send(IDRSleepService.ADD_SLEEP);
        idle();
        assertTrue(asleep());
        // Right after the doorbell sleeps the service is still running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Only after 30 seconds of main-looper time has passed does the service stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aDoorbellTakenOutOfTheQueueStaysAwake() {
        send(IDRSleepService.ADD_SLEEP);
        // Both commands reach the service before the looper runs, so the cancel arrives while the
        // sleep is still queued.
        send(IDRSleepService.CANCEL_SLEEP);
        idle();
        assertFalse(asleep());
        // The service still stops itself after 30 seconds even though nothing was put to sleep.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
