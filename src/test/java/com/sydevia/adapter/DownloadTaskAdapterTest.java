/*
 * Tests DownloadTaskAdapter inside a real SwipeMenuRecyclerView laid out in an activity. showList
 * builds four tasks, creates a file on disk for only one of them and records every adapter click
 * in a log as the clicked view's resource name and its position. The tests read each row's texts
 * and progress bar, and check that binding rewrites a task's state to match the file on disk. They
 * also swipe a row open by dispatching touch events to the list, tap its delete button and then
 * close it. One test binds a holder directly to a task whose file data was removed.
 */
package com.sydevia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.sydevia.data.DownloadInfo;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;
import com.sydevia.xinterface.XMOnClickListener;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The download task rows (state, progress, the control button) and their swipe-out delete button. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskAdapterTest {
    /**
     * A fresh folder per test means file presence depends only on what showList creates.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final List<DownloadInfo> tasks = new ArrayList<>();
    private final List<String> clicks = new ArrayList<>();
    private SwipeMenuRecyclerView list;

    /**
     * Every task has the same day and size, which the row shows as "2.00KB", and differs by hour;
     * the file path is only named here, not created.
     */
    private DownloadInfo task(int hour, int state, int progress, String name) {
        H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
        data.st_3_beginTime.st_0_year = 2024;
        data.st_3_beginTime.st_1_month = 5;
        data.st_3_beginTime.st_2_day = 6;
        data.st_3_beginTime.st_4_hour = hour;
        data.st_1_size = 2048;
        // The task's first argument is its index in tasks, counted before the add.
        DownloadInfo info = new DownloadInfo(tasks.size(), "dev", data);
        info.setDownloadState(state);
        info.setProgress(progress);
        info.setFileName(new File(dir.getRoot(), name).getPath());
        tasks.add(info);
        return info;
    }

    @Before
    public void showList() throws Exception {
        // States 2, 7, 3 and 0; only d.mp4 is created, so finished task 2 has no file while task 3
        // has one.
        task(8, 2, 40, "a.mp4");
        task(9, 7, 0, "b.mp4");
        task(10, 3, 100, "gone.mp4");
        task(11, 0, 0, "d.mp4");
        dir.newFile("d.mp4");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeMenuRecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        list.setOpenInterpolator(new BounceInterpolator());
        list.setCloseInterpolator(new BounceInterpolator());
        // The adapter is given the list and its layout manager as well as the data.
        DownloadTaskAdapter adapter = new DownloadTaskAdapter(activity, tasks, list, manager);
        adapter.setXMOnClickListener(new XMOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Views without an id are logged as "row"; others by their resource entry name,
                // e.g. "btDelete 0".
                clicks.add((v.getId() == View.NO_ID ? "row" : activity.getResources().getResourceEntryName(v.getId())) + " " + position);
            }

            // The index-based overload is left empty because no assertion here depends on it.
            @Override
            public void onClick(int pos, int position) {
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out, so getChildAt returns bound rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk where each TextView adds its text plus "|", so contains() can match texts
     * of neighbouring views in order; other leaf views add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private void touch(int action, float x, float y) {
        // Events go to the list, not the row, so the RecyclerView's own touch interception takes
        // part as it would on a device.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        list.dispatchTouchEvent(e);
        // recycle() returns the event to MotionEvent's pool once dispatched.
        e.recycle();
    }

    @Test
    public void rowsShowTheStateOfEachTaskAndTheFileOnDisk() {
        View row0 = list.getChildAt(0);
        assertEquals(40, ((ProgressBar) row0.findViewById(R.id.pb_download_task)).getProgress());
        assertTrue(texts(row0).contains("2024-05-06|08:00:00  2.00KB|"));
        assertTrue(texts(row0).contains("|Downloading|"));
        assertTrue(texts(list.getChildAt(1)).contains("|Download failed|"));
        // Finished but its file is gone: a file error; a file on disk is finished whatever its state
        assertTrue(texts(list.getChildAt(2)).contains("|File error|"));
        // Binding rewrote task 2's state from 3 to 6.
        assertEquals(6, tasks.get(2).getDownloadState());
        assertTrue(texts(list.getChildAt(3)).contains("|Play|"));
        // Task 3 was stored with state 0 and progress 0; its file on disk turned it into state 3
        // with a full bar.
        assertEquals(3, tasks.get(3).getDownloadState());
        assertEquals(100, ((ProgressBar) list.getChildAt(3).findViewById(R.id.pb_download_task)).getProgress());

        // The control button reports through the listener with its own id and the row position.
        list.getChildAt(1).findViewById(R.id.iv_download_ctrl).performClick();
        assertEquals("[iv_download_ctrl 1]", clicks.toString());
    }

    @Test
    public void swipingARowLeftShowsItsDeleteButton() {
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        float y = row.getHeight() / 2f;
        int width = row.getWidth();
        int delete = row.findViewById(R.id.btDelete).getWidth();
        // Down near the right edge, then a 50 px and a 200 px leftward move, pulls the row open.
        touch(MotionEvent.ACTION_DOWN, width - 10, y);
        touch(MotionEvent.ACTION_MOVE, width - 60, y);
        touch(MotionEvent.ACTION_MOVE, width - 200, y);
        touch(MotionEvent.ACTION_UP, width - 200, y);
        // A second of looper time lets the opening animation finish before the scroll is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(delete, row.getScrollX());
        // The swipe itself reports no click.
        assertTrue(clicks.isEmpty());

        // The delete button now lies at the row's right end
        touch(MotionEvent.ACTION_DOWN, width - delete / 2f, y);
        touch(MotionEvent.ACTION_UP, width - delete / 2f, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[btDelete 0]", clicks.toString());

        // A tap on the content closes the row without opening the task
        touch(MotionEvent.ACTION_DOWN, 20, y);
        touch(MotionEvent.ACTION_UP, 20, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the closing animation the row is shut and the log still holds only the delete
        // click.
        assertFalse(row.isOpen());
        assertEquals(1, clicks.size());
    }

    @Test
    public void aTaskWithoutFileDataShowsAnEmptyRow() {
        // Clearing the object removes task 1's file data before it is bound.
        tasks.get(1).setObj(null);
        DownloadTaskAdapter adapter = (DownloadTaskAdapter) list.getAdapter();
        // A holder is created and bound by hand, outside layout, so only the binding code runs.
        DownloadTaskAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.tvDate.getText().toString());
        // With no file data the date stays blank and the image is hidden but not GONE.
        assertEquals(View.INVISIBLE, row.image.getVisibility());
    }
}
