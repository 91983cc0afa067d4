package com.lib;

/**
 * Stand-in for the device SDK's encoder arithmetic. Resolution indexes name the sizes below;
 * encode power is counted in CIF units (352x288) times frames per second.
 */
public class DevSDK {
    /** width, height of resolution index 0.. */
    private static final int[][] SIZES = {
            {704, 576}, {352, 576}, {352, 288}, {176, 144}, {640, 480}, {320, 240}, {800, 592},
            {1024, 768}, {1280, 1024}, {1600, 1200}, {1920, 1200}, {1280, 720}, {1920, 1080},
            {960, 576}, {960, 1080}, {2048, 1536}, {2304, 1296}, {2592, 1944}, {3840, 2160}};

    static int cifUnits(int res) {
        if (res < 0 || res >= SIZES.length) {
            return 0;
        }
        return (SIZES[res][0] * SIZES[res][1] + 352 * 288 - 1) / (352 * 288);
    }

    /**
     * Bit rate in kbit/s for a compression (7 H.264, 8 H.265), resolution index, quality gear
     * (1 lowest .. 6 highest), GOP and frame rate.
     */
    public static int GetDefaultBitRate(int comp, int res, int gear, int gop, int fps, int reserved, int devType) {
        int units = cifUnits(res);
        if (units == 0 || fps <= 0) {
            return 0;
        }
        int g = Math.max(1, Math.min(6, gear));
        int kbps = units * 64 * fps / 25 * (g + 1) / 4;
        if (comp == 8) {
            kbps = kbps * 6 / 10;
        }
        return Math.max(kbps, 32);
    }

    /**
     * 1 when the sub stream fits the encode power left by the main stream, else 0.
     * r = {max power, sub resolution mask, main resolution index, main fps, sub resolution index, sub fps}.
     */
    public static int CheckSubResRate(int[] r) {
        if (r == null || r.length < 6) {
            return 0;
        }
        if (r[4] < 0 || (r[1] & (1 << r[4])) == 0) {
            return 0;
        }
        int used = cifUnits(r[2]) * r[3] + cifUnits(r[4]) * r[5];
        return used <= r[0] ? 1 : 0;
    }

    /** The highest main-stream frame rate (at most 25) the encode power allows at a resolution. */
    public static int GetMainMaxRate(int maxPower, int resMask, int res, int reserved) {
        int units = cifUnits(res);
        if (units == 0) {
            return 0;
        }
        return Math.max(1, Math.min(25, maxPower / units));
    }
}
