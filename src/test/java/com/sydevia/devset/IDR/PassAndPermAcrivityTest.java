/*
 * Checks the password menu's two rows under two logins. With the demo login from IDRSetup, both
 * rows are shown and each starts its screen. With the login type changed to 2, the master-account
 * row is hidden.
 */
package com.sydevia.devset.IDR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mobile.main.DataCenter;
import com.sydevia.devset.DevPsdManageActivity;
import com.sydevia.devset.IDR.Contacts.ContactsActivity;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password menu opens the device password and, for a cloud account, the master account screens. */
@RunWith(RobolectricTestRunner.class)
public class PassAndPermAcrivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void bothRowsOpenTheirScreens() {
        IDRSetup.openDoorbell();
        PassAndPermAcrivity a = IDRSetup.start(PassAndPermAcrivity.class);
        a.findViewById(R.id.change_password).performClick();
        // Each getNextStartedActivity call takes one intent, so the two checks see the two clicks
        // in order.
        assertEquals(DevPsdManageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.change_person).performClick();
        assertEquals(ContactsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noMasterAccountRowWithoutACloudAccount() {
        IDRSetup.openDoorbell();
        // Set after login and before the screen starts, since the row's visibility is decided when
        // the screen is created.
        DataCenter.Instance().setLoginSType(2);
        PassAndPermAcrivity a = IDRSetup.start(PassAndPermAcrivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.change_person).getVisibility());
    }
}
