/*
 * Checks that creating the notification listener service queues a start of AlarmPushService on the
 * main looper 5000 ms later, but only for a stored last login type of 1, not 0. It also checks
 * that the started push service posts its foreground notification on its own channel. A helper
 * stores the login type, creates the listener and advances the clock in two steps to pin the
 * delay.
 */
package com.sydevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mobile.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The notification listener keeps the alarm push alive. */
@RunWith(RobolectricTestRunner.class)
public class XMNotificationListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startedAfterBind(int lastLoginType) {
        SPUtil.getInstance(app).setSettingParam("last_login_type", lastLoginType);
        Robolectric.buildService(XMNotificationListenerService.class).create();
        // 4900 ms first: nothing may have started yet. The following 100 ms must then bring the
        // start, so a shorter delay fails the null check and a longer one returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startsPushServiceFiveSecondsAfterBind() {
        Intent started = startedAfterBind(1);
        assertEquals(AlarmPushService.class.getName(), started.getComponent().getClassName());
        // started in the foreground (API 26 on), it goes to the foreground with its own channel
        AlarmPushService service = Robolectric.buildService(AlarmPushService.class, started).create().startCommand(0, 1).get();
        assertEquals("alarm_push", shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    @Test
    public void neverLoggedInStartsNothing() {
        // With login type 0 no start is queued even after the full 5000 ms, so the helper returns
        // null.
        assertNull(startedAfterBind(0));
    }
}
