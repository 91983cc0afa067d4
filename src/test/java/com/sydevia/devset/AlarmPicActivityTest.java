/*
 * Opens the picture screen with the intent AlarmDays.open returns for the camera's oldest day. It
 * checks the pictures are listed newest first, opens one in the viewer, and downloads a long-press
 * selection into the photo folder. Finally it deletes every picture, which finishes the screen
 * with a result telling the day list that all messages are gone.
 */
package com.sydevia.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.sydevia.entity.AlarmInfo;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A camera's alarm pictures of one day; one opens, some download to the photos, all deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPicActivityTest {
    @Test
    public void aDaysPicturesOpenDownloadAndDelete() {
        AlarmPicActivity a = Robolectric.buildActivity(AlarmPicActivity.class, AlarmDays.open(StandinDevice.CAMERA, 0)).setup().get();
        StandinDevice.idle();
        ListView list = a.findViewById(R.id.alarm_mess_pic);
        // Two pictures are listed with the latest first: 18:45:00 above 12:30:05.
        assertEquals(2, list.getCount());
        assertEquals("18:45:00", ((TextView) list.getChildAt(0).findViewById(R.id.tvContext)).getText().toString());
        assertEquals("12:30:05", ((TextView) list.getChildAt(1).findViewById(R.id.tvContext)).getText().toString());

        // Clicking row 1's image starts AlarmPicViewActivity with that row's AlarmInfo as the
        // alarm extra.
        list.getChildAt(1).findViewById(R.id.imageView1).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(AlarmPicViewActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(((AlarmInfo) view.getSerializableExtra("alarm")).getStartTime().endsWith("12:30:05"));

        // A long press on row 0 enters selection mode and shows the bottom bar. Download then
        // saves only that picture into PATH_PHOTO, with its time in the file name.
        list.getChildAt(0).findViewById(R.id.imageView1).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mess_pic_bottom).getVisibility());
        a.findViewById(R.id.edit_download).performClick();
        StandinDevice.idle();
        String[] photos = new File(MyApplication.PATH_PHOTO).list();
        assertEquals(1, photos.length);
        assertTrue(photos[0].contains("18:45:00"));

        // The right title icon, then select, then delete removes every picture. With none left the
        // screen shows Delete_S, returns RESULT_OK with isDeleteAllMsg true, and finishes.
        a.findViewById(R.id.xtb_right_iv).performClick();
        a.findViewById(R.id.edit_select).performClick();
        a.findViewById(R.id.edit_delete).performClick();
        StandinDevice.idle();
        assertEquals(FunSDK.TS("Delete_S"), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDeleteAllMsg", false));
        assertTrue(a.isFinishing());
    }
}
