package com.sydevia.widget;

import com.alibaba.fastjson.annotation.JSONField;
import com.basic.G;

import java.util.ArrayList;

/**
 * Reply of the "FishEyePlatform" command: what a fisheye device's platform offers. LedAbility is 1
 * when the fisheye has a light; Mask has one bit per mounting/scene mode it supports.
 */
public class FishEyePlatformBean {
    @JSONField(name = "LedAbility")
    public int LedAbility;

    /** Hex bit mask, e.g. "0x00000005" for modes 0 and 2. */
    @JSONField(name = "Mask")
    public String Mask;

    /** The numbers of the modes whose bit is set in Mask, lowest first. */
    public ArrayList<Integer> getParseMask() {
        ArrayList<Integer> modes = new ArrayList<>();
        if (Mask == null || Mask.length() == 0) {
            return modes;
        }
        int mask = G.getIntFromHex(Mask);
        for (int i = 0; i < 32; i++) {
            if ((mask & (1 << i)) != 0) {
                modes.add(i);
            }
        }
        return modes;
    }
}
