package com.xm.device.idr.entity;

/**
 * The last alarm push link state of a device on this phone, for the push log: linked or not, the
 * push channels in use (DataCenter.getPushType), the phone's push id and when it changed (ms).
 */
public class AlarmPushLinkInfo {
    private String devId;
    private String tokenId;
    private int pushType;
    private boolean isLink;
    private long times;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public boolean getIsLink() {
        return isLink;
    }

    public void setIsLink(boolean link) {
        isLink = link;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }
}
