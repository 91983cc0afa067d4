/*
 * Checks how ErrorManager turns SDK error codes into prompts, with a login screen in front under
 * Robolectric. Each test builds that screen, triggers errors either by a real login or by calling
 * ShowError directly, and reads the texts from the latest shown dialog. The second test follows
 * the restart offer through to the alarm it schedules.
 */
package com.mobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.ui.controls.dialog.ErrorPromptDlg;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's error codes as the user sees them; -605005 offers to restart the app. */
@RunWith(RobolectricTestRunner.class)
public class ErrorManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LoginPageActivity screen() {
        // The privacy agreement is marked as given before the screen is built.
        SPUtil.getInstance(app).setSettingParam("is_agree_app_privacy", true);
        LoginPageActivity a = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        // Runs the tasks posted to the main looper so the screen has settled before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String shown(int id) {
        // Only the most recent dialog is read, so each check sees the prompt shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void codesShowTheirTextFromTheTableOrTheSdk() {
        LoginPageActivity a = screen();
        ((EditText) a.findViewById(R.id.login_page_username)).setText("nobody");
        ((EditText) a.findViewById(R.id.password)).setText("nobody123");
        // An unknown account makes the SDK's login fail, and its code must show the table's text.
        a.findViewById(R.id.login_page_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunSDK.TS("User_not_exist"), shown(R.id.error_prompt_msg));

        assertEquals(-1, ErrorManager.Instance().ShowError(5128, -100000, "", true));
        assertEquals(FunSDK.TS("Device_not_online2"), shown(R.id.error_prompt_msg));
        // The detail line is the error code, then the message id, then a trailing space.
        assertEquals("-100000 5128 ", shown(R.id.error_prompt_detail));
        ErrorManager.Instance().ShowError(5128, -1, "", false);
        // A code the table lacks falls back to the generic text.
        assertEquals(FunSDK.TS("Unknown_Error"), shown(R.id.error_prompt_msg));
        // "not supported" and "config not held" are no fault to tell
        ErrorPromptDlg.getInstance(a).onDissmiss();
        ErrorManager.Instance().ShowError(5128, -11406, "", false);
        ErrorManager.Instance().ShowError(5128, -400009, "", false);
        assertFalse(ErrorPromptDlg.getInstance(a).isShowing());
    }

    @Test
    public void lostSessionRestartsTheApp() {
        LoginPageActivity a = screen();
        ErrorManager.Instance().ShowError(5000, -605005, "", false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS("Network_Error_Restart_APP"), shown(R.id.tv_dialog_tip));
        // Confirming schedules the restart through AlarmManager and finishes the current screen.
        prompt.findViewById(R.id.rl_dialog_positive).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WelcomePageActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
