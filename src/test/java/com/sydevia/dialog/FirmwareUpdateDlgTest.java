/*
 * Drives FirmwareUpdateDlg by hand on a plain activity. runUpgrade sets the one-button layout,
 * shows and starts the dialog, reports 42 percent, and checks that OK and the progress view are
 * off. Each test then ends the upgrade with success or failure and advances the looper one second
 * for the result animation. The buttons and the text are checked after that.
 */
package com.sydevia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The upgrade dialog keeps OK off while the upgrade runs and until its result animation ends. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateDlgTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a fresh instance for each test method, so every test gets its own activity and
     * dialog.
     */
    private final FirmwareUpdateDlg dlg = new FirmwareUpdateDlg(activity);

    private <T extends View> T view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void runUpgrade() {
        dlg.setOneClickButton();
        dlg.onShow(activity);
        dlg.start();
        dlg.setProgress(FunSDK.TS("downloading"), 42);
        // The progress text is the translated Complete word followed by the percent, with the
        // status string passed in left out.
        assertEquals(FunSDK.TS("Complete") + "42%", ((TextView) view(R.id.progress_tv)).getText().toString());
        assertFalse(view(R.id.right_btn).isEnabled());
        assertFalse(view(R.id.progress_view).isEnabled());
    }

    @Test
    public void completedUpgradeEnablesOkAfterTheAnimation() {
        runUpgrade();
        dlg.setCompleted();
        // Right after setCompleted, OK is still off; it turns on only after the animation's second
        // has run.
        assertFalse(view(R.id.right_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(R.id.right_btn).isEnabled());
        assertTrue(dlg.isDownloadCompleted());
        assertEquals(FunSDK.TS("download_success_click"), ((TextView) view(R.id.progress_tv)).getText().toString());
    }

    @Test
    public void failedUpgradeOffersAnotherTry() {
        runUpgrade();
        dlg.setErrorState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(R.id.right_btn).isEnabled());
        assertTrue(view(R.id.progress_view).isEnabled());
        assertFalse(dlg.isDownloadCompleted());
        assertEquals(FunSDK.TS("download_failure_click"), ((TextView) view(R.id.progress_tv)).getText().toString());
    }
}
