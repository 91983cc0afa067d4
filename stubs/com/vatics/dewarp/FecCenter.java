// Stand-in for com.vatics.dewarp.FecCenter (fisheye dewarp renderer library, not served): the
// fisheye circle of a picture, handed to VRSoftGLView.setFecParams.
package com.vatics.dewarp;

public class FecCenter {
    public final int imageWidth;
    public final int imageHeight;
    public final int xCenter;
    public final int yCenter;
    public final int radius;

    public FecCenter(int imageWidth, int imageHeight, int xCenter, int yCenter, int radius) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.xCenter = xCenter;
        this.yCenter = yCenter;
        this.radius = radius;
    }
}
