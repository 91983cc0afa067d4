/*
 * Checks that each of the three add options on the add-device screen starts its own activity:
 * entry by serial number, quick configuration through the router reminder screen, and access-point
 * setup.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "+" of the device list opens the ways to add a device. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @Test
    public void offersTheWaysToAddADevice() {
        // getNextStartedActivity takes each intent off the queue, so every assertion sees only the
        // activity started by the click just before it.
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.add_device_by_sn).performClick();
        assertEquals(SnAddDevActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        add.findViewById(R.id.add_device_by_quick_config).performClick();
        assertEquals(RouteRemindActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        add.findViewById(R.id.add_device_by_ap).performClick();
        assertEquals(APConfigNetWorkTip.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
