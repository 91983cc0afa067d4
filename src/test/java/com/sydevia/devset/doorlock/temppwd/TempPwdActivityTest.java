/*
 * Tests the temporary-password screen without IDRSetup. open() logs in, marks the lock asleep,
 * sets it as the device being operated on, and builds the activity. Helpers type digits into the
 * password view and turn the date wheels of the picker dialog. The first test sets a password,
 * period and use count, then checks the stored TempPasswd entry and the shared text. The second
 * preloads an entry and checks it is shown. The third checks clamping of the use count and
 * refusals of short input or an end not after the start.
 */
package com.sydevia.devset.doorlock.temppwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The temporary password of the door lock, its valid period and uses, shared once set. */
@RunWith(RobolectricTestRunner.class)
public class TempPwdActivityTest {
    /**
     * The same serial as LockSetup.LOCK, kept here because this class does not go through
     * LockSetup.
     */
    private static final String LOCK = "c0ffee0000000004";
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs everything queued on the main looper, where the screen's loading, dialogs and saves
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject lock() {
        // The lock's first sub-device in the store. Its TempPasswd array is what the screen reads
        // and writes.
        return Store.device(LOCK).getJSONArray("doorLocks").getJSONObject(0);
    }

    /** Logs in as demo and opens the screen for the lock, as the lock bar does. */
    private TempPwdActivity open() {
        AccountLogin.login("demo", "demo1234");
        // Each test's stand-in lock starts asleep; the app's record of woken devices outlives a test.
        IDRModel.addToSleepQueue(app, LOCK);
        // The activity is built with no intent extras, so this field is how it learns which lock
        // to use.
        DataCenter.Instance().strOptDevID = LOCK;
        // setup() takes the activity through create, start, resume and visible. The idle after it
        // lets the first read of the lock finish.
        TempPwdActivity a = Robolectric.buildActivity(TempPwdActivity.class).setup().get();
        idle();
        return a;
    }

    private static void type(View v, String digits) {
        for (char c : digits.toCharArray()) {
            // The codes KEYCODE_0 to KEYCODE_9 are consecutive, so adding the digit's offset from
            // '0' picks the key; '6' gives KEYCODE_6. Each digit goes to the view as a single
            // key-down.
            v.onKeyDown(KeyEvent.KEYCODE_0 + c - '0', new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
    }

    /** Taps the row, turns the wheels to the time and confirms. */
    private static void pick(TempPwdActivity a, int row, int... time) {
        a.findViewById(row).performClick();
        idle();
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("numberPickDialog");
        // Values are applied to the wheels in this order, so callers pass year, month, day, hour
        // and minute.
        int[] wheels = {R.id.locklive_pick_year, R.id.locklive_pick_month, R.id.locklive_pick_day, R.id.locklive_pick_hour, R.id.locklive_pick_minute};
        for (int i = 0; i < wheels.length; i++) {
            ((NumberPicker) dlg.getView().findViewById(wheels[i])).setValue(time[i]);
        }
        dlg.getView().findViewById(R.id.locklive_pick_ok).performClick();
        idle();
    }

    @Test
    public void temporaryPasswordIsSetForItsPeriodAndShared() {
        TempPwdActivity a = open();
        type(a.findViewById(R.id.pwd_view), "654321");
        ((EditText) a.findViewById(R.id.valid_count)).setText("5");
        pick(a, R.id.valid_time_ll, 2030, 2, 28, 8, 30);
        pick(a, R.id.invalid_time_ll, 2030, 3, 1, 9, 0);
        String start = ((TextView) a.findViewById(R.id.valid_time)).getText().toString();
        // The start row shows the year, a two-digit month and a two-digit day, each followed by
        // its localized unit, then HH:mm. Month 2 therefore appears as 02.
        assertEquals("2030" + FunSDK.TS("sYear") + "02" + FunSDK.TS("sMonth") + "28" + FunSDK.TS("sDay") + "08:30", start);
        a.findViewById(R.id.ok).performClick();
        idle();

        JSONObject saved = lock().getJSONArray("TempPasswd").getJSONObject(0);
        assertEquals("654321", saved.getString("Passwd"));
        assertEquals("2030-02-28 08:30:00", saved.getString("StartTime"));
        assertEquals("2030-03-01 09:00:00", saved.getString("EndTime"));
        assertEquals(5, saved.getIntValue("VaildNum"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // The share goes through a chooser, so the text intent is the EXTRA_INTENT carried inside
        // the started intent.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(FunSDK.TS("Temporary_Password") + ":654321\n")
                && text.contains(start) && text.endsWith(FunSDK.TS("Effective_Count") + ":5"));
    }

    @Test
    public void theLockHeldPasswordIsShown() {
        // The entry is put on the lock before open(), so the screen shows it while loading.
        lock().put("TempPasswd", JSON.parseArray("[{\"Passwd\":\"112233\",\"StartTime\":\"2031-05-06 07:08:00\","
                + "\"EndTime\":\"2031-06-06 07:08:00\",\"VaildNum\":3}]"));
        TempPwdActivity a = open();
        assertEquals("3", ((EditText) a.findViewById(R.id.valid_count)).getText().toString());
        assertEquals("2031" + FunSDK.TS("sYear") + "05" + FunSDK.TS("sMonth") + "06" + FunSDK.TS("sDay") + "07:08",
                ((TextView) a.findViewById(R.id.valid_time)).getText().toString());
        assertEquals("112233", ((com.sydevia.widget.PasswordView) a.findViewById(R.id.pwd_view)).getPassword());
    }

    @Test
    public void incompleteInputOrAnEndNotAfterTheStartIsNotSaved() {
        TempPwdActivity a = open();
        EditText count = a.findViewById(R.id.valid_count);
        count.setText("70000");
        // The count field clamps its input to the range 1 to 60000: 70000 becomes 60000 here and 0
        // becomes 1 below.
        assertEquals("60000", count.getText().toString());
        count.setText("0");
        assertEquals("1", count.getText().toString());
        type(a.findViewById(R.id.pwd_view), "654");
        a.findViewById(R.id.ok).performClick();
        // Three digits are too few, so the save is refused with the input-not-complete toast.
        assertEquals(FunSDK.TS("Input_Not_Complete"), ShadowToast.getTextOfLatestToast());

        // Three more digits complete the six-digit password. Start and end are then set to the
        // same minute, which the screen refuses as an end that is not after the start.
        type(a.findViewById(R.id.pwd_view), "321");
        pick(a, R.id.valid_time_ll, 2030, 3, 1, 10, 0);
        pick(a, R.id.invalid_time_ll, 2030, 3, 1, 10, 0);
        a.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(FunSDK.TS("config_failure_closetime_too_early"), ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote a temporary password to the lock.
        assertEquals(0, lock().getJSONArray("TempPasswd").size());
    }
}
