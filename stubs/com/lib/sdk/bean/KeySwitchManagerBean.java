/* Stand-in for the device SDK's bean KeySwitchManagerBean: config Consumer.KeySwitchManager: what
 * a short and a long key press do. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class KeySwitchManagerBean {
    @JSONField(name = "ShortPress")
    private PressBean shortPress;
    @JSONField(name = "LongPress")
    private PressBean longPress;

    public PressBean getShortPress() {
        return shortPress;
    }

    public void setShortPress(PressBean shortPress) {
        this.shortPress = shortPress;
    }

    public PressBean getLongPress() {
        return longPress;
    }

    public void setLongPress(PressBean longPress) {
        this.longPress = longPress;
    }

    public static class PressBean {
        @JSONField(name = "Enable")
        private boolean enable;
        @JSONField(name = "HintTone")
        private boolean hintTone;
        @JSONField(name = "RecordEnable")
        private boolean recordEnable;
        @JSONField(name = "SnapEnable")
        private boolean snapEnable;
        @JSONField(name = "MessagePushEnable")
        private boolean messagePushEnable;
        @JSONField(name = "ApEnable")
        private boolean apEnable;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isHintTone() {
            return hintTone;
        }

        public void setHintTone(boolean hintTone) {
            this.hintTone = hintTone;
        }

        public boolean isRecordEnable() {
            return recordEnable;
        }

        public void setRecordEnable(boolean recordEnable) {
            this.recordEnable = recordEnable;
        }

        public boolean isSnapEnable() {
            return snapEnable;
        }

        public void setSnapEnable(boolean snapEnable) {
            this.snapEnable = snapEnable;
        }

        public boolean isMessagePushEnable() {
            return messagePushEnable;
        }

        public void setMessagePushEnable(boolean messagePushEnable) {
            this.messagePushEnable = messagePushEnable;
        }

        public boolean isApEnable() {
            return apEnable;
        }

        public void setApEnable(boolean apEnable) {
            this.apEnable = apEnable;
        }
    }
}
