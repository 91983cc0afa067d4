package com.sydevia.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;

import java.io.Serializable;

/**
 * One alarm message of the alarm message service, parsed from its JSON record:
 * {"ID":"...","Event":"VideoMotion","StartTime":"yyyy-MM-dd HH:mm:ss","Pic":"...","PicSize":n,
 * "PushMsg":"...","ExtInfo":"...","ExtUserData":"...","VideoInfo":{...},"LinkCenterExt":{...}}.
 * LinkCenterExt is present for messages of a sub device (sensor, door lock).
 */
public class AlarmInfo implements Serializable {
    private String id;
    private String event;
    private String startTime;
    private String pic;
    private int picSize;
    private String pushMsg;
    private String extInfo;
    private String extUserData;
    private boolean videoInfo;
    private LinkCenterExt linkCenterExt;
    private String originJson;

    /** Reads a record; false when it is not a JSON object. */
    public boolean onParse(String json) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(json);
        } catch (Exception e) {
            return false;
        }
        if (obj == null) {
            return false;
        }
        originJson = json;
        id = obj.getString("ID");
        event = obj.getString("Event");
        startTime = obj.getString("StartTime");
        pic = obj.getString("Pic");
        picSize = obj.getIntValue("PicSize");
        pushMsg = obj.getString("PushMsg");
        extInfo = obj.getString("ExtInfo");
        extUserData = obj.getString("ExtUserData");
        videoInfo = obj.get("VideoInfo") != null;
        JSONObject ext = obj.getJSONObject("LinkCenterExt");
        linkCenterExt = ext == null ? null : ext.toJavaObject(LinkCenterExt.class);
        return true;
    }

    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPic() {
        return pic;
    }

    public int getPicSize() {
        return picSize;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getExtUserData() {
        return extUserData;
    }

    /** The alarm has a video clip in the cloud. */
    public boolean isVideoInfo() {
        return videoInfo;
    }

    public LinkCenterExt getLinkCenterExt() {
        return linkCenterExt;
    }

    /** The record as received, handed back to the service to fetch its picture. */
    public String getOriginJson() {
        return originJson;
    }

    /**
     * What a sub device reported: its serial (SubSn), the kind of message (MsgType, e.g.
     * "DoorBell", "Passwd", "DoorLockOpenCount"), its text (Msg) and, for open counts, the counts.
     */
    public static class LinkCenterExt implements Serializable {
        private String SubSn;
        private String MsgType;
        private String Msg;
        private DoorLockOpenCountBean DoorLockOpenCount;

        public String getSubSn() {
            return SubSn;
        }

        public void setSubSn(String subSn) {
            SubSn = subSn;
        }

        public String getMsgType() {
            return MsgType;
        }

        public void setMsgType(String msgType) {
            MsgType = msgType;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }

        public DoorLockOpenCountBean getDlOpenCountBean() {
            return DoorLockOpenCount;
        }

        public void setDoorLockOpenCount(DoorLockOpenCountBean bean) {
            DoorLockOpenCount = bean;
        }
    }
}
