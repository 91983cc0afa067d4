/* Stand-in for the device SDK's bean SquareVideo: a video shared on the video square. */
package com.lib.sdk.bean;

public class SquareVideo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
