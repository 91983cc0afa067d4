/*
 * Pairs sub-devices with a door lock: once the lock's device list is loaded, the lock is woken and
 * made the current device, each AddAlarmDetectionActivity opened with a type pairs a waiting
 * sub-device of that type, returns its id as DevID with RESULT_OK, and the lock's record in Store
 * gains it. When nothing of the asked type is still waiting, the activity stays open with a retry
 * button and the failed state text. The assertions read the pairing results straight from the
 * lock's JSON record through Store.device.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sensor and a door lock waiting near the device are paired and handed back. */
@RunWith(RobolectricTestRunner.class)
public class AddAlarmDetectionActivityTest {
    /**
     * Device id of the door lock, used both for the login data and for the Store record.
     */
    private static final String LOCK = "c0ffee0000000004";

    /**
     * Builds the activity with the sub-device type as the type extra; the idle lets the pairing
     * answer arrive, so the result is already set when this returns.
     */
    private static AddAlarmDetectionActivity add(int type) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AddAlarmDetectionActivity.class).putExtra("type", type);
        AddAlarmDetectionActivity a = Robolectric.buildActivity(AddAlarmDetectionActivity.class, it).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void subDevicesWaitingArePairedOnceEach() {
        // A one-element array, because the callback lambda can only write through an effectively
        // final reference; it receives the raw device-list data.
        byte[][] list = new byte[1][];
        int h = FunSDK.RegUser((msg, ex) -> {
            list[0] = ex.pData;
            return 0;
        });
        FunSDK.SysGetDevList(h, "demo", "demo1234", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Loading the list into DataCenter is what lets GetDBDeviceInfo find the lock below.
        DataCenter.Instance().UpdateData(list[0]);
        FunSDK.DevWakeUp(h, LOCK, 0);
        // The activity pairs with whatever device is current in DataCenter, so this must come
        // before any add().
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(LOCK));

        AddAlarmDetectionActivity sensor = add(AddAlarmDetectionActivity.TYPE_SENSOR);
        assertEquals(Activity.RESULT_OK, shadowOf(sensor).getResultCode());
        assertEquals("sens0004", shadowOf(sensor).getResultIntent().getStringExtra("DevID"));
        JSONArray sensors = Store.device(LOCK).getJSONArray("sensors");
        // The newly paired sensor is appended as the last entry of the lock's sensors array.
        assertEquals("sens0004", sensors.getJSONObject(sensors.size() - 1).getString("DevID"));

        AddAlarmDetectionActivity lock = add(AddAlarmDetectionActivity.TYPE_DOOR_LOCK);
        assertEquals("lock0002", shadowOf(lock).getResultIntent().getStringExtra("DevID"));
        // The lock had one door lock before, so two entries now.
        assertEquals(2, Store.device(LOCK).getJSONArray("doorLocks").size());

        // A second sensor request finds none waiting: the activity does not finish, retry is
        // visible and the lock's pairable list is empty, so each waiting sub-device was paired
        // once.
        AddAlarmDetectionActivity none = add(AddAlarmDetectionActivity.TYPE_SENSOR);
        assertFalse(none.isFinishing());
        assertEquals(View.VISIBLE, none.findViewById(R.id.add_detection_retry).getVisibility());
        assertEquals(FunSDK.TS("add_failed"), ((TextView) none.findViewById(R.id.add_detection_state)).getText().toString());
        assertTrue(Store.device(LOCK).getJSONArray("pairable").isEmpty());
    }
}
