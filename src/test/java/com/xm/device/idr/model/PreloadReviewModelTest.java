/*
 * Tests PreloadReviewModel, which opens a device stream ahead of live view. A preload returns
 * true, and after the main looper runs, the model holds a nonzero handle and has stored through
 * Define a buffer-end state and a fish-eye frame for that serial. A second test preloads six
 * serials and expects the first to be accepted again.
 */
package com.xm.device.idr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.PreloadReview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A stream opened before live view; what it reports meanwhile is kept for live view, and
 * the oldest of too many preloads gives way.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadReviewModelTest {
    private static final String FISH = "c0ffee0000000002";

    @Test
    public void preloadKeepsBufferEndAndFishEyeFrameForLiveView() {
        Application app = RuntimeEnvironment.getApplication();
        FunSDK.DevSetLocalPwd(FISH, "admin", "fish123");
        PreloadReviewModel model = new PreloadReviewModel();
        // True means the preload was started; the handle and stored values only appear after the
        // looper is idled.
        assertTrue(model.preload(FISH));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, model.getPreloadReviewHandle(FISH));
        assertEquals(1, Define.getBufferEndState(app, FISH));
        // The frame is stored as one string of two parts joined by three underscores; the first
        // part is expected to be 4.
        String[] kept = Define.getFishFrame(app, FISH).split("___");
        assertEquals("4", kept[0]);
        // The second part is turned back into a frame structure, whose lens type and radius are
        // checked.
        SDK_FishEyeFrameSW frame = (SDK_FishEyeFrameSW) PreloadReview.getFishFrame(kept[1]);
        assertEquals(1, frame.st_1_lensType);
        assertEquals(540, frame.st_4_radius);
    }

    @Test
    public void theOldestPreloadGivesWay() {
        PreloadReviewModel model = new PreloadReviewModel();
        for (int i = 1; i <= 6; i++) {
            model.preload("dev" + i);
        }
        // Six distinct serials were preloaded, so dev1 being accepted again shows its entry no
        // longer blocks a repeat preload.
        assertTrue(model.preload("dev1"));
    }
}
