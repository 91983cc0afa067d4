/*
 * Opens the advanced settings screen for the prepared lock and checks the values it loaded. It
 * then changes the push interval, low-battery push and PIR record length and saves. Finally it
 * checks each value in the stored configs, the success toast, and that the screen finishes.
 */
package com.sydevia.devset.doorlock.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lock's advanced settings (record, capture, push interval, low-battery push) read and saved. */
@RunWith(RobolectricTestRunner.class)
public class DoorlockAdvancedActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void changedSettingsAreStoredOnTheLock() {
        LockSetup.openLock();
        DoorlockAdvancedActivity a = IDRSetup.start(DoorlockAdvancedActivity.class);
        SpinnerSelectItem interval = a.findViewById(R.id.adv_push_interval);
        ListSelectItem battery = a.findViewById(R.id.adv_low_battery_push);
        assertTrue(interval.isEnabled());
        // The loaded interval sits at spinner position 1. Position 0, selected below, is stored as
        // PushInterval 10.
        assertEquals(1, interval.getSpinner().getSelectedItemPosition()); // 30 s
        assertEquals(1, battery.getRightValue());

        interval.getSpinner().setSelection(0);
        // Low-battery push loads with right value 1. One click on its switch turns it off, and the
        // save stores that as BatteryLow Enable false.
        battery.findViewById(R.id.lsi_right_iv).performClick();
        ((SpinnerSelectItem) a.findViewById(R.id.adv_PIR_record_length)).getSpinner().setSelection(2);
        a.findViewById(R.id.xtb_right_iv).performClick();
        // The save runs through the main looper, so idling is needed before the configs are read.
        IDRSetup.idle();

        JSONObject configs = LockSetup.configs();
        assertEquals(10, configs.getJSONObject("NetWork.PMS").getIntValue("PushInterval"));
        assertFalse(configs.getJSONObject("NetWork.PushMsg").getJSONObject("BatteryLow").getBooleanValue("Enable"));
        assertEquals(15, configs.getJSONArray("Alarm.PIR").getJSONObject(0).getJSONObject("EventHandler").getIntValue("RecordLatch"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
