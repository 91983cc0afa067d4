/*
 * Covers the lock's message screens. DoorLockMsgPreActivity.actionStart builds the intent that is
 * started, and its notify row opens DoorLockMsgActivity. That screen lists AlarmInfo notices from
 * the lock's stored alarms. Clicking the open-count notice starts DoorMsgStatisticsActivity, which
 * shows each user with an opening count. The other tests check that pull-to-refresh leaves the row
 * count unchanged and that clearing from the pre screen empties the stored alarms.
 */
package com.sydevia.devset.doorlock.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.sydevia.devset.doorlock.messagestatistics.DoorMsgStatisticsActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.MyListView;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lock's notices of the last days listed from the alarm service; the open count opens the statistics. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockMsgActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void noticesAreListedAndTheOpenCountShowsWhoOpened() {
        LockSetup.openLock();
        DoorLockMsgPreActivity.actionStart(RuntimeEnvironment.getApplication(), LockSetup.LOCK, "lock0001", 286326823, false);
        // actionStart was given the application context, so its intent is read from the
        // application's shadow, not from an activity's.
        Intent pre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DoorLockMsgPreActivity p = IDRSetup.start(DoorLockMsgPreActivity.class, pre);
        p.findViewById(R.id.dl_notify).performClick();
        DoorLockMsgActivity a = IDRSetup.start(DoorLockMsgActivity.class, shadowOf(p).getNextStartedActivity());

        ListView list = a.findViewById(R.id.dl_list);
        ListAdapter adapter = list.getAdapter();
        // Holds the index of the last notice whose message type is DoorLockOpenCount. It stays -1
        // until one is seen.
        int count = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            AlarmInfo info = (AlarmInfo) adapter.getItem(i);
            assertEquals("DoorLockNotify", info.getEvent());
            if ("DoorLockOpenCount".equals(info.getLinkCenterExt().getMsgType())) {
                count = i;
            }
        }
        assertTrue(adapter.getCount() >= 12); // two notices a day, seven days back
        // With a null view, performItemClick calls the list's item-click listener at this
        // position, and that listener starts the statistics screen.
        list.performItemClick(null, count, count);
        Intent stats = shadowOf(a).getNextStartedActivity();
        assertEquals(DoorMsgStatisticsActivity.class.getName(), stats.getComponent().getClassName());

        DoorMsgStatisticsActivity s = IDRSetup.start(DoorMsgStatisticsActivity.class, stats);
        ListView users = s.findViewById(R.id.doorlock_msg_statistics_lv);
        assertEquals(2, users.getAdapter().getCount());
        ListSelectItem first = users.getAdapter().getView(0, null, users).findViewById(R.id.doorlock_msg_user_info);
        assertEquals("Dad finger", ((TextView) first.findViewById(R.id.lsi_title_tv)).getText().toString());
        // The right text is the count followed by the localized count word, so one opening reads
        // as "1" plus that word.
        assertEquals("1" + FunSDK.TS("sCount"), first.getRightText());
    }

    @Test
    public void pullingToRefreshListsEachNoticeOnce() {
        LockSetup.openLock();
        DoorLockMsgActivity a = IDRSetup.start(DoorLockMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorLockMsgActivity.class)
                .putExtra("sn_val", LockSetup.LOCK).putExtra("subSn", "lock0001").putExtra("devType", 286326823));
        MyListView list = a.findViewById(R.id.dl_list);
        int count = list.getAdapter().getCount();
        assertTrue(count >= 12);
        long t = SystemClock.uptimeMillis();
        // A down, a move 400 pixels lower and an up at the same x make a downward drag, the pull
        // gesture that triggers a refresh. The times all grow from the same uptime base t.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        IDRSetup.idle();
        // An unchanged count after the refresh means the reloaded notices replaced the list rather
        // than being added to it.
        assertEquals(count, list.getAdapter().getCount());
    }

    /** Clearing the lock's messages (after the warning) empties the alarm service's list. */
    @Test
    public void messagesAreClearedAfterTheWarning() {
        LockSetup.openLock();
        DoorLockMsgPreActivity p = IDRSetup.start(DoorLockMsgPreActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorLockMsgPreActivity.class)
                .putExtra("sn_val", LockSetup.LOCK).putExtra("subSn", "lock0001").putExtra("devType", 286326823));
        // The title bar's right text starts the clear, which first shows a warning that confirm()
        // accepts.
        p.findViewById(R.id.xtb_right_tv).performClick();
        IDRSetup.confirm();
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Store.device(LockSetup.LOCK).getJSONArray("alarms").size());
    }
}
