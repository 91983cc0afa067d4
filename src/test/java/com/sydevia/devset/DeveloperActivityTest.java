/*
 * Opens the doorbell as logged in, starts its developer screen, checks the values it read, then
 * changes the push interval and the breathing-lamp switch and saves. The assertions read the
 * device store's configs rather than the screen, so they show what was written. The toast and the
 * finishing screen show that the save path ran to its end.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRSetup;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older doorbell's developer settings, read one after the other and written back in turn. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void theChosenPushIntervalAndLampAreWritten() {
        IDRSetup.openDoorbell();
        DeveloperActivity a = IDRSetup.start(DeveloperActivity.class);
        Spinner push = a.findViewById(R.id.message_push_interval);
        assertEquals(1, push.getSelectedItemPosition()); // 30 s
        // The lamp row is checked as shown before the checkbox inside it is clicked below.
        assertEquals(View.VISIBLE, a.findViewById(R.id.relaLayoutOpenBreath).getVisibility());

        long t = SystemClock.uptimeMillis();
        // A down touch reaches the spinner before setSelection, so the selection change follows a
        // touch as a user's would.
        push.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        push.setSelection(2);
        // Idling runs the posted selection callback before the lamp click and the save, so the
        // save sees position 2.
        IDRSetup.idle();
        a.findViewById(R.id.checkBoxOpenBreath).performClick();
        a.findViewById(R.id.xtb_right_tv).performClick();
        IDRSetup.idle();

        JSONObject configs = Store.device(IDRSetup.DOORBELL).getJSONObject("configs");
        // Position 2 of the interval spinner is written as PushInterval 120, up from the 30 s read
        // at position 1.
        assertEquals(120, configs.getJSONObject("NetWork.PMS").getIntValue("PushInterval"));
        // The lamp starts on, with its row shown; one click turns it off, which is written as
        // OpenLamp false.
        assertFalse(configs.getJSONObject("System.OpenBreathLamp").getBooleanValue("OpenLamp"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
