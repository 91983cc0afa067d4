/*
 * Puts files into the app's photo and video folders, opens the media tab of MainActivity and
 * checks the two lists, how each kind of video opens, and selecting and deleting photos. The lists
 * fill from a background read, so waitFor polls the adapter while running the main looper. Rows
 * are reached by child index in each RecyclerView: index 0 is the day header, so files start at 1,
 * newest first.
 */
package com.sydevia.fragment.mediafragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.activity.LocalVideoActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The media tab lists the phone's photos and videos; a video plays; photos are selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
    /**
     * Creates the folder when needed and writes three bytes only if the file is missing, so a file
     * made earlier keeps its content and only gets its modified time set.
     */
    private static File file(String dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        if (!f.exists()) {
            Files.write(f.toPath(), new byte[]{1, 2, 3});
        }
        // The modified time decides the order of files within their day.
        f.setLastModified(modified);
        return f;
    }

    private static void waitFor(RecyclerView list) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, and stops as soon as a row appears;
        // if none does it returns without failing and the count assertion fails instead.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10); // the folders are read on a background thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the rows out
    }

    @Test
    public void listsPlaysSelectsAndDeletes() throws Exception {
        AccountLogin.login("demo", "demo1234");
        long now = System.currentTimeMillis();
        // A user handle with a callback that does nothing, taken as the first argument of the
        // download call.
        int user = FunSDK.RegUser((msg, ex) -> 0);
        // Fetches a 30 second cloud record, 12:30:05 to 12:30:35, into clip.mp4 in the video
        // folder; three seconds of looper time let it finish.
        FunSDK.MediaCloudRecordDownload(user, "c0ffee0000000001", 0, "Main", FunSDK.ToTimeType(new int[]{2024, 5, 2, 12, 30, 5}),
                FunSDK.ToTimeType(new int[]{2024, 5, 2, 12, 30, 35}), MyApplication.PATH_VIDEO + "/clip.mp4", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // clip.mp4 already exists after the download, so file only stamps it as the newest video;
        // other.mp4 is a plain three-byte file one second older.
        file(MyApplication.PATH_VIDEO, "clip.mp4", now);
        file(MyApplication.PATH_VIDEO, "other.mp4", now - 1000);
        File a = file(MyApplication.PATH_PHOTO, "a.jpg", now), b = file(MyApplication.PATH_PHOTO, "b.jpg", now - 1000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.media).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.media_view_pager);
        RecyclerView pictures = pager.getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView records = pager.getChildAt(1).findViewById(R.id.recycler_view);
        waitFor(pictures);
        assertEquals(3, pictures.getAdapter().getItemCount()); // the day's header, a.jpg, b.jpg
        // The video list likewise holds a header, clip.mp4 and other.mp4.
        assertEquals(3, records.getAdapter().getItemCount());

        // Row 1 is clip.mp4: it opens in LocalVideoActivity with its path first in filePaths,
        // while row 2, other.mp4, is handed to the system as an ACTION_VIEW of video/mp4.
        records.getChildAt(1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(MyApplication.PATH_VIDEO + "/clip.mp4", play.getStringArrayExtra("filePaths")[0]);
        records.getChildAt(2).performClick();
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("video/mp4", other.getType());

        // A long click on a.jpg enters edit mode with it selected; the short idle lets the edit
        // bar show and the bottom menu hide, and the click on row 2 then adds b.jpg.
        pictures.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, main.findViewById(R.id.media_edit_bottom).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_bottom_menu_rl).getVisibility());
        pictures.getChildAt(2).performClick();
        main.findViewById(R.id.edit_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both files go from disk and the list drops to zero rows, so the header of a day with no
        // files left goes too; leaving edit mode brings the bottom menu back.
        assertFalse(a.exists() || b.exists());
        assertEquals(0, pictures.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_bottom_menu_rl).getVisibility());
    }
}
