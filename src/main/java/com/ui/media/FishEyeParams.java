package com.ui.media;

import android.view.View;

import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xmgl.vrsoft.VRSoftGLView;

/**
 * How a stream or picture must be shown, read from the fisheye description it carries: a
 * software fisheye (lens type 1/2: 360 degrees, 3: 180) with its circle (centre and radius in a
 * width x height image), a hardware fisheye with its mount, or a lens to correct.
 */
public class FishEyeParams {
    public FishEyeVidType vidType;
    public int imageWidth;
    public int imageHeight;
    public int xCenter;
    public int yCenter;
    public int radius;
    /** Hardware fisheye: how the device is mounted. */
    public int mountMode;

    public FishEyeParams(FishEyeVidType vidType) {
        this.vidType = vidType;
    }

    public FishEyeParams(SDK_FishEyeFrame frame) {
        vidType = FishEyeVidType.GENERAL_VIDEO;
        if (frame instanceof SDK_FishEyeFrameSW) {
            SDK_FishEyeFrameSW sw = (SDK_FishEyeFrameSW) frame;
            if (sw.st_1_lensType == 1 || sw.st_1_lensType == 2) {
                vidType = FishEyeVidType.GENERAL_360VR;
            } else if (sw.st_1_lensType == 3) {
                vidType = FishEyeVidType.GENERAL_180VR;
            }
            imageWidth = sw.st_5_imageWidth;
            imageHeight = sw.st_6_imageHeight;
            xCenter = sw.st_2_centerOffsetX;
            yCenter = sw.st_3_centerOffsetY;
            radius = sw.st_4_radius;
        } else if (frame instanceof SDK_FishEyeFrameHW) {
            vidType = FishEyeVidType.FISHEYE_360VR;
            mountMode = ((SDK_FishEyeFrameHW) frame).st_1_mountMode;
        } else if (frame instanceof SDK_FishEyeFrameCM) {
            vidType = FishEyeVidType.FISHEYE_180VR;
        }
    }

    /** The fisheye circle is known. */
    public boolean hasOffset() {
        return radius > 0 && imageWidth > 0 && imageHeight > 0;
    }

    /** The view can show this kind of picture (else it must be replaced). */
    public boolean isSurfaceViewMatched(View view) {
        switch (vidType) {
            case GENERAL_180VR:
            case GENERAL_360VR:
                return view instanceof VRSoftGLView;
            case FISHEYE_180VR:
            case FISHEYE_360VR:
                return view instanceof GL2JNIView;
            default:
                return view instanceof GLSurfaceView20;
        }
    }
}
