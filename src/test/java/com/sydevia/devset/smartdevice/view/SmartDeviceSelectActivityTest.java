/*
 * Checks the kind grid of the select screen and how the screen handles the add screen's result. A
 * kind starts AddAlarmDetectionActivity for a result with the sensor type. A cancelled result
 * shows a failure toast and keeps the screen open, and a success with a DevID shows a success
 * toast and finishes it.
 */
package com.sydevia.devset.smartdevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Choosing the kind of smart device to add; the add screen's answer closes it or not. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceSelectActivityTest {

    @Test
    public void aKindStartsTheSensorPairingAndItsSuccessClosesTheScreen() {
        SmartDeviceSelectActivity a = Robolectric.buildActivity(SmartDeviceSelectActivity.class).setup().get();
        GridView kinds = a.findViewById(R.id.smart_dev_gv);
        assertEquals(8, kinds.getAdapter().getCount());
        // The adapter builds the first cell without a parent view of its own, and its text must be
        // the translated name of the infrared sensor.
        TextView first = kinds.getAdapter().getView(0, null, kinds).findViewById(R.id.text);
        assertEquals(FunSDK.TS("Human_infrared_sensor"), first.getText().toString());

        // performItemClick with a null view still reaches the grid's click listener with position
        // 5; the kind at that position starts pairing as TYPE_SENSOR.
        kinds.performItemClick(null, 5, 5);
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddAlarmDetectionActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(AddAlarmDetectionActivity.TYPE_SENSOR, add.intent.getIntExtra("type", -1));

        // Results are handed to the screen by hand: first a cancel with no data, then OK with the
        // new sensor's DevID.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FunSDK.TS("add_failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("DevID", "sens0004"));
        assertEquals(FunSDK.TS("add_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
