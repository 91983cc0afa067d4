/*
 * Builds ListSelectItem rows from an attribute set carrying only the right image type, then taps
 * the right image view. An on/off row flips its value before calling the right-click listener,
 * while in an arrow row the tap reaches the row's click listener and the value stays put.
 */
package com.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Settings rows: the on/off switch the settings screens read back, and the arrow rows. */
@RunWith(RobolectricTestRunner.class)
public class ListSelectItemTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ListSelectItem item(String type) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lsi_rightImageType, type).build();
        return new ListSelectItem(activity, attrs);
    }

    @Test
    public void switchTapFlipsValueBeforeReporting() {
        ListSelectItem item = item("onoff");
        // Starts from value 0 so that the two taps read 1 and then 0.
        item.setRightImage(0);
        List<Integer> seen = new ArrayList<>();
        item.setOnRightClick((it, v) -> seen.add(it.getRightValue()));
        item.findViewById(R.id.lsi_right_iv).performClick();
        item.findViewById(R.id.lsi_right_iv).performClick();
        assertEquals(List.of(1, 0), seen);
        assertEquals(0, item.getRightValue());
    }

    @Test
    public void arrowTapClicksTheRow() {
        ListSelectItem item = item("arrow");
        int[] clicks = new int[1];
        item.setOnClickListener(v -> clicks[0]++);
        item.findViewById(R.id.lsi_right_iv).performClick();
        assertEquals(1, clicks[0]);
        // The arrow row's value stays 0 after the tap.
        assertEquals(0, item.getRightValue());
    }
}
