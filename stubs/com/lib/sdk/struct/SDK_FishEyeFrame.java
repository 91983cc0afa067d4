package com.lib.sdk.struct;

import com.basic.G;

import java.util.Arrays;

/** Stand-in for the device SDK's base of the fish-eye lens descriptions a stream or picture carries. */
public class SDK_FishEyeFrame {
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(G.ObjToBytes(this), G.ObjToBytes(o));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(G.ObjToBytes(this)) + getClass().hashCode();
    }
}
