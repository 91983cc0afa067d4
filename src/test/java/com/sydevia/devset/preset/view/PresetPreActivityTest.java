/*
 * Starts the preset introduction through actionStart with smart type 1 and builds it from the
 * intent that call started. The test then checks that its start button opens the preset screen
 * with the same smart type and that the introduction finishes.
 */
package com.sydevia.devset.preset.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The preset introduction leads on to the preset screen of the same smart type. */
@RunWith(RobolectricTestRunner.class)
public class PresetPreActivityTest {
    @Test
    public void startOpensThePresetScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PresetPreActivity.actionStart(from, 1);
        // actionStart records its intent on the plain activity, and the introduction is built from
        // that recorded intent.
        PresetPreActivity a = Robolectric.buildActivity(PresetPreActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.preset_pre_start).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PresetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(PresetActivity.SMART_TYPE, -1));
        assertTrue(a.isFinishing());
    }
}
