package com.sydevia.config;

import com.lib.FunSDK;

/**
 * App-wide fixed settings.
 */
public class MyConfig {

    /**
     * Names of a fish-eye device's scene modes (Camera.FishEye "Secene"), by mode number: mode n is
     * bit n of the FishEyePlatform mask.
     */
    public static final String[] Fish_Mode = new String[32];

    static {
        for (int i = 0; i < Fish_Mode.length; i++) {
            Fish_Mode[i] = FunSDK.TS("Fish_Mode") + " " + (i + 1);
        }
    }
}
