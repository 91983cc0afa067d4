/*
 * Browses the pictures on a camera's storage card by day: open() logs in, sets in the camera's
 * Store record whether it reports a card, makes it the current device and builds the list. The day
 * shown first holds three pictures, newest first; clicking one starts DeviceMediaViewActivity with
 * that item, which loads the picture, enables saving and writes one file to the photo folder.
 * Picking a day without pictures through onDate empties the list and shows the empty view, and a
 * camera without a card shows no_sd and closes.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.AccountLogin;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** The pictures on the camera's card, by day; one opens, downloads and is kept in the photos. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMediaActivityTest {
    /**
     * Device id of the camera whose card is browsed.
     */
    private static final String CAM = "c0ffee0000000001";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in again on each call, and sets the card flag before the activity is created so its
     * card check sees it.
     */
    private static DeviceMediaActivity open(boolean card) {
        AccountLogin.login("demo", "demo1234");
        Store.device(CAM).put("storage", card);
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(CAM));
        DeviceMediaActivity a = Robolectric.buildActivity(DeviceMediaActivity.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void todaysPicturesNewestFirstOneSaved() {
        DeviceMediaActivity a = open(true);
        ListView list = a.findViewById(R.id.devPicture);
        // Three pictures, listed in falling order of time.
        assertEquals(3, list.getCount());
        String[] times = {"18:45:00", "12:30:06", "12:30:05"};
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], ((H264_DVR_FILE_DATA) list.getItemAtPosition(i)).getStartTimeOfDay());
        }
        // Position 1 is the 12:30:06 picture.
        list.performItemClick(null, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceMediaViewActivity.class.getName(), i.getComponent().getClassName());

        DeviceMediaViewActivity v = Robolectric.buildActivity(DeviceMediaViewActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the picture comes from the card
        // Saving is turned on only once the picture has loaded.
        assertTrue(v.findViewById(R.id.save_btn).isEnabled());
        v.findViewById(R.id.save_btn).performClick();
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
        // Exactly one file is in the photo folder after the save.
        assertEquals(1, new File(MyApplication.PATH_PHOTO).list().length);
    }

    @Test
    public void aDayWithoutPicturesShowsEmptyAndNoCardCloses() throws InterruptedException {
        DeviceMediaActivity a = open(true);
        // today's thumbnails are asked for from a worker thread: let their answers in before the day changes
        Thread.sleep(500);
        idle();
        Calendar day = Calendar.getInstance();
        // 30 April 2024 has no pictures; Calendar.APRIL keeps the month from being off by one.
        day.set(2024, Calendar.APRIL, 30);
        a.onDate(0, day.getTime());
        idle();
        assertEquals(0, ((ListView) a.findViewById(R.id.devPicture)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dev_album_empty).getVisibility());

        // The same camera without a card: the toast is shown and the activity finishes at once.
        DeviceMediaActivity none = open(false);
        assertEquals(FunSDK.TS("no_sd"), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
