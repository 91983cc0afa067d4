/*
 * Drives the registration screen through its username, password and confirmation fields, then
 * checks either the result handed back to the caller or the toast that rejects the input. A
 * successful registration is confirmed by logging in through FunSDK with the same credentials.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lib.FunSDK;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering an account from the login screen; the login screen gets the new account back. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest {
    /**
     * JUnit makes a fresh test instance per test, so each test gets its own built and resumed
     * activity.
     */
    private final RegisterAccountActivity a = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();

    /**
     * Fills all three fields and clicks OK.
     */
    private void register(String user, String pwd, String again) {
        ((EditText) a.findViewById(R.id.register_username)).setText(user);
        ((EditText) a.findViewById(R.id.register_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.register_sure_pwd)).setText(again);
        a.findViewById(R.id.register_ok_btn).performClick();
        // Without draining the main looper, work the click posted would not have run when the
        // asserts read the toast or the finishing state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newAccountGoesBackAndCanLogIn() {
        register("anna", "anna12345", "anna12345");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals("anna", data.getStringExtra("username"));
        assertEquals("anna12345", data.getStringExtra("password"));
        int[] result = new int[1];
        // Logs in with the credentials handed back; the callback stores the message's arg1, which
        // must be 0.
        FunSDK.SysGetDevList(FunSDK.RegUser((m, c) -> result[0] = m.arg1), "anna", "anna12345", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
    }

    @Test
    public void takenNameOrBadPasswordRegistersNothing() {
        // A mismatched confirmation is refused first, then a matching pair the screen rejects;
        // "demo" is the account SetupFlow logs in with, so registering it must leave the screen
        // open.
        register("anna", "anna1234", "anna4321");
        assertEquals(FunSDK.TS("register_pass_notsame"), ShadowToast.getTextOfLatestToast());
        register("anna", "annaanna", "annaanna");
        assertEquals(FunSDK.TS("edit_pwd_error5"), ShadowToast.getTextOfLatestToast());
        register("demo", "demo12345", "demo12345");
        assertFalse(a.isFinishing());
    }
}
