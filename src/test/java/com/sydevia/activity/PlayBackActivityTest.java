/*
 * Drives one camera's playback screen under Robolectric at a fixed 360x800 dp screen. open() puts
 * the device id and a day into the intent as the live view does, then idles. The helpers read the
 * file gallery, a thumbnail's time label and the time bar item under the bar's centre. Tests
 * advance the looper clock so playback runs, then check the selected file, labels, toasts, and
 * started intents and services. The download test hands the captured intents to the download
 * service and the downloads screen by hand.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.AccountLogin;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.service.VideoDownLoadService;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Play back a day of a camera's card and download its files (2024-05-02 of the stand-in
 * camera: regular 08:00 and 08:10, motion 12:30:05, alarm 18:45), with the record kinds and a day
 * without records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayBackActivityTest {
    /**
     * Set by open() or by the test itself; every helper reads views from it, so the activity must
     * be built first.
     */
    private PlayBackActivity a;

    /** Opens the camera's playback on a day of 2024 (month from 0), as its live view does. */
    private void open(int month, int day) {
        DataCenter.Instance().strOptDevID = "c0ffee0000000001";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class)
                .putExtra("devId", "c0ffee0000000001").putExtra("year", 2024).putExtra("month", month)
                .putExtra("day", day).putExtra("hour", 0).putExtra("min", 0).putExtra("sec", 0);
        a = Robolectric.buildActivity(PlayBackActivity.class, i).setup().get();
        idle(1);
    }

    /**
     * Moves the main looper's clock forward, running every delayed task that falls due in that
     * span, such as playback progress.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Gallery files() {
        return a.findViewById(R.id.record_file_fg);
    }

    /** The time a shown file's thumbnail writes: its start, or where it plays. */
    private String title(int position) {
        // Gallery items carry their position as tag, and child 1 of an item is its time label.
        SquareProgressBar item = files().findViewWithTag(position);
        return ((TextView) item.getChildAt(1)).getText().toString();
    }

    /** The start times of the day's files, in the list's order. */
    private String startTimes() {
        StringBuilder b = new StringBuilder();
        // Joins the start times with single spaces and none before the first. The four files of
        // the recorded day give "08:00:00 08:10:00 12:30:05 18:45:00".
        for (int i = 0; i < files().getCount(); i++) {
            b.append(i == 0 ? "" : " ").append(((H264_DVR_FILE_DATA) files().getItemAtPosition(i)).getStartTimeOfDay());
        }
        return b.toString();
    }

    /** The hour the time bar shows under its middle (the play-head). */
    private String barHour() {
        // The bar is the first child of banner_rl. An item counts only if its left edge is at or
        // before the centre and its right edge is past it. null means no item spans the centre.
        ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner_rl)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (item.getLeft() <= bar.getWidth() / 2 && item.getRight() > bar.getWidth() / 2) {
                return ((TextView) ((ViewGroup) item).getChildAt(0)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void playsTheLastRecordThenATappedOne() {
        open(4, 2);
        assertEquals(4, files().getCount());
        // After loading, the last file of the day, index 3, is selected and plays first.
        assertEquals(3, files().getSelectedItemPosition());
        assertEquals("08:00:00 08:10:00 12:30:05 18:45:00", startTimes());
        idle(2);
        // The label turns into the play position while the clock runs, so only the prefix up to
        // the tens of seconds is checked.
        assertTrue(title(3).startsWith("18:45:0"));
        assertEquals("18:00", barHour());
        files().performItemClick(null, 2, 2);
        idle(2);
        assertEquals(2, files().getSelectedItemPosition());
        assertTrue(title(2).startsWith("12:30:0"));
        assertEquals("12:00", barHour());
        // Switching the interval gives finer marks, so the same play position reads 12:30 instead
        // of the hour 12:00.
        a.findViewById(R.id.remoteplay_interval_iv).performClick();
        idle(1);
        assertEquals("12:30", barHour());
    }

    @Test
    public void theTimeBarDroppedInAGapPlaysTheNearestRecord() throws InterruptedException {
        open(4, 2);
        View bar = ((ViewGroup) a.findViewById(R.id.banner_rl)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The touch starts at x=100. The ten moves add 18 px each, reaching x=280 after 1000 ms of
        // event time.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int i = 1; i <= 10; i++) { // about four hours back, where nothing was recorded
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100 + 18 * i, 20, 0));
        }
        // The drag stops in the gap between the 12:30:05 and 18:45 records. So the hour under the
        // centre is 14 or 15, and the thumbnail label must begin with the same hour.
        String hour = barHour().substring(0, 3);
        assertTrue(hour.equals("14:") || hour.equals("15:"));
        assertTrue(((ImageTextView) a.findViewById(R.id.thumb_by_time_it)).getText().toString().startsWith(hour));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 280, 20, 0));
        idle(1);
        Thread.sleep(1500); // the bar looks for the nearest record a second after it stops
        idle(2);
        assertEquals("12:00", barHour());
        assertEquals(2, files().getSelectedItemPosition());
        assertTrue(title(2).startsWith("12:31:0"));
    }

    @Test
    public void tappingTheMarkOfARecordsTenMinutesPlaysItFromItsStart() {
        open(4, 2);
        a.findViewById(R.id.remoteplay_interval_iv).performClick(); // ten-minute marks
        idle(1);
        RecyclerView bar = (RecyclerView) ((ViewGroup) a.findViewById(R.id.banner_rl)).getChildAt(0);
        View mark = bar.findViewHolderForAdapterPosition(116).itemView; // 18:40, after four blank marks
        assertEquals("18:40", ((TextView) ((ViewGroup) mark).getChildAt(0)).getText().toString());
        mark.performClick();
        PlayBackByTimeFragment ruler = (PlayBackByTimeFragment) a.getSupportFragmentManager().findFragmentById(R.id.record_by_time_fragment);
        // 18 * 3600 + 45 * 60 = 67500 seconds, the 18:45:00 start of the record inside the tapped
        // 18:40 mark.
        assertEquals(18 * 3600 + 45 * 60, ruler.getTimes()); // the ruler's time after the seek it made
    }

    /** The camera's last live picture (kept by its live view) shows while the day's files load, decoded as on a phone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLastLivePictureShowsFirst() {
        AccountLogin.login("demo", "demo1234");
        // Only the first of the four device slots holds the camera; devTypes is four zeros.
        Robolectric.buildActivity(MonitorActivity.class, new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class)
                .putExtra("devIds", new String[]{"c0ffee0000000001", null, null, null}).putExtra("devTypes", new int[4])).setup();
        idle(1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class).putExtra("devId", "c0ffee0000000001");
        // Only create() runs, so the thumbnail is checked before the day's files can load.
        a = Robolectric.buildActivity(PlayBackActivity.class, i).create().get();
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.thumb_by_time_it)).getDrawable()).getBitmap());
    }

    @Test
    public void theEndOfTheDayPlaysItAgain() {
        open(4, 2);
        // 95 seconds of clock lets the last file play to its end, where the restart toast is
        // expected.
        idle(95);
        assertEquals(FunSDK.TS("Play_completed_restart"), ShadowToast.getTextOfLatestToast());
        // Three more seconds let playback start again from index 0, the day's first file.
        idle(3);
        assertEquals(0, files().getSelectedItemPosition());
        assertTrue(title(0).startsWith("08:00:0"));
    }

    @Test
    public void snapshotFastPlayAndPause() {
        open(4, 2);
        idle(1);
        a.findViewById(R.id.playback_takephoto).performClick();
        idle(1);
        TextView notice = a.findViewById(R.id.show_notice_message);
        assertEquals(FunSDK.TS("snapshot_notice"), notice.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());
        // One snapshot must leave exactly one picture in the photo folder.
        assertEquals(1, new File(MyApplication.PATH_PHOTO).list().length);

        SquareProgressBar playing = files().findViewWithTag(3);
        playing.getChildAt(6).performClick(); // its fast-play button
        // One tap on fast play must give 2x, appended to the localised label.
        assertEquals(FunSDK.TS("speed_fast_play") + "2x", ((TextView) a.findViewById(R.id.change_play_speed_tv)).getText().toString());
        a.findViewById(R.id.playback_stop).performClick();
        idle(3);
        assertEquals(1, ((ButtonCheck) a.findViewById(R.id.playback_stop)).getBtnValue());
    }

    @Test
    public void recordKindsNarrowTheSearch() {
        open(4, 2);
        CheckBox regular = a.findViewById(R.id.record_regular);
        CheckBox alarm = a.findViewById(R.id.record_alarm);
        // Unchecking the regular kind leaves only the two later files in the search.
        regular.performClick();
        idle(1);
        assertEquals("12:30:05 18:45:00", startTimes());
        // A touch on alarm, now the last kind still checked, is refused with the Cancel_Tip toast
        // and the box stays checked.
        alarm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(FunSDK.TS("Cancel_Tip"), ShadowToast.getTextOfLatestToast());
        assertTrue(alarm.isChecked());
        regular.performClick();
        idle(1);
        assertEquals("08:00:00 08:10:00 12:30:05 18:45:00", startTimes());
    }

    @Test
    public void dayWithoutRecordsSaysSo() {
        open(3, 30); // before the camera's first day
        assertEquals(FunSDK.TS("Video_Not_Found"), ShadowToast.getTextOfLatestToast());
        // With no files the gallery is made invisible and the thumbnail shows the no-record text.
        assertEquals(View.INVISIBLE, files().getVisibility());
        ImageTextView thumb = a.findViewById(R.id.thumb_by_time_it);
        assertEquals(FunSDK.TS("NO_Record"), thumb.getText());
    }

    /** A file coming over seconds is stopped from the downloads screen, then fetched again. */
    @Test
    public void selectedFilesDownloadAndAreStoppedAndRetriedOnTheDownloadsScreen() {
        open(4, 2);
        // The long press on item 2 opens selection mode, shown by the bottom menu. The click that
        // follows selects that same file.
        files().getOnItemLongClickListener().onItemLongClick(files(), null, 2, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.playback_bottom_menu).getVisibility());
        files().performItemClick(null, 2, 2);
        a.findViewById(R.id.edit_download).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.playback_bottom_menu).getVisibility());
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(VideoDownLoadService.class.getName(), service.getComponent().getClassName());
        DownloadInfo info = (DownloadInfo) service.getSerializableExtra("download_info");
        // The name joins the record's start and end stamps, so the selected file runs one minute,
        // from 12:30:05 to 12:31:05.
        assertTrue(info.getFileName().endsWith("/20240502123005_20240502123105_0.mp4"));
        assertEquals(1, DataCenter.Instance().mDownloadList.size());
        Intent tasks = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadTaskActivity.class.getName(), tasks.getComponent().getClassName());

        // Robolectric only records startService, so the test builds the service and hands it each
        // captured intent itself, with start ids 1, 2 and 3.
        VideoDownLoadService downloads = Robolectric.buildService(VideoDownLoadService.class).create().get();
        downloads.onStartCommand(service, 0, 1);
        DownloadTaskActivity d = Robolectric.buildActivity(DownloadTaskActivity.class, tasks).setup().get();
        idle(1);
        View row = ((ViewGroup) ((ViewGroup) d.findViewById(R.id.layoutRoot)).getChildAt(1)).getChildAt(0);
        assertEquals(33, ((ProgressBar) row.findViewById(R.id.pb_download_task)).getProgress());
        // The first tap on the row's control stops the task; its service intent is forwarded, and
        // the partly written file must then be gone.
        row.findViewById(R.id.iv_download_ctrl).performClick();
        downloads.onStartCommand(shadowOf(d).getNextStartedService(), 0, 2);
        idle(3);
        File file = new File(info.getFileName());
        assertFalse(file.exists());
        // The second tap fetches the file again, after which the task's state must be 3 and the
        // file must hold data.
        row.findViewById(R.id.iv_download_ctrl).performClick();
        downloads.onStartCommand(shadowOf(d).getNextStartedService(), 0, 3);
        idle(3);
        assertEquals(3, DataCenter.Instance().mDownloadList.get(0).getDownloadState());
        assertTrue(file.length() > 0);
    }
}
