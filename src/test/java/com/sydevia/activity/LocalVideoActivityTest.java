/*
 * Plays a downloaded cloud clip in LocalVideoActivity and checks title, length, progress, pause
 * and end. The 30 s clip, 12:30:05 to 12:30:35, is downloaded into the video folder before the
 * screen opens with its path as filePaths. Time moves only as the main looper is idled.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A clip on the phone (a 30 s cloud recording of the stand-in camera) plays in the app's player. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {
    /**
     * Advances the main looper's clock by the given seconds, running what falls due; 0 runs only
     * what is due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(LocalVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesAndEnds() {
        String clip = MyApplication.PATH_VIDEO + "/clip.mp4";
        int user = FunSDK.RegUser((msg, ex) -> 0);
        FunSDK.MediaCloudRecordDownload(user, "c0ffee0000000001", 0, "Main", FunSDK.ToTimeType(new int[]{2024, 5, 2, 12, 30, 5}),
                FunSDK.ToTimeType(new int[]{2024, 5, 2, 12, 30, 35}), clip, 0);
        idle(3);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalVideoActivity.class).putExtra("filePaths", new String[]{clip});
        LocalVideoActivity a = Robolectric.buildActivity(LocalVideoActivity.class, i).setup().get();
        idle(0);
        assertEquals("clip.mp4", text(a, R.id.xtb_left_tv));
        // The length shows as 29 s for the 30 s recording, and the bar's maximum is the same 29,
        // one step per second.
        assertEquals("00:00:29", text(a, R.id.seekbar_right_tv));
        SeekBar bar = a.findViewById(R.id.bottom_seekbar);
        assertEquals(29, bar.getMax());
        idle(3);
        // After 3 s at least 2 steps are reached; the left label matches the bar, so progress 2
        // reads 00:00:02.
        assertTrue(bar.getProgress() >= 2);
        assertEquals(text(a, R.id.seekbar_left_tv), String.format("00:00:%02d", bar.getProgress()));

        ButtonCheck play = a.findViewById(com.ui.libs.R.id.play_iv);
        // Pausing shows Play_Pause, and the bar holds still through 3 more seconds.
        play.performClick();
        assertEquals(FunSDK.TS("Play_Pause"), ShadowToast.getTextOfLatestToast());
        int paused = bar.getProgress();
        idle(3);
        assertEquals(paused, bar.getProgress());
        // Resumed, 40 s is more than the rest of the clip, so it plays to the end, showing
        // Play_completed and setting the button back to 0.
        play.performClick();
        idle(40);
        assertEquals(FunSDK.TS("Play_completed"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, play.getBtnValue());
    }
}
