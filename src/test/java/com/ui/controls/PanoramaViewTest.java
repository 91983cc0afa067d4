/*
 * Builds a PanoramaView on a set-up activity, with a listener that keeps the composed bitmap and
 * logs touch start, selected steps and stop. One test stitches three copies of a test-resource
 * JPEG and checks the result's size. Another checks that detaching and reattaching the view keeps
 * its bitmap, and a third maps touch x positions to step values in both stitching directions.
 */
package com.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The panorama is the pictures side by side, and a touch on it picks a step of the turn. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    /**
     * Set by onCreatePanorama and read after compose to check the stitched size.
     */
    private Bitmap made;

    private final PanoramaView.OnPanoramaViewListener listener = new PanoramaView.OnPanoramaViewListener() {
        @Override
        public void onCreatePanorama(Bitmap bitmap) {
            made = bitmap;
        }

        @Override
        public void onSeleted(int seletedSteps) {
            events.add("step " + seletedSteps);
        }

        @Override
        public void onStartTrackingTouch() {
            events.add("start");
        }

        @Override
        public void onStopTrackingTouch() {
            events.add("stop");
        }
    };

    private PanoramaView view() {
        PanoramaView v = new PanoramaView(Robolectric.buildActivity(Activity.class).setup().get());
        v.setOnPanormaViewListener(listener);
        return v;
    }

    private String picture() throws Exception {
        File f = tmp.newFile();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/lib/standin/pictures/camera.jpg")) {
            // Each call copies the resource to a new temporary file, because the view takes the
            // pictures as file paths.
            Files.write(f.toPath(), in.readAllBytes());
        }
        return f.getPath();
    }

    @Test
    public void stitchesThePicturesToTheWidthAsked() throws Exception {
        PanoramaView v = view();
        ArrayList<String> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pictures.add(picture());
        }
        // Decodes the first picture at 30 px wide (90 / 3) to learn the expected tile height.
        Bitmap tile = PanoramaView.getDealWithBitmap(pictures.get(0), 90 / 3, 0);
        // The height is scaled by the same ratio as the width, with integer division; for example
        // a 640 x 480 picture gives 480 * 30 / 640 = 22 px.
        int tileHeight = tile.getHeight() * (90 / 3) / tile.getWidth();
        v.setImagePath(pictures);
        // A width of 90 over three pictures gives tiles of 30 px side by side, 90 px across in
        // total.
        v.compose(true, 90);
        assertEquals(90, made.getWidth());
        assertEquals(tileHeight, made.getHeight());
        assertTrue(v.isEffective());
    }

    /** Taken off the screen and put back, the view still shows the panorama it was given. */
    @Test
    public void thePanoramaOutlivesTakingTheViewOffTheScreen() {
        PanoramaView v = view();
        ViewGroup content = ((Activity) v.getContext()).findViewById(android.R.id.content);
        Bitmap panorama = Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888);
        content.addView(v);
        v.setBitmap(panorama);
        content.removeView(v);
        content.addView(v);
        // Removing the view from its parent must not recycle the bitmap handed to setBitmap, and
        // the view still counts as effective after being put back.
        assertFalse(panorama.isRecycled());
        assertTrue(v.isEffective());
    }

    @Test
    public void aTouchPicksTheStepUnderTheFinger() {
        PanoramaView v = view();
        // Lays the view out 400 px wide so that touch x positions can be read against that width.
        v.layout(0, 0, 400, 80);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0);
        // no panorama yet: the touch is not taken
        assertFalse(v.dispatchTouchEvent(down));
        // With 4000 as the second argument and positive stitching, x 100 of 400 px yields step
        // 1000 and x 300 yields 3000, the touch's share of the width times 4000.
        v.initPanoramaView(9, 4000, 0);
        v.setBitmap(Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888));
        // With a bitmap set, the same down event is now taken, which fires start and then the
        // first step.
        assertTrue(v.dispatchTouchEvent(down));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 10, 0));
        // The move before this reported step 3000, and the up reports stop.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0));
        // counter-clockwise stitching counts the steps from the right
        v.setPositiveSitching(false);
        // Reversed, x 100 counts from the right edge: (400 - 100) / 400 * 4000 = 3000.
        v.dispatchTouchEvent(down);
        assertEquals("[start, step 1000, step 3000, stop, start, step 3000]", events.toString());
    }
}
