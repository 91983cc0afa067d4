/*
 * Robolectric tests of face login on a Chinese (zh-rCN) configuration. open() enrols a face for
 * demo and writes the saved settings the login screen reads. It then clicks the screen's face icon
 * and builds FaceUnlockActivity from the intent that click started. Two tests show FaceCamera a
 * face and check the result. The third builds the activity directly without calling
 * FaceCamera.enrol.
 */
package com.xm.linke.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.LoginPageActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Logging in by face from the login screen (shown in Chinese), with the face enrolled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class FaceUnlockActivityTest {
    /**
     * Settings are written through this before an activity is built, so that activity reads them
     * during setup().
     */
    private final SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());

    /** demo enrolled and logged out; the login screen's face icon opens face login. */
    private FaceUnlockActivity open() throws Exception {
        FaceCamera.enrol("demo");
        DataCenter.Instance().setLoginSType(0);
        sp.setSettingParam("is_agree_app_privacy", true);
        sp.setSettingParam("last_login_type", 1);
        sp.setSettingParam("user_password", "demo1234");
        // setup() runs the activity through create and resume, so the face icon's visibility
        // already reflects the settings written above.
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.face_detect).isShown());
        login.findViewById(R.id.face_detect).performClick();
        // Under Robolectric the click only records the intent. Building FaceUnlockActivity from
        // that same intent passes on whatever extras the login screen added.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FaceUnlockActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FaceUnlockActivity.class, intent).setup().get();
    }

    @Test
    public void sameFaceLogsIn() throws Exception {
        FaceUnlockActivity a = open();
        FaceCamera.look(a, a.findViewById(R.id.face_detect_view_unlock), FaceCamera.face(30), a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6, DataCenter.Instance().GetDevList().size());
    }

    @Test
    public void anotherFaceFailsTwiceThenOffersRetry() throws Exception {
        FaceUnlockActivity a = open();
        View retry = a.findViewById(R.id.face_detect_retry);
        FaceCamera.look(a, a.findViewById(R.id.face_detect_view_unlock), FaceCamera.face(-60), retry::isShown);
        // The expected text comes from FunSDK.TS rather than a literal, so it matches the language
        // loaded for the zh-rCN qualifier.
        assertEquals(FunSDK.TS("recognition_failure"), ((TextView) a.findViewById(R.id.result)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutAFaceEnrolledThereIsNothingToCompare() {
        sp.setSettingParam("last_login_type", 1);
        sp.setSettingParam("user_username", "demo");
        // Unlike open(), this builds the activity without an intent, with only the saved username
        // and login type set.
        FaceUnlockActivity a = Robolectric.buildActivity(FaceUnlockActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.face_detect_view_unlock).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.collect_face_close_prompt_iv).getVisibility());
    }
}
