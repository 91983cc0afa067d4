/*
 * Drives the push-message service with cloud pushes whose data carry a device serial and an alarm
 * id, then reads the notification held under id 1 and the intent it would open when tapped. Each
 * id is built from today's date, the alarm time without colons and a two-digit index, so every
 * alarm falls on the current day. A login runs before each test, and the later assertions depend
 * on that account, on notifications being cleared between pushes, and on a per-device push setting
 * stored through SPUtil.
 */
package com.xm.csee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.xm.device.idr.ui.IDRVisitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A cloud push names a stored alarm; it becomes a notice that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyFireBaseMessagingService service;

    @Before
    public void start() {
        AccountLogin.login("demo", "demo1234");
        // The service is built fresh after the login, so it sees the logged-in account from its
        // first message.
        service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
    }

    /** Pushes today's alarm at time (the index-th in the device's list) and returns the notice shown. */
    private Notification push(String sn, String time, int index) {
        // Example: for time 12:30:05 and index 0, the id is the eight date digits, then 123005,
        // then 00, sixteen digits in all.
        String id = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + time.replace(":", "")
                + String.format(Locale.ENGLISH, "%02d", index);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("sn", sn).addData("id", id).build());
        // Runs any work queued on the main looper so the notification is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under id 1, which the tests that expect no notice
        // rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static Intent opens(Notification n) {
        // The saved intent is the one the notification's pending intent would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aMotionOpensItsPicture() {
        Notification n = push("c0ffee0000000001", "12:30:05", 0);
        assertEquals(FunSDK.TS("Video_Motion"), shadowOf(n).getContentTitle());
        Intent i = opens(n);
        assertEquals(AlarmPicViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("c0ffee0000000001", i.getStringExtra("devId"));
        // The intent also carries a flag marking that it was opened from a push notice; false
        // would be read if it were missing.
        assertTrue(i.getBooleanExtra("push_notice", false));
    }

    @Test
    public void aQuoteInThePushStillNotifiesAndAnotherAccountsDeviceNothing() {
        // Same time and index as the motion alarm, built inline so an extra msg field holding a
        // quoted string can be added.
        String id = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + "12300500";
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("sn", "c0ffee0000000001").addData("id", id).addData("msg", "\"Hi\"").build());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(FunSDK.TS("Video_Motion"), shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());

        // Clearing first means a null from the next push can only come from the account switch,
        // not from a notice left under id 1.
        nm.cancelAll();
        // After this login the doorbell serial pushed below yields no notice at all.
        AccountLogin.login("guest", "guest1234");
        assertNull(push("c0ffee0000000003", "09:05:00", 3));
    }

    @Test
    public void aDoorbellCallOpensTheCallScreenAndAMutedDeviceNothing() {
        Notification n = push("c0ffee0000000003", "09:05:00", 3);
        // This alarm's notice opens the alarm message list rather than a picture view.
        assertEquals(AlarmMessActivity.class.getName(), opens(n).getComponent().getClassName());
        // Besides posting the notice, the push started the call screen directly, passing the
        // serial under the key sn.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(IDRVisitorActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("c0ffee0000000003", call.getStringExtra("sn"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Push is turned off for the first device under a key made of device_push_ and its serial,
        // so the motion push that notified in the first test now gives null.
        SPUtil.getInstance(app).setSettingParam("device_push_c0ffee0000000001", false);
        assertNull(push("c0ffee0000000001", "12:30:05", 0));
    }
}
