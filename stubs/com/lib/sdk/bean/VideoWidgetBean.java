/* Stand-in for the device SDK's bean VideoWidgetBean: config AVEnc.VideoWidget: the channel title
 * shown on the picture. */
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoWidgetBean {
    @JSONField(name = "ChannelTitle")
    private ChannelTitleBean channelTitle;

    public ChannelTitleBean getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(ChannelTitleBean channelTitle) {
        this.channelTitle = channelTitle;
    }

    public static class ChannelTitleBean {
        @JSONField(name = "Name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
