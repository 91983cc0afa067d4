/*
 * Opens MessageNotificationActivity from the intent that AlarmDays.open builds for the doorbell
 * with device type 21, then works through that day's five messages in the RecyclerView found at
 * layoutRoot's child index 1. The first test covers a message without a picture, the picture
 * viewer, one delete recorded in the device's alarmDeleted array, and delete-all after the confirm
 * prompt, which sets isDeleteAllMsg in the result and finishes. The second taps the oldest
 * message, lets delayed work run, and builds PlayBackActivity from the started intent to check
 * which clip is selected.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.standin.Store;
import com.sydevia.activity.PlayBackActivity;
import com.xm.device.idr.model.IDRModel;
import com.xm.csee.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A doorbell's messages of one day, listed by kind; a picture opens, one is deleted, then all. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationActivityTest {
    /**
     * row counts the list's laid-out child views, not adapter positions.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aDaysMessagesOpenAndDelete() {
        Intent day = AlarmDays.open(StandinDevice.DOORBELL, 21);
        assertEquals(MessageNotificationActivity.class.getName(), day.getComponent().getClassName());
        MessageNotificationActivity a = Robolectric.buildActivity(MessageNotificationActivity.class, day).setup().get();
        StandinDevice.idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) a.findViewById(R.id.layoutRoot)).getChildAt(1);
        // newest first: 22:00 low battery (no picture), 18:45 call missed (LocalAlarm), 16:20, 12:30, 09:05
        assertEquals(5, list.getAdapter().getItemCount());
        // The time text carries a leading space.
        assertEquals(" 22:00:00", text(list, 0, R.id.push_time));
        assertEquals(FunSDK.TS("Alarm_Low_Battery"), text(list, 0, R.id.event_type));
        assertEquals(FunSDK.TS("IDR_MSG_MISS_CALL"), text(list, 1, R.id.event_type));

        list.getChildAt(0).performClick();
        assertEquals(FunSDK.TS("No_Push_Pic"), ShadowToast.getTextOfLatestToast());
        // The preview button of the missed call starts AlarmPicViewActivity, with devType 21
        // passed through from AlarmDays.open.
        list.getChildAt(1).findViewById(R.id.preview_back_play).performClick();
        Intent pic = shadowOf(a).getNextStartedActivity();
        assertEquals(AlarmPicViewActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals(21, pic.getIntExtra("devType", 0));

        // One delete drops the count from 5 to 4 and adds one entry to alarmDeleted.
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        StandinDevice.idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(1, Store.device(StandinDevice.DOORBELL).getJSONArray("alarmDeleted").size());

        // Delete-all asks first; confirm() taps the prompt's positive button and idles.
        a.findViewById(R.id.xtb_right_tv).performClick();
        StandinDevice.confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDeleteAllMsg", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMessageWithARecordingWakesTheDoorbellAndOpensItsPlayback() {
        MessageNotificationActivity a = Robolectric.buildActivity(MessageNotificationActivity.class,
                AlarmDays.open(StandinDevice.DOORBELL, 21)).setup().get();
        StandinDevice.idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) a.findViewById(R.id.layoutRoot)).getChildAt(1);
        assertEquals(" 09:05:00", text(list, 4, R.id.push_time));
        list.getChildAt(4).performClick();
        // idleFor moves the paused main looper's clock five seconds ahead, running delayed tasks
        // that idle() alone leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        // Hour 9 and minute 5 come from the 09:05:00 message.
        assertEquals(9, play.getIntExtra("hour", 0));
        assertEquals(5, play.getIntExtra("min", 0));
        assertTrue(IDRModel.isWeak(StandinDevice.DOORBELL));
        // the call's own clip plays (09:05:00, not the day's last, 18:45)
        PlayBackActivity p = Robolectric.buildActivity(PlayBackActivity.class, play).setup().get();
        // Three more seconds let the playback screen load its files before the gallery's selection
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("09:05:00", ((H264_DVR_FILE_DATA) ((Gallery) p.findViewById(R.id.record_file_fg)).getSelectedItem()).getStartTimeOfDay());
    }
}
