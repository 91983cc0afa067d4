/*
 * Checks that the fish-eye bulb panel saves each change right away. Each check builds a new
 * FishEyeBulbView for the same serial and reads what it shows, so an assertion passes only if the
 * change reached the stored config. show() sets the device's local login, shows the panel in a new
 * container and drains the main looper before returning.
 */
package com.sydevia.componentview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lib.FunSDK;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bulb panel of the fish-eye camera (Camera.FishEye), saved at once. */
@RunWith(RobolectricTestRunner.class)
public class FishEyeBulbViewTest {
    private static final String FISH = "c0ffee0000000002";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private LinearLayout show(FishEyeBulbView panel) {
        FunSDK.DevSetLocalPwd(FISH, "admin", "fish123");
        LinearLayout container = new LinearLayout(activity);
        panel.showView(container, null);
        // Idling the main looper lets work the panel posts during showView finish before the
        // caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    @Test
    public void brightnessIsSavedNeverZeroAndOffHidesIt() {
        FishEyeBulbView bulb = new FishEyeBulbView(activity, FISH);
        LinearLayout panel = show(bulb);
        assertEquals(R.id.switch_open, ((RadioGroup) panel.findViewById(R.id.switch_radiogroup)).getCheckedRadioButtonId());
        SeekBar bar = panel.findViewById(R.id.change_light);
        assertEquals(50, bar.getProgress());

        // The progress is set to 0, then onStopTrackingTouch is called directly, as the end of a
        // drag would call it, to trigger the save. The next panel reads back 1 rather than 0, so
        // the stored brightness is raised to at least 1.
        bar.setProgress(0);
        bulb.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((SeekBar) show(new FishEyeBulbView(activity, FISH)).findViewById(R.id.change_light)).getProgress());

        // The off button is pressed, then clicked. A new panel then shows switch_close checked and
        // the show_control_light row GONE, so the off state is stored and it hides the brightness
        // control.
        View off = panel.findViewById(R.id.switch_close);
        off.setPressed(true);
        off.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout again = show(new FishEyeBulbView(activity, FISH));
        assertEquals(R.id.switch_close, ((RadioGroup) again.findViewById(R.id.switch_radiogroup)).getCheckedRadioButtonId());
        assertEquals(View.GONE, again.findViewById(R.id.show_control_light).getVisibility());
    }
}
