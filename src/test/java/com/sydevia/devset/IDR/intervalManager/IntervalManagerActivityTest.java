/*
 * Drives the timed wake-up screen. Its switch shows the detail rows, the time row opens a bottom
 * picker, and the interval and mode rows open fragments inside the activity, each closed by its
 * own save button. The main save writes Consumer.IntervalWakeUp in the device store. The second
 * test checks that an interval read as 90 minutes survives a save that changes only the time.
 */
package com.sydevia.devset.IDR.intervalManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRPick;
import com.sydevia.devset.IDR.IDRSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The doorbell's timed wake-up: its switch, first time, interval and actions, read and saved. */
@RunWith(RobolectricTestRunner.class)
public class IntervalManagerActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Idles first so that a fragment just added by a click is attached before it is looked up by
     * its tag; requireView then returns its layout.
     */
    private static View page(IntervalManagerActivity a, String tag) {
        IDRSetup.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f.requireView();
    }

    @Test
    public void theWakeUpIsSetAndStored() {
        IDRSetup.openDoorbell();
        IntervalManagerActivity a = IDRSetup.start(IntervalManagerActivity.class);
        ListSelectItem time = a.findViewById(R.id.ls_interval_settime);
        ListSelectItem interval = a.findViewById(R.id.ls_interval_time);
        ListSelectItem mode = a.findViewById(R.id.ls_wakeup_mode);
        // The switch is read as off, so the detail rows start hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_interval_function_item).getVisibility());
        assertEquals("08:00", time.getRightText());
        assertEquals("1" + FunSDK.TS("hour"), interval.getRightText());

        a.findViewById(R.id.adv_interval_function).findViewById(R.id.lsi_right_iv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_interval_function_item).getVisibility());
        time.performClick();
        // Hour 7 and minute 30 go onto the first two picker wheels.
        IDRPick.pick(a.getSupportFragmentManager(), "intervalSetTime", 7, 30);
        interval.performClick();
        ListView intervals = page(a, "intervalTimeSetFragment").findViewById(R.id.interval_time_set_lv);
        // Item 4 of the interval list is two hours, stored below as TimeInterval 120.
        intervals.performItemClick(null, 4, 4); // 2 hours
        // The fragment is looked up again because page idles first and returns its current view.
        page(a, "intervalTimeSetFragment").findViewById(R.id.xtb_right_iv).performClick();
        mode.performClick();
        // Clicking the record switch turns recording off, so afterwards the mode text no longer
        // names records.
        page(a, "callModeFragment").findViewById(R.id.call_mode_record).findViewById(R.id.lsi_right_iv).performClick();
        page(a, "callModeFragment").findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertEquals("07:30", time.getRightText());
        assertEquals("2" + FunSDK.TS("hour"), interval.getRightText());
        assertFalse(mode.getRightText().contains(FunSDK.TS("Records")));

        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        JSONObject wake = Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.IntervalWakeUp");
        assertTrue(wake.getBooleanValue("Enable"));
        // SetTime holds today's date as yyyy-MM-dd ahead of the chosen 07:30:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 07:30:00", wake.getString("SetTime"));
        assertEquals(120, wake.getIntValue("TimeInterval"));
        assertFalse(wake.getBooleanValue("RecordEnable"));
        // The doorbell action stays on; only recording was turned off.
        assertTrue(wake.getBooleanValue("DoorBellEnable"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anIntervalOfNinetyMinutesIsKeptWhenTheTimeIsChanged() {
        IDRSetup.openDoorbell();
        JSONObject wake = Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.IntervalWakeUp");
        // 90 is written into the store before the start, so the screen reads it as the current
        // interval.
        wake.put("TimeInterval", 90);
        IntervalManagerActivity a = IDRSetup.start(IntervalManagerActivity.class);
        a.findViewById(R.id.ls_interval_settime).performClick();
        IDRPick.pick(a.getSupportFragmentManager(), "intervalSetTime", 7, 30);
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        wake = Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.IntervalWakeUp");
        // Changing only the time must not replace the interval with a value from the list.
        assertEquals(90, wake.getIntValue("TimeInterval"));
    }
}
