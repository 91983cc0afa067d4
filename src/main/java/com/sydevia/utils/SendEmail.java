/*
 * Sends one email, with or without one file attachment, on whatever thread runs it. It reports the
 * outcome to the given Handler as an empty message: 1 after Transport.send returns and 0 on a
 * MessagingException. Account, addresses, subject, body and mail properties all come from the
 * EmailInformation passed to the constructor.
 */
package com.sydevia.utils;

import android.os.Handler;

import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendEmail implements Runnable {
    EmailInformation emailInformation;
    Handler mHandler;
    /**
     * Stays null unless isValidate() is true, in which case the session logs in with the stored
     * user name and password.
     */
    EmailAuthenticator authenticator = null;

    public SendEmail(EmailInformation emailInformation, Handler h) {
        this.emailInformation = emailInformation;
        this.mHandler = h;
        System.out.println("println----->>>> " + emailInformation.toString());
    }

    @Override
    public void run() {
        // Session.getDefaultInstance below returns a shared default session, so the properties and
        // authenticator given on the first call are kept for later calls.
        Properties props = emailInformation.getProperties();
        if (emailInformation.isValidate()) {
            // 邮箱验证
            authenticator = new EmailAuthenticator(emailInformation.getUserName(), emailInformation.getPassWord());
        }
        // 创建session
        Session sendSession = Session.getDefaultInstance(props, authenticator);
        MimeMessage mime = new MimeMessage(sendSession);
        // 创建多重消息
        MimeMultipart mm = new MimeMultipart();
        // 创建消息部分
        MimeBodyPart bodyPart = new MimeBodyPart();
        // 创建附件部分
        MimeBodyPart mdp = new MimeBodyPart();

        try {
            // A failure setting subject, sender or recipient posts 0 but does not return, so the
            // send below still runs and posts its own result as well.
            mime.setSubject(emailInformation.getSubject());
            mime.setFrom(new InternetAddress(emailInformation.getFromAddress()));
            mime.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(emailInformation.getToAddress()));
        } catch (MessagingException e5) {
            mHandler.sendEmptyMessage(0);
            e5.printStackTrace();
        }
        // 有附件
        if ((emailInformation.getAttachFilePath()) != null) {
            // 得到附件本身并把它放到BodyPart
            FileDataSource fileDataSource = new FileDataSource(emailInformation.getAttachFilePath());
            try {
                bodyPart.setText(emailInformation.getContent());
                mdp.setDataHandler(new DataHandler(fileDataSource));
                // The full path is used as the attachment's file name.
                mdp.setFileName(emailInformation.getAttachFilePath());
                mm.addBodyPart(bodyPart);
                mm.addBodyPart(mdp);
                mime.setContent(mm);
                mime.setSentDate(new Date());
                // 注册各内容类型的处理器
                MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
                // The default command map gets handlers for these MIME types before
                // Transport.send, so the multipart body and its text part can be written out.
                mc.addMailcap("text/html;; x-Java-content-handler=com.sun.mail.handlers.text_html");
                mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
                mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
                mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
                mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
                CommandMap.setDefaultCommandMap(mc);
                Transport.send(mime);
                // 1 is posted only after Transport.send returns without throwing.
                mHandler.sendEmptyMessage(1);
            } catch (MessagingException e) {
                mHandler.sendEmptyMessage(0);
                e.printStackTrace();
            }
        }
        // 无附件
        else {
            try {
                // Without an attachment, the body is plain text set directly on the message, with
                // no multipart and no sent date.
                mime.setText(emailInformation.getContent());
                Transport.send(mime);
                mHandler.sendEmptyMessage(1);
            } catch (MessagingException e) {
                mHandler.sendEmptyMessage(0);
                e.printStackTrace();
            }

        }
    }

}
