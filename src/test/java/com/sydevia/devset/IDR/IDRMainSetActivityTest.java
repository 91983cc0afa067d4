/*
 * Starts the doorbell settings menu with the extras the live view passes, then checks which rows
 * it shows and where they lead. Each test changes the device store before the start, because the
 * menu wakes the doorbell and reads its state while starting. The three states tried are a card
 * reported only after the menu opens, no card at all, and the doorbell missing from the account's
 * device list.
 */
package com.sydevia.devset.IDR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.IDR.BasicSet.BasicSetActivity;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doorbell settings menu wakes the doorbell, shows the rows it supports and opens them. */
@RunWith(RobolectricTestRunner.class)
public class IDRMainSetActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    /** The menu as the live view opens it (actionStart): the card state it knows, the doorbell to sleep when it closes. */
    private IDRMainSetActivity start(int storage) {
        return IDRSetup.start(IDRMainSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), IDRMainSetActivity.class)
                .putExtra("storage", storage).putExtra("is_activity_destroy_sleep_dev", true));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next screen
     * started, or null when none was started.
     */
    private static String next(IDRMainSetActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theRowsFollowTheDoorbellAndOpenTheirScreens() {
        IDRSetup.openDoorbell();
        // The storage extra here is -2, unlike the 1 used in the other tests; the storage click
        // below checks the card the doorbell reported.
        IDRMainSetActivity a = start(-2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_disturb).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.key_mananger).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.storage_cloud).getVisibility());
        assertTrue(a.findViewById(R.id.alarm_set).isEnabled());

        a.findViewById(R.id.basic_set).performClick();
        assertEquals(BasicSetActivity.class.getName(), next(a));
        // the card the doorbell reported reached the menu (it was not known when the menu opened)
        a.findViewById(R.id.storage_set).performClick();
        assertEquals(DevStorageSettingActivity.class.getName(), next(a));
    }

    @Test
    public void noCardNoStorageScreen() {
        IDRSetup.openDoorbell();
        // With no card on the doorbell, the storage row shows a toast and starts nothing, even
        // though the storage extra is 1.
        Store.device(IDRSetup.DOORBELL).put("storage", false);
        IDRMainSetActivity a = start(1);
        a.findViewById(R.id.storage_set).performClick();
        assertEquals(FunSDK.TS("No_SDcard"), ShadowToast.getTextOfLatestToast());
        // A null from next means no screen was started.
        assertNull(next(a));
    }

    @Test
    public void aDoorbellGivenAwayClosesTheMenu() {
        IDRSetup.openDoorbell();
        // Removing the doorbell from the account's list before the start makes the menu show the
        // deleted-device prompt while it starts.
        Store.account("demo").getJSONArray("devices").remove(IDRSetup.DOORBELL);
        IDRMainSetActivity a = start(1);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip);
        assertEquals(FunSDK.TS("Dev_Has_Been_Delete"), tip.getText().toString());
        IDRSetup.confirm();
        // Confirming the prompt closes the menu.
        assertTrue(a.isFinishing());
    }
}
