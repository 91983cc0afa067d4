/*
 * Holds a device's encoding configuration beans and computes from them which resolutions each
 * stream may use, how much encode power remains, and bit rates. The three static tables share one
 * resolution index from 0 to 20, giving a name, a per-frame size and a ratio for each index; the
 * loops and range checks here cover that same span. The mask and rate methods read
 * mEncodeCapabilityInfo and mSimplifyInfo, so those must be filled before they are called, and
 * among them only GetMainResMark checks for null.
 */
package com.sydevia.model;

import android.util.Log;

import com.basic.G;
import com.lib.DevSDK;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.sydevia.entity.ResolutionInfo;

import java.util.List;

public class DevEncodeSetModel {
    /**
     * 定时录像
     */
    public List<RecordParamBean> mRecordParamBean;


    public SystemInfoBean mSystemInfoBean;

    /**
     * 录像
     */
    public RecordParamBean mRecordInfo;

    /**
     * 编码能力集
     */
    public EncodeCapabilityBean mEncodeCapabilityInfo;

    public HandleConfigData<Object> mConfigData;
    /**
     * 网络公共配置
     */
    public NetCommon mNetCommon;
    /**
     * 简单编码
     */
    public List<SimplifyEncodeBean> mSimplifyEncodeBean;
    public SimplifyEncodeBean mSimplifyInfo;
    public static final String CAPTURE_COMP_264 = "H.264";
    public static final String CAPTURE_COMP_265 = "H.265";
    public static int N_RESOLUTION_COUNT = 20;
    /**
     * 分辨率数组
     */
    public static final String[] s_res_str_0 = {"D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA",
            "SVCD", "QQVGA", "ND1", "960H", "720P", "960P", "UXGA ", "1080P",
            "WUXGA", "2_5M", "3M", "5M", "1080N", "4M"};
    /**
     * Per-frame pixel counts by resolution index, as the inline products show, e.g. 1280*720 =
     * 921600 at index 11; multiplied by a frame rate they give the encode power a stream needs.
     */
    public static final int[] s_fps = {
            405504/*D1*/, 202752/*HD1*/, 202752/*BCIF*/, 101376/*CIF*/, 25344/*QCIF*/,
            307200/*VGA*/, 76800/*QVGA*/, 230400/*SVCD*/, 20480/*QQVGA*/, 46080/*ND1*/,
            534528 /*960H*/, 921600 /*1280*720*/, 921600*4/3 /*1280*960*/, 1920000 /*1600*1200 UXGA*/, 2073600 /*1920*1080 1080P*/,
            2304000 /*1920*1200 WUXGA*/,
            2635776 /*2048*1280 2_5M*/, 2048 * 1536, 5038848 /*5M*/, 1920 * 540, 4085760/*4M*/};
    /**
     * Width-to-height ratio for each resolution index, e.g. 16/9 at index 11.
     */
    public static final float[] s_scale = {
        11f/9, 11f/9 * 2f, 11f/18, 11f/9, 11f/9,
        4f/3, 4f/3, 1f, 5f/4, 5f/4,
        29f/18, 16f/9, 4f/3, 4f/3, 16f/9, 8f/5, 1.3295455f, 4f/3, 4f/3, 8f/9,
        1.768421f
    };

    /**
     * 主码流支持的分辨率掩码
     *
     * @return 分辨率掩码
     */
    public int GetMainResMark() {
        int mainRes = 0;
        EncodeCapabilityBean bean = mEncodeCapabilityInfo;
        if (bean != null) {
            // The mask from ImageSizePerChannel[0] is used first; a zero falls back to the first
            // EncodeInfo entry, and a missing bean yields 0.
            mainRes = G.getIntFromHex(bean.ImageSizePerChannel[0]);
            if (mainRes == 0) {
                mainRes = G.getIntFromHex(mEncodeCapabilityInfo.EncodeInfo.get(0).ResolutionMask);
            }
        }
        return mainRes;
    }

    /**
     * 根据主码流查询辅码流分辨率掩码
     *
     * @param mainResIndex 主码流分辨率索引
     * @return 掩码
     */
    public int GetSubResMark(int mainResIndex) {
        // The sub-stream mask depends on the main-stream resolution index, which must lie within
        // the row; a zero falls back to the first CombEncodeInfo entry.
        long mark = G.getIntFromHex(mEncodeCapabilityInfo.ExImageSizePerChannelEx[0][mainResIndex]);
        if (mark == 0) {
            mark = G.getIntFromHex(mEncodeCapabilityInfo.CombEncodeInfo.get(0).ResolutionMask);
        }
        return (int) mark;
    }

    /**
     * 获取最大剩余能力
     *
     * @param maxAbility    最大比特
     * @param nResolution   分辨率
     * @param nFrameScale   当前设置的帧率
     * @return 剩余能多少个最高帧率的CIF
     */
    public int GetLastAbility(int maxAbility, int nResolution, int nFrameScale) {
        // Example: maxAbility 10000000, index 11 and 10 frames leave 10000000 - 921600*10 =
        // 784000; a negative result means the setting exceeds the budget.
        return maxAbility - GetResolutionSize(nResolution) * nFrameScale;
    }

    public int GetResolutionSize(int index) {
        // Indices outside 0 to 20 are treated as index 0.
        if (index < 0 || index > 20) {
            index = 0;
        }
        return s_fps[index];
    }

    /**
     * @param maxAbility    最大能力值
     * @param nFrameScale   码流帧率
     * @param dwResMask     最大通道支持的分辨率索引
     * @return 当前最大能力值与分辨率掩码过滤分辨率
     */
    public int GetResMark(int maxAbility, int nFrameScale, int dwResMask) {
        int mask = 0;
        for (int i = 0; i <= 20; i++) {
            // Example: mask 0x808 (indices 3 and 11), 25 frames, maxAbility 3000000; index 3 needs
            // 101376*25 = 2534400 and is kept, while index 11 needs 23040000 and is dropped,
            // giving 0x8.
            if ((dwResMask & (1 << i)) != 0) {
                if ((GetResolutionSize(i) * (nFrameScale)) <= maxAbility) {
                    mask |= (1 << i);
                }
            }
        }
        return mask;
    }

    /**
     * 获取编码格式
     */
    public int getCaptureComp(String captureComp) {
        // The result depends only on the main stream's compression, not on the argument: 7 for
        // H.264, 8 for H.265, -1 for anything else.
        if (mSimplifyInfo.MainFormat.Video.Compression.equals(CAPTURE_COMP_264)) {
            return 7;
        } else if (mSimplifyInfo.MainFormat.Video.Compression.equals(CAPTURE_COMP_265)) {
            return 8;
        }
        return -1;
    }

    /**
     * 比特率转换
     */
    public int getMaxRate(int resolution) {
        // Same call as getMinRate and getNetRate apart from the gear, which is fixed at 6 here and
        // at 1 in getMinRate.
        return DevSDK.GetDefaultBitRate(getCaptureComp(mSimplifyInfo.MainFormat.Video.Compression), resolution,
                6,
                mSimplifyInfo.MainFormat.Video.GOP,
                mSimplifyInfo.MainFormat.Video.FPS, 0,
                DataCenter.Instance().mDevType);
    }

    /**
     * 最小比特
     *
     * @param resolution 分辨率索引
     * @return 码率
     */
    public int getMinRate(int resolution) {
        return DevSDK.GetDefaultBitRate(getCaptureComp(mSimplifyInfo.MainFormat.Video.Compression), resolution,
                1,
                mSimplifyInfo.MainFormat.Video.GOP,
                mSimplifyInfo.MainFormat.Video.FPS, 0,
                DataCenter.Instance().mDevType);
    }

    /**
     * 获取默认码率
     *
     * @param resolutionIndex  分辨率序列
     * @param bitRateGearIndex 默认码率
     */
    public int getNetRate(int resolutionIndex, int bitRateGearIndex) {
        return DevSDK.GetDefaultBitRate(getCaptureComp(mSimplifyInfo.MainFormat.Video.Compression), resolutionIndex,
                bitRateGearIndex,
                mSimplifyInfo.MainFormat.Video.GOP,
                mSimplifyInfo.MainFormat.Video.FPS, 0,
                DataCenter.Instance().mDevType);
    }

    public String getCurShowRate(int bps) {
        // bps / 8 converts bits to bytes with integer division before formatting.
        return XUtils.getFileSize(bps / 8);
    }

    /**
     * 获取设备码率
     */
    public int getDevRate(int rate, int resolutionIndex) {
        // rate is a percentage of the maximum, so 50 with a maximum of 4096 gives 2048;
        // multiplying first keeps precision that dividing first would lose.
        return rate * getMaxRate(resolutionIndex) / 100;
    }

    /**
     * 检查辅码流能卡设备的最大码率.
     */
    public boolean checkSubResRate(int[] result, int resolutionIndex) {
        // The array is both input and output: the caller gets the six values filled in, and an
        // array shorter than six returns false untouched.
        if (result == null || result.length < 6) return false;
        result[0] = G.getIntFromHex(mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]);
        result[1] = G.getIntFromHex(mEncodeCapabilityInfo.ExImageSizePerChannelEx[0][resolutionIndex]);

        result[2] = resolutionIndex;
        result[3] = mSimplifyInfo.MainFormat.Video.FPS;
        result[4] = ResolutionInfo.GetIndex(mSimplifyInfo.ExtraFormat.Video.Resolution);
        result[5] = mSimplifyInfo.ExtraFormat.Video.FPS;

        // True only when the SDK check returns a positive value.
        return DevSDK.CheckSubResRate(result) > 0;
    }

    /**
     * 获取对应分辨率支持的最大码率
     */
    public int getMainMaxRate(int resolutionIndex) {
        int maxEncPower = G.getIntFromHex(mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]);
        int supportResMask = G.getIntFromHex(mEncodeCapabilityInfo.ExImageSizePerChannelEx[0][resolutionIndex]);
        Log.d("ccy", "maxEncPower = " + maxEncPower + "///supportResMask" + supportResMask + "///mainRes" + resolutionIndex);
        return DevSDK.GetMainMaxRate(maxEncPower, supportResMask, resolutionIndex, 0);
    }
}
