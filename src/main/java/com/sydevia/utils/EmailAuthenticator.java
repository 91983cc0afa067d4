package com.sydevia.utils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮箱验证: answers the mail server's login with the sender's user name and password.
 */
public class EmailAuthenticator extends Authenticator {
    private String userName;
    private String password;

    public EmailAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
