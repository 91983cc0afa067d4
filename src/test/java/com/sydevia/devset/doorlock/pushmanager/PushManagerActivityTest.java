/*
 * Checks push management for the lock's users. The list activity shows the users, and a row click
 * starts the edit activity for that user. There, toggling the push switch and saving writes
 * MessagePushEnable on the user's stored entry. The second test clears the user from the store
 * after the edit page has opened, so the save fails, the switch reverts and the page stays open.
 */
package com.sydevia.devset.doorlock.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock's users listed; one user's push switched off on the edit page, saved on the lock. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void aUsersPushIsSwitchedOffOnTheLock() {
        LockSetup.openLock();
        PushManagerActivity list = IDRSetup.start(PushManagerActivity.class);
        ListView lv = list.findViewById(R.id.doorlock_push_mananger_lv);
        assertEquals(4, lv.getAdapter().getCount());
        // Row 1 is the user stored as General entry 0 of the password users, the entry checked
        // after the save.
        lv.performItemClick(null, 1, 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(PushManagerEditActivity.class.getName(), edit.getComponent().getClassName());

        PushManagerEditActivity e = IDRSetup.start(PushManagerEditActivity.class, edit);
        e.findViewById(R.id.doorlock_push_msg_switch).findViewById(R.id.lsi_right_iv).performClick();
        e.findViewById(R.id.xtb_right_tv).performClick();
        IDRSetup.idle();

        assertFalse(LockSetup.lock().getJSONObject("users").getJSONObject("PassWdManger")
                .getJSONArray("General").getJSONObject(0).getBooleanValue("MessagePushEnable"));
        // A successful save leaves the edit page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
    }

    /** A user the lock no longer holds: the save fails, the switch goes back and the page stays. */
    @Test
    public void aRefusedSaveTurnsTheSwitchBack() {
        LockSetup.openLock();
        PushManagerActivity list = IDRSetup.start(PushManagerActivity.class);
        ((ListView) list.findViewById(R.id.doorlock_push_mananger_lv)).performItemClick(null, 0, 0);
        PushManagerEditActivity e = IDRSetup.start(PushManagerEditActivity.class, shadowOf(list).getNextStartedActivity());
        // Clearing the Admin password users after the page opened means the row-0 user no longer
        // exists on the lock when the save is sent.
        LockSetup.lock().getJSONObject("users").getJSONObject("PassWdManger").getJSONArray("Admin").clear();
        ListSelectItem push = e.findViewById(R.id.doorlock_push_msg_switch);
        push.findViewById(R.id.lsi_right_iv).performClick();
        e.findViewById(R.id.xtb_right_tv).performClick();
        IDRSetup.idle();
        // Right value 1 means the switch is back on, reverted after the refused save.
        assertEquals(1, push.getRightValue());
        assertFalse(e.isFinishing());
    }
}
