package com.sydevia.utils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

/**
 * The "smtp" transport in tests (src/test/resources/META-INF/javamail.providers): it logs in only
 * with a password, as the mail server does, and keeps each message instead of sending it, or
 * refuses it while {@link #refuse} is set.
 */
public class RecordingTransport extends Transport {
    public static final List<Message> SENT = new ArrayList<>();
    public static String host, user, password;
    public static boolean refuse;

    public RecordingTransport(Session session, URLName urlname) {
        super(session, urlname);
    }

    @Override
    protected boolean protocolConnect(String host, int port, String user, String password) {
        RecordingTransport.host = host;
        RecordingTransport.user = user;
        RecordingTransport.password = password;
        return password != null;
    }

    @Override
    public void sendMessage(Message msg, Address[] addresses) throws MessagingException {
        if (refuse) {
            throw new MessagingException("refused");
        }
        SENT.add(msg);
    }
}
