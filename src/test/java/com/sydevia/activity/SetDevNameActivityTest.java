/*
 * Checks the naming screen shown after a device is added: it opens with the pending name from
 * DataCenter and the device's current channel title, and on OK writes the edited name into the
 * device record in Store, toasts and returns to MainActivity. The test reads Store directly to
 * compare the record before and after.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Naming the device just added: its live-view title, its OSD title and its name in the account. */
@RunWith(RobolectricTestRunner.class)
public class SetDevNameActivityTest {
    private static final String SN = "c0ffee0000000001";

    @Test
    public void nameGoesToTheTitlesAndTheAccountThenHome() {
        SetupFlow.logIn();
        // The screen reads the device from strOptDevID and its prefilled name from setSnName, so
        // both are set before the activity is built.
        DataCenter.Instance().strOptDevID = SN;
        DataCenter.Instance().setSnName("device1");
        SetDevNameActivity a = Robolectric.buildActivity(SetDevNameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = a.findViewById(R.id.dev_name);
        assertEquals("device1", name.getText().toString());
        // The OSD label must show the first ChannelTitle already stored for the device.
        String before = Store.device(SN).getJSONObject("configs").getJSONArray("ChannelTitle").getString(0);
        assertEquals(before, ((TextView) a.findViewById(R.id.osd_tv)).getText().toString());

        // The typed double quotes are expected to be dropped, so every stored title reads Garage
        // west.
        name.setText("Garage \"west\"");
        a.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The account name, the ChannelTitle config and the video widget's channel title all
        // receive the same cleaned name.
        assertEquals("Garage west", Store.device(SN).getString("name"));
        assertEquals("Garage west", Store.device(SN).getJSONObject("configs").getJSONArray("ChannelTitle").getString(0));
        assertEquals("Garage west", Store.device(SN).getJSONObject("configs").getJSONArray("AVEnc.VideoWidget")
                .getJSONObject(0).getJSONObject("ChannelTitle").getString("Name"));
        assertTrue(Store.device(SN).getJSONObject("configs").containsKey("TitleDot")); // the OSD title as drawn
        assertEquals(FunSDK.TS("Add_dev_s"), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
