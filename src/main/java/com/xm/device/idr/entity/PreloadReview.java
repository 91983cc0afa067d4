package com.xm.device.idr.entity;

import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A doorbell's live stream opened before its live view (main stream, no view yet), so that the
 * live view can take it over (getPreviewHandle) and show the picture at once. What the stream
 * reports before then is kept in Define for the live view: that its first frames are buffered
 * (putBufferEndState) and the fisheye description it carried (putFishFrame, as
 * "<frame kind>___<frame>", see getFishFrame). Older preloads compare lower.
 */
public class PreloadReview implements IFunSDKResult, Comparable<PreloadReview> {
    private static final AtomicLong ORDER = new AtomicLong();
    private final String mSN;
    private final long mOrder = ORDER.incrementAndGet();
    private int mUserId;
    private int mPreviewHandle;

    public PreloadReview(String sn) {
        mSN = sn;
    }

    public String getSN() {
        return mSN;
    }

    public int getPreviewHandle() {
        return mPreviewHandle;
    }

    /** Opens the stream (once). */
    public void preload() {
        if (mPreviewHandle != 0) {
            return;
        }
        mUserId = FunSDK.GetId(mUserId, this);
        mPreviewHandle = FunSDK.MediaRealPlay(mUserId, mSN, 0, 0, null, 0);
        Log.preloadLog(mSN + "_preload_" + mPreviewHandle);
    }

    /** Closes the stream (a stream handed over is the live view's to close). */
    public void stop() {
        if (mPreviewHandle != 0) {
            FunSDK.MediaStop(mPreviewHandle);
            mPreviewHandle = 0;
        }
    }

    /** Stops listening to the stream. */
    public void onDestroy() {
        if (mUserId != 0) {
            FunSDK.UnRegUser(mUserId);
            mUserId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (mPreviewHandle == 0 || ex.sender != mPreviewHandle) {
            return 0;
        }
        switch (msg.what) {
            case 5501:
                if (msg.arg1 < 0) {
                    mPreviewHandle = 0;
                }
                break;
            case 5517:
                Define.putBufferEndState(mSN, 1);
                break;
            case 5526:
                String frame = toString(ex.pData, msg.arg2);
                if (frame != null) {
                    Define.putFishFrame(Define.APP, mSN, msg.arg2 + "___" + frame);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /** 1 when this preload is newer than another, -1 when older. */
    @Override
    public int compareTo(PreloadReview other) {
        return Long.compare(mOrder, other.mOrder);
    }

    /** A stream's fisheye data (8 header bytes, then the frame) of kind 3/4/5 as "HW:", "SW:", "CM:" and hex bytes. */
    private static String toString(byte[] pData, int kind) {
        String prefix = kind == 3 ? "HW:" : kind == 4 ? "SW:" : kind == 5 ? "CM:" : null;
        if (prefix == null || pData == null || pData.length <= 8) {
            return null;
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 8; i < pData.length; i++) {
            sb.append(String.format("%02x", pData[i] & 0xff));
        }
        return sb.toString();
    }

    /** The frame a stored string describes, or null. */
    public static SDK_FishEyeFrame getFishFrame(String frame) {
        if (frame == null || frame.length() < 3 || frame.indexOf(':') != 2) {
            return null;
        }
        SDK_FishEyeFrame fishFrame;
        switch (frame.substring(0, 2)) {
            case "HW":
                fishFrame = new SDK_FishEyeFrameHW();
                break;
            case "SW":
                fishFrame = new SDK_FishEyeFrameSW();
                break;
            case "CM":
                fishFrame = new SDK_FishEyeFrameCM();
                break;
            default:
                return null;
        }
        String hex = frame.substring(3);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        G.BytesToObj(fishFrame, bytes);
        return fishFrame;
    }
}
