/*
 * Checks the boot receiver by storing a last login type, setting the reported SDK level and
 * sending the boot broadcast through the application, then reading the next service Robolectric
 * recorded as started. SDK_INT is a static field changed by reflection, so the real value is kept
 * at construction and put back after each test.
 */
package com.sydevia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.mobile.utils.SPUtil;
import com.sydevia.service.AlarmPushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** After the phone starts, the alarm push service comes back for a user who was logged in. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before any test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private Intent boot(int lastLoginType, int sdkInt) {
        // The tests use 0 for no login and 1 for a login.
        SPUtil.getInstance(app).setSettingParam("last_login_type", lastLoginType);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // to the receiver the manifest names
        shadowOf(Looper.getMainLooper()).idle();
        // null when the receiver started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsThePushServiceForTheLastLogin() {
        Intent started = boot(1, Build.VERSION_CODES.N_MR1);
        assertEquals(AlarmPushService.class.getName(), started.getComponent().getClassName());
        // Building and starting the service from the recorded intent shows it starts without
        // throwing.
        Robolectric.buildService(AlarmPushService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void bootStartsNothingWithoutLoginOrFromAndroidO() {
        // Both calls must start nothing: no login on N_MR1, and a login on O.
        assertNull(boot(0, Build.VERSION_CODES.N_MR1));
        assertNull(boot(1, Build.VERSION_CODES.O));
    }
}
