/*
 * Robolectric tests of LoggingSettingActivity. They check the default server and port it shows and
 * that the title bar's right icon saves server, port and switch values to SPUtil and finishes. A
 * cleared port must not stop the save. The notification row must start the system's
 * notification-listener settings and, after a resume, reflect that Settings.Secure lists the app's
 * listener.
 */
package com.sydevia.activity.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.EditText;

import com.mobile.utils.SPUtil;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Log settings: defaults shown, the switches and the server saved; the notification row follows the system. */
@RunWith(RobolectricTestRunner.class)
public class LoggingSettingActivityTest {
    @Test
    public void switchesAndServerAreSaved() {
        LoggingSettingActivity a = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        EditText server = a.findViewById(R.id.et_logging_setting_server);
        EditText port = a.findViewById(R.id.et_logging_setting_port);
        // Defaults shown when nothing has been saved.
        assertEquals("203.0.113.61", server.getText().toString());
        assertEquals("9911", port.getText().toString());

        server.setText("192.0.2.7");
        port.setText("9000");
        // Toggles the UI and network switches once each, leaving the file switch untouched.
        a.findViewById(R.id.iv_ui_show).performClick();
        a.findViewById(R.id.iv_net_show).performClick();
        // The right icon saves everything and finishes.
        a.findViewById(R.id.xtb_right_iv).performClick();

        SPUtil sp = SPUtil.getInstance(a);
        assertEquals("192.0.2.7", sp.getSettingParam("logging_server", ""));
        // The port text is saved as an int: "9000" becomes 9000.
        assertEquals(9000, sp.getSettingParam("logging_port", 0));
        // Saved values after the two toggles: ui 0, file 2 (untouched), net 4.
        assertEquals(0, sp.getSettingParam("logging_ui", -1));
        assertEquals(2, sp.getSettingParam("logging_file", -1));
        assertEquals(4, sp.getSettingParam("logging_net", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aClearedPortStillSavesTheServer() {
        LoggingSettingActivity a = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_logging_setting_server)).setText("192.0.2.7");
        ((EditText) a.findViewById(R.id.et_logging_setting_port)).setText("");
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals("192.0.2.7", SPUtil.getInstance(a).getSettingParam("logging_server", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationRowOpensTheSystemScreenAndShowsTheGrantOnReturn() {
        ActivityController<LoggingSettingActivity> c = Robolectric.buildActivity(LoggingSettingActivity.class).setup();
        LoggingSettingActivity a = c.get();
        // The row reads 0 while the app's listener is not enabled.
        assertEquals(0, a.GetIntValue(R.id.iv_notification));
        a.findViewById(R.id.iv_notification).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // The value uses the "package/class" form the system keeps for enabled listeners.
        Settings.Secure.putString(a.getContentResolver(), "enabled_notification_listeners",
                a.getPackageName() + "/com.sydevia.service.XMNotificationListenerService");
        // The row is refreshed on resume, so a pause and resume makes it pick up the new setting.
        c.pause().resume();
        assertEquals(1, a.GetIntValue(R.id.iv_notification));
    }
}
