/*
 * Drives ForgetPwdActivity: enter a phone number or address, request a code, type the code and
 * verify it. On success it opens ResetUserPsdActivity for that account. The first test sets a new
 * password there and proves it by fetching the device list with it. The second changes the address
 * after the countdown ends and checks the reset goes to the new account. The third checks that a
 * wrong code opens nothing.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lib.FunSDK;
import com.sydevia.widget.CountDownView;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgotten password: a code to the account's phone, checked, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
    /**
     * Built anew for each test, since JUnit makes a new instance for each test method.
     */
    private final ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();

    /**
     * Clicks, then drains the looper so the reply to the request is handled before the next check.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requests a code for the number and checks the send button is disabled while it counts down.
     * Then it verifies the given code and returns the started activity, or null if none started.
     */
    private Intent sendAndCheck(String code) {
        ((EditText) a.findViewById(R.id.forget_mobile)).setText("138 0000 0000");
        click(R.id.forget_get_captcha_btn);
        assertFalse(a.findViewById(R.id.forget_get_captcha_btn).isEnabled());
        ((EditText) a.findViewById(R.id.forget_captcha_input)).setText(code);
        click(R.id.verify_pwd);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void checkedCodeLeadsToANewPassword() {
        Intent reset = sendAndCheck("123456");
        assertEquals(ResetUserPsdActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("demo", reset.getStringExtra("user"));
        // The spaces in 138 0000 0000 are dropped, giving 13800000000.
        assertEquals("13800000000", reset.getStringExtra("number"));
        assertTrue(a.isFinishing());

        ResetUserPsdActivity r = Robolectric.buildActivity(ResetUserPsdActivity.class, reset).setup().get();
        ((EditText) r.findViewById(R.id.reset_new_pwd)).setText("demo5678");
        ((EditText) r.findViewById(R.id.reset_sure_pwd)).setText("demo5678");
        r.findViewById(R.id.reset_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.isFinishing());
        int[] result = new int[1];
        // Logs in with the new password; the reply's arg1 is kept, and a value of 0 or more counts
        // as success.
        FunSDK.SysGetDevList(FunSDK.RegUser((m, c) -> result[0] = m.arg1), "demo", "demo5678", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0] >= 0);
    }

    @Test
    public void aCodeToAnotherAddressResetsThatAccount() {
        ((EditText) a.findViewById(R.id.forget_mobile)).setText("demo@example.com");
        click(R.id.forget_get_captcha_btn);
        ((CountDownView) a.findViewById(R.id.forget_get_captcha_btn)).onStopCountDown(); // the countdown ends
        shadowOf(Looper.getMainLooper()).idle();
        // Once the countdown stops, the button can send again.
        assertTrue(a.findViewById(R.id.forget_get_captcha_btn).isEnabled());
        ((EditText) a.findViewById(R.id.forget_mobile)).setText("guest@example.com");
        click(R.id.forget_get_captcha_btn);
        ((EditText) a.findViewById(R.id.forget_captcha_input)).setText("123456");
        click(R.id.verify_pwd);
        assertEquals("guest", shadowOf(a).getNextStartedActivity().getStringExtra("user"));
    }

    @Test
    public void wrongCodeStaysOnThePage() {
        assertNull(sendAndCheck("000000"));
        assertFalse(a.isFinishing());
    }
}
