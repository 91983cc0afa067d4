/*
 * Robolectric test of the alarm push log. It loads the demo device list, links one device's alarm
 * push and unlinks another through XMPushManager, each under a different DataCenter push type. It
 * then reads the two rows AlarmPushLogActivity lists, checking the serial, the push-type label and
 * the link state recorded for each operation.
 */
package com.sydevia.activity.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.sydevia.manager.XMPushManager;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alarm push log: one row per device whose alarm push was linked or unlinked, with the push services. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushLogActivityTest {
    /**
     * Each log row holds one list item per field; the value is the text of that item's right-hand
     * TextView.
     */
    private static String right(View row, int id) {
        return ((TextView) row.findViewById(id).findViewById(R.id.lsi_right_tv)).getText().toString();
    }

    @Test
    public void linkedAndUnlinkedDevicesAreListed() {
        // RegUser returns the user handle, whose callback ignores every message. SysGetDevList
        // then loads the demo account's devices, and the idle lets their callbacks run.
        FunSDK.SysGetDevList(FunSDK.RegUser((m, c) -> 0), "demo", "demo1234", 0);
        shadowOf(Looper.getMainLooper()).idle();
        XMPushManager push = new XMPushManager(RuntimeEnvironment.getApplication(), (m, c) -> 0);
        // The push type is recorded with each operation, so the two rows below show different
        // push-type labels (type 2 here, type 1 for the unlink).
        DataCenter.Instance().setPushType(2);
        push.linkAlarm("c0ffee0000000001", "Camera", 0);
        shadowOf(Looper.getMainLooper()).idle();
        DataCenter.Instance().setPushType(1);
        push.unLinkAlarm("c0ffee0000000003", 0);
        shadowOf(Looper.getMainLooper()).idle();

        AlarmPushLogActivity a = Robolectric.buildActivity(AlarmPushLogActivity.class).setup().get();
        ListView list = a.findViewById(R.id.alarm_push_log);
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a new row.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("c0ffee0000000001", right(first, R.id.alarm_push_devid));
        assertEquals("雄迈推送和Google推送", right(first, R.id.alarm_push_push_type));
        assertEquals("订阅了", right(first, R.id.alarm_push_link_enable));
        // Passing first as convertView lets the adapter rebind that same view for row 1, so row
        // 0's values must be checked before this call.
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("c0ffee0000000003", right(second, R.id.alarm_push_devid));
        assertEquals("雄迈推送", right(second, R.id.alarm_push_push_type));
        assertEquals("没订阅", right(second, R.id.alarm_push_link_enable));
    }
}
