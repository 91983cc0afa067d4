/*
 * Exercises the alert's button setters and its not-again check on a Robolectric activity. Views
 * are read from the latest dialog Robolectric recorded, so each setter must already act on the
 * shown dialog when it returns.
 */
package com.sydevia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's alert, with one or two buttons and the "don't show again" check. */
@RunWith(RobolectricTestRunner.class)
public class MyAlertDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dividerOnlyBetweenTwoButtons() {
        MyAlertDialog dialog = new MyAlertDialog(activity);
        int[] clicks = new int[1];
        dialog.setNegativeButton("Cancel", v -> clicks[0]++);
        View divider = ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_divider);
        // With only the negative button set the divider stays hidden; adding the positive one
        // shows it, even with a null listener.
        assertEquals(View.GONE, divider.getVisibility());
        dialog.setPositiveButton("OK", null);
        assertEquals(View.VISIBLE, divider.getVisibility());
        // The click on the negative area reaches the listener given to setNegativeButton, counted
        // in the one-slot array.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_negative).performClick();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void notAgainCheckToggles() {
        MyAlertDialog dialog = new MyAlertDialog(activity);
        dialog.setNotAgainVisibility(View.VISIBLE, "Do not show again");
        // The box starts unchecked, and one click on it checks it.
        assertFalse(dialog.isNotAgainChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.cbNotAgain).performClick();
        assertTrue(dialog.isNotAgainChecked());
    }
}
