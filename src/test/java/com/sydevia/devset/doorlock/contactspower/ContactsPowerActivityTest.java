/*
 * Exercises the screen for the lock's users. A category row (password or finger) opens a fragment
 * listing that kind of user. One row is renamed through the name dialog. The rename is either
 * saved to the lock's users or dropped when the user leaves with back. The assertions read
 * nicknames from LockSetup.lock().
 */
package com.sydevia.devset.doorlock.contactspower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock's password users listed and one renamed on the lock; the list closes after the save. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPowerActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void aPasswordUserIsRenamedOnTheLock() {
        LockSetup.openLock();
        ContactsPowerActivity a = IDRSetup.start(ContactsPowerActivity.class);
        a.findViewById(R.id.lock_pwd).performClick();
        // Idling lets the fragment load its user list before the RecyclerView is read.
        IDRSetup.idle();
        RecyclerView list = a.findViewById(R.id.cp_list);
        // A RecyclerView creates no child views until it is measured and laid out. Without these
        // two calls, getChildAt would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second listed row. The later assertion shows that the lock stores this
        // user as General entry 0 under PassWdManger.
        ListSelectItem kid = list.getChildAt(1).findViewById(R.id.item);
        assertEquals("Kid", kid.getRightText());

        kid.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Daughter");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        // The save button sits in the fragment's own title bar, so it is found through the
        // fragment's view and not the activity's.
        a.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(R.id.xtb_right_iv).performClick();
        IDRSetup.idle();

        assertEquals("Daughter", LockSetup.lock().getJSONObject("users").getJSONObject("PassWdManger")
                .getJSONArray("General").getJSONObject(0).getString("NickName"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // A null fragment means the list closed after the save succeeded.
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
    }

    /** Back from a list with an unsaved rename asks first; confirming closes the list and the lock keeps the name. */
    @Test
    public void anUnsavedRenameIsDroppedOnBack() {
        LockSetup.openLock();
        ContactsPowerActivity a = IDRSetup.start(ContactsPowerActivity.class);
        a.findViewById(R.id.finger).performClick();
        IDRSetup.idle();
        RecyclerView list = a.findViewById(R.id.cp_list);
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        list.getChildAt(0).findViewById(R.id.item).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Mum finger");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        a.onBackPressed();
        // Confirming the save-tip dialog leaves without saving, so the Admin finger user keeps its
        // old name.
        IDRSetup.confirm();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertEquals("Dad finger", LockSetup.lock().getJSONObject("users").getJSONObject("FingerManger")
                .getJSONArray("Admin").getJSONObject(0).getString("NickName"));
    }
}
