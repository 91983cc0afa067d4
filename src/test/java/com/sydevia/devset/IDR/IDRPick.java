package com.sydevia.devset.IDR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.xm.csee.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Consumer;

/** Test steps of the doorbell settings' pickers and the screens they open for an answer. */
public final class IDRPick {
    private IDRPick() {
    }

    /** In the bottom picker shown under tag (TimePickBottomDialog, DatePickBottomDialog): these values, OK. */
    public static void pick(FragmentManager fm, String tag, int... values) {
        IDRSetup.idle();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        View v = dialog.requireView();
        int[] ids = {R.id.doorbell_pick_first, R.id.doorbell_pick_second, R.id.doorbell_pick_third};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) v.findViewById(ids[i])).setValue(values[i]);
        }
        v.findViewById(R.id.doorbell_pick_ok).performClick();
        IDRSetup.idle();
    }

    /**
     * The screen caller started for an answer (StartEndTimeSetActivity, WeekSelectActivity), used
     * by steps; its answer goes back to caller.
     */
    public static <T extends FragmentActivity> void answer(Activity caller, Class<T> screen, Consumer<T> steps) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        T a = Robolectric.buildActivity(screen, started.intent).setup().get();
        steps.accept(a);
        IDRSetup.idle();
        shadowOf(caller).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        IDRSetup.idle();
    }
}
