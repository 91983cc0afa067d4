/*
 * Deletes the logged-in account: the test logs in as guest and asks the cloud to send a deletion
 * code, then opens the screen with the e-mail the code went to, enters the code and confirms two
 * dialogs in turn. The class registers itself on the EventBus only around the second confirm,
 * collecting the posted MessageEvent ids in events, so it sees exactly what that confirm posts.
 * Afterwards the stored credentials are blank, one logout event was posted, and a new login as
 * guest is refused.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.sydevia.data.MessageEvent;
import com.sydevia.widget.PasswordView;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Deleting the account with the code the cloud sent to its e-mail, then logging out. */
@RunWith(RobolectricTestRunner.class)
public class CancellationAccountActivityTest {
    /**
     * Ids of the events received while this test is registered on the bus.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * EventBus calls this for each MessageEvent posted on the default bus while the test is
     * registered.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getMessageId());
    }

    @Test
    public void codeDeletesTheAccountAndLogsOut() {
        int user = FunSDK.RegUser((m, c) -> 0);
        FunSDK.SysGetDevList(user, "guest", "guest1234", 0);
        // Asking for the deletion code on the logged-in session; the idle delivers both answers.
        FunSDK.SysCancellationAccount(user, "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_username", "guest");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancellationAccountActivity.class)
                .putExtra("code_info", "guest@example.com");
        CancellationAccountActivity a = Robolectric.buildActivity(CancellationAccountActivity.class, intent).setup().get();
        // The prompt is the translated text directly followed by the e-mail address from the
        // intent.
        assertEquals(FunSDK.TS("Code_Send_To_Email") + "guest@example.com",
                ((TextView) a.findViewById(R.id.input_code_prompt)).getText().toString());
        ((PasswordView) a.findViewById(R.id.code_view)).setPassword("123456");
        a.findViewById(R.id.cancellation_ok_btn).performClick();
        // The first confirm sends the code; the idle lets the cloud's answer show the second
        // dialog, whose confirm logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Registering only now keeps earlier events out of the list.
        EventBus.getDefault().register(this);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        EventBus.getDefault().unregister(this);
        // A default of "x" tells a cleared value, read as "", from one that was never stored.
        assertEquals("", SPUtil.getInstance(a).getSettingParam("user_username", "x"));
        assertEquals("", SPUtil.getInstance(a).getSettingParam("user_password", "x"));
        assertEquals(java.util.Collections.singletonList(MessageEvent.LOGOUT_RESULT), events);
        int[] login = new int[1];
        // The lambda stores the result in arg1 and returns it; a negative value means the cloud
        // refused the login because the account no longer exists.
        FunSDK.SysGetDevList(FunSDK.RegUser((m, c) -> login[0] = m.arg1), "guest", "guest1234", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login[0] < 0);
    }
}
