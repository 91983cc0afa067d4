/*
 * Gives a second account the doorbell, opens the master-account screen, picks that account and
 * confirms. The checks cover three effects of the handover: the device record's master, the push
 * setting for the doorbell turned off on the phone, and the screen closing after the success
 * toast.
 */
package com.sydevia.devset.IDR.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.IDRSetup;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The master account of the doorbell handed to another account holding it, whose alarms the old master stops getting. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void theMasterAccountIsHandedOver() {
        IDRSetup.openDoorbell();
        // Adding the doorbell to the guest account's device list is what puts guest in the
        // contacts list, making two rows.
        Store.account("guest").getJSONArray("devices").add(IDRSetup.DOORBELL);
        ContactsActivity a = IDRSetup.start(ContactsActivity.class);
        RecyclerView list = a.findViewById(R.id.contacts_list);
        // A RecyclerView creates its item views only at layout, so without measure and layout
        // findViewByPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());

        ListSelectItem guest = (ListSelectItem) list.getLayoutManager().findViewByPosition(1);
        guest.performClick();
        assertEquals("guest", ((android.widget.TextView) a.findViewById(R.id.current_contact).findViewById(R.id.lsi_title_tv)).getText().toString());
        a.findViewById(R.id.modify_ok_btn).performClick();
        IDRSetup.idle();

        assertEquals("guest", Store.device(IDRSetup.DOORBELL).getString("master"));
        // The default passed is true, so reading false shows that the handover stored push as off
        // for this doorbell.
        assertFalse(SPUtil.getInstance(a).getSettingParam("device_push_" + IDRSetup.DOORBELL, true));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
