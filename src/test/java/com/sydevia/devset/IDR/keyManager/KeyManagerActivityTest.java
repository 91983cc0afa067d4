/*
 * Drives KeyManagerActivity in Robolectric against the doorbell that IDRSetup opens, then reads
 * the saved result straight from the device's Consumer.KeySwitchManager config in Store. Each test
 * opens the doorbell before starting the screen, and IDRSetup.idle() runs the queued save before
 * anything is read back.
 */
package com.sydevia.devset.IDR.keyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What a short and a long press of the doorbell's button do, read and saved. */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerActivityTest {
    /**
     * Paired with IDRSetup.openDoorbell() in each test; JUnit runs it even when an assertion
     * fails.
     */
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Takes ShortPress or LongPress from the stored config on every call, so it shows what was
     * written, not what the screen holds.
     */
    private static JSONObject press(String which) {
        return Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.KeySwitchManager").getJSONObject(which);
    }

    @Test
    public void theLongPressIsSwitchedOnWithRecording() {
        IDRSetup.openDoorbell();
        KeyManagerActivity a = IDRSetup.start(KeyManagerActivity.class);
        // As loaded, a short press snaps but does not record, and the long-press section is
        // hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.short_press_ll).getVisibility());
        assertEquals(1, ((ListSelectItem) a.findViewById(R.id.short_press_snap)).getRightValue());
        assertEquals(0, ((ListSelectItem) a.findViewById(R.id.short_press_record)).getRightValue());
        assertEquals(View.GONE, a.findViewById(R.id.long_press_ll).getVisibility());

        // Tapping the long-press row shows its section; its record switch is then flipped and the
        // title bar's save tapped.
        a.findViewById(R.id.long_press).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.long_press_ll).getVisibility());
        a.findViewById(R.id.long_press_record).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        assertTrue(press("LongPress").getBooleanValue("Enable"));
        assertTrue(press("LongPress").getBooleanValue("RecordEnable"));
        // ApEnable is not touched in this test yet is expected on, and ShortPress keeps SnapEnable
        // as it was read.
        assertTrue(press("LongPress").getBooleanValue("ApEnable"));
        assertTrue(press("ShortPress").getBooleanValue("SnapEnable"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDoorbellThatCannotBeWokenIsNotWritten() {
        IDRSetup.openDoorbell();
        KeyManagerActivity a = IDRSetup.start(KeyManagerActivity.class);
        // The device goes offline only after the screen has loaded, so reading worked but the wake
        // before the write fails.
        Store.device(IDRSetup.DOORBELL).put("online", false);
        a.findViewById(R.id.long_press).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Wake_DoorBell_Failed"), ShadowToast.getTextOfLatestToast());
        // The failure shows the wake toast, leaves Enable false and keeps the screen open.
        assertFalse(press("LongPress").getBooleanValue("Enable"));
        assertFalse(a.isFinishing());
    }
}
