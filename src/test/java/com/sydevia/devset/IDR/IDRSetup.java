package com.sydevia.devset.IDR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test setup: the demo account logged in and its doorbell chosen, as the device list leaves them,
 * the doorbell asleep (as the app last knew it); the screens started here are closed by close().
 */
public final class IDRSetup {
    public static final String DOORBELL = "c0ffee0000000003";
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private IDRSetup() {
    }

    public static void openDoorbell() {
        AccountLogin.login("demo", "demo1234");
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(DOORBELL));
        IDRModel.addToSleepQueue(RuntimeEnvironment.getApplication(), DOORBELL);
    }

    /** The screen started (the doorbell woken, its settings read). */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        OPEN.add(c);
        T a = c.setup().get();
        idle();
        return a;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Closes the screens started, so that none of them hears the next test's answers. */
    public static void close() {
        for (ActivityController<?> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the prompt shown last (XMPromptDlg) with its confirm button. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        idle();
    }
}
