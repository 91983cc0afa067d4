package com.sydevia.devset.panoramic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lib.standin.Store;
import com.mobile.main.MyApplication;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.ui.controls.PanoramaView;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * From the device list: live view → panorama; the camera turns in nine steps, a picture at
 * each, which are stitched and kept; the live view's panorama turns the camera where it is touched.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramicPTZActivityTest {
    private static final String CAM = "c0ffee0000000001";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int horNow() {
        return Store.device(CAM).getJSONObject("configs").getJSONObject("GoToPosition").getIntValue("HorNow");
    }

    /**
     * The screen started last, in a phone's order (Robolectric gives neither): the screen left is
     * paused before the new one is made, the new one gets the window's focus after its layout, then
     * the screen left is stopped.
     */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> left, Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        left.pause();
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle();
        c.windowFocusChanged(true);
        left.stop();
        return c;
    }

    @Test
    public void aPanoramaIsMadeFromLiveViewAndATouchOnItTurnsTheCamera() {
        AccountLogin.login("demo", "demo1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView list = main.get().findViewById(R.id.main_lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        ActivityController<MonitorActivity> live = next(main, MonitorActivity.class);
        live.get().findViewById(R.id.show_panorama).performClick();
        ActivityController<PanoramicPTZActivity> ptz = next(live, PanoramicPTZActivity.class);
        ptz.get().findViewById(R.id.progress_bar).performClick();
        // the user leaves after the first pictures, comes back and takes the run up again
        File second = new File(MyApplication.PATH_PHOTO_TEMP, CAM + "_Panoramic_1.jpg");
        for (int i = 0; i < 100 && !second.exists(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ptz.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle();
        // the last step: the ninth of HorSteps 4000 in eight gaps
        assertEquals(4000, horNow());

        ActivityController<ShowPanormicActivity> shown = next(ptz, ShowPanormicActivity.class);
        assertEquals(9, shown.getIntent().getStringArrayListExtra("imgList").size());
        assertTrue(new File(MyApplication.PATH_PHOTO_TEMP, CAM + "_Panoramic.jpg").length() > 0);

        // live view shows the panorama; a touch on it turns the camera there
        shown.get().findViewById(R.id.preview_btn).performClick();
        PanoramaView panorama = next(shown, MonitorActivity.class).get().findViewById(R.id.panoramaView);
        assertTrue(panorama.isShown());
        float x = panorama.getWidth() / 4f;
        panorama.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        panorama.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        assertEquals(1000, horNow());
    }
}
