package com.sydevia.devset.panoramic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.AccountLogin;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.ui.controls.PanoramaView;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** J52: the camera turns in nine steps, a picture at each, and the pictures are stitched and kept. */
@RunWith(RobolectricTestRunner.class)
public class PanoramicPTZActivityTest {
    private static final String CAM = "c0ffee0000000001";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nineStepsAreTakenThenStitchedIntoOnePicture() {
        AccountLogin.login("demo", "demo1234");
        DataCenter.Instance().strOptDevID = CAM;
        PanoramicPTZActivity a = Robolectric.buildActivity(PanoramicPTZActivity.class).setup().get();
        a.findViewById(R.id.progress_bar).performClick();
        idle();
        // the last step: the ninth of HorSteps 4000 in eight gaps
        assertEquals(4000, Store.device(CAM).getJSONObject("configs").getJSONObject("GoToPosition").getIntValue("HorNow"));
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowPanormicActivity.class.getName(), show.getComponent().getClassName());
        ArrayList<String> pictures = show.getStringArrayListExtra("imgList");
        assertEquals(9, pictures.size());
        assertTrue(pictures.get(8).endsWith(CAM + "_Panoramic_8.jpg") && new File(pictures.get(8)).length() > 0);
        assertTrue(a.isFinishing());

        // the window gets its focus after its first layout, as on a phone
        ActivityController<ShowPanormicActivity> shown = Robolectric.buildActivity(ShowPanormicActivity.class, show)
                .create().start().postCreate(null).resume().visible();
        idle();
        shown.windowFocusChanged(true);
        assertTrue(new File(MyApplication.PATH_PHOTO_TEMP, CAM + "_Panoramic.jpg").length() > 0);

        // live view shows the panorama; a touch on it turns the camera there
        shown.get().findViewById(R.id.preview_btn).performClick();
        Intent live = shadowOf(shown.get()).getNextStartedActivity();
        MonitorActivity m = Robolectric.buildActivity(MonitorActivity.class, live).setup().get();
        idle();
        PanoramaView panorama = m.findViewById(R.id.panoramaView);
        assertEquals(View.VISIBLE, panorama.getVisibility());
        float x = panorama.getWidth() / 4f;
        panorama.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        panorama.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        assertEquals(1000, Store.device(CAM).getJSONObject("configs").getJSONObject("GoToPosition").getIntValue("HorNow"));
    }
}
