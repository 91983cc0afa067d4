/*
 * Drives DownloadTaskActivity, the list of video download tasks held in DataCenter's download
 * list. Setup fills that list with four tasks in states 7, 2, 3 and 3. It downloads a real cloud
 * clip for one finished task and writes a three-byte file for the other, then opens the screen and
 * takes its RecyclerView. Tests send the broadcasts the download service would send, tap row
 * controls, and read back the service intents, row texts and next activity. Rows are ordered by
 * start hour, so changing an hour in open shifts which row each test touches.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.utils.FileUpdate;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The download tasks screen follows the service's reports; retry, stop, delete, open a finished file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskActivityTest {
    /**
     * The screen under test and its task list, both rebuilt before every test by open.
     */
    private DownloadTaskActivity a;
    /**
     * Second child of the layoutRoot group; its children are the laid-out rows, read by index.
     */
    private RecyclerView list;

    /** A task for the file name of 2024-05-02 from hour, in the given state. */
    private static DownloadInfo task(String name, int hour, int state) {
        // Only the start date and hour are set; the row shows that start time, and the list is
        // sorted by it.
        H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
        data.st_3_beginTime.st_0_year = 2024;
        data.st_3_beginTime.st_1_month = 5;
        data.st_3_beginTime.st_2_day = 2;
        data.st_3_beginTime.st_4_hour = hour;
        // Channel 0 of serial c0ffee0000000001; the file name is then replaced with a name under
        // the app's video folder.
        DownloadInfo info = new DownloadInfo(0, "c0ffee0000000001", data);
        info.setFileName(MyApplication.PATH_VIDEO + File.separator + name);
        info.setDownloadState(state);
        // Appends to the shared list, so the caller must reset the list first, as open does.
        DataCenter.Instance().mDownloadList.add(info);
        return info;
    }

    @Before
    public void open() throws Exception {
        // Emptying it makes the provider build its roots again for this run, before the last test
        // asks for a content URI.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // kept per process, made with another test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A fresh list so that tasks from an earlier test never show; state 7 shows as failed, 2
        // as downloading and 3 as finished.
        DataCenter.Instance().mDownloadList = new ArrayList<>();
        task("failed.mp4", 9, 7);
        task("running.mp4", 8, 2);
        task("clip.mp4", 12, 3);
        task("other.mp4", 18, 3);
        // A clip as the card gives it, and a file of another kind
        int user = FunSDK.RegUser((msg, ex) -> 0);
        // Downloads the 30 s from 12:30:05 to 12:30:35 into clip.mp4, so the 12:00 finished task
        // has a real file.
        FunSDK.MediaCloudRecordDownload(user, "c0ffee0000000001", 0, "Main", FunSDK.ToTimeType(new int[]{2024, 5, 2, 12, 30, 5}),
                FunSDK.ToTimeType(new int[]{2024, 5, 2, 12, 30, 35}), MyApplication.PATH_VIDEO + "/clip.mp4", 0);
        // Three seconds of looper time let that download complete before the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Three bytes that are not a clip, so the test can check that this row opens through
        // ACTION_VIEW rather than the app's player.
        Files.write(new File(MyApplication.PATH_VIDEO, "other.mp4").toPath(), new byte[]{1, 2, 3});

        a = Robolectric.buildActivity(DownloadTaskActivity.class).setup().get();
        list = (RecyclerView) ((ViewGroup) a.findViewById(R.id.layoutRoot)).getChildAt(1);
        // Lets the adapter lay out its rows before tests index into them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the text of every TextView under v, depth first, each followed by '|', so
     * contains("|Play|") matches one whole label; other leaves add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        // The instanceof test in the loop condition makes a leaf that is neither TextView nor
        // ViewGroup return an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Sends the progress broadcast with the full path, status and percent, then idles so the
     * receiver updates the row; for example status 2 with 70 moves the bar to 70, and status 3
     * marks the task finished.
     */
    private void report(String name, int status, int progress) {
        a.sendBroadcast(new Intent("com.sydevia.video_download").putExtra("download_fileName", MyApplication.PATH_VIDEO + "/" + name)
                .putExtra("download_status", status).putExtra("download_progress", progress));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Next started service, which must be VideoDownLoadService; fails if none was started.
     */
    private Intent nextService() {
        Intent i = shadowOf(a).getNextStartedService();
        assertEquals(VideoDownLoadService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void rowsFollowTheServiceReports() {
        // Sorted by start time: running 08:00, failed 09:00, clip 12:00, other 18:00
        assertTrue(texts(list.getChildAt(0)).contains("08:00:00"));
        // Row 1 is the 09:00 task in state 7.
        assertTrue(texts(list.getChildAt(1)).contains("|Download failed|"));
        List<String> updated = new ArrayList<>();
        // Collects the file names the screen announces through the shared FileUpdate instance.
        FileUpdate.getInstance().setOnVideoUpdateListener((type, name) -> updated.add(name));

        report("running.mp4", 2, 70);
        assertEquals(70, ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_download_task)).getProgress());
        assertTrue(texts(list.getChildAt(0)).contains("|Downloading|"));
        report("running.mp4", 3, 100);
        assertTrue(texts(list.getChildAt(0)).contains("|Play|"));
        // Only the finished report announced a file: the one reported at 100.
        assertEquals("[" + MyApplication.PATH_VIDEO + "/running.mp4]", updated.toString());
        // Removes the listener so the shared instance keeps no hold on this test's list.
        FileUpdate.getInstance().setOnVideoUpdateListener(null);

        // Screen off closes the screen.
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void retryStopAndDelete() {
        // On the failed row the control sends the task back to the service without the stop flag,
        // and the row changes to Waiting.
        list.getChildAt(1).findViewById(R.id.iv_download_ctrl).performClick();
        Intent retry = nextService();
        assertEquals("failed.mp4", new File(((DownloadInfo) retry.getSerializableExtra("download_info")).getFileName()).getName());
        assertFalse(retry.hasExtra("download_stop"));
        assertTrue(texts(list.getChildAt(1)).contains("|Waiting|"));

        // On the running row the same control stops it: the intent carries download_stop true and
        // the row returns to Download.
        list.getChildAt(0).findViewById(R.id.iv_download_ctrl).performClick();
        Intent stop = nextService();
        assertTrue(stop.getBooleanExtra("download_stop", false));
        assertEquals("running.mp4", new File(((DownloadInfo) stop.getSerializableExtra("download_info")).getFileName()).getName());
        assertTrue(texts(list.getChildAt(0)).contains("|Download|"));

        // Deleting row 0 stops its download first, then removes it from both the shared list and
        // the adapter, leaving 4 − 1 = 3.
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        assertTrue(nextService().getBooleanExtra("download_stop", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        assertEquals(3, DataCenter.Instance().mDownloadList.size());
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void aFinishedFileOpensInTheAppOrInAnotherPlayer() {
        // Row 2 is the 12:00 clip, so it opens LocalVideoActivity with its path as a one-element
        // array.
        list.getChildAt(2).findViewById(R.id.iv_download_ctrl).performClick();
        Intent local = shadowOf(a).getNextStartedActivity();
        assertEquals(LocalVideoActivity.class.getName(), local.getComponent().getClassName());
        assertArrayEquals(new String[]{MyApplication.PATH_VIDEO + File.separator + "clip.mp4"}, local.getStringArrayExtra("filePaths"));

        // Row 3, the 18:00 file, is offered to other apps as video/mp4 through a content URI of
        // the app's file provider.
        list.getChildAt(3).findViewById(R.id.iv_download_ctrl).performClick();
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("video/mp4", other.getType());
        assertEquals("com.xm.csee.fileProvider", other.getData().getAuthority());
    }
}
