/*
 * Covers the screen shown after a third-party sign-in that no account is tied to, opened with
 * Login_type 5: it first shows a tip with a link button and a skip action in the title bar, and
 * the link button opens a form for user name, password and repeated password. start() first makes
 * a sign-in call with SysGetDevListEx so the cloud has that sign-in to link, then builds the
 * activity. The result intent's action tells the caller which way was taken,
 * BindAccountSuccessfully or JumpOverBindAccount, and form errors appear one at a time in a single
 * TextView.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A third-party sign-in that no account knows is linked to an account, or the link skipped. */
@RunWith(RobolectricTestRunner.class)
public class BindOtherAccountTest {

    private BindOtherAccount start() {
        // the WeChat user the stand-in cloud was asked about and doesn't know yet
        FunSDK.SysGetDevListEx(FunSDK.RegUser((m, c) -> 0), "wx-openid-new", "wx", 4, 0);
        // Login_type 5 tells the screen which kind of sign-in it is linking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindOtherAccount.class).putExtra("Login_type", 5);
        BindOtherAccount a = Robolectric.buildActivity(BindOtherAccount.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Types all three fields and confirms, then idles so the cloud's answer has been handled
     * before the caller checks.
     */
    private void fill(BindOtherAccount a, String user, String pwd, String again) {
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        ((EditText) a.findViewById(R.id.repassword)).setText(again);
        a.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkingToAnAccountReportsSuccess() {
        BindOtherAccount a = start();
        a.findViewById(R.id.bind_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // guest with guest1234 is an existing account, so the link succeeds and the screen
        // finishes with RESULT_OK.
        fill(a, "guest", "guest1234", "guest1234");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("BindAccountSuccessfully", shadowOf(a).getResultIntent().getAction());
    }

    @Test
    public void formErrorsShowOneAtATime() {
        BindOtherAccount a = start();
        a.findViewById(R.id.bind_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The repeated password differs by one character, so the form shows pass_notsame.
        fill(a, "guest", "guest1234", "guest12345");
        TextView error = a.findViewById(R.id.showError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(FunSDK.TS("pass_notsame"), error.getText().toString());
        // With the passwords now matching, a name that starts with a digit gives illegal_username
        // in the same TextView, replacing the earlier message.
        fill(a, "9guest", "guest1234", "guest1234");
        assertEquals(FunSDK.TS("illegal_username"), error.getText().toString());
    }

    @Test
    public void backFromTheFormReturnsToTheTipThenSkipLinksNothing() {
        BindOtherAccount a = start();
        a.findViewById(R.id.bind_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the form returns to the tip instead of leaving the screen.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.bind_account).isShown());
        // The title bar's right text is the skip action.
        a.findViewById(R.id.xtb_right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("JumpOverBindAccount", shadowOf(a).getResultIntent().getAction());
    }
}
