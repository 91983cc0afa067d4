/*
 * Exercises NoDisturbActivity: the period shown on load, an edit made through
 * StartEndTimeSetActivity, and the save into the device's Consumer.NoDisturbing config. The period
 * row gets the translated Next_Day suffix when its end falls before its start. IDRPick.answer
 * drives the picker screen the activity started and hands its result back, so the row can be
 * checked before saving. The second test takes the device offline between the save tap and the
 * idle, then back online, to show that a failed write leaves the screen open for another try.
 */
package com.sydevia.devset.IDR.nodisturb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRPick;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The doorbell's do-not-disturb period and what it silences, read and saved. */
@RunWith(RobolectricTestRunner.class)
public class NoDisturbActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void aPeriodOverMidnightIsStoredWithTheNextDay() {
        IDRSetup.openDoorbell();
        NoDisturbActivity a = IDRSetup.start(NoDisturbActivity.class);
        ListSelectItem time = a.findViewById(R.id.no_disturb_time);
        // Built from the same translation the screen uses, so the expected text holds in any
        // locale.
        String nextDay = "(" + FunSDK.TS("Next_Day") + ")";
        // The details stay hidden while do-not-disturb is off, as it is when loaded.
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_disturb_item).getVisibility());
        assertEquals("22:00-07:00" + nextDay, time.getRightText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ls_breath_lamp).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ls_call).getVisibility()); // no 433 chime

        a.findViewById(R.id.no_disturb_manager).findViewById(R.id.lsi_right_iv).performClick();
        time.performClick();
        IDRPick.answer(a, StartEndTimeSetActivity.class, t -> {
            t.findViewById(R.id.start_end_time_start).performClick();
            IDRPick.pick(t.getSupportFragmentManager(), "time", 23, 0);
            t.findViewById(R.id.start_end_time_end).performClick();
            // 23:00 to 06:30 ends earlier in the day than it starts, so the suffix stays.
            IDRPick.pick(t.getSupportFragmentManager(), "time", 6, 30);
            t.findViewById(R.id.xtb_right_iv).performClick();
        });
        assertEquals("23:00-06:30" + nextDay, time.getRightText());
        a.findViewById(R.id.ls_deep_sleep).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        JSONObject dnd = Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.NoDisturbing");
        // StartTime keeps today's date and EndTime tomorrow's, because 06:30 is before 23:00: with
        // today as D, they read "D 23:00:00" and "D+1 06:30:00".
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        assertTrue(dnd.getBooleanValue("EnableDnd"));
        assertTrue(dnd.getBooleanValue("DeepSleepDnd"));
        assertEquals(day.format(c.getTime()) + " 23:00:00", dnd.getString("StartTime"));
        // Calendar.add rolls over the ends of months and years, as the stored end date must.
        c.add(Calendar.DATE, 1);
        assertEquals(day.format(c.getTime()) + " 06:30:00", dnd.getString("EndTime"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSaveThatFailedCanBeTriedAgain() {
        IDRSetup.openDoorbell();
        NoDisturbActivity a = IDRSetup.start(NoDisturbActivity.class);
        a.findViewById(R.id.no_disturb_manager).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick(); // woken, then gone before the write
        Store.device(IDRSetup.DOORBELL).put("online", false);
        IDRSetup.idle();
        // The failed write keeps the screen open, so save can be tapped again.
        assertFalse(a.isFinishing());

        Store.device(IDRSetup.DOORBELL).put("online", true);
        // Back online, the same save, without touching the switch again, now writes EnableDnd.
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();
        assertTrue(Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONObject("Consumer.NoDisturbing").getBooleanValue("EnableDnd"));
        assertTrue(a.isFinishing());
    }
}
