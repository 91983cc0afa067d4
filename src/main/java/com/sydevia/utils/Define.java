package com.sydevia.utils;

/**
 * Build switches and device-type rules of the app.
 */
public class Define {
    /**
     * A neutral build carries no vendor branding: no start-screen advertising, no vendor video
     * login, and the Personal tab in place of the vendor's Other tab. This build is one
     * (BuildConfig.IsOffice is false).
     */
    public static final boolean IS_NEUTRAL = true;

    /** Device types with a light the app can switch: the fisheye bulb (10) and light camera (17). */
    public static boolean IsSupportDeviceLight(int devType) {
        return devType == 10 || devType == 17;
    }
}
