/*
 * Opens the advanced settings for the stored doorbell, checks which rows are shown, then changes
 * the push interval and the breathing lamp and saves. The rows follow what the doorbell reports it
 * supports, so the Wi-Fi wake row is hidden. The store's configs show what the save sent.
 */
package com.sydevia.devset.IDR.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.widget.SpinnerSelectItem;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The doorbell's record, capture, push, power and light settings, shown as it supports them and saved. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    @Test
    public void changedSettingsAreStoredOnTheDoorbell() {
        IDRSetup.openDoorbell();
        AdvancedActivity a = IDRSetup.start(AdvancedActivity.class);
        SpinnerSelectItem push = a.findViewById(R.id.adv_push_interval);
        assertEquals(1, push.getSpinner().getSelectedItemPosition()); // 30 s
        assertEquals(View.VISIBLE, a.findViewById(R.id.adv_breath_lamp).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adv_capture_priority).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adv_wifi_wake).getVisibility()); // not supported

        // Position 2 is written as PushInterval 120, as on the developer screen.
        push.getSpinner().setSelection(2);
        // This lamp switch writes to Consumer.NotifyLight, a different entry from the
        // System.OpenBreathLamp used by the older menu.
        a.findViewById(R.id.adv_breath_lamp).findViewById(R.id.lsi_right_iv).performClick();
        a.findViewById(R.id.xtb_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject configs = Store.device(IDRSetup.DOORBELL).getJSONObject("configs");
        assertEquals(120, configs.getJSONObject("NetWork.PMS").getIntValue("PushInterval"));
        assertFalse(configs.getJSONObject("Consumer.NotifyLight").getBooleanValue("Enable"));
        // No video-quality control is touched, yet after the save the MainFormat quality in
        // Simplify.Encode is expected to be 4.
        assertEquals(4, configs.getJSONArray("Simplify.Encode").getJSONObject(0).getJSONObject("MainFormat").getJSONObject("Video").getIntValue("Quality"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }
}
