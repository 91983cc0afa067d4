/*
 * Runs SendEmail on the test thread with an EmailInformation built by a helper, then drains the
 * main looper so the handler records each reported code. The code is 1 for a sent mail and 0 for a
 * failure. The sent message is parsed back from a .eml file under the app's files folder, and its
 * subject, addresses, body, attachment and Received header are checked.
 */
package com.sydevia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeBodyPart;

/** The feedback mail: the sender's login, the text, the log attached, and the result reported. */
@RunWith(RobolectricTestRunner.class)
public class SendEmailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled on the main looper by the handler, in the order the results were posted.
     */
    private final List<Integer> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            results.add(msg.what);
        }
    };

    /** The feedback screen's sender; mail keeps one session per process, made with the first login. */
    private EmailInformation mail(String attach) {
        EmailInformation m = new EmailInformation();
        m.setUserName("feedback@mail.example");
        m.setPassWord("YOUR_EMAIL_PASSWORD");
        m.setFromAddress("feedback@mail.example");
        m.setToAddress("support@mail.example");
        m.setSubject("App feedback");
        m.setContent("It works");
        m.setAttachFilePath(attach);
        return m;
    }

    private void send(EmailInformation m) {
        // run() is called directly rather than on a new thread, so sending has finished before the
        // looper is drained.
        new SendEmail(m, handler).run();
        // The result arrives as a message posted to the main looper, so without idling, results
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message the stand-in mail server took, read back from the app's files folder. */
    private static MimeMessage sent() throws Exception {
        try (InputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "standin/mail/1.eml"))) {
            // A null Session is enough to parse a stored message, since nothing is sent from here.
            return new MimeMessage(null, in);
        }
    }

    @Test
    public void feedbackIsSentWithTheSendersLogin() throws Exception {
        send(mail(null));
        assertEquals(List.of(1), results);
        MimeMessage sent = sent();
        assertEquals("App feedback", sent.getSubject());
        assertEquals("feedback@mail.example", sent.getFrom()[0].toString());
        assertEquals("support@mail.example", sent.getAllRecipients()[0].toString());
        // With no attachment path the body is plain text, so getContent returns the string itself
        // rather than a multipart.
        assertEquals("It works", sent.getContent());
        // The Received header names the authenticated sender, which shows that the login set in
        // mail(...) was used to send.
        assertEquals("by smtp.mailhost.example (Authenticated sender: feedback@mail.example)", sent.getHeader("Received")[0]);
    }

    @Test
    public void logGoesAlongAsAnAttachment() throws Exception {
        File log = tmp.newFile("log.txt");
        Files.write(log.toPath(), ">>start\n".getBytes());
        send(mail(log.getPath()));
        assertEquals(List.of(1), results);
        MimeMultipart parts = (MimeMultipart) sent().getContent();
        // With an attachment the message becomes a two-part multipart: the text first, then the
        // file.
        assertEquals(2, parts.getCount());
        assertEquals("It works", parts.getBodyPart(0).getContent());
        // The attachment's file name is the full path passed to setAttachFilePath, not just the
        // base name.
        assertEquals(log.getPath(), ((MimeBodyPart) parts.getBodyPart(1)).getFileName());
    }

    @Test
    public void aRefusedMailIsReportedAsFailed() {
        EmailInformation m = mail(null);
        m.setToAddress("support"); // the server knows no such recipient
        send(m);
        // A refused recipient is reported as 0 through the handler rather than escaping run() as
        // an exception.
        assertEquals(List.of(0), results);
    }
}
