/*
 * Drives the white light panel through show(), which installs two listeners, shows the panel and
 * idles the main looper. One listener counts wait dialogs and the other records the last time the
 * panel asks for. Each saved value is checked by reading it back from a newly built panel.
 * DoubleLight goes through the same helper for the motion light level. Both arrays are fields, so
 * every panel shown within one test writes to the same counters.
 */
package com.sydevia.componentview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The white light panel of the fish-eye camera (Camera.WhiteLight), saved at once. */
@RunWith(RobolectricTestRunner.class)
public class WhileLightViewTest {
    private static final String FISH = "c0ffee0000000002";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A single counter that goes up on showWaitDialog and down on dismissDialog, so 0 means every
     * wait dialog shown has been dismissed.
     */
    private final int[] waits = new int[1];
    /**
     * The arguments of the latest updateTime call: hour, minute, then 1 if it was the open time or
     * 0 for the close time.
     */
    private final int[] asked = new int[3];

    private LinearLayout show(WhileLightView panel) {
        FunSDK.DevSetLocalPwd(FISH, "admin", "fish123");
        panel.setStateChangeListener(new StateChangeListener() {
            @Override
            public void showWaitDialog() {
                waits[0]++;
            }

            @Override
            public void dismissDialog() {
                waits[0]--;
            }
        });
        panel.setTimeSettingListener(new TimeSettingListener() {
            @Override
            public void updateTime(int hour, int minute, boolean isOpenTime) {
                asked[0] = hour;
                asked[1] = minute;
                asked[2] = isOpenTime ? 1 : 0;
            }

            // Left empty because the test applies a picked time by calling the panel's own
            // setTime.
            @Override
            public void setTime(int hour, int minute, boolean isOpenTime) {
            }
        });
        LinearLayout container = new LinearLayout(activity);
        panel.showView(container, null);
        idle();
        return container;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view is marked pressed around performClick and the flag is cleared afterwards, so a view
     * does not stay pressed for later taps.
     */
    private static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    private static int checked(View panel) {
        return ((RadioGroup) panel.findViewById(R.id.switch_white_light_radio_group)).getCheckedRadioButtonId();
    }

    @Test
    public void timingModeIsSavedWithThePeriodPicked() {
        LinearLayout panel = show(new WhileLightView(activity, FISH));
        assertEquals(R.id.switch_auto_white_light, checked(panel));
        assertEquals(0, waits[0]);

        tap(panel.findViewById(R.id.switch_timing_white_light));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.time_setting).getVisibility());
        assertEquals("18:00", ((TextView) panel.findViewById(R.id.open_setting_text_white_light)).getText().toString());
        // Clicking the close-time row asks the listener for a time. asked gets hour 6 and
        // isOpenTime 0, next to the 18:00 open time shown for the open row.
        panel.findViewById(R.id.setting_close_time_rl_white_light).performClick();
        assertEquals(6, asked[0]);
        assertEquals(0, asked[2]);
        idle();

        // The second panel shows timing mode checked, which proves the mode was saved. setTime(7,
        // 5, false) fills the close time, and the text is zero-padded to 07:05.
        WhileLightView again = new WhileLightView(activity, FISH);
        LinearLayout shown = show(again);
        assertEquals(R.id.switch_timing_white_light, checked(shown));
        again.setTime(7, 5, false);
        assertEquals("07:05", ((TextView) shown.findViewById(R.id.close_setting_text_white_light)).getText().toString());
        idle();
        // After idling, the wait dialogs opened for the save have all been dismissed, and a third
        // panel shows the saved 07:05.
        assertEquals(0, waits[0]);
        assertEquals("07:05", ((TextView) show(new WhileLightView(activity, FISH))
                .findViewById(R.id.close_setting_text_white_light)).getText().toString());
    }

    @Test
    public void motionLightLevelFollowsTheTouchedSpinnerOnly() {
        // DoubleLight is passed to show(WhileLightView), so it has to be a WhileLightView subtype.
        LinearLayout panel = show(new DoubleLight(activity, FISH));
        tap(panel.findViewById(R.id.switch_intelligent_white_light));
        Spinner level = panel.findViewById(R.id.setting_intelligent_sensitivity);
        assertEquals(1, level.getSelectedItemPosition());
        idle();

        // setSelection without any touch leaves the stored level at 1. Only after an ACTION_DOWN
        // on the spinner is the next selection, 0, saved.
        level.setSelection(2);
        idle();
        assertEquals(1, storedLevel());
        level.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        level.setSelection(0);
        idle();
        assertEquals(0, storedLevel());
    }

    /** The level position a new panel shows. */
    private int storedLevel() {
        // A new panel is built on every call, so the position reflects the stored config rather
        // than this panel's views.
        return ((Spinner) show(new DoubleLight(activity, FISH)).findViewById(R.id.setting_intelligent_sensitivity))
                .getSelectedItemPosition();
    }
}
