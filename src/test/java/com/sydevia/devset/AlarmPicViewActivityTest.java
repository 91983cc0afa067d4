/*
 * Opens one alarm's picture the way the day list does. open() first runs AlarmDays.open so
 * DataCenter holds the alarms of the day six days back. It then passes one of those alarms, with
 * the serial and device type, to the viewer. The first test saves the picture, follows it to card
 * playback at the alarm's time, and to the cloud clip at its second. The second test checks that a
 * guest is refused cloud playback and that a doorbell alarm without a picture closes the viewer.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.AccountLogin;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** An alarm's picture: kept in the photos, its recording on the card, its clip in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPicViewActivityTest {
    /** The picture screen of the alarm at row of the device's day six days ago, as the day's list opens it. */
    private static AlarmPicViewActivity open(String sn, int devType, int row) {
        // The returned intent is not used. The call is made so that DataCenter's alarm list is
        // filled for this device.
        AlarmDays.open(sn, devType);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlarmPicViewActivity.class).putExtra("devId", sn)
                .putExtra("devType", devType).putExtra("alarm", DataCenter.Instance().getAlarmInfos().get(row));
        AlarmPicViewActivity a = Robolectric.buildActivity(AlarmPicViewActivity.class, i).setup().get();
        StandinDevice.idle();
        return a;
    }

    @Test
    public void savedPlayedBackAndInTheCloud() {
        AlarmPicViewActivity a = open(StandinDevice.CAMERA, 0, 1); // 12:30:05, motion with a clip
        assertEquals(View.GONE, a.findViewById(R.id.pb_qrcode).getVisibility());
        // Download writes exactly one file into PATH_PHOTO and shows menu_save_success.
        a.findViewById(R.id.pic_view_download).performClick();
        assertEquals(FunSDK.TS("menu_save_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(MyApplication.PATH_PHOTO).list().length);

        a.findViewById(R.id.pic_view_video).performClick();
        StandinDevice.idle();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        // The playback intent carries the alarm's date as Calendar gives it: the month zero-based,
        // then the day of the month. The hour and minute, 12 and 30, come from 12:30:05.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -6);
        assertEquals(day.get(Calendar.MONTH), play.getIntExtra("month", -1));
        assertEquals(day.get(Calendar.DATE), play.getIntExtra("day", 0));
        assertEquals(12, play.getIntExtra("hour", 0));
        assertEquals(30, play.getIntExtra("min", 0));

        // The cloud button is visible for this alarm. Its playback intent gets sec 5, the seconds
        // of 12:30:05.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pic_view_cloud).getVisibility());
        a.findViewById(R.id.pic_view_cloud).performClick();
        Intent cloud = shadowOf(a).getNextStartedActivity();
        assertEquals(CloudPlayBackActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals(5, cloud.getIntExtra("sec", 0));
    }

    @Test
    public void aGuestGetsNoCloudAndNoPictureCloses() {
        AlarmPicViewActivity a = open(StandinDevice.CAMERA, 0, 1);
        // The guest login happens after the viewer is open, and the next cloud click shows
        // Cloud_Storage_Tip.
        AccountLogin.login("guest", "guest1234");
        a.findViewById(R.id.pic_view_cloud).performClick();
        assertEquals(FunSDK.TS("Cloud_Storage_Tip"), ShadowToast.getTextOfLatestToast());

        // Opening the doorbell's row 0 alarm as type 21 shows download_failure and the viewer
        // finishes itself.
        AlarmPicViewActivity none = open(StandinDevice.DOORBELL, 21, 0); // 22:00 low battery
        assertEquals(FunSDK.TS("download_failure"), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
