/*
 * Opens the period editor on section 1 of day 2 in a seven-day week of two section strings. It
 * checks the pickers and day boxes the editor fills, and that an end time before the start is
 * rejected. It then applies the returned TimeItem to the week array to see the edited section
 * written back. Each section string is an enable flag, a space, then the start and end times.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.lib.FunSDK;
import com.sydevia.entity.TimeItem;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One alarm time section edited (times up to 24:00, days) and handed back to the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPeriodSetActivityTest {
    @Test
    public void editedSectionIsWrittenBackIntoTheWeek() {
        String[][] week = new String[7][];
        for (int day = 0; day < 7; day++) {
            // Section 0 of every day spans 00:00 to 24:00. The second section has flag 1 only on
            // day 2.
            week[day] = new String[]{"1 00:00:00-24:00:00", (day == 2 ? "1" : "0") + " 09:30:00-17:00:00"};
        }
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AlarmPeriodSetActivity.class)
                .putExtra("timeInfo", new TimeItem(week, 2)).putExtra("mPosition", 1);
        AlarmPeriodSetActivity a = Robolectric.buildActivity(AlarmPeriodSetActivity.class, it).setup().get();
        NumberPicker endHour = a.findViewById(R.id.period_end_hour);
        assertEquals(9, ((NumberPicker) a.findViewById(R.id.period_start_hour)).getValue());
        assertEquals(30, ((NumberPicker) a.findViewById(R.id.period_start_minute)).getValue());
        assertEquals(17, endHour.getValue());
        // Checkbox period_day_N follows week[N]. Day 1's second section has flag 0, so its box
        // starts unchecked.
        assertFalse(((CheckBox) a.findViewById(R.id.period_day_1)).isChecked());

        // End hour 9 keeps end minute 0 from 17:00, giving 09:00, which is before the 09:30 start.
        // Saving shows Time_Period_Error and the screen stays open.
        endHour.setValue(9);
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(FunSDK.TS("Time_Period_Error"), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // 24 is accepted as an end hour, and the result carries 24:00:00.
        endHour.setValue(24);
        ((CheckBox) a.findViewById(R.id.period_day_1)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.period_day_2)).setChecked(false);
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(1, result.getIntExtra("mPosition", -1));
        ((TimeItem) result.getSerializableExtra("timeInfo")).setTimeSection(2, week);
        // Day 1 becomes enabled and day 2 disabled, both with 09:30-24:00. Section 0 of day 2 is
        // left unchanged.
        assertEquals("1 09:30:00-24:00:00", week[1][1]);
        assertEquals("0 09:30:00-24:00:00", week[2][1]);
        assertEquals("1 00:00:00-24:00:00", week[2][0]);
    }
}
