/*
 * Drives the PIR alarm screen through its helper screens. A period row starts the start/end time
 * screen and a week row starts the week screen; IDRPick answers each one and sends the result back
 * into this screen before it saves. One test enables the second period and changes the detection
 * time. One shows a period that ends before it starts being refused. One shows unsaved edits
 * holding back the Back key until the prompt is confirmed.
 */
package com.sydevia.devset.IDR.HumanDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRPick;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doorbell's PIR alarm, detection time and detection periods, read and saved. */
@RunWith(RobolectricTestRunner.class)
public class HumanDetectionActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /**
     * Fetched anew on each call, so assertions made after the save read the entry the save wrote.
     */
    private static JSONObject pir() {
        return Store.device(IDRSetup.DOORBELL).getJSONObject("configs").getJSONArray("Alarm.PIR").getJSONObject(0);
    }

    /**
     * Clicks the period row, then in the started time screen picks start and end as {hour, minute}
     * on the first two picker wheels and saves; IDRPick.answer hands the result back to a.
     */
    private static void period(HumanDetectionActivity a, int id, int[] start, int[] end) {
        a.findViewById(id).performClick();
        IDRPick.answer(a, StartEndTimeSetActivity.class, t -> {
            t.findViewById(R.id.start_end_time_start).performClick();
            IDRPick.pick(t.getSupportFragmentManager(), "time", start);
            t.findViewById(R.id.start_end_time_end).performClick();
            IDRPick.pick(t.getSupportFragmentManager(), "time", end);
            t.findViewById(R.id.xtb_right_iv).performClick();
        });
    }

    @Test
    public void aSecondPeriodAndTheDetectionTimeAreStored() {
        IDRSetup.openDoorbell();
        HumanDetectionActivity a = IDRSetup.start(HumanDetectionActivity.class);
        ListSelectItem duration = a.findViewById(R.id.detection_duration);
        assertEquals("3" + FunSDK.TS("s"), duration.getRightText());
        // The first period as read is shown with seconds, while a period edited here is shown as
        // HH:mm, as the check after the edit shows.
        assertEquals("00:00:00-23:59:59", ((ListSelectItem) a.findViewById(R.id.pir_start_end_time_one)).getRightText());
        assertEquals(FunSDK.TS("every_day"), ((ListSelectItem) a.findViewById(R.id.pir_week_one)).getRightText());
        assertEquals(View.GONE, a.findViewById(R.id.pir_week_two).getVisibility());

        // Progress 0 of the detection-time seekbar is stored as PIRCheckTime 0.6, down from the 3
        // s shown at start.
        duration.getExtraSeekbar().setProgress(0);
        // The second section's switch is turned on before its rows are used; its week row starts
        // hidden.
        a.findViewById(R.id.pir_time_section_two).findViewById(R.id.lsi_right_iv).performClick();
        period(a, R.id.pir_start_end_time_two, new int[]{8, 5}, new int[]{17, 30});
        a.findViewById(R.id.pir_week_two).performClick();
        IDRPick.answer(a, WeekSelectActivity.class, w -> {
            // Clicking children 1 to 5 of the day row sets bits 1 to 5, giving WeekMask 0b0111110
            // (62); child 0 stays off.
            for (int i = 1; i <= 5; i++) { // Monday to Friday
                ((ViewGroup) w.findViewById(R.id.week_select_days)).getChildAt(i).performClick();
            }
            w.findViewById(R.id.xtb_right_iv).performClick();
        });
        assertEquals("08:05-17:30", ((ListSelectItem) a.findViewById(R.id.pir_start_end_time_two)).getRightText());
        a.findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        JSONObject two = pir().getJSONObject("PirTimeSection").getJSONObject("PirTimeSectionTwo");
        assertTrue(two.getBooleanValue("Enable"));
        assertEquals("08:05", two.getString("StartTime"));
        assertEquals("17:30", two.getString("EndTime"));
        assertEquals(0b0111110, two.getIntValue("WeekMask"));
        // Compared with a tolerance, since 0.6 has no exact binary form.
        assertEquals(0.6f, pir().getFloatValue("PIRCheckTime"), 0.001f);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPeriodOverMidnightIsRefused() {
        IDRSetup.openDoorbell();
        HumanDetectionActivity a = IDRSetup.start(HumanDetectionActivity.class);
        // 22:00 to 06:00 ends before it starts, so the time screen refuses it with a toast and the
        // first period keeps its old text.
        period(a, R.id.pir_start_end_time_one, new int[]{22, 0}, new int[]{6, 0});
        assertEquals(FunSDK.TS("End_Time_Greater_Than_Begin_Time"), ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:00-23:59:59", ((ListSelectItem) a.findViewById(R.id.pir_start_end_time_one)).getRightText());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aChangedPeriodAsksToSaveOnBack() {
        IDRSetup.openDoorbell();
        HumanDetectionActivity a = IDRSetup.start(HumanDetectionActivity.class);
        period(a, R.id.pir_start_end_time_one, new int[]{8, 0}, new int[]{17, 0});
        APP.SetCurActive(a); // back on this screen, as its resume marks it
        // With the period changed but not saved, Back shows the save prompt instead of closing the
        // screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(FunSDK.TS("save_tip"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString());
        // Confirming the prompt finishes the screen.
        IDRSetup.confirm();
        assertTrue(a.isFinishing());
    }
}
