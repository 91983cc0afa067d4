/*
 * Checks the rename dialog under Robolectric. show builds the dialog with a hint and a listener
 * that records the returned name, shows it, and returns the latest dialog, so each test can read
 * and click its views. One test checks the translated texts and the quotes dropped on OK; the
 * other checks that an empty field gives the hint.
 */
package com.sydevia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rename dialog, its texts swapped for the language's by InitItemLaguage. */
@RunWith(RobolectricTestRunner.class)
public class ModifyNameDlgTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One-slot holder the listener lambda writes to, since a lambda cannot assign a local; it
     * stays null until OK hands back a name.
     */
    private final String[] named = new String[1];

    private Dialog show(String name) {
        ModifyNameDlg dlg = new ModifyNameDlg(activity, name);
        dlg.setHitText("Camera");
        dlg.setDevNameListener(n -> named[0] = n);
        dlg.show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void okReturnsTheNameWithoutQuotesInTranslatedDialog() {
        Dialog d = show("Door \"1\"");
        TextView ok = d.findViewById(R.id.modify_ok);
        // The label must differ from the raw key and equal its translation, so the key was
        // replaced, not shown as is.
        assertNotEquals("confirm", ok.getText().toString());
        assertEquals(FunSDK.TS("confirm"), ok.getText().toString());
        assertEquals(FunSDK.TS("modify_dev_name"), ((TextView) d.findViewById(R.id.modify_title)).getText().toString());
        ok.performClick();
        // Door "1" comes back as Door 1, with both double quotes removed.
        assertEquals("Door 1", named[0]);
        assertFalse(d.isShowing());
    }

    @Test
    public void emptyNameTakesTheHint() {
        Dialog d = show("Door");
        ((EditText) d.findViewById(R.id.dev_name)).setText("");
        d.findViewById(R.id.modify_ok).performClick();
        // Clearing the field makes OK return the hint set in show, Camera.
        assertEquals("Camera", named[0]);
    }
}
