/* Stand-in for the device SDK's bean SquareVideoJsonParse: reads the video-square answer, a video
 * object such as {"title":"..."}, bare or under "data". */
package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SquareVideoJsonParse {

    /** The video in json, or null when json holds none. */
    public static SquareVideo getLiveVideoInfo(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return null;
            }
            JSONObject video = root.containsKey("data") ? root.getJSONObject("data") : root;
            return video == null ? null : video.toJavaObject(SquareVideo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
