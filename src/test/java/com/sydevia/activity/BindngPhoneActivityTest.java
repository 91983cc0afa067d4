/*
 * Links a phone number to the logged-in account: the screen takes the user name and password from
 * stored settings, sends a code to the number typed, and binds the number when the code entered is
 * accepted. A right code shows bindingSuccess and closes the screen, and the user info read back
 * afterwards holds the number; a wrong code leaves the screen open and turns the send-code button
 * back on.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Linking a phone number to the account logged in, with the code sent to it. */
@RunWith(RobolectricTestRunner.class)
public class BindngPhoneActivityTest {

    /**
     * The activity reads the account from these settings, so they must be stored before it is
     * built.
     */
    private BindngPhoneActivity start() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setSettingParam("user_username", "guest");
        sp.setSettingParam("user_password", "guest1234");
        return Robolectric.buildActivity(BindngPhoneActivity.class).setup().get();
    }

    private void sendCodeThenBind(BindngPhoneActivity a, String code) {
        ((EditText) a.findViewById(R.id.binding_mobile)).setText("13900000000");
        a.findViewById(R.id.binding_get_captcha_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send button is turned off as soon as a code has been sent.
        assertFalse(a.findViewById(R.id.binding_get_captcha_btn).isEnabled());
        ((EditText) a.findViewById(R.id.binding_captcha_input)).setText(code);
        a.findViewById(R.id.binding_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneIsLinkedWithTheCodeSent() {
        BindngPhoneActivity a = start();
        // 123456 is the code accepted for this number; the other test uses 654321, which is not.
        sendCodeThenBind(a, "123456");
        assertEquals(FunSDK.TS("bindingSuccess"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        String[] info = new String[1];
        // Reads the user info back from the cloud to prove the number was stored there, not only
        // that the screen reported success; the info text doubles as the failure message.
        FunSDK.SysGetUerInfo(FunSDK.RegUser((m, c) -> {
            info[0] = c.str;
            return 0;
        }), "guest", "guest1234", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info[0], info[0].contains("13900000000"));
    }

    @Test
    public void wrongCodeLinksNothingAndFreesTheButton() {
        BindngPhoneActivity a = start();
        sendCodeThenBind(a, "654321");
        assertFalse(a.isFinishing());
        // After a rejected code the send button is on again, so a new code can be asked for.
        assertTrue(a.findViewById(R.id.binding_get_captcha_btn).isEnabled());
    }
}
