/*
 * Feeds VideoDownLoadService download requests by calling onStartCommand directly on one created
 * service, then advances the main looper so the queued downloads run. Progress comes back as
 * broadcasts with the action com.sydevia.video_download; reports cuts each one down to file name
 * and status, so a test compares the whole sequence in order. Each file is an H264_DVR_FILE_DATA
 * with a name, a begin and end time and a download type, wrapped in a DownloadInfo for one camera
 * with a target path in the video folder.
 */
package com.sydevia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.MyApplication;
import com.sydevia.data.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The download service fetches queued files one at a time from the card or the cloud, with stop and failure. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownLoadServiceTest {
    private static final String CAMERA = "c0ffee0000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created before each test; destroy is called only in the stop test.
     */
    private ServiceController<VideoDownLoadService> service;

    @Before
    public void startService() {
        service = Robolectric.buildService(VideoDownLoadService.class).create();
    }

    /** A file of 2024-05-02 from..to (HHmmss), stored as name, kept on the card (type 0) or in the cloud (1). */
    private static DownloadInfo file(String name, int type, String from, String to) {
        H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
        // Type 0 gives a rec_from_to_R0.h264 name and any other type a cloud_from_to.mp4 name,
        // both under the day's folder.
        byte[] b = ("2024-05-02/" + (type == 0 ? "rec_" + from + "_" + to + "_R0.h264" : "cloud_" + from + "_" + to + ".mp4"))
                .getBytes(StandardCharsets.UTF_8);
        // Copies the name's UTF-8 bytes to the start of the fixed-size name array; the rest of the
        // array is left as it was.
        System.arraycopy(b, 0, data.st_2_fileName, 0, b.length);
        // HHmmss is split by arithmetic: 081000 parses to 81000, giving hour 8, minute 10, second
        // 0, and 123005 gives hour 12, minute 30, second 5.
        int[][] times = {{Integer.parseInt(from)}, {Integer.parseInt(to)}};
        for (int i = 0; i < 2; i++) {
            com.lib.sdk.struct.SDK_SYSTEM_TIME t = i == 0 ? data.st_3_beginTime : data.st_4_endTime;
            t.st_0_year = 2024;
            t.st_1_month = 5;
            t.st_2_day = 2;
            t.st_4_hour = times[i][0] / 10000;
            t.st_5_minute = times[i][0] / 100 % 100;
            t.st_6_second = times[i][0] % 100;
        }
        data.downloadType = type;
        DownloadInfo info = new DownloadInfo(0, CAMERA, data);
        // The target path set here is what the reports and the file checks use.
        info.setFileName(MyApplication.PATH_VIDEO + File.separator + name);
        return info;
    }

    private void send(DownloadInfo info, boolean stop) {
        Intent intent = new Intent(app, VideoDownLoadService.class).putExtra("download_info", info);
        if (stop) {
            intent.putExtra("download_stop", true);
        }
        service.get().onStartCommand(intent, 0, 1); // as the system hands it over, before the answers come

    }

    /** "name status" of each broadcast, in order. */
    private List<String> reports() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only the service's own action is counted; the status extra reads as 0 when absent.
            if ("com.sydevia.video_download".equals(i.getAction())) {
                out.add(new File(i.getStringExtra("download_fileName")).getName() + " " + i.getIntExtra("download_status", 0));
            }
        }
        return out;
    }

    private String notificationTitle() {
        NotificationManager m = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the title from the extras of the notification posted under id 233.
        return String.valueOf(shadowOf(m).getNotification(233).extras.getCharSequence("android.title"));
    }

    @Test
    public void downloadsACardFileThenACloudFile() {
        send(file("card.mp4", 0, "080000", "081000"), false);
        send(file("cloud.mp4", 1, "123005", "123035"), false);
        // Nothing is reported before the looper runs, so the start commands only queue the work.
        assertTrue(reports().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // each file comes over 3 s
        // Each file reports 1, then 2 three times, then 3, and the cloud file starts only after
        // the card file's 3, so files run one at a time.
        assertEquals("[card.mp4 1, card.mp4 2, card.mp4 2, card.mp4 2, card.mp4 3, cloud.mp4 1, cloud.mp4 2, cloud.mp4 2, cloud.mp4 2, cloud.mp4 3]", reports().toString());
        for (String name : new String[]{"card.mp4", "cloud.mp4"}) {
            // A decode parameter can be read for each finished file, and no downloading_ file is
            // left behind.
            assertTrue(FunSDK.MediaGetDecParam(MyApplication.PATH_VIDEO + File.separator + name) != null);
            assertFalse(new File(MyApplication.PATH_VIDEO, "downloading_" + name).exists());
        }
        assertEquals(FunSDK.TS("Download_S"), notificationTitle());
    }

    @Test
    public void aStoppedFileIsDroppedAndTheNextOneFollows() {
        send(file("first.mp4", 0, "080000", "081000"), false);
        send(file("second.mp4", 0, "081000", "082000"), false);
        // first is stopped while it runs: it reports 1 and then 4 only, neither it nor its
        // downloading_ file remains, and second then runs through.
        send(file("first.mp4", 0, "080000", "081000"), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // each file comes over 3 s
        assertEquals("[first.mp4 1, first.mp4 4, second.mp4 1, second.mp4 2, second.mp4 2, second.mp4 2, second.mp4 3]", reports().toString());
        assertFalse(new File(MyApplication.PATH_VIDEO, "downloading_first.mp4").exists());
        assertFalse(new File(MyApplication.PATH_VIDEO, "first.mp4").exists());

        // Closing the service stops what is running and takes its notification away
        send(file("third.mp4", 0, "123005", "123105"), false);
        // Destroying the service with third queued or running leaves no third file and no
        // notification at all.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(MyApplication.PATH_VIDEO, "third.mp4").exists());
        NotificationManager m = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(m).size());
    }

    @Test
    public void aMissingFileFailsAndAQueuedOneCanBeTakenOff() {
        // missing has no recording to fetch and reports only 7; queued is taken off before it
        // starts and reports nothing, so last runs next.
        send(file("missing.mp4", 0, "030000", "031000"), false);
        send(file("queued.mp4", 0, "080000", "081000"), false);
        send(file("last.mp4", 0, "081000", "082000"), false);
        send(file("queued.mp4", 0, "080000", "081000"), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // each file comes over 3 s
        assertEquals("[missing.mp4 7, last.mp4 1, last.mp4 2, last.mp4 2, last.mp4 2, last.mp4 3]", reports().toString());
        assertFalse(new File(MyApplication.PATH_VIDEO, "queued.mp4").exists());
    }
}
