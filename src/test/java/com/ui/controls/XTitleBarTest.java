/*
 * Builds an XTitleBar on a set-up activity and drives its buttons through performClick. It checks
 * that the left button reports each tap and can be reset from its handler, and that the second
 * right button's value is flipped before its handler reads it. It also checks that empty
 * right-title text hides the text view.
 */
package com.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Title bar buttons: the back button and the edit/done button of the device list. */
@RunWith(RobolectricTestRunner.class)
public class XTitleBarTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void leftClickReportsAndCanBeReset() {
        XTitleBar bar = new XTitleBar(activity);
        int[] clicks = new int[1];
        bar.setLeftClick(() -> {
            clicks[0]++;
            // Setting the value back to 0 from inside the handler leaves the left button at 0
            // after both taps, as the final check shows.
            bar.setLeftBtnValue(0);
        });
        ButtonCheck left = bar.findViewById(R.id.xtb_left_btn);
        left.performClick();
        left.performClick();
        assertEquals(2, clicks[0]);
        assertEquals(0, left.getBtnValue());
    }

    @Test
    public void secondRightButtonTogglesEditValue() {
        XTitleBar bar = new XTitleBar(activity);
        // The second right button is made visible first, and the test then taps that view
        // directly.
        bar.setSecondRightIvVisible(View.VISIBLE);
        List<Integer> seen = new ArrayList<>();
        bar.setSecondRightTvClick(() -> seen.add(bar.getSecondRightValue()));
        View second = bar.findViewById(R.id.xtb_second_right_iv);
        second.performClick();
        second.performClick();
        // The value is already flipped when the handler runs: 1 after the first tap, 0 after the
        // second.
        assertEquals(List.of(1, 0), seen);
    }

    @Test
    public void emptyRightTextHidesTheTextButton() {
        XTitleBar bar = new XTitleBar(activity);
        bar.setRightTitleText("clear");
        assertEquals(View.VISIBLE, bar.findViewById(R.id.xtb_right_tv).getVisibility());
        // An empty string hides the text view with GONE rather than leaving a blank button
        // visible.
        bar.setRightTitleText("");
        assertEquals(View.GONE, bar.findViewById(R.id.xtb_right_tv).getVisibility());
    }
}
