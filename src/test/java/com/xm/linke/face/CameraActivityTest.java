/*
 * Runs face enrolment through FaceCamera.enrol with Chinese resources and native graphics. It then
 * checks the camera screen's result, the stored face feature, the face setting and the success
 * toast, all for the user demo.
 */
package com.xm.linke.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.xm.linke.face.detect.utils.FaceFeatureIo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Recording the user's face from the app preferences (shown in Chinese). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class CameraActivityTest {

    @Test
    public void faceIsRecordedAndSwitchedOn() throws Exception {
        // enrol flips the preferences switch, opens the camera screen and feeds it a synthetic
        // face frame until the screen finishes.
        CameraActivity a = FaceCamera.enrol("demo");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNotNull(FaceFeatureIo.readLocalFaceFeature("demo"));
        // The setting is stored under the user name itself and reads 1 after enrolment; 0 is the
        // default when it is unset.
        assertEquals(1, SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSettingParam("demo", 0));
        // The latest toast is the collection-success text, resolved through FunSDK.TS.
        assertEquals(FunSDK.TS("collect_face_information_success"), ShadowToast.getTextOfLatestToast());
    }
}
