/*
 * Drives the basic settings screen of the standin camera through Robolectric. It checks the values
 * shown after loading, edits each control, saves from the title bar, then reads the device store
 * to see what reached the device. Each StandinDevice.idle call sits between a group of UI steps
 * and the checks that follow them.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Basic settings read from the device, edited and saved back in one chain. */
@RunWith(RobolectricTestRunner.class)
public class DevBasicSettingActivityTest {
    @Test
    public void editedSettingsAreStoredOnTheDevice() {
        // The camera is opened before the activity is built. The starting values asserted below
        // come from its store: name Living room, mirror 0, lamp 1, volume 70 and language English.
        StandinDevice.open(StandinDevice.CAMERA);
        DevBasicSettingActivity a = Robolectric.buildActivity(DevBasicSettingActivity.class).setup().get();
        StandinDevice.idle();
        ListSelectItem name = a.findViewById(R.id.set_dev_name);
        ListSelectItem mirror = a.findViewById(R.id.set_flip_lr);
        ListSelectItem horn = a.findViewById(R.id.set_dev_audio_volume);
        assertEquals("Living room", name.getRightText());
        assertEquals(0, mirror.getRightValue());
        ListSelectItem lamp = a.findViewById(R.id.set_open_lamp);
        assertEquals(1, lamp.getRightValue());
        assertEquals("70", horn.getRightText());
        SpinnerSelectItem language = a.findViewById(R.id.device_language);
        assertEquals(View.VISIBLE, language.getVisibility());
        assertEquals(FunSDK.TS("English"), language.getSpinner().getSelectedItem());

        // The rename dialog is taken as the latest dialog, and its OK button puts the typed name
        // on the row. The save further down carries that name to the store.
        name.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("Porch");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        // Tapping a row's right icon toggles it. Mirror goes from 0 to 1, as PictureMirror shows
        // after the save, and lamp goes from 1 to 0, as FbExtraStateCtrl.ison shows.
        mirror.findViewById(R.id.lsi_right_iv).performClick();
        lamp.findViewById(R.id.lsi_right_iv).performClick();
        // Seek bar progress 40 reaches the store unchanged as LeftVolume 40, and network mode
        // position 1 is stored as Lan.
        horn.getExtraSeekbar().setProgress(40);
        ((Spinner) a.findViewById(R.id.network_mode)).setSelection(1);
        // As with tap in the alarm tests, a touch comes before the selection so the change counts
        // as the user's. Spinner position 2 is stored as German.
        language.getSpinner().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        language.getSpinner().setSelection(2);
        StandinDevice.idle();
        // Nothing is read from the store until this title-bar save and the idle call after it.
        a.findViewById(R.id.xtb_right_iv).performClick();
        StandinDevice.idle();

        JSONObject configs = Store.device(StandinDevice.CAMERA).getJSONObject("configs");
        // PictureMirror is kept as a hex string, so it is read back through G.getIntFromHex.
        assertEquals(1, G.getIntFromHex(configs.getJSONArray("Camera.Param").getJSONObject(0).getString("PictureMirror")));
        // The new name lands in three places: the ChannelTitle list, the video widget's channel
        // title and the device record's own name.
        assertEquals("Porch", configs.getJSONArray("ChannelTitle").getString(0));
        assertEquals("Porch", configs.getJSONArray("AVEnc.VideoWidget").getJSONObject(0).getJSONObject("ChannelTitle").getString("Name"));
        assertNotNull(configs.getJSONObject("TitleDot"));
        assertEquals(JSON.parseObject("{\"ison\":0,\"PlayVoiceTip\":1}"), configs.getJSONObject("FbExtraStateCtrl"));
        assertEquals(40, configs.getJSONArray("fVideo.Volume").getJSONObject(0).getIntValue("LeftVolume"));
        assertEquals("Lan", configs.getJSONObject("System.NetWorkMode").getString("LanOrWan"));
        assertEquals("German", configs.getString("General.Location.Language"));
        assertEquals("Porch", Store.device(StandinDevice.CAMERA).getString("name"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameKeepsTheCurrentName() {
        StandinDevice.open(StandinDevice.CAMERA);
        DevBasicSettingActivity a = Robolectric.buildActivity(DevBasicSettingActivity.class).setup().get();
        StandinDevice.idle();
        ListSelectItem name = a.findViewById(R.id.set_dev_name);
        name.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dev_name)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_ok).performClick();
        assertEquals("Living room", name.getRightText());
    }
}
