package com.xm.device.idr.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * A doorbell call that was answered: the device, the alarm message of the call (its id, the key),
 * the call's time ("yyyy-MM-dd HH:mm:ss", as the alarm's start time) and its picture. Stored by
 * IDRCallRecordModel; the alarm list shows such calls as answered.
 */
@Entity
public class CallRecord {
    private String devSN;
    @Id
    @Property(nameInDb = "_id")
    private long alarmID;
    private boolean received;
    private String time;
    private String pic;

    public CallRecord(String devSN, long alarmID, boolean received, String time, String pic) {
        this.devSN = devSN;
        this.alarmID = alarmID;
        this.received = received;
        this.time = time;
        this.pic = pic;
    }

    public CallRecord() {
    }

    public String getDevSN() {
        return this.devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public long getAlarmID() {
        return this.alarmID;
    }

    public void setAlarmID(long alarmID) {
        this.alarmID = alarmID;
    }

    public boolean getReceived() {
        return this.received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
