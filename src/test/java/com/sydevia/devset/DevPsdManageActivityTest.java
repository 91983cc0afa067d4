/*
 * Fills the three password fields, submits, and checks two places. The device store keeps only an
 * MD5 of the new password, and the phone's local copy is read through FunSDK.DevGetLocalPwd.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.standin.Devices;
import com.lib.standin.Store;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device password changed on the device (MD5) and kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class DevPsdManageActivityTest {
    /**
     * Each call opens the camera again and builds a fresh screen. The two submits in one test
     * therefore run against separate activities.
     */
    private DevPsdManageActivity submit(String old, String pwd, String again) {
        StandinDevice.open(StandinDevice.CAMERA);
        DevPsdManageActivity a = Robolectric.buildActivity(DevPsdManageActivity.class).setup().get();
        StandinDevice.idle();
        ((EditText) a.findViewById(R.id.modify_old_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.modify_new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.modify_sure_pwd)).setText(again);
        a.findViewById(R.id.modify_ok_btn).performClick();
        StandinDevice.idle();
        return a;
    }

    @Test
    public void newPasswordIsSetOnDeviceAndPhone() {
        DevPsdManageActivity a = submit("", "door42", "door42");
        assertEquals(Devices.md5("door42"), Store.device(StandinDevice.CAMERA).getString("passwordMD5"));
        assertEquals("door42", FunSDK.DevGetLocalPwd(StandinDevice.CAMERA));
        assertEquals(FunSDK.TS("Modify_pwd_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void mismatchOrWrongOldPasswordChangesNothing() {
        // Different new and confirm values give the New_Psd_Same toast. A wrong old password
        // leaves the screen open and no passwordMD5 on the device.
        DevPsdManageActivity a = submit("", "door42", "door43");
        assertEquals(FunSDK.TS("New_Psd_Same"), ShadowToast.getTextOfLatestToast());
        a = submit("wrong", "door42", "door42");
        assertFalse(a.isFinishing());
        assertEquals(null, Store.device(StandinDevice.CAMERA).getString("passwordMD5"));
        assertEquals("", FunSDK.DevGetLocalPwd(StandinDevice.CAMERA));
    }
}
