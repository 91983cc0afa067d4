/*
 * Reads the camera's advanced settings into the screen, changes them through the controls, saves,
 * and checks the configs in the camera's Store record. config() accepts a config stored either as
 * an object or as an array, using the array's first element. A second test counts root-layout
 * clicks before the hidden rows appear. A third covers the fish-eye scene spinner for a device
 * flagged in SPUtil.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.utils.SPUtil;
import com.sydevia.config.MyConfig;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Encoding, recording, smart encoding and tracking read from the camera and saved back. */
@RunWith(RobolectricTestRunner.class)
public class DevAdvancedSettingActivityTest {
    private static JSONObject config(String name) {
        Object v = Store.device(StandinDevice.CAMERA).getJSONObject("configs").get(name);
        // When the config is an array, only element 0 is returned, so only that entry is checked.
        return v instanceof JSONObject ? (JSONObject) v : ((com.alibaba.fastjson.JSONArray) v).getJSONObject(0);
    }

    private static DevAdvancedSettingActivity open() {
        StandinDevice.open(StandinDevice.CAMERA);
        DevAdvancedSettingActivity a = Robolectric.buildActivity(DevAdvancedSettingActivity.class).setup().get();
        StandinDevice.idle();
        return a;
    }

    @Test
    public void recordingAndEncodingAreStored() {
        DevAdvancedSettingActivity a = open();
        ListSelectItem record = a.findViewById(R.id.ad_record_switch);
        ListSelectItem enhance = a.findViewById(R.id.image_enhancement);
        ListSelectItem track = a.findViewById(R.id.ad_detect_track_switch);
        // Starting values come from the stored configs: record switch 1, enhancement 0, clip
        // length 10 with the m unit, and the tracking row visible.
        assertEquals(1, record.getRightValue());
        assertEquals(0, enhance.getRightValue());
        assertEquals("10" + FunSDK.TS("m"), ((TextView) a.findViewById(R.id.ad_video_clip_tv)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_detect_track_ll).getVisibility());

        // Each lsi_right_iv click flips its row's switch before the save. Afterwards tracking is
        // stored as Enable 1 and SmartH264 as false.
        record.findViewById(R.id.lsi_right_iv).performClick();
        enhance.findViewById(R.id.lsi_right_iv).performClick();
        track.findViewById(R.id.lsi_right_iv).performClick();
        ((SeekBar) a.findViewById(R.id.ad_video_clip)).setProgress(25);
        a.findViewById(R.id.ad_save).performClick();
        StandinDevice.idle();

        JSONObject rec = config("Record");
        // Mask is a nested array, and entry 0 of row 3 is the one compared.
        assertEquals("0x00000006", rec.getJSONArray("Mask").getJSONArray(3).getString(0));
        assertEquals(30, rec.getIntValue("PacketLength"));
        assertEquals(25, config("Simplify.Encode").getJSONObject("MainFormat").getJSONObject("Video").getIntValue("FPS"));
        assertFalse(config("AVEnc.SmartH264").getBooleanValue("SmartH264"));
        assertEquals(1, config("Detect.DetectTrack").getIntValue("Enable"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenQuickTapsShowResolutionAndFrameRate() {
        DevAdvancedSettingActivity a = open();
        View root = a.findViewById(R.id.layoutRoot);
        // After each of the first ten clicks the resolution row is still GONE. The eleventh click
        // shows both resolution and hide_function.
        for (int i = 0; i < 10; i++) {
            root.performClick();
            assertEquals(View.GONE, a.findViewById(R.id.resolution).getVisibility());
        }
        root.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.resolution).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hide_function).getVisibility());
    }

    /** A hardware fish-eye's scene mode chosen among those its platform offers, and stored. */
    @Test
    public void fishEyeSceneIsChosenFromThePlatformModes() {
        String fish = "c0ffee0000000002";
        StandinDevice.open(fish);
        // The local login for this serial is set before the screen reads the device, as in the
        // panel tests.
        FunSDK.DevSetLocalPwd(fish, "admin", "fish123");
        Store.device(fish).getJSONObject("configs").getJSONObject("Camera.FishEye").put("Secene", 10);
        // The is_fish_hw flag keyed by the serial makes the model_style row visible.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("is_fish_hw" + fish, true);
        DevAdvancedSettingActivity a = Robolectric.buildActivity(DevAdvancedSettingActivity.class).setup().get();
        StandinDevice.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.model_style).getVisibility());
        Spinner modes = a.findViewById(R.id.ad_model);
        // The spinner holds two modes, and the seeded value 10 is shown by its label
        // Fish_Mode[10].
        assertEquals(2, modes.getCount());
        assertEquals(MyConfig.Fish_Mode[10], modes.getSelectedItem());

        modes.setSelection(1);
        a.findViewById(R.id.ad_save).performClick();
        StandinDevice.idle();
        // Choosing position 1 stores Secene 12, so the spinner position is mapped to a scene
        // number rather than stored as it is.
        assertEquals(12, Store.device(fish).getJSONObject("configs").getJSONObject("Camera.FishEye").getIntValue("Secene"));
    }
}
