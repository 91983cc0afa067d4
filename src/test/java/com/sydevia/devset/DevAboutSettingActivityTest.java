/*
 * Checks the device about screen against the device record in Store. It covers the shown fields,
 * firmware upgrade from the cloud and from a local bin file, time sync and factory reset after
 * confirmation, and waking a doorbell before it is read. Each test calls StandinDevice.open and
 * then open(), which builds the activity and runs StandinDevice.idle before returning. Tests seed
 * values through configs() before opening the screen and read back what the screen wrote.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.sydevia.fragment.FileManagerFragment;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/** About the device, firmware upgrade (cloud, file), time sync and factory reset. */
@RunWith(RobolectricTestRunner.class)
public class DevAboutSettingActivityTest {
    private static JSONObject configs() {
        return Store.device(StandinDevice.CAMERA).getJSONObject("configs");
    }

    private DevAboutSettingActivity open() {
        DevAboutSettingActivity a = Robolectric.buildActivity(DevAboutSettingActivity.class).setup().get();
        StandinDevice.idle();
        return a;
    }

    /**
     * Each about value appears as the right-hand text of a ListSelectItem row.
     */
    private static String right(DevAboutSettingActivity a, int id) {
        return ((ListSelectItem) a.findViewById(id)).getRightText();
    }

    /** Confirms the upgrade prompt and lets the upgrade and its result animation run. */
    private static void upgrade(DevAboutSettingActivity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        StandinDevice.idle();
        // One more second of looper time lets the result dialog appear with its right button
        // enabled. Clicking that button finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.right_btn);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutShowsTheDeviceInformation() {
        StandinDevice.open(StandinDevice.CAMERA);
        DevAboutSettingActivity a = open();
        assertEquals(StandinDevice.CAMERA, right(a, R.id.about_sn));
        assertEquals("IPC-B1", right(a, R.id.about_dev_version));
        assertEquals(configs().getJSONObject("SystemInfo").getString("SoftWareVersion"), right(a, R.id.about_soft));
        // A running time of 3 days, 0 hours and 1 minute is shown as each number followed by its
        // translated unit.
        assertEquals("3" + FunSDK.TS("day") + "0" + FunSDK.TS("hour") + "1" + FunSDK.TS("minute"), right(a, R.id.about_runtime));
        assertEquals(FunSDK.TS("P2P_Mode"), right(a, R.id.about_net_mode));
        // The time zone is shown as the East label followed by the offset in hours, 1.0.
        assertEquals(FunSDK.TS("East") + "1.0", right(a, R.id.about_dev_time_zone));
        assertEquals("original(3)", right(a, R.id.about_source));
        // For the camera the MCU version row is GONE. The doorbell test reads MCU_V1.02 from the
        // same row.
        assertEquals(View.GONE, a.findViewById(R.id.about_mcu_version).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.about_sn_core)).getDrawable());
        // While the cloud offers firmware the update row reads click_update. The LAN test removes
        // it and gets already_latest_local_update instead.
        assertEquals(FunSDK.TS("click_update"), ((TextView) a.findViewById(R.id.tv_dev_about_video_update)).getText().toString());
    }

    @Test
    public void cloudFirmwareIsInstalled() {
        StandinDevice.open(StandinDevice.CAMERA);
        DevAboutSettingActivity a = open();
        a.findViewById(R.id.rl_dev_about_video_update).performClick();
        upgrade(a);
        // After upgrading, the camera's SoftWareVersion equals the version of the cloud firmware.
        assertEquals(Store.cloud().getJSONObject("firmware").getString("version"),
                configs().getJSONObject("SystemInfo").getString("SoftWareVersion"));
    }

    @Test
    public void latestDeviceOnTheLanTakesABinFile() throws Exception {
        StandinDevice.open(StandinDevice.CAMERA);
        // connectType 2 plus removing the cloud firmware switches the update row to a local-file
        // upgrade.
        Store.device(StandinDevice.CAMERA).put("connectType", 2);
        Store.cloud().remove("firmware");
        File bin = new File(Environment.getExternalStorageDirectory(), "fw.bin");
        // The file's first line is the version the device reports after the upgrade.
        Files.write(bin.toPath(), "V4.09.R11.00000999.10010.131900.0000000\n".getBytes(StandardCharsets.UTF_8));
        DevAboutSettingActivity a = open();
        assertEquals(FunSDK.TS("already_latest_local_update"), ((TextView) a.findViewById(R.id.tv_dev_about_video_update)).getText().toString());

        a.findViewById(R.id.rl_dev_about_video_update).performClick();
        StandinDevice.idle();
        // The click opens a FileManagerFragment as the first fragment. The loop finds the fw.bin
        // row by its filename text and clicks it.
        FileManagerFragment picker = (FileManagerFragment) a.getSupportFragmentManager().getFragments().get(0);
        ListView list = picker.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.filename);
            if ("fw.bin".contentEquals(name.getText())) {
                list.performItemClick(null, i, 0);
            }
        }
        a.findViewById(R.id.xm_ui_lib_ok).performClick();
        // 200 ms of looper time passes before upgrade() reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        upgrade(a);
        assertEquals("V4.09.R11.00000999.10010.131900.0000000", configs().getJSONObject("SystemInfo").getString("SoftWareVersion"));
    }

    @Test
    public void timeSyncAndFactoryReset() {
        StandinDevice.open(StandinDevice.CAMERA);
        // An offset of -3600000 ms puts the device clock one hour off. After the sync it must be
        // within 5 seconds.
        Store.device(StandinDevice.CAMERA).put("clockOffset", -3600000L);
        // OverWrite is changed to StopRecord so that the reset has a value to restore. Afterwards
        // it reads OverWrite again and one reboot has been counted.
        configs().getJSONObject("General.General").put("OverWrite", "StopRecord");
        DevAboutSettingActivity a = open();

        a.findViewById(R.id.auto_synctime).performClick();
        StandinDevice.confirm();
        assertTrue(Math.abs(Store.device(StandinDevice.CAMERA).getLongValue("clockOffset")) < 5000);
        // The expected timeMin is the local offset in minutes with its sign flipped. A zone one
        // hour east, with ZONE_OFFSET 3600000, gives -60.
        int west = -Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 60000;
        assertEquals(west, configs().getJSONObject("System.TimeZone").getIntValue("timeMin"));
        assertEquals(FunSDK.TS("Time_Syn_Success"), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.about_tip).performClick();
        StandinDevice.confirm();
        assertEquals("OverWrite", configs().getJSONObject("General.General").getString("OverWrite"));
        assertEquals(1, Store.device(StandinDevice.CAMERA).getIntValue("reboots"));
        assertEquals(FunSDK.TS("factory_settings_success_restart"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorbellIsWokenBeforeItIsRead() {
        StandinDevice.open(StandinDevice.DOORBELL);
        DevAboutSettingActivity a = open();
        // After the screen has read the doorbell, its sleeping flag is false and its MCU version
        // is shown.
        assertFalse(Store.device(StandinDevice.DOORBELL).getBooleanValue("sleeping"));
        assertEquals("MCU_V1.02", right(a, R.id.about_mcu_version));
    }
}
