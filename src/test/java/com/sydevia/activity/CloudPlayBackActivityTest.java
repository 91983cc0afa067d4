/*
 * Drives cloud recording playback for one camera and day, opened with the date and alarm time as
 * intent extras; the file Gallery holds the day's recordings, and the helpers read their start
 * times and pick one through the long-click edit menu. Month 4 with day 2 is the class comment's
 * 2024-05-02, so the month extra counts from 0 as Calendar does. Time moves only through idle(),
 * which advances the looper clock so searches, playback progress and downloads can happen. The
 * activity and a fresh download list are set up before every test; the failed-search test replaces
 * the activity with one for a camera the cloud does not know.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The cloud recordings of an alarm's day (2024-05-02 of the stand-in camera: 12:30:05 and
 * 18:45:00), opened at the alarm's time as the alarm picture does; delete one, download one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CloudPlayBackActivityTest {
    /**
     * Rebuilt before each test; the failed-search test swaps in its own.
     */
    private CloudPlayBackActivity a;

    @Before
    public void open() {
        // A fresh list, so the download test can count exactly the one entry it adds.
        DataCenter.Instance().mDownloadList = new ArrayList<>();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CloudPlayBackActivity.class)
                .putExtra("devId", "c0ffee0000000001").putExtra("year", 2024).putExtra("month", 4).putExtra("day", 2)
                .putExtra("hour", 18).putExtra("min", 45).putExtra("sec", 0);
        a = Robolectric.buildActivity(CloudPlayBackActivity.class, i).setup().get();
        // Two seconds of looper clock for the day's search and the start of playback.
        idle(2);
    }

    /**
     * Unlike idle(), idleFor also moves the clock forward, so delayed tasks in that span run.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Gallery files() {
        return a.findViewById(R.id.record_file_fg);
    }

    /**
     * Joins each recording's start time with single spaces, for example "12:30:05 18:45:00".
     */
    private String startTimes() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < files().getCount(); i++) {
            b.append(i == 0 ? "" : " ").append(((H264_DVR_FILE_DATA) files().getItemAtPosition(i)).getStartTimeOfDay());
        }
        return b.toString();
    }

    /** Picks file position in the edit menu the long click opens, then the menu button id. */
    private void edit(int position, int button) {
        // The long click opens the edit menu and the item click then marks that file in it; the
        // view is null and the id equals the position.
        files().getOnItemLongClickListener().onItemLongClick(files(), null, position, position);
        files().performItemClick(null, position, position);
        a.findViewById(button).performClick();
        idle(1);
    }

    @Test
    public void playsTheDayFromTheAlarmTime() {
        assertEquals("12:30:05 18:45:00", startTimes());
        // The alarm time 18:45:00 selects the recording that starts at it, position 1.
        assertEquals(1, files().getSelectedItemPosition());
        // The file's thumbnail writes where the cloud stream plays
        TextView playing = (TextView) ((SquareProgressBar) files().findViewWithTag(1)).getChildAt(1);
        String at = playing.getText().toString();
        idle(3);
        // After three more seconds the time shown still starts with 18:45:0 but has changed, so
        // playback is moving within the recording.
        assertTrue(at.startsWith("18:45:0") && playing.getText().toString().startsWith("18:45:0"));
        assertNotEquals(at, playing.getText().toString());
    }

    @Test
    public void theTimeBarMarksTheAlarmRecordingFromItsMinute() {
        // mFileMap is keyed by minute of the day: 18 × 60 + 45 = 1125, while 1124 is 18:44.
        assertEquals(Boolean.TRUE, DataCenter.Instance().mFileMap.get(1125)); // 18:45, the 18:45:00 recording
        assertNotEquals(Boolean.TRUE, DataCenter.Instance().mFileMap.get(1124)); // 18:44, before it
    }

    @Test
    public void aFailedSearchTakesDownTheSearchingWait() { // a camera the cloud does not know
        // No time extras and an unknown camera, so the search fails.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CloudPlayBackActivity.class)
                .putExtra("devId", "c0ffee00000000ff").putExtra("year", 2024).putExtra("month", 4).putExtra("day", 2);
        a = Robolectric.buildActivity(CloudPlayBackActivity.class, i).setup().get();
        idle(2);
        // The waiting dialog is gone even though no recordings were found.
        assertFalse(LoadingDialog.getInstance(a).isShowing());
    }

    @Test
    public void aDeletedRecordingLeavesTheDay() {
        edit(0, R.id.edit_delete);
        // Deleting position 0, the 12:30:05 recording, leaves only the other one.
        assertEquals("18:45:00", startTimes());
    }

    @Test
    public void aDownloadedRecordingComesFromTheCloud() {
        // Downloading position 0 opens the download task screen and starts VideoDownLoadService
        // with a DownloadInfo extra.
        edit(0, R.id.edit_download);
        assertEquals(DownloadTaskActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(a).getNextStartedService();
        DownloadInfo info = (DownloadInfo) service.getSerializableExtra("download_info");
        assertEquals(1, DataCenter.Instance().mDownloadList.size());

        // Runs the service by hand on the started intent, then gives the download three seconds.
        Robolectric.buildService(VideoDownLoadService.class, service).create().startCommand(0, 1);
        idle(3);
        // A non-null decode parameter shows the file is readable media; the file name is the
        // failure message.
        assertTrue(info.getFileName(), FunSDK.MediaGetDecParam(info.getFileName()) != null);
        // The name begins with the recording's start and end, 2024-05-02 12:30:05 to 12:30:35, a
        // thirty-second file.
        assertTrue(new File(info.getFileName()).getName().startsWith("20240502123005_20240502123035"));
    }
}
