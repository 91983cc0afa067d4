/*
 * Opens the alarm message list of one sensor, chosen by the subSn extra, for the device whose id
 * is in DataCenter.strOptDevID, or for the device named in sn_val when the intent is a push
 * notice. A push also makes that device current and resets the stored unread count kept for the
 * device and sensor pair. A new push handed to a running activity through newIntent reloads the
 * list for the new device and sensor. Each test reads the list through its adapter, so rows are
 * built with getView exactly as the ListView would build them.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Today's alarms of one sensor of the door lock, from the list or from a push. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetectionMsgTest {
    /**
     * Device id of the door lock whose sensors raise the alarms.
     */
    private static final String LOCK = "c0ffee0000000004";

    /**
     * The idle lets the alarm search answer arrive, so the adapter is filled when this returns.
     */
    private static AlarmDetectionMsg open(Intent intent) {
        AlarmDetectionMsg a = Robolectric.buildActivity(AlarmDetectionMsg.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void showsOnlyTheSensorsAlarmsOfTheDay() {
        // Without a push the device comes from strOptDevID.
        DataCenter.Instance().strOptDevID = LOCK;
        AlarmDetectionMsg a = open(new Intent().putExtra("subSn", "sens0002"));
        ListView list = a.findViewById(R.id.msg_list_view);
        // Only one alarm of sens0002 falls on the day shown.
        assertEquals(1, list.getAdapter().getCount());
        TextView msg = list.getAdapter().getView(0, null, list).findViewById(R.id.detection_msg_tv);
        assertEquals("Window opened", msg.getText().toString());
    }

    @Test
    public void aPushChoosesItsDeviceAndClearsTheSensorsCount() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // The unread count key is "sensor_push" followed by the device id and the sensor id; it
        // starts at 2 here.
        sp.setSettingParam("sensor_push" + LOCK + "sens0003", 2);
        // A different current device, so the test can see the push's sn_val take its place.
        DataCenter.Instance().strOptDevID = "c0ffee0000000001";
        AlarmDetectionMsg a = open(new Intent().putExtra("push_notice", true).putExtra("sn_val", LOCK).putExtra("subSn", "sens0003"));
        assertEquals(LOCK, DataCenter.Instance().strOptDevID);
        // Reading with a default of -1 and getting 0 shows the count was written as 0, not
        // removed.
        assertEquals(0, sp.getSettingParam("sensor_push" + LOCK + "sens0003", -1));
        // sens0003 has no alarms that day: the list is empty and the not-found toast is shown.
        assertEquals(0, ((ListView) a.findViewById(R.id.msg_list_view)).getAdapter().getCount());
        assertEquals(FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPushForAnotherDeviceSearchesItsSensor() {
        DataCenter.Instance().strOptDevID = LOCK;
        ActivityController<AlarmDetectionMsg> c = Robolectric.buildActivity(AlarmDetectionMsg.class, new Intent().putExtra("subSn", "sens0002")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Delivered to the activity already running for sens0002; it switches to another device
        // and its sens0007, whose single alarm replaces the earlier list.
        c.newIntent(new Intent().putExtra("push_notice", true).putExtra("sn_val", "c0ffee0000000006").putExtra("subSn", "sens0007"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = c.get().findViewById(R.id.msg_list_view);
        assertEquals(1, list.getAdapter().getCount());
        TextView msg = list.getAdapter().getView(0, null, list).findViewById(R.id.detection_msg_tv);
        assertEquals("Gate opened", msg.getText().toString());
    }
}
