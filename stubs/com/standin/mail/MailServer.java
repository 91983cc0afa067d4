// Stand-in for the mail server the app sends through (SMTP): the "smtp" transport named in
// META-INF/javamail.providers (in stubs/, on the class path). It takes a login only with a
// password, refuses a recipient without a domain, and keeps each message it takes as sent
// (subject, recipients, body, attachment) in files/standin/mail/N.eml of the app's files folder,
// beside the stand-in SDK's state, headed by a Received line naming the server and the login.
package com.standin.mail;

import com.lib.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

public class MailServer extends Transport {
    public MailServer(Session session, URLName urlname) {
        super(session, urlname);
    }

    @Override
    protected boolean protocolConnect(String host, int port, String user, String password) {
        return password != null;
    }

    @Override
    public void sendMessage(Message msg, Address[] addresses) throws MessagingException {
        for (Address a : addresses) {
            if (!a.toString().contains("@")) {
                throw new SendFailedException("550 no such recipient: " + a);
            }
        }
        File dir = new File(Store.context().getFilesDir(), "standin/mail");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, dir.list().length + 1 + ".eml"))) {
            out.write(("Received: by " + getURLName().getHost() + " (Authenticated sender: "
                    + getURLName().getUsername() + ")\r\n").getBytes(StandardCharsets.US_ASCII));
            msg.writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("the mail folder", e);
        }
    }
}
