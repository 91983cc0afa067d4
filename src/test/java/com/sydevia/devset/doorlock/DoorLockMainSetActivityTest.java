/*
 * Checks the door-lock settings menu. After openLock, it asserts which rows are visible or enabled
 * for this lock, then clicks each row in turn and checks which activity that row starts.
 */
package com.sydevia.devset.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.IDR.reservation.CallListActivity;
import com.sydevia.devset.doorlock.BasicSet.BasicSetActivity;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The door-lock settings menu wakes the lock, shows the rows it supports and opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockMainSetActivityTest {
    @After
    public void close() {
        // Closes IDRSetup after each test so the next one starts from a fresh setup.
        IDRSetup.close();
    }

    /**
     * Clicks the row and returns the class name of the next started activity, or null if the click
     * started none. Reading the intent consumes it, so each later call sees only its own row's
     * launch.
     */
    private static String open(DoorLockMainSetActivity a, int row) {
        a.findViewById(row).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void rowsFollowTheLockAndOpenTheLockScreens() {
        LockSetup.openLock();
        DoorLockMainSetActivity a = IDRSetup.start(DoorLockMainSetActivity.class);
        // These checks run before any click, so they reflect the menu as it opens.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_disturb).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.notice_call_reservation).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.storage_cloud).getVisibility());
        assertTrue(a.findViewById(R.id.alarm_set).isEnabled());

        assertEquals(BasicSetActivity.class.getName(), open(a, R.id.basic_set));
        assertEquals(DoorlockAdvancedActivity.class.getName(), open(a, R.id.advanced_set));
        assertEquals(ContactsPowerActivity.class.getName(), open(a, R.id.door_lock_power));
        assertEquals(DoorLockNoticeActivity.class.getName(), open(a, R.id.alarm_set));
        assertEquals(CallListActivity.class.getName(), open(a, R.id.notice_call_reservation));
    }
}
