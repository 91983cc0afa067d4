/*
 * Checks that ButtonCheck passes its click listener the state from before the tap, and switches
 * only when the listener returns true.
 */
package com.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The listener decides whether a tap switches the button (the player buttons keep their state). */
@RunWith(RobolectricTestRunner.class)
public class ButtonCheckTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void listenerSeesOldStateAndItsAnswerDecides() {
        ButtonCheck button = new ButtonCheck(activity);
        boolean[] seen = new boolean[2];
        button.setOnButtonClick((b, checked) -> {
            seen[0] = checked;
            return true;
        });
        button.performClick();
        // The listener saw false, the state before the tap, and its answer of true let the button
        // become checked.
        assertFalse(seen[0]);
        assertTrue(button.IsChecked());

        button.setOnButtonClick((b, checked) -> false);
        button.performClick();
        // A value of 1 remains after a tap whose listener returns false, so that answer blocks the
        // switch.
        assertEquals(1, button.getBtnValue());
    }
}
