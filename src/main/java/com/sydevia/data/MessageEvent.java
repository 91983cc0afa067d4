/*
 * Event carrying a message id, normally one of the codes below, and an optional device id.
 */
package com.sydevia.data;

public class MessageEvent {
    public final static int EE_ACCOUNT_DEVICE_ALREADY_EXIST = 1;
    public final static int SYSTEM_CHANGE_INFORMATION = 2;
    public final static int LOGOUT_RESULT = 3 ;
    public final static int DESTROY_SERVICE_OK_RESULT = 4 ;

    /**
     * Public and also reachable through a getter and setter, so either path can change it.
     */
    public int MessageId;
    public String devId;

    /**
     * The device id stays null with this constructor.
     */
    public MessageEvent(int messageId){
        this.MessageId = messageId ;
    }

    public MessageEvent( int messageId , String id){
        this.devId = id;
        this.MessageId = messageId ;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getMessageId() {
        return MessageId;
    }

    public void setMessageId(int messageId) {
        MessageId = messageId;
    }
}
