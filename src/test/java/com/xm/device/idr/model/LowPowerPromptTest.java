/*
 * Feeds battery reports for a woken doorbell into IDRModel with a LowPowerPrompt listening, and
 * collects the storage status of each BatteryStorageResult posted on the default EventBus. Setup
 * wakes the device, stores a battery value of 2, registers the collector and builds the model.
 * Teardown cancels battery reporting before unregistering. Robolectric's toast shadow tells
 * whether the low-battery warning appeared.
 */
package com.xm.device.idr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A doorbell settings screen hears the card state and is told once of a low battery. */
@RunWith(RobolectricTestRunner.class)
public class LowPowerPromptTest {
    private static final String DOORBELL = "c0ffee0000000003";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Cards cards = new Cards();
    private IDRModel model;

    public static class Cards {
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onCard(BatteryStorageResult result) {
            states.add(result.getStorageStatus());
        }
    }

    @Before
    public void setUp() {
        FunSDK.DevWakeUp(FunSDK.RegUser((msg, ex) -> 0), DOORBELL, 0);
        // With 2 stored, the first test expects the warning; the second test keeps this value and
        // relies on charging or the push setting to stay silent.
        Store.device(DOORBELL).put("battery", 2);
        EventBus.getDefault().register(cards);
        model = new IDRModel(app, 21, DOORBELL);
    }

    @After
    public void tearDown() {
        // Battery reporting is cancelled before unregistering, so no later report reaches a
        // collector left from a finished test.
        model.cancelBatteryInfo();
        EventBus.getDefault().unregister(cards);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLowBatteryIsToldOnceAndTheCardStateHandedOn() {
        LowPowerPrompt prompt = new LowPowerPrompt(app, DOORBELL);
        model.receiveBatteryInfo(prompt);
        idle();
        // The first report yields exactly one card result, with status 1.
        assertEquals(List.of(1), cards.states);
        model.reReceiveBatteryInfo(prompt); // the device reports again
        idle();
        // The second report adds further card results, yet the toast count below stays at one.
        assertTrue(cards.states.size() > 1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(FunSDK.TS("Door_Bell_Low_Electric"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noWordWhileChargingOrWithTheLowBatteryPushOff() {
        // With charging set, the first report shows no warning even at the low value.
        Store.device(DOORBELL).put("charging", true);
        model.receiveBatteryInfo(new LowPowerPrompt(app, DOORBELL));
        idle();
        Store.device(DOORBELL).put("charging", false);
        // Charging is cleared, and the low-battery push for this device is switched off, which
        // alone must keep the second report silent.
        Define.putLowBatteryPush(app, DOORBELL, false);
        model.reReceiveBatteryInfo(new LowPowerPrompt(app, DOORBELL));
        idle();
        // Neither report produced any toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
