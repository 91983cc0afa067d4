/*
 * Builds the device settings menu for three standin devices and checks which rows show. A camera
 * shows cloud status and the plain password row. A lock swaps that row for
 * password-and-permissions and adds a power row. A sensor-hub camera offers smart devices. The
 * tests also follow the network row through a denied, then granted, location permission, and lock
 * updates posted on EventBus.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.GetAllDevListBean;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.smartdevice.view.SmartDeviceAlarmActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device settings menu, its rows by the device's abilities, the lock's rows, the network row's permission. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingActivityTest {
    /**
     * The device is opened before the menu is built, so the rows reflect that device's abilities.
     */
    private DevSettingActivity open(String sn) {
        StandinDevice.open(sn);
        DevSettingActivity a = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        StandinDevice.idle();
        return a;
    }

    private int visibility(DevSettingActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void cameraMenuShowsCloudStatusAndOpensBasicSettings() {
        DevSettingActivity a = open(StandinDevice.CAMERA);
        ListSelectItem cloud = a.findViewById(R.id.storage_cloud);
        assertEquals(View.VISIBLE, cloud.getVisibility());
        // For the camera, cloud storage reads in_normal_use. The camera also gets psd_manage, but
        // neither the lock's psd_and_per row nor the smart-device row.
        assertEquals(FunSDK.TS("in_normal_use"), cloud.getRightText());
        assertEquals(View.VISIBLE, visibility(a, R.id.psd_manage));
        assertEquals(View.GONE, visibility(a, R.id.psd_and_per));
        assertEquals(View.GONE, visibility(a, R.id.smart_device_set));
        a.findViewById(R.id.basic_set).performClick();
        assertEquals(DevBasicSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkRowOpensOnlyWithLocationPermission() {
        DevSettingActivity a = open(StandinDevice.CAMERA);
        assertEquals(View.VISIBLE, visibility(a, R.id.net_work_setting));
        // The first click happens without the location permission. Any activity it queued is
        // drained, so the null check after the denial sees only what that result starts.
        a.findViewById(R.id.net_work_setting).performClick();
        StandinDevice.idle();
        shadowOf(a).getNextStartedActivity();
        // The denial is delivered by calling the result method directly, and no screen follows it.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        StandinDevice.idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once Robolectric grants the permission, the same click opens DevNetWorkSettingActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.findViewById(R.id.net_work_setting).performClick();
        StandinDevice.idle();
        assertEquals(DevNetWorkSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boundLockSwapsThePasswordRowAndFollowsLockUpdates() {
        // The lock is woken before the menu is built, as in the alarm tests.
        FunSDK.DevWakeUp(FunSDK.RegUser((m, e) -> 0), StandinDevice.LOCK, 0);
        DevSettingActivity a = open(StandinDevice.LOCK);
        assertEquals(View.VISIBLE, visibility(a, R.id.psd_and_per));
        assertEquals(View.GONE, visibility(a, R.id.psd_manage));
        assertEquals(View.VISIBLE, visibility(a, R.id.door_lock_power));
        assertTrue(a.findViewById(R.id.door_lock_power).isEnabled());
        assertEquals(View.VISIBLE, visibility(a, R.id.smart_device_set));

        // An update for another serial leaves the rows alone. An update for this lock with true
        // restores psd_manage, hides psd_and_per and takes the power row out of view.
        EventBus.getDefault().post(new DoorlockUpdate("another", true));
        assertEquals(View.VISIBLE, visibility(a, R.id.psd_and_per));
        EventBus.getDefault().post(new DoorlockUpdate(StandinDevice.LOCK, true));
        assertEquals(View.GONE, visibility(a, R.id.psd_and_per));
        assertEquals(View.VISIBLE, visibility(a, R.id.psd_manage));
        assertFalse(visibility(a, R.id.door_lock_power) == View.VISIBLE);
    }

    /** A camera that is a sensor hub opens its sensors, in its current mode, and a sensor's alarms from its menu. */
    @Test
    public void sensorHubCameraOpensItsSensors() {
        // PTZ is the standin sensor hub. Its smart-device row opens the sensor screen, which shows
        // mode_at_home and one sensor, Gate sensor.
        DevSettingActivity a = open(StandinDevice.PTZ);
        assertEquals(View.VISIBLE, visibility(a, R.id.smart_device_set));
        a.findViewById(R.id.smart_device_set).performClick();
        SmartDeviceAlarmActivity s = Robolectric.buildActivity(SmartDeviceAlarmActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        StandinDevice.idle();
        assertEquals(FunSDK.TS("mode_at_home"), ((TextView) s.findViewById(R.id.title)).getText().toString());
        ListView sensors = s.findViewById(R.id.smart_device_list_view);
        assertEquals(1, sensors.getAdapter().getCount());
        assertEquals("Gate sensor", ((GetAllDevListBean) sensors.getAdapter().getItem(0)).DevName);
        // Clicking the sensor row starts the alarm message list, which is built from that intent
        // and lists one message.
        sensors.getAdapter().getView(0, null, sensors).findViewById(R.id.item_ll).performClick();
        AlarmDetectionMsg alarms = Robolectric.buildActivity(AlarmDetectionMsg.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        StandinDevice.idle();
        assertEquals(1, ((ListView) alarms.findViewById(R.id.msg_list_view)).getAdapter().getCount());
    }
}
