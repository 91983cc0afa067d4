/*
 * Drives FeedbackActivity from typed text to a saved mail message. The first test writes a log
 * file, fills in the text and contact, and ticks the log box. It then sends and agrees in the
 * dialog, and waits in real time, idling the looper, until the screen finishes. Finally it parses
 * the first saved message and checks recipient, subject, body and attachment. The second test
 * checks the refusals for empty text and for no active network, and that no mail folder came into
 * being.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.main.MyApplication;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** Feedback: the text and contact go by mail after consent, with the app log if asked; empty or offline sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /** The stand-in mail server's folder of the messages it took. */
    private final File mail = new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin/mail");

    /**
     * Builds the screen and types the feedback text; nothing is sent until the send button is
     * clicked.
     */
    private static FeedbackActivity open(String text) {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feedback_information)).setText(text);
        return a;
    }

    @Test
    public void feedbackAndLogAreMailedAfterConsent() throws Exception {
        // The app log, given one line so the attachment has content.
        File log = new File(MyApplication.getLogPath());
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), ">>start\n".getBytes());
        FeedbackActivity a = open("No picture at night");
        ((EditText) a.findViewById(R.id.feedback_link_information)).setText("anna@mail.example");
        ((CheckBox) a.findViewById(R.id.feedback_Checkbox)).setChecked(true);
        a.findViewById(R.id.feedback_send_message).performClick();
        // The consent dialog; its positive button starts the send.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();

        // The send does not finish within a single idle, so this polls for up to 10 s of uptime,
        // sleeping 20 ms and draining the looper each turn, until the screen finishes.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!a.isFinishing() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Feedback sent. Thank you", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        MimeMessage sent;
        // 1.eml is the name of the first saved message, so the mail folder must start empty for
        // this to be the one just sent.
        try (InputStream in = new FileInputStream(new File(mail, "1.eml"))) {
            sent = new MimeMessage(null, in);
        }
        assertEquals("feedback@mail.example", sent.getAllRecipients()[0].toString());
        assertEquals(a.getApplicationInfo().loadLabel(a.getPackageManager()) + " feedback", sent.getSubject());
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        // Body part 0 is the text with the contact on a second line; part 1 is the log, named by
        // its full path.
        assertEquals("No picture at night\nContact: anna@mail.example", parts.getBodyPart(0).getContent());
        assertEquals(log.getPath(), ((MimeBodyPart) parts.getBodyPart(1)).getFileName());
    }

    @Test
    public void emptyOrOfflineFeedbackIsNotSent() {
        FeedbackActivity a = open("");
        a.findViewById(R.id.feedback_send_message).performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        // With no active network, the next screen must refuse before any consent or sending.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = open("Hello");
        a.findViewById(R.id.feedback_send_message).performClick();
        assertEquals("The network is not connected", ShadowToast.getTextOfLatestToast());
        // No mail folder means no message was saved in either case.
        assertFalse(mail.exists());
    }
}
