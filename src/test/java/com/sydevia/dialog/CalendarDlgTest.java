/*
 * Opens the playback screen for the camera on a given day, then opens the calendar dialog from the
 * toolbar, and checks which day cells have a background, the mark for days with records. The
 * dialog pages its months in a view pager. month finds a page by its left edge relative to the
 * pager's scroll, so offset 0 is the page shown and -1 is the page before. cell finds a day by its
 * text. Picking a day closes the dialog and shows that day in the screen's tip.
 */
package com.sydevia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.main.DataCenter;
import com.sydevia.activity.PlayBackActivity;
import com.ui.controls.ImageTextView;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The playback screen's day picker marks the days with records and plays the day picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CalendarDlgTest {

    /** The day cells of the month page at offset pages from the one shown. */
    private static GridView month(ViewGroup pager, int offset) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // The page whose left edge sits at the scroll position plus offset page widths is
            // offset pages away; its second child is the day grid, and the result is null when no
            // such page is built.
            if (page.getLeft() == pager.getScrollX() + offset * pager.getWidth()) {
                return (GridView) page.getChildAt(1);
            }
        }
        return null;
    }

    /**
     * Returns the index of the first cell whose text equals the day, or -1 when no laid-out cell
     * shows it.
     */
    private static int cell(GridView days, String day) {
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().equals(day)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void marksDaysWithRecordsAndPlaysThePickedOne() {
        DataCenter.Instance().strOptDevID = "c0ffee0000000001";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
                .putExtra("devId", "c0ffee0000000001").putExtra("year", 2024).putExtra("month", 4).putExtra("day", 2);
        PlayBackActivity a = Robolectric.buildActivity(PlayBackActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.xtb_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("2024/05", ((TextView) dlg.findViewById(R.id.dlg_calendar_date_tv)).getText().toString());
        ViewGroup pager = dlg.findViewById(R.id.dlg_calendar_viewpager);
        GridView may = month(pager, 0);
        GridView april = month(pager, -1);
        assertNotNull(may.getChildAt(cell(may, "1")).getBackground());
        assertNotNull(may.getChildAt(cell(may, "31")).getBackground());
        // Days with records carry a background, and the last day of the month before has none.
        assertNull(april.getChildAt(cell(april, "30")).getBackground());

        int day3 = cell(may, "3");
        may.performItemClick(may.getChildAt(day3), day3, day3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg.isShowing());
        assertEquals("2024/05/03", ((ImageTextView) a.findViewById(R.id.tv_tip)).getText().toString());
    }
}
