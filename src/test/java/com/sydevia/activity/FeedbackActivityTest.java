package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.main.MyApplication;
import com.sydevia.utils.RecordingTransport;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** J107 feedback: the text and contact go by mail after consent, with the app log if asked; empty or offline sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @After
    public void reset() {
        RecordingTransport.SENT.clear();
    }

    private static FeedbackActivity open(String text) {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feedback_information)).setText(text);
        return a;
    }

    @Test
    public void feedbackAndLogAreMailedAfterConsent() throws Exception {
        File log = new File(MyApplication.getLogPath());
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), ">>start\n".getBytes());
        FeedbackActivity a = open("No picture at night");
        ((EditText) a.findViewById(R.id.feedback_link_information)).setText("anna@mail.example");
        ((CheckBox) a.findViewById(R.id.feedback_Checkbox)).setChecked(true);
        a.findViewById(R.id.feedback_send_message).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();

        long end = SystemClock.uptimeMillis() + 10000;
        while (!a.isFinishing() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Feedback sent. Thank you", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        MimeMessage sent = (MimeMessage) RecordingTransport.SENT.get(0);
        assertEquals(a.getApplicationInfo().loadLabel(a.getPackageManager()) + " feedback", sent.getSubject());
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        assertEquals("No picture at night\nContact: anna@mail.example", parts.getBodyPart(0).getContent());
        assertEquals(log.getPath(), ((MimeBodyPart) parts.getBodyPart(1)).getFileName());
    }

    @Test
    public void emptyOrOfflineFeedbackIsNotSent() {
        FeedbackActivity a = open("");
        a.findViewById(R.id.feedback_send_message).performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = open("Hello");
        a.findViewById(R.id.feedback_send_message).performClick();
        assertEquals("The network is not connected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, RecordingTransport.SENT.size());
    }
}
