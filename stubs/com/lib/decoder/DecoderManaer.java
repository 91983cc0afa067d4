package com.lib.decoder;

import com.lib.standin.Media;

/** Stand-in for the device SDK's decoder settings: hardware decoding on or off (kept by com.lib.standin.Media). */
public class DecoderManaer {
    public static void SetEnableHDec(boolean enable) {
        Media.setHardwareDecoding(enable);
    }
}
