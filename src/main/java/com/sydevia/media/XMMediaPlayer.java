/*
 * Wraps one native FunSDK play handle and the VideoWndCtrl window that shows it, keeping a
 * PlayerAttribute per window slot. Callers attach the window, call createPlayer and start, then
 * pause, record, capture or stop through per-channel methods. Each of these looks up the slot's
 * attribute and acts on the SDK only while its lPlayHandle is nonzero. SDK results come back
 * through OnFunSDKResult, which maps the sender handle to a channel and moves the window state
 * through setPlayState, so the window and the OnPlayStateListener stay in step. Fisheye frames
 * parsed from SDK data are cached per device, saved as settings flags, and can rebuild the surface
 * view. Recording shares mRecordLock with a one-thread scheduler that counts seconds for the
 * record-time listener.
 */
package com.sydevia.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameCM;
import com.lib.sdk.struct.SDK_FishEyeFrameHW;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.ui.media.IClickVideoWindow;
import com.ui.media.PlayVideoWnd;
import com.ui.media.PlayerAttribute;
import com.ui.media.VideoWndCtrl;
import com.vatics.dewarp.GL2JNIView;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.media.playback.RecordPlayer;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.utils.MediaUtils;
import com.sydevia.utils.SpecialFunction;
import com.sydevia.xinterface.OnMediaFileOperationListener;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.OnRecordTimeListener;
import com.sydevia.xinterface.OnUpdateSurfaceViewListener;
import com.sydevia.xinterface.OnUserFrameListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayInfoListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One instance acts as the SDK result handler, the window click and error callback, the
 * password-retry listener and the attribute source for its own window. createPlayer only fills
 * slot 0 and mChnCount stays 1, so most lookups and state changes run against channel 0.
 */
@SuppressWarnings("deprecation")
public abstract class XMMediaPlayer<T extends PlayerAttribute> implements IClickVideoWindow, IFunSDKResult,
        PwdErrorManager.OnRepeatSendMsgListener, PlayVideoWnd.OnPlayerErrorListener, PlayerAttribute.IPlayerAttribute {

    private int tag;
    public static final int DEV_RECORD_PLAY = 1;
    public static final int CLOUD_RECORD_PLAY = 2;
    public static final int MONITOR_PLAY = 0;
    private Context mContext;
    /**
     * The same object createPlayer puts in window slot 0. The IPlayerAttribute getters near the
     * end read this field directly, so they work without the window.
     */
    protected T mPlayerAttribute;
    protected VideoWndCtrl mVideo;
    /**
     * Number of window slots that getIndex scans when it matches an SDK sender handle; nothing
     * here changes it from 1.
     */
    private int mChnCount = 1;

    /**
     * Recording timer: CutCountdown adds one to mCurTimeCount each second on mCutService's thread,
     * and mHandler passes the count to the record-time listener. startRecord resets the count to
     * 0, and stop and stopRecord shut the scheduler down.
     */
    private CutCountdown mCutCountdown;
    private ScheduledExecutorService mCutService;
    private int mCutTotalTimes = 0;
    private int mCurTimeCount = 0;
    /**
     * Used only as a monitor. It guards the scheduler fields, and the bRecord changes made in
     * startRecord and stopRecord.
     */
    private byte[] mRecordLock = new byte[1];
    private FileUpdate mFileUpdate;
    private String path = "";
    /**
     * Defaults to true, so each parsed fisheye frame is also applied to the view through
     * detectPrivateFrameData; when false, frames are only cached and flagged.
     */
    private boolean isNeedCorrectFishEye = true;
    protected VideoPlayInfoListener mPlayInfoListener;
    protected VideoBufferEndListener mBufferEndListener;
    protected OnUpdateSurfaceViewListener surfaceViewListener;
    protected OnMediaFileOperationListener mMediaSaveListener;

    /**
     * Builds a one-slot window with this instance as both callbacks but attaches it nowhere.
     * setSurface or reSetSurface must place it in a layout before anything is shown.
     */
    public XMMediaPlayer(Context context, int index) {
        mContext = context;
        mVideo = new VideoWndCtrl(context, 1, this, this);
        mFileUpdate = FileUpdate.getInstance();
    }

    /**
     * Same as the two-argument constructor, but it also inserts the window at index 0 of parent,
     * filling it in both directions.
     */
    public XMMediaPlayer(Context context, int index, ViewGroup parent) {
        mContext = context;
        mVideo = new VideoWndCtrl(context, 1, this, this);
        mFileUpdate = FileUpdate.getInstance();
        parent.addView(mVideo, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 添加播放控件，比如进行初始化播放控件的时候，数据还没有获取到，此时先添加一个空控件占位，等待数据获取成功后进行播放
     */
    public void setSurface(ViewGroup parent) {
        // Attaches only into an empty parent. If parent already holds a view, mVideo is not added
        // and an error is logged, which is why reSetSurface empties the parent before calling
        // this.
        if (parent.getChildCount() == 0) {
            parent.addView(mVideo, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            Log.e("XMMediaPlayer", "窗口已经绑定");
        }
    }

    /**
     * 创建各影音播放器，比如在ActivityOrDeviceOption里，选择好设备信息，然后实例化播放器，等待播放
     */
    public void createPlayer(T attributer) {
        // nPause starts at 1, so the first pause() call takes the resume branch rather than
        // pausing. State 4 is the same value that stop sets and that getPlayState returns when no
        // handle exists.
        mPlayerAttribute = attributer;
        mPlayerAttribute.nPause = 1;
        mVideo.SetObject(0, attributer);
        mVideo.setSelect(0);
        mVideo.SetWndType(1);
        setPlayState(0, 4);
    }

    /**
     * 显示播放窗口
     */
    public void showWnd() {
        mVideo.showView(0);
    }

    public void hideWnd() {
        mVideo.hideView(0);
    }

    /**
     * 开始播放
     */
    public void start(int chnid) {
        // No SDK call is made here. The method sets state 7 on the channel and clears the guard,
        // so the password dialog may show again on the next -11301 failure.
        setPlayState(chnid, 7);
        mHasShowErrorDialog = false;
    }

    /**
     * 重新开始播放
     */
    public void restart(int chnid) {
        // Like start but with state 11, the same value OnFunSDKResult sets for a 5501 failure that
        // is not in the isShowError list.
        setPlayState(chnid, 11);
        mHasShowErrorDialog = false;
    }

    /**
     * 暂停与继续播放
     */
    public void pause(int chnid) {
        // Toggles the stream. An nPause other than 1 pauses the SDK stream and sets state 1, and
        // an nPause of 1 resumes it and sets state 0. Either way a running recording is ended;
        // stopRecord returns at once when bRecord is false. Without a play handle nothing changes.
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return;
        }
        // 暂停或启动，音频,视频,音视频
        if (0 != playerA.lPlayHandle) {
            // 能够播放状态
            if (playerA.nPause != 1) {
                FunSDK.MediaPause(playerA.lPlayHandle, 1, 0);
                playerA.nPause = 1;
                setPlayState(chnid, 1);
            } else {// 暂停播放状态
                FunSDK.MediaPause(playerA.lPlayHandle, 0, 0);
                playerA.nPause = 0;
                setPlayState(chnid, 0);
            }
            // 处理录像状态
            stopRecord(chnid);
        }

    }

    /**
     * 暂停播放
     */
    public void videoPause(int chnid) {
        // One-way pause: unlike pause it never resumes, so a second call leaves the stream paused.
        // Recording is still stopped even if the stream was already paused.
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return;
        }
        if (0 != playerA.lPlayHandle) {
            // 能够播放状态
            if (playerA.nPause != 1) {
                FunSDK.MediaPause(playerA.lPlayHandle, 1, 0);
                playerA.nPause = 1;
                setPlayState(chnid, 1);
            }
            stopRecord(chnid);
        }
    }

    /**
     * Resumes whenever a handle exists, even when the stream was not paused. A recording ended by
     * an earlier pause is not started again.
     */
    public void videoResume(int chnid) {
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return;
        }
        if (0 != playerA.lPlayHandle) {
            FunSDK.MediaPause(playerA.lPlayHandle, 0, 0);
            playerA.nPause = 0;
            setPlayState(chnid, 0);
        }
    }

    /**
     * 停止播放
     */
    public void stop(int chnid) {
        // A running recording's file is reported to FileUpdate with type 1 before the stream is
        // destroyed. State 4 is set even when no handle existed, so calling stop on an idle or
        // empty slot still resets the window state.
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return;
        }
        if (0 != playerA.lPlayHandle) {
            // 处理录像状态
            if (playerA.bRecord && XUtils.notEmpty(playerA.recordFileName)) {
                // Type 1 is the same value that case 5506 uses when it reports a finished video
                // file.
                mFileUpdate.onUpdateVideoFile(1, playerA.recordFileName);
            }
            // 销毁播放实例
            FunSDK.MediaStop(playerA.lPlayHandle);
            // With the handle at 0, pause, startRecord and getPlayState all treat the slot as idle
            // from here on.
            playerA.lPlayHandle = 0;
            playerA.bRecord = false;
            // The timer is torn down under the same lock startRecord uses, so a new scheduler
            // cannot be installed halfway through.
            synchronized (mRecordLock) {
                if (null != mCutService) {
                    mCutService.shutdown();
                    mCutService = null;
                    mCutCountdown = null;
                }
            }
        }

        setPlayState(chnid, 4);
    }

    public VideoWndCtrl getVideo() {
        return mVideo;
    }

    /**
     * 销毁播放控件处理
     */
    public void destroy() {
        // Steps run in this order: stop the stream, turn sound off, release any G-sensor listener,
        // then destroy the surface. If slot 0 holds no attribute, only stop runs.
        stop(0);
        // 关闭声音
        T playerA = (T) mVideo.GetObject(0);
        if (null == playerA) {
            return;
        }
        FunSDK.MediaSetSound(playerA.lPlayHandle, 0, 0);
        playerA.bSound = false;
        // 关闭GS
        closeGSensor();
        // 销毁播放视图
        mVideo.DestorySurfaceView(0);
    }

    /**
     * 获取播放状态
     */
    public int getPlayState(int chnid) {
        // Returns 4 for a negative channel, a missing window, an empty slot or a zero handle.
        // Otherwise it returns the window's live view state, which setPlayState and the SDK
        // callbacks keep current.
        if (chnid < 0) {
            return 4;
        }
        if (null == mVideo) {
            return 4;
        }
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return 4;
        }
        if (0 != playerA.lPlayHandle) {
            return mVideo.getVSState(chnid);
        }
        // 播放状态
        return 4;
    }

    /**
     * 打开声音
     */
    public boolean openVoice(int chnid) {
        // Volume 100 turns sound on here and 0 turns it off in closeVoice. updateState is called
        // directly with channel 0 and 9 (on) or 10 (off) whatever chnid is. The window's stored
        // state is left alone, and the listener is notified even when the value repeats.
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return false;
        }
        playerA.bSound = true;
        FunSDK.MediaSetSound(playerA.lPlayHandle, 100, 0);
        // 更新当前状态
        updateState(0, 9);
        return true;
    }

    public boolean closeVoice(int chnid) {
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return false;
        }

        playerA.bSound = false;
        FunSDK.MediaSetSound(playerA.lPlayHandle, 0, 0);
        // 更新当前状态
        updateState(0, 10);
        return true;
    }

    public boolean isVoice(int chnid) {
        T playerA = (T) mVideo.GetObject(chnid);
        if (null == playerA) {
            return false;
        }
        return playerA.bSound;
    }

    public void setDisableDoubleClick(boolean disable) {
        mVideo.setDisableDoubleClick(disable);
    }

    /**
     * 改变播放窗口大小
     */
    public void changeVideoSize(int w, int h) {
        mVideo.changeVideoSize(w, h);
    }

    /**
     * 改变视频播放比率
     *
     * @param ratio
     */
    public void changeSurfaceViewRatio(float ratio) {
        mVideo.changeVideoRatio(ratio);
    }

    /**
     * 改变视频播放比例
     */
    public void changeSurfaceViewRatio(float ratio, int sizeW, int sizeH, int flip) {
        mVideo.changeVideoRatio(ratio, sizeW, sizeH, flip);
    }

    /**
     * 设置播放窗口大小
     */
    public void setWndSize(int w, int h) {
        mVideo.setWndSize(w, h);
    }

    /**
     * Passes the slot's play handle, not the channel number, to the window control; an empty slot
     * is ignored.
     */
    public void setWndSize(int chnid, int w, int h) {
        T playerA = (T) mVideo.GetObject(chnid);
        if (playerA != null) {
            mVideo.setWndSize(playerA.lPlayHandle, w, h);
        }
    }

    /**
     * Falls back to 0 for an empty slot, while the no-argument getStreamType near the end falls
     * back to 1.
     */
    public int getStreamType(int chnid) {
        T player = (T) mVideo.GetObject(chnid);
        if (player == null) {
            return 0;
        }
        return player.nStreamType;
    }

    /**
     * Only records the value on the attribute; no SDK call is made here.
     */
    public void setStreamType(int chnid, int type) {
        T player = (T) mVideo.GetObject(chnid);
        if (player != null) {
            player.nStreamType = type;
        }
    }

    public void setResume(int chnid, boolean resume) {
        mVideo.setResume(chnid, resume);
    }

    public boolean isResume(int chnid) {
        return mVideo.getResume(chnid);
    }

    public void setOnViewSimpleGestureListener(VideoWndCtrl.OnViewSimpleGestureListener l) {
        mVideo.setOnViewSimpleGestureListener(l);
    }

    @Override
    public void OnClickWnd(Object obj, boolean flag) {
    }

    @Override
    public int OnWndRoll(int chnid, int x, int y) {
        return 0; // 处理，屏蔽了滚动处理。
    }

    /**
     * Only the btnPlay0 button toggles pause for the given channel; any other view id is ignored.
     */
    @Override
    public void onClickPlayBtn(View view, int chnl) {
        if (view.getId() == R.id.btnPlay0) {
            pause(chnl);
        }
    }

    @Override
    public void OnVisibility(Object obj, boolean flag) {
    }

    /**
     * Keeps 5501 password failures from stacking dialogs. It is set when the dialog opens and
     * cleared by start and restart; the 5508 path does not check it.
     */
    private boolean mHasShowErrorDialog = false;

    /**
     * Dispatches SDK callbacks by msg.what. Most cases map msgContent.sender, a play handle, to a
     * channel through getIndex and then move that channel's state. The return is 0 except in the
     * unlisted-failure branch of 5501, which returns -1.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5501:
                // getIndex gives -1 when the sender matches no slot, and the checks below use that
                // to skip the message.
                int chn = getIndex(msgContent.sender);
                // Negative arg1 is a failure. -11301 opens the password dialog, and codes listed
                // in isShowError show an error and set state 1. Any other failure sets state 11
                // and returns -1 instead of 0. A result from an unknown handle (chn -1) is
                // ignored.
                if (msg.arg1 < 0 && chn >= 0) {
                    if (msg.arg1 == -11301) {
                        try {

                            // The dialog opens only when this player's context has the same class
                            // name as the activity now in front, so a player in a background
                            // activity stays silent. Any exception from these lookups is swallowed
                            // and no dialog is shown.
                            if (!mHasShowErrorDialog && mContext.getClass().getName().equals(APP.CurActive().getClass().getName())) {
                                mHasShowErrorDialog = true;
                                // this is passed as the repeat-send listener along with msg.what,
                                // so the dialog can hand the retry back to this player.
                                XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo
                                        (mPlayerAttribute.devId), msg.what, this);
                            }
                        } catch (Exception e) {
                        }

                    } else if (isShowError(msg.arg1)) {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                        setPlayState(chn, 1);
                    } else {
                        setPlayState(chn, 11);
                        return -1;
                    }
                } else if (chn >= 0) {
                    // 回调成功
                    setPlayState(chn, 0);
                }
                break;
            case 5505:
                // Only negative results show an error here; the play state is not touched.
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
            // On success msgContent.str is the video file path, which goes to FileUpdate with type
            // 1, the same as in stop.
            case 5506: // 录像视频
                // 状态处理
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                } else {
                    // 正常处理
                    mFileUpdate.onUpdateVideoFile(1, msgContent.str);
                }
                break;
            case 5507:
                // Results with seq -1 are skipped entirely, with no error shown and no file
                // reported.
                if (msgContent.seq == -1) {
                    break;
                }
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);

                } else {
                    // 正常处理
                    mFileUpdate.onUpdateImageFile(0, msgContent.str);
                    // Every successful snapshot path goes to FileUpdate with type 0, but only .jpg
                    // files are also saved through MediaUtils, so a .fyuv from capture is not. The
                    // save listener then gets arg1, the path and the current play handle.
                    if (msgContent.str.endsWith(".jpg")) {
                        MediaUtils.getInstance(this.mContext).saveImage(msgContent.str);
                    }
                    if (mMediaSaveListener != null) {
                        mMediaSaveListener.onMediaSave(msg.arg1, msgContent.str, getPlayHandle());
                    }
                }
                break;
            case 5508:
                // Finds the device through slot 0 rather than through the sender; if slot 0 is
                // empty, the message is dropped.
                T playerA = (T) mVideo.GetObject(0);
                if (null == playerA) {
                    break;
                }

                // 状态处理
                if (msg.arg1 == -11301) {
                    // Unlike 5501, this dialog opens without the foreground-activity check and
                    // without the mHasShowErrorDialog guard.
                    XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo
                            (mPlayerAttribute.devId), msg.what, this);

                } else {
                    System.out.println("ex.str:" + msgContent.str);
                    // Any result other than -11301, a negative one included, sets the sender's
                    // channel to state 0.
                    setPlayState(getIndex(msgContent.sender), 0);

                    {
                        // 鱼眼指令
                        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(playerA.devId);
                        // The channel time is set from the play-info string only for devices that
                        // already have a cached fisheye frame.
                        if (null != frame) {
                            FishEyeParams params = new FishEyeParams(frame);

                            // 设置当前播放时间
                            this.mVideo.setChnTime(0, TimeUtils.getTimeFromPlayInfo(msgContent.str));
                        }
                    }
                }
                break;
            case 5509:
                // Always stops channel 0, whichever handle sent the message.
                stop(0);
                break;
            case 5513:
                // State 8 is applied only when the sender maps to a channel; unknown handles are
                // ignored.
                int ret = getIndex(msgContent.sender);
                if (ret != -1) {
                    setPlayState(ret, 8);
                }
                break;
            case 5514:
                // Returns a known channel to state 0.
                int chnIndex = getIndex(msgContent.sender);
                if (chnIndex != -1) {
                    setPlayState(chnIndex, 0);
                }
                break;
            case 5516:
                // State 2 is the value that capture refuses to work under and that startRecord
                // treats as not ready.
                int chn_index = getIndex(msgContent.sender);
                if (chn_index != -1) {
                    System.out.println("re_buffer_begin-->");
                    setPlayState(chn_index, 2);
                }
                break;
            case 5517:
                int chn_bufer_end = getIndex(msgContent.sender);
                if (chn_bufer_end != -1) {

                    System.out.println("re_buffer_end-->");
                    setPlayState(chn_bufer_end, 0);

                    // The listener receives the whole message content, and only after the channel
                    // state is back to 0.
                    if (null != mBufferEndListener) {
                        mBufferEndListener.videoBufferEnd(msgContent);
                    }
                }
                break;
            case 5525:
                // Sets channel 0 to state 0 without looking at the sender.
                setPlayState(0, 0);
                break;
            case 5526:
                // msg.arg2 carries the frame kind (3, 4 or 5). The frame listener is told that
                // kind after parsing, even when no frame could be built.
                handleFishFrame(msgContent.pData, msg.arg2);
                if (null != frameListener) {
                    frameListener.onFrameCallBack(msg.arg2);
                }
                break;
        }

        return 0;
    }

    /**
     * Each kind skips an 8-byte header and fills the matching struct from the rest with
     * G.BytesToObj. A buffer of 8 bytes or fewer, or any other kind, leaves frame null, as does
     * kind 5 for devices SpecialFunction marks as not to be dewarped. For example a 72-byte buffer
     * of kind 4 gives a 64-byte body that is copied into an SDK_FishEyeFrameSW.
     */
    protected void handleFishFrame(byte[] pData, int arg2) {
        SDK_FishEyeFrame frame = null;
        if (null != pData && pData.length > 8) {
            if (arg2 == 3) { // 硬件鱼眼
                // Logs the whole raw buffer, header included, as hex bytes at debug level before
                // it is parsed.
                dump(pData);
                // 去掉前八个字节,创建硬件鱼眼
                frame = new SDK_FishEyeFrameHW();
                byte[] hwBytes = new byte[pData.length - 8];
                System.arraycopy(pData, 8, hwBytes, 0, hwBytes.length);
                G.BytesToObj(frame, hwBytes);

            } else if (arg2 == 4) { // fisheye 软件
                dump(pData);
                // 去掉前八个字节,创建软件鱼眼
                frame = new SDK_FishEyeFrameSW();
                byte[] swBytes = new byte[pData.length - 8];
                System.arraycopy(pData, 8, swBytes, 0, swBytes.length);
                G.BytesToObj(frame, swBytes);
            } else if (arg2 == 5) { // 畸变矫正
                dump(pData);
                T player = (T) mVideo.GetObject(0);
                if (!SpecialFunction.getInstance().isDontDewarp(player.devId)) {
                    frame = new SDK_FishEyeFrameCM();
                    byte[] swBytes = new byte[pData.length - 8];
                    System.arraycopy(pData, 8, swBytes, 0, swBytes.length);
                    G.BytesToObj(frame, swBytes);
                }
            }
        }
        // The frame is passed on even when null; the overload then does nothing.
        handleFishFrame(frame, arg2);
    }

    /** Takes a fisheye frame of kind arg2 (3, 4, 5 as above), e.g. one a preloaded stream carried. */
    protected void handleFishFrame(SDK_FishEyeFrame frame, int arg2) {
        // 支持鱼眼，设置一下SDK里面该标志的值
        T player = (T) mVideo.GetObject(0);
        // Does nothing unless slot 0 holds an attribute and frame is not null. If the stored
        // device type is still 0, it becomes 17 for kind 4 or 10 for kind 3, and the record is
        // sent back to the SDK. For kind 5 the record is sent unchanged.
        if (null != player) {
            if (null != frame && null != mVideo) {
                SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(player.devId);

                if (devInfo != null) {
                    if (devInfo.st_7_nType == 0) {
                        if (arg2 == 4) {
                            devInfo.st_7_nType = 17;
                        } else if (arg2 == 3) {
                            devInfo.st_7_nType = 10;
                        }
                        FunSDK.SysChangeDevInfo(0, G.ObjToBytes(devInfo), "", "", 0);
                    }
                }


                //判断是否为鱼眼设备标识
                {

                    // Flags are saved in SPUtil under a key prefix joined to devId. A software
                    // frame sets bFishSW360 for lens types 1 and 2 and bFishSW180 for type 3; for
                    // example type 3 stores 360 false and 180 true. Any other lens type stores
                    // both as false but still marks the device as fisheye.
                    if (frame instanceof SDK_FishEyeFrameSW) {
                        SDK_FishEyeFrameSW swFrame = (SDK_FishEyeFrameSW) frame;
                        player.bFishSW360 = swFrame.st_1_lensType == 1 || swFrame.st_1_lensType == 2;
                        SPUtil.getInstance(mContext).setSettingParam("is_fish_sw_360" + player.devId, player.bFishSW360);

                        player.bFishSW180 = swFrame.st_1_lensType == 3;
                        SPUtil.getInstance(mContext).setSettingParam("is_fish_sw_180" + player.devId, player.bFishSW180);
                        SPUtil.getInstance(mContext).setSettingParam("is_fish" + player.devId, true);
                    } else if (frame instanceof SDK_FishEyeFrameHW) {
                        SPUtil.getInstance(mContext).setSettingParam("is_fish_hw" + player.devId, true);
                        SPUtil.getInstance(mContext).setSettingParam("is_fish" + player.devId, true);
                    } else if (frame instanceof SDK_FishEyeFrameCM) {
                        SPUtil.getInstance(mContext).setSettingParam("is_distortion_cm" + player.devId, true);

                    }

                    // The cache is written only when the new frame is not equal to the stored one,
                    // so a repeated frame leaves the cached object in place.
                    SDK_FishEyeFrame oldFrame = FishEyeParamsCache.getInstance().getFishFrame(player.devId);
                    if (null == oldFrame || !(oldFrame.equals(frame))) {
                        FishEyeParamsCache.getInstance().setFishFrame(player.devId, frame);
                    }

                    com.xm.device.idr.define.Log.preloadLog(player.devId + "_hasFishFrame");
                }
                // 解析指令
                if (isNeedCorrectFishEye()) {
                    // Rebuilds or updates the view from this frame; skipped when
                    // setNeedCorrectFishEye(false) was called.
                    detectPrivateFrameData(frame);
                }

            }
        }
    }

    private void dump(byte[] pData) {
        String temp = "";
        for (int i = 0; i < pData.length; ++i)
            temp += String.format("%02x ", 0xFF & pData[i]);
        Log.d("test", "--> Frame : " + temp);
    }

    /**
     * Compares the sender handle with each slot's play handle and returns that slot's nChnnel, not
     * the loop index, or -1 when none matches. With mChnCount at 1, only slot 0 is checked.
     */
    private int getIndex(int sender) {
        for (int i = 0; i < mChnCount; i++) {
            T playerA = (T) mVideo.GetObject(i);
            if (playerA.lPlayHandle == sender) {
                return playerA.nChnnel;
            }
        }

        return -1;
    }

    /**
     * Receives the elapsed recording seconds from mHandler; set by callers and never cleared here.
     */
    private OnRecordTimeListener mRecordTimeLs;

    public void setOnRecordTimeListener(OnRecordTimeListener listener) {
        mRecordTimeLs = listener;
    }

    private OnPlayStateListener mPlayStateLs;

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        mPlayStateLs = listener;
    }

    /**
     * Tags each state with the player kind: 7 for RecordPlayer, 6 for MonitorPlayer and -1 for any
     * other subclass. Nothing is sent when no listener is set, for example after onDestroy.
     */
    private void updateState(int chan, int state) {
        if (mPlayStateLs != null) {
            if (this instanceof RecordPlayer) {
                mPlayStateLs.onState(7, chan, state);

            } else if (this instanceof MonitorPlayer) {
                mPlayStateLs.onState(6, chan, state);
            } else {
                mPlayStateLs.onState(-1, chan, state);
            }
        }
    }

    /**
     * 自己处理刷新
     */
    private void setPlayState(int chnid, int state) {
        // Repeated states are dropped, so the window and the listener change only when the value
        // changes. For example, two 5514 messages in a row notify once.
        if (mVideo.getState(chnid) == state) {
            return;
        }

        mVideo.setState(chnid, state);
        updateState(chnid, state);
    }

    /**
     * 计时任务
     */
    final class CutCountdown implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread, so it only increments the counter and posts message 0;
            // the listener itself is called on mHandler's thread.
            mCurTimeCount++;
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 更新计时控件的Handler
     */
    private Handler mHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created this player. The count is read when the message is handled, so ticks that
        // queue up all deliver the latest value.
        @Override
        public void handleMessage(Message msg) {
            if (mRecordTimeLs != null) {
                mRecordTimeLs.onTime(mCurTimeCount);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 抓拍图片，VR鱼眼保存为.fyuv，其余保存为.jpg
     * 返回：图片文件路径，失败返回null
     */
    public String capture(int chn, String dirPath) {
        // Refuses while channel 0 is in state 2, even when chn is another channel. The name is a
        // 14-digit second stamp followed by the current epoch milliseconds. .fyuv is used only
        // when the cached frame gives a 180VR or 360VR video type, and .jpg is used otherwise,
        // non-fisheye devices included. The FileUtils-formatted path is both passed to
        // MediaSnapImage and returned right away.
        T playerA = (T) mVideo.GetObject(chn);
        if (null == playerA) {
            return null;
        }
        if (mVideo.getVSState(0) == 2) {
            Toast.makeText(mContext, FunSDK.TS("waiting_buffering"), Toast.LENGTH_SHORT).show();
            return null;
        }
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + System.currentTimeMillis();
        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(playerA.devId);
        String filePath;
        if (null != frame) {
            FishEyeParams params = new FishEyeParams(frame);
            if (params.vidType != FishEyeVidType.FISHEYE_180VR && params.vidType != FishEyeVidType.FISHEYE_360VR) {
                filePath = dirPath + File.separator + fileName + ".jpg";
            } else {
                filePath = dirPath + File.separator + fileName + ".fyuv";
            }
        } else {
            filePath = dirPath + File.separator + fileName + ".jpg";
        }
        String formatPath = FileUtils.filePathFormat(filePath);
        FunSDK.MediaSnapImage(playerA.lPlayHandle, formatPath, 0);
        return formatPath;
    }

    /**********************************************************
     * 录像 <br>
     * 可以进入回调循环中开始录像，也可以在外面开始录像，加锁
     * 文件名格式：yyyyMMddHHmmss.mp4<br>
     * 参数: {@param chn} 待录像的通道号<br>
     * 参数: {@param dirPath} 录像文件保存路径 <br>
     * 返回：true开始录像成功，失败false
     **********************************************************/
    @SuppressLint("SimpleDateFormat")
    public boolean startRecord(int chn, String dirPath) {
        // Checks run in this order: empty slot, no handle (toast), state 1 on chn, then any state
        // other than 0 on channel 0. Both state checks are skipped while already recording, so a
        // second call starts a new record file and a fresh timer.
        T playerA = (T) mVideo.GetObject(chn);
        if (null == playerA) {
            return false;
        }
        if (0 == playerA.lPlayHandle) {
            Toast.makeText(mContext, FunSDK.TS("video_not_play"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mVideo.getVSState(chn) == 1 && !playerA.bRecord) {
            Toast.makeText(mContext, FunSDK.TS("record_failure_pause"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mVideo.getVSState(0) != 0 && !playerA.bRecord) {
            Toast.makeText(mContext, FunSDK.TS("waiting_buffering"), Toast.LENGTH_SHORT).show();
            return false;
        }

        synchronized (mRecordLock) {
            playerA.bRecord = true;
            // 获取时间格式化
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Every branch below gives the same yyyyMMddHHmmss.mp4 name, whatever the fisheye
            // type.
            String curDate = sdf.format(new Date());
            SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(playerA.devId);
            if (null != frame) {
                FishEyeParams params = new FishEyeParams(frame);
                if (params.vidType == FishEyeVidType.FISHEYE_180VR || params.vidType == FishEyeVidType.FISHEYE_360VR) {
                    playerA.recordFileName = dirPath + File.separator + curDate + ".mp4";
                } else {
                    playerA.recordFileName = dirPath + File.separator + curDate + ".mp4";
                }
            } else {
                playerA.recordFileName = dirPath + File.separator + curDate + ".mp4";
            }
            //开始录像
            FunSDK.MediaStartRecord(playerA.lPlayHandle, playerA.recordFileName, 0);
            //取消旧套倒计时任务，重新创建，确保在设备间切换，每次倒计时都是从0开始
            if (null != mCutCountdown && null != mCutService) {
                mCutService.shutdown();
                mCutService = null;
                mCutCountdown = null;
            }
            // 开启倒计时
            mCutCountdown = new CutCountdown();
            // A new single-thread scheduler ticks every 1000 ms after a first 1000 ms delay, so
            // the listener first sees 1 about a second after recording starts. The count is reset
            // after scheduling but still inside the lock.
            mCutService = Executors.newScheduledThreadPool(1);
            mCutService.scheduleAtFixedRate(mCutCountdown, 1000, 1000, TimeUnit.MILLISECONDS);
            // 当前计数为0
            mCurTimeCount = 0;
        }

        return true;
    }


    /******************************************************
     * 停止录像 <br>
     * 参数: {@param chn} 录像通道<br>
     * 返回：null：停止录像，及录像未开始，其他:生成的录像文件
     ******************************************************/
    public String stopRecord(int chn) {
        // Returns null when the slot is empty or not recording. Otherwise it stops the timer and
        // the SDK recording and returns the name set by startRecord. Unlike stop, it does not
        // report the file to FileUpdate itself.
        T playerA = (T) mVideo.GetObject(chn);
        if (null == playerA) {
            return null;
        }
        if (!playerA.bRecord) {
            return null;
        }

        synchronized (mRecordLock) {
            if (null != mCutCountdown && null != mCutService) {
                mCutService.shutdown();
                mCutService = null;
                mCutCountdown = null;
            }
            FunSDK.MediaStopRecord(playerA.lPlayHandle, 0);
            playerA.bRecord = false;

        }

        return playerA.recordFileName;
    }

    /**
     * 是否正在录像
     */
    public boolean isRecord(int chn) {
        T playerA = (T) mVideo.GetObject(chn);
        if (null == playerA) {
            return false;
        }
        return playerA.bRecord;
    }


    /**
     * 重置surface,回收VideoSlide中playView即surface
     */
    public void reSetSurface(ViewGroup parent) {
        //将原来的父控件中的移除
        ViewGroup mVideoParent = (ViewGroup) mVideo.getParent();
        // Both the old parent and the new one are emptied, so the empty-parent check in setSurface
        // passes.
        if (mVideoParent != null) {
            // Clears every view in the old parent, not just mVideo.
            mVideoParent.removeAllViews();
        }
        // 将父控件中其他的view全部移除
        parent.removeAllViews();
        // 重新绑定界面
        setSurface(parent);
        if (mPlayerAttribute != null) {
            // Attribute 10015 is set to 0 before the view swap and back to 1 after it, the same
            // bracket updateFishEyeParams uses. In between, slot 0 gets a new play view and the
            // SDK is pointed at it.
            FunSDK.SetIntAttr(mPlayerAttribute.lPlayHandle, 10015, 0);
            mVideo.DestorySurfaceView(0);
            mVideo.getPlayVideoWnd(0).createPlayView();
            FunSDK.MediaSetPlayView(mPlayerAttribute.lPlayHandle, mVideo.GetView(0), 0);
            FunSDK.SetIntAttr(mPlayerAttribute.lPlayHandle, 10015, 1);
        }
    }

    /**
     * Held from openGSensor until closeGSensor; a non-null manager is what isGSensorOpened
     * reports.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;


    /**
     * 打开G-Sensor
     */
    public void openGSensor() {
        // Only GL2JNIView and VRSoftGLView surfaces get a sensor listener; any other view is left
        // alone. The manager and sensor are looked up once and reused until closeGSensor clears
        // them.
        SurfaceView surfaceView = mVideo.GetView(0);
        if (surfaceView instanceof GL2JNIView) {
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            GL2JNIView gl = (GL2JNIView) surfaceView;
            // Auto-scroll is off while the gyroscope drives the view, and closeGSensor turns it
            // back on.
            gl.setAlwaysScroll(false);
            mSensorManager.registerListener(gl, mSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (surfaceView instanceof VRSoftGLView) {
            // For VRSoftGLView the sensor depends on the view: accelerometer for type 0 with mount
            // 0, orientation for type 1. Other combinations choose no sensor.
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                VRSoftGLView gl = (VRSoftGLView) surfaceView;
                int fishEyeType = gl.getType();
                int cameraMount = gl.getCameraMount();
                if (fishEyeType == 0 && cameraMount == 0) {
                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                } else if (fishEyeType == 1) {
                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                }
            }
            mSensorManager.registerListener((VRSoftGLView) surfaceView, mSensor, SensorManager.SENSOR_DELAY_UI);
        }

    }

    /**
     * 关闭G-Sensor
     */
    public void closeGSensor() {
        // Does nothing when no manager is held. Otherwise it unregisters the current view and
        // clears both fields, so isGSensorOpened reads false and the next open looks them up
        // again.
        SurfaceView surfaceView = mVideo.GetView(0);
        if (surfaceView instanceof GL2JNIView) {
            if (mSensorManager != null) {
                GL2JNIView gl = (GL2JNIView) surfaceView;
                gl.setAlwaysScroll(true);
                mSensorManager.unregisterListener(gl);
                mSensorManager = null;
                mSensor = null;
            }
        } else if (surfaceView instanceof VRSoftGLView) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener((VRSoftGLView) surfaceView);
                mSensorManager = null;
                mSensor = null;
            }
        }

    }

    /**
     * 判断G-Sensor是否打开
     */
    public boolean isGSensorOpened() {
        return mSensorManager != null;
    }

    /**
     * 是否是鱼眼360软件解码设备
     */
    public boolean isFishSW360(int chn) {
        // Reads the flag that handleFishFrame sets from a software frame's lens type.
        T playerA = (T) mVideo.GetObject(chn);
        if (null == playerA) {
            return false;
        }
        return playerA.bFishSW360;
    }

    public boolean isFishSW180(int chn) {
        T playerA = (T) mVideo.GetObject(chn);
        if (null == playerA) {
            return false;
        }
        return playerA.bFishSW180;
    }

    /**
     * Shape and mount are always set and read on window slot 0.
     */
    public void setShape(int shape) {
        mVideo.setShape(0, shape);
    }

    public void setMount(int mount) {
        mVideo.setCameraMount(0, mount);
    }

    public int getShape() {
        return mVideo.getShape(0);
    }

    public int getMount() {
        return mVideo.getCameraMount(0);
    }

    /**
     * 设置视频缩放监听
     *
     * @param chn
     * @param l
     */
    public void setOnZoomListener(int chn, Object l) {
        mVideo.setOnZoomListener(chn, l);
    }


    public VideoWndCtrl getmVideo() {
        return mVideo;
    }


    public boolean isNeedCorrectFishEye() {
        return isNeedCorrectFishEye;
    }

    public void setNeedCorrectFishEye(boolean isNeedCorrectFishEye) {
        this.isNeedCorrectFishEye = isNeedCorrectFishEye;
    }

    /**
     * 动态传入需要显示的无线信号图表。
     *
     * @param wifiSignal
     */
    public void setWifiSignal(Drawable wifiSignal) {
        mVideo.setWiFiSignalIco(0, wifiSignal);
    }


    public void setDoorBellWallMode(boolean flag) {
        mVideo.setDoorBellWallMode(0, flag);
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return this.tag;
    }

    /**
     * These IPlayerAttribute getters read mPlayerAttribute, not a window slot. Before createPlayer
     * they return 0, null, 0, 0 and 1 respectively.
     */
    @Override
    public int getPlayHandle() {
        return null != mPlayerAttribute ? mPlayerAttribute.lPlayHandle : 0;
    }


    @Override
    public String getDevId() {
        return null != mPlayerAttribute ? mPlayerAttribute.devId : null;
    }

    @Override
    public int getDevType() {
        return null != mPlayerAttribute ? mPlayerAttribute.devType : 0;
    }

    @Override
    public int getChannelId() {
        return null != mPlayerAttribute ? mPlayerAttribute.nChnnel : 0;
    }

    @Override
    public int getStreamType() {
        return null != mPlayerAttribute ? mPlayerAttribute.nStreamType : 1;
    }

    /**
     * Any exception while building or applying the params is printed and dropped, so it never
     * reaches the caller in handleFishFrame.
     */
    protected void detectPrivateFrameData(SDK_FishEyeFrame frame) {
        try {
            FishEyeParams params = new FishEyeParams(frame);
            updateFishEyeParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the current view does not fit the params, attribute 10015 goes to 0, the surface is
     * destroyed, and the params are set with channel -1. The view then given by GetView(0) is
     * handed to the SDK, and 10015 goes back to 1. Otherwise only the params are set. The surface
     * listener is told in both cases, and the method returns false only when there is no attribute
     * yet.
     */
    protected boolean updateFishEyeParams(FishEyeParams params) {
        if (mPlayerAttribute != null) {
            boolean isMatched = params.isSurfaceViewMatched(mVideo.GetView(0));
            if (!isMatched) {
                FunSDK.SetIntAttr(mPlayerAttribute.lPlayHandle, 10015, 0);
                mVideo.DestorySurfaceView(0);
                mVideo.setFishEyeParams(-1, params);
                FunSDK.MediaSetPlayView(mPlayerAttribute.lPlayHandle, mVideo.GetView(0), 0);
                FunSDK.SetIntAttr(mPlayerAttribute.lPlayHandle, 10015, 1);
            } else {
                mVideo.setFishEyeParams(-1, params);
            }

            if (null != surfaceViewListener) {
                surfaceViewListener.updateCallBack();
            }
            return true;
        }
        return false;
    }


    /**
     * 注销用户并移除播放状态监听
     */
    public void onDestroy() {
        // Unregisters the SDK user and drops the state listener, so later callbacks still change
        // the window but notify no one. Unlike destroy, it does not stop the stream.
        if (mPlayerAttribute != null) {
            FunSDK.UnRegUser(mPlayerAttribute._userId);
        }
        mPlayStateLs = null;
    }

    /**
     * Told the frame kind after every 5526 message, whether or not a frame was parsed.
     */
    private OnUserFrameListener frameListener;

    public void setFrameCallBack(OnUserFrameListener listener) {
        frameListener = listener;
    }

    public void setMediaSaveListener(OnMediaFileOperationListener listener) {
        mMediaSaveListener = listener;
    }


    public OnUpdateSurfaceViewListener getUpdateSurfaceViewListener() {
        return surfaceViewListener;
    }

    public void setUpdateSurfaceViewListener(OnUpdateSurfaceViewListener listener) {
        surfaceViewListener = listener;
    }

    /**
     * In case 5501, listed codes show an error and set state 1. Every other negative code except
     * -11301 sets state 11 without a message.
     */
    public boolean isShowError(int arg1) {
        switch (arg1) {
            case -11300:
            case -215102:
            case -215103:
            case -215120:
            case -215121:
            case -215122:
            case -215130:
            case -400008:
            case -99985:
                return true;
        }
        return false;
    }


}
