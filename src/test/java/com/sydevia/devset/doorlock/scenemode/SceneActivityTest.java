package com.sydevia.devset.doorlock.scenemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lib.FunSDK;
import com.sydevia.devset.IDR.IDRSetup;
import com.sydevia.devset.doorlock.LockSetup;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J100: the lock's scenes (UI only): each scene row opens its page over the list; back returns to it. */
@RunWith(RobolectricTestRunner.class)
public class SceneActivityTest {
    @After
    public void close() {
        IDRSetup.close();
    }

    private static String shownTitle(SceneActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return f == null ? null : ((TextView) f.getView().findViewById(R.id.xtb_title_tv)).getText().toString();
    }

    @Test
    public void sceneRowsOpenTheirPagesAndBackReturns() {
        LockSetup.openLock();
        SceneActivity a = IDRSetup.start(SceneActivity.class);
        a.findViewById(R.id.scene_pass).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Channel_Mode"), shownTitle(a));
        a.onBackPressed();
        IDRSetup.idle();
        assertNull(shownTitle(a));
        a.findViewById(R.id.scene_no_disturb).performClick();
        IDRSetup.idle();
        assertEquals(FunSDK.TS("Scene_Ignore_Mode"), shownTitle(a));
    }
}
