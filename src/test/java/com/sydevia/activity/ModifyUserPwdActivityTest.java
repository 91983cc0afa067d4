/*
 * Exercises the password-change screen against the shared preferences store. Each case logs in a
 * fixed user with a known saved password, fills the old, new and confirm fields, and clicks OK. It
 * then drains the main looper, so the assertions read the toast, the finishing flag and the saved
 * password only after queued results have landed.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Changing the password of the account logged in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserPwdActivityTest {
    private final SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Resets the login user and the saved password on every call, so the second call in a test
     * starts from guest1234 whatever the first call did.
     */
    private ModifyUserPwdActivity change(String old, String pwd, String again) {
        DataCenter.Instance().setCurrentLoginUser("guest");
        sp.setSettingParam("user_password", "guest1234");
        ModifyUserPwdActivity a = Robolectric.buildActivity(ModifyUserPwdActivity.class).setup().get();
        assertEquals("guest", ((EditText) a.findViewById(R.id.modify_username)).getText().toString());
        ((EditText) a.findViewById(R.id.modify_old_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.modify_new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.modify_sure_pwd)).setText(again);
        a.findViewById(R.id.modify_ok_btn).performClick();
        // Runs main-thread work queued by the click, such as a result posted back or a toast,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void newPasswordIsKeptForTheNextLogin() {
        ModifyUserPwdActivity a = change("guest1234", "guest5678", "guest5678");
        assertEquals(FunSDK.TS("Modify_pwd_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("guest5678", sp.getSettingParam("user_password", ""));
    }

    @Test
    public void badInputOrWrongOldPasswordChangesNothing() {
        change("guest1234", "guest5678", "guest8765");
        assertEquals(FunSDK.TS("register_pass_notsame"), ShadowToast.getTextOfLatestToast());
        // This old password differs from the saved one, so the screen must stay open and the store
        // must keep guest1234.
        ModifyUserPwdActivity a = change("wrong1234", "guest5678", "guest5678");
        assertFalse(a.isFinishing());
        assertEquals("guest1234", sp.getSettingParam("user_password", ""));
    }
}
