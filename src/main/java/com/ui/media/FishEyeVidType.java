package com.ui.media;

/**
 * How a picture is shown: as it comes (GENERAL_VIDEO), unrolled by the app from a fisheye circle
 * it knows (GENERAL_180VR / GENERAL_360VR), or unrolled from a device's own fisheye description
 * (FISHEYE_180VR / FISHEYE_360VR, kept raw when saved).
 */
public enum FishEyeVidType {
    GENERAL_VIDEO,
    GENERAL_180VR,
    GENERAL_360VR,
    FISHEYE_180VR,
    FISHEYE_360VR
}
