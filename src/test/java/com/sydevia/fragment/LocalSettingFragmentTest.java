/*
 * Tests LocalSettingFragment in a plain FragmentActivity built by show. The login state is set up
 * beforehand through FunSDK, DataCenter and the SPUtil settings the fragment reads. One test shows
 * a normal account's name, the offer to link a phone or mail, and the about screen. One renames a
 * name made by the cloud through the rename dialog. The last exits from MainActivity's personal
 * tab and checks the alarm set to start AlarmPushService.
 */
package com.sydevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.MainActivity;
import com.sydevia.activity.AboutAppActivity;
import com.sydevia.service.AlarmPushService;
import com.sydevia.widget.MarqueeView;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal tab (its exit) and renaming a user name the cloud made for a WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingFragmentTest {
    /**
     * Shared settings helper; the rename test writes the sign-in keys here and reads the saved
     * name back.
     */
    private final SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
    private FragmentActivity activity;

    private LocalSettingFragment show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalSettingFragment f = new LocalSettingFragment();
        // commitNow adds the fragment at once, so its view exists on return; the idle then runs
        // anything it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountNameShownAndLinkOfferedWithoutPhoneOrMail() {
        int user = FunSDK.RegUser((m, c) -> 0);
        // Registers anna with the SDK through a callback that ignores results, so the login data
        // set next matches an account.
        FunSDK.SysRegUserToXM(user, "anna", "anna12345", 0);
        // Login type 1, with the name and password set, is the plain account login the fragment
        // reads.
        DataCenter.Instance().setLoginSType(1);
        DataCenter.Instance().setCurrentLoginUser("anna");
        DataCenter.Instance().setCurrentUserPassword("anna12345");
        LocalSettingFragment f = show();
        assertEquals("anna", ((MarqueeView) f.getView().findViewById(R.id.local_user)).getDrawText());
        // The visible binding_mobile row offers to link a phone or mail, which this account lacks.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.binding_mobile).getVisibility());
        f.getView().findViewById(R.id.personal_about).performClick();
        assertEquals(AboutAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generatedWeChatNameIsRenamed() {
        int user = FunSDK.RegUser((m, c) -> 0);
        // The SDK calls run in this order, listing devices for wxnew, binding, then listing again,
        // and the rename checks later in the test depend on the state they leave.
        FunSDK.SysGetDevListEx(user, "wxnew", "wx", 4, 0);
        FunSDK.SysBindingAccount(user, "", "", 0);
        FunSDK.SysGetDevListEx(user, "wxnew", "wx", 4, 0);
        idle();
        // Login type 5 together with the three saved keys makes the fragment show the generated
        // name wx_Android_wxnew.
        DataCenter.Instance().setLoginSType(5);
        sp.setSettingParam("user_username_wechat", "wx_Android_wxnew");
        sp.setSettingParam("user_password_wechat", "wxnew");
        sp.setSettingParam("user_sys_username_wechat", "wx_Android_wxnew");
        LocalSettingFragment f = show();
        assertEquals("wx_Android_wxnew", ((MarqueeView) f.getView().findViewById(R.id.local_user)).getDrawText());

        f.getView().findViewById(R.id.local_user).performClick();
        idle();
        // The rename dialog is an android.app.DialogFragment, so it is found in the platform
        // fragment manager under tag cnm, not in the support one.
        Dialog d = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("cnm")).getDialog();
        EditText edit = d.findViewById(R.id.edit_text);
        // Each change of the text is checked; demo is already taken, so the tip says so and OK is
        // disabled.
        edit.setText("dem");
        edit.setText("demo");
        idle();
        assertEquals(FunSDK.TS("already_register_username"), ((TextView) d.findViewById(R.id.tip)).getText().toString());
        assertFalse(d.findViewById(R.id.modify_ok).isEnabled());

        // A free name leaves OK usable; saving shows a toast, stores the name under
        // user_sys_username_wechat and redraws the label.
        edit.setText("wxuser2024");
        idle();
        d.findViewById(R.id.modify_ok).performClick();
        idle();
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals("wxuser2024", sp.getSettingParam("user_sys_username_wechat", ""));
        assertEquals("wxuser2024", ((MarqueeView) f.getView().findViewById(R.id.local_user)).getDrawText());
    }

    @Test
    public void exitLeavesTheAlarmPushServiceToStart() {
        AccountLogin.login("demo", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.personal).performClick();
        idle();
        main.findViewById(R.id.exit_app).performClick();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Exiting schedules an alarm whose PendingIntent is a service intent for AlarmPushService.
        PendingIntent start = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(start).isService());
        assertEquals(AlarmPushService.class.getName(), shadowOf(start).getSavedIntent().getComponent().getClassName());
    }
}
