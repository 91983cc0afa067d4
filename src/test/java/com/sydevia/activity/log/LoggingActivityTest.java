/*
 * Robolectric tests of LoggingActivity. They write a GBK log file under MyApplication.PATH_LOGO
 * and check that the viewer splits it into entries, lists them newest first, shows the push-type
 * label and deletes the file on clear. A second test flips the push switch, confirms the dialog,
 * collects the EventBus MessageEvent ids posted, and checks the links to the push log and the log
 * settings.
 */
package com.sydevia.activity.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.data.MessageEvent;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Log viewer: entries newest first, clearing, the push switch (log in again) and the push type. */
@RunWith(RobolectricTestRunner.class)
public class LoggingActivityTest {
    /**
     * EventBus subscriber that records the id of every MessageEvent it receives, in order of
     * arrival.
     */
    public static class Events {
        final List<Integer> seen = new ArrayList<>();

        /**
         * EventBus finds subscriber methods by this annotation, and they must be public.
         */
        @Subscribe
        public void on(MessageEvent e) {
            seen.add(e.getMessageId());
        }
    }

    @Test
    public void entriesNewestFirstAndClearRemovesTheFile() throws Exception {
        File log = new File(MyApplication.PATH_LOGO + "/log.txt");
        log.getParentFile().mkdirs();
        // Each line starting with ">>" begins a new entry and following lines belong to it, while
        // text before the first marker is an entry of its own. The file's three entries are
        // expected in reverse order.
        Files.write(log.toPath(), "boot\n>>10:00 start\nwifi ok\n>>10:05 alarm\n".getBytes(Charset.forName("gbk")));
        // Push type 2 decides the label checked below.
        DataCenter.Instance().setPushType(2);
        LoggingActivity a = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listLog);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(">>10:05 alarm\n", list.getAdapter().getItem(0));
        assertEquals(">>10:00 start\nwifi ok\n", list.getAdapter().getItem(1));
        assertEquals("boot\n", list.getAdapter().getItem(2));
        assertEquals("Google推送和雄迈推送", ((TextView) a.findViewById(R.id.pushType)).getText().toString());

        // Clearing empties the adapter and deletes the file on disk.
        a.findViewById(R.id.tv_logging_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(log.exists());
    }

    @Test
    public void pushSwitchIsSavedAndAsksToLogInAgain() {
        // The title of the push row is checked below, so the manufacturer is fixed rather than
        // taken from the host.
        ShadowBuild.setManufacturer("acme");
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoggingActivity a = Robolectric.buildActivity(LoggingActivity.class).setup().get();
        ListSelectItem push = a.findViewById(R.id.huaweipush);
        assertEquals("信鸽推送", ((TextView) push.findViewById(R.id.lsi_title_tv)).getText().toString());
        // The switch is saved as soon as it is clicked, before the dialog is answered.
        push.findViewById(R.id.lsi_right_iv).performClick();
        assertFalse(SPUtil.getInstance(a).getSettingParam("is_support_xg_push", true));

        // Confirming the dialog posts the log-in-again request on the main looper, so idle runs
        // before the events are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default EventBus is shared across the process, so the subscriber is removed before
        // asserting, which keeps it from seeing later tests' events.
        EventBus.getDefault().unregister(events);
        // Exactly one MessageEvent, with id 3, is posted.
        assertEquals(List.of(3), events.seen);

        a.findViewById(R.id.alarm_push_log).performClick();
        assertEquals(AlarmPushLogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(LoggingSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
