/*
 * Holds the settings for one email: the sending host and port, a receiving host and port, sender
 * and recipient addresses, login name and password, subject, text and attachment path.
 * getProperties turns the sending host, the sending port and the validate flag into session
 * properties under SMTP keys. All other values are only stored and returned through getters and
 * setters.
 */
package com.sydevia.utils;

import java.util.Properties;

public class EmailInformation {

    /** 发送邮件的服务器的IP和Port */
    public String sendServerHost = "smtp.mailhost.example";

    /**
     * The default port 25 is written to "mail.smtp.port" by getProperties unless setSendMailPort
     * replaces it.
     */
    private int sendMailPort = 25;
    /** 接收邮件的服务器的IP和Port */
    private String receiverMailHost = "mail.mailhost.example";

    /**
     * This class reads the receiving port, default 143, only through getReceiverMailPort.
     */
    private int ReceiverMailPort = 143;
    /** 邮件发送者的地址 */
    private String FromAddress;
    /** 邮件接收者的地址 */
    private String ToAddress;
    /** 登陆邮件发送服务器的用户名和密码 */
    private String UserName;

    private String Password;

    /** 是否验证 */
    private boolean validate = true;

    /** 邮件主题 */
    private String Subject;
    /** 邮件的文本内容 */
    private String Content;
    /** 邮件附件的文件名 */
    private String AttachFilePath;

    /**
     * validate starts as true, so getProperties reports "mail.smtp.auth" as "true" until
     * setValidate(false) is called.
     */
    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    /** 邮件的附件名 */

    public String getAttachFilePath() {
        return AttachFilePath;
    }

    /**
     * The argument is stored as the attachment path, whatever its name says.
     */
    public void setAttachFilePath(String attachFileName) {
        this.AttachFilePath = attachFileName;
    }

    /**
     * getPassword and getPassWord read the same field, and setPassword and setPassWord write it,
     * so either spelling gives the same result.
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getSendServerHost() {
        return sendServerHost;
    }

    public int getSendMailPort() {
        return sendMailPort;
    }

    public String getReceiverMailHost() {
        return receiverMailHost;
    }

    public String getFromAddress() {
        return FromAddress;
    }

    public int getReceiverMailPort() {
        return ReceiverMailPort;
    }

    public String getUserName() {
        return UserName;
    }

    public String getToAddress() {
        return ToAddress;
    }

    public String getSubject() {
        return Subject;
    }

    public String getPassWord() {
        return Password;
    }

    public String getContent() {
        return Content;
    }

    /**
     * The new host replaces the default and is what getProperties puts under "mail.smtp.host".
     */
    public void setSendServerHost(String Host) {
        this.sendServerHost = Host;
    }

    public void setSendMailPort(int Port) {
        this.sendMailPort = Port;
    }

    public void setReceiverMailHost(String Host) {
        this.receiverMailHost = Host;
    }

    public void setReceiverMailPort(int Port) {
        ReceiverMailPort = Port;
    }

    public void setFromAddress(String Address) {
        this.FromAddress = Address;
    }

    public void setToAddress(String Address) {
        this.ToAddress = Address;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public void setPassWord(String PassWord) {
        this.Password = PassWord;
    }

    public void setSubject(String Subject) {
        this.Subject = Subject;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    @Override
    public String toString() {
        return "EmailInformation{" +
                "sendServerHost='" + sendServerHost + '\'' +
                ", sendMailPort=" + sendMailPort +
                ", receiverMailHost='" + receiverMailHost + '\'' +
                ", ReceiverMailPort=" + ReceiverMailPort +
                ", FromAddress='" + FromAddress + '\'' +
                ", ToAddress='" + ToAddress + '\'' +
                ", UserName='" + UserName + '\'' +
                ", Password='" + Password + '\'' +
                ", Subject='" + Subject + '\'' +
                ", Content='" + Content + '\'' +
                ", AttachFilePath='" + AttachFilePath + '\'' +
                ", validate=" + validate +
                '}';
    }

    //获得邮件会话属性
    public Properties getProperties(){
        // A new Properties object is built on each call, so later setter calls show up only in
        // properties built afterwards.
        Properties p = new Properties();
        p.put("mail.smtp.host", this.sendServerHost);
        // The port is autoboxed and stored as an Integer object, not as a string.
        p.put("mail.smtp.port", this.sendMailPort);
        // The flag is stored as the string "true" or "false".
        p.put("mail.smtp.auth", validate ? "true":"false");
        return p;
    }
}
