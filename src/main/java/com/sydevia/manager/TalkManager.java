package com.sydevia.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * Talk with a device: a talk link to it (DevStarTalk), over which the phone's microphone is sent
 * (DevSendTalkData, from a thread) and the device's voice is heard. Push to talk (half duplex)
 * mutes the device while the phone speaks; two-way talk keeps both, and the upload can be
 * stopped while the device is still heard. Results go to the OnTalkButtonListener: 17 success,
 * 18 failure.
 */
public class TalkManager implements IFunSDKResult {
    public static final int RESULT_SUCCESS = 17;
    public static final int RESULT_FAILED = 18;
    /** operateType of OnVoiceOperateResult: the device's voice turned on / off. */
    public static final int VOICE_OPEN = 1;
    public static final int VOICE_CLOSE = 0;
    private static final int SAMPLE_RATE = 8000;

    public interface OnTalkButtonListener {
        void OnCreateLinkResult(int result);

        void OnVoiceOperateResult(int operateType, int result);

        void OnCloseTalkResult(int result);

        boolean isPressed();

        void onUpdateUI();
    }

    private final String mDevId;
    private final OnTalkButtonListener mListener;
    private int mUserId;
    private int mTalkHandle;
    private TalkThread mTalkThread;

    public TalkManager(String devId, OnTalkButtonListener listener) {
        mDevId = devId;
        mListener = listener;
    }

    private void createLink() {
        if (mTalkHandle == 0) {
            mUserId = FunSDK.GetId(mUserId, this);
            mTalkHandle = FunSDK.DevStarTalk(mUserId, mDevId, 0);
        }
    }

    /** Push to talk pressed: the link is opened, the device muted and the phone's voice sent. */
    public void startTalkByHalfDuplex() {
        createLink();
        FunSDK.MediaSetSound(mTalkHandle, 0, 0);
        startTalkThread();
    }

    /** Push to talk released: no more voice is sent and the device is heard again. */
    public void stopTalkByHalfDuplex() {
        stopTalkThread();
        FunSDK.MediaSetSound(mTalkHandle, 100, 0);
    }

    /** Two-way talk: the link is opened (once) and the phone's voice sent if upload. */
    public void startTalkByDoubleDirection(boolean upload) {
        createLink();
        uploadTalk(upload);
    }

    /** Two-way talk ends: the upload stops and the link is closed. */
    public void stopTalkByDoubleDirection() {
        sendStopTalkCommand();
    }

    /** Starts or stops sending the phone's voice over the open link. */
    public void uploadTalk(boolean upload) {
        if (upload && mTalkHandle != 0) {
            startTalkThread();
        } else {
            stopTalkThread();
        }
    }

    /** The device's voice on the link at volume (0 mutes it). */
    public void doubleDirectionSound(int volume) {
        int result = FunSDK.MediaSetSound(mTalkHandle, volume, 0);
        mListener.OnVoiceOperateResult(volume > 0 ? VOICE_OPEN : VOICE_CLOSE, result >= 0 ? RESULT_SUCCESS : RESULT_FAILED);
    }

    /** Closes the link (and stops sending). */
    public void sendStopTalkCommand() {
        stopTalkThread();
        if (mTalkHandle != 0) {
            FunSDK.DevStopTalk(mTalkHandle);
            mTalkHandle = 0;
        }
    }

    private void startTalkThread() {
        if (mTalkThread == null) {
            mTalkThread = new TalkThread();
            mTalkThread.start();
        }
    }

    /** Stops sending the phone's voice; the link stays. */
    public void stopTalkThread() {
        if (mTalkThread != null) {
            mTalkThread.running = false;
            mTalkThread = null;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5540:
                if (msg.arg1 < 0) {
                    if (ex.sender == mTalkHandle) {
                        mTalkHandle = 0;
                        stopTalkThread();
                        FunSDK.UnRegUser(mUserId);
                    }
                    mListener.OnCreateLinkResult(RESULT_FAILED);
                } else {
                    mListener.OnCreateLinkResult(RESULT_SUCCESS);
                }
                mListener.onUpdateUI();
                break;
            case 5541:
                mListener.OnCloseTalkResult(msg.arg1 < 0 ? RESULT_FAILED : RESULT_SUCCESS);
                mListener.onUpdateUI();
                // With no link open the SDK lets go of this manager; the next link registers it again.
                if (mTalkHandle == 0) {
                    FunSDK.UnRegUser(mUserId);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /** Reads the microphone and sends it to the device until stopped. */
    private class TalkThread extends Thread {
        volatile boolean running = true;

        @Override
        public void run() {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (size <= 0) {
                size = 640;
            }
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                record.startRecording();
            } catch (RuntimeException e) {
                // no microphone (or no permission): nothing to send
                if (record != null) {
                    record.release();
                }
                return;
            }
            byte[] buffer = new byte[size];
            try {
                while (running) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0 && running) {
                        FunSDK.DevSendTalkData(mDevId, buffer, n);
                    }
                }
            } finally {
                record.stop();
                record.release();
            }
        }
    }
}
