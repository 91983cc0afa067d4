package com.ui.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video window: the surface the SDK draws the stream on (its kind follows the FishEyeParams:
 * a plain video view, or a fisheye view), over it the play button, the opening spinner, a state
 * text, the channel name and time and the Wi-Fi signal. Its tag is its index in the control.
 */
public class PlayVideoWnd extends FrameLayout {
    /** The window's surface failed to show the stream (errorCode: -5 for an unsupported decoder). */
    public interface OnPlayerErrorListener {
        void onPlayerError(PlayVideoWnd wnd, int errorCode);
    }

    private SurfaceView mSurface;
    private final ImageView mPlayBtn;
    private final ProgressBar mProgress;
    private final TextView mStateText;
    private final TextView mNameText;
    private final TextView mTimeText;
    private final ImageView mWifiIco;
    private FishEyeParams mFishEyeParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
    private int mState = 4;
    private int mShape;
    private int mCameraMount;
    private boolean mWallMode;
    private boolean mResume;
    private Object mObject;
    private Object mZoomListener;
    private OnPlayerErrorListener mErrorListener;

    public PlayVideoWnd(Context context, int index, OnPlayerErrorListener errorListener) {
        super(context);
        setTag(index);
        setBackgroundColor(Color.BLACK);
        mErrorListener = errorListener;

        mPlayBtn = new ImageView(context);
        mPlayBtn.setId(R.id.btnPlay0);
        mPlayBtn.setImageResource(R.drawable.local_video_play);
        addView(mPlayBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mStateText = new TextView(context);
        mStateText.setTextColor(Color.WHITE);
        addView(mStateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        mNameText = new TextView(context);
        mNameText.setTextColor(Color.WHITE);
        addView(mNameText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        mTimeText = new TextView(context);
        mTimeText.setTextColor(Color.WHITE);
        addView(mTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        mWifiIco = new ImageView(context);
        mWifiIco.setVisibility(GONE);
        addView(mWifiIco, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        createPlayView();
        setState(4);
    }

    /** The index of this window in its control. */
    public int getIndex() {
        return (Integer) getTag();
    }

    /** Makes the surface for the current FishEyeParams, unless there is one. */
    public void createPlayView() {
        if (mSurface != null) {
            return;
        }
        Context context = getContext();
        switch (mFishEyeParams.vidType) {
            case GENERAL_180VR:
            case GENERAL_360VR: {
                VRSoftGLView vr = new VRSoftGLView(context);
                vr.setType(mFishEyeParams.vidType == FishEyeVidType.GENERAL_180VR ? 1 : 0);
                vr.setCameraMount(mCameraMount);
                FecCenter center = mFishEyeParams.hasOffset() ? new FecCenter(mFishEyeParams.imageWidth,
                        mFishEyeParams.imageHeight, mFishEyeParams.xCenter, mFishEyeParams.yCenter,
                        mFishEyeParams.radius) : null;
                vr.setFecParams(mFishEyeParams.vidType == FishEyeVidType.GENERAL_180VR
                        ? GL2JNIView.FecType.GENERAL_180VR : GL2JNIView.FecType.GENERAL_360VR, center);
                mSurface = vr;
                break;
            }
            case FISHEYE_180VR:
            case FISHEYE_360VR:
                mSurface = new GL2JNIView(context);
                break;
            default:
                mSurface = new GLSurfaceView20(context);
                break;
        }
        addView(mSurface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyZoomListener();
    }

    /** Removes the surface (the stream must be stopped or moved first). */
    public void destroyPlayView() {
        if (mSurface != null) {
            removeView(mSurface);
            mSurface = null;
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurface;
    }

    /** Takes new fisheye parameters: the surface is remade when it can't show them. */
    public void setFishEyeParams(FishEyeParams params) {
        boolean kindChanged = mFishEyeParams == null || mFishEyeParams.vidType != params.vidType;
        mFishEyeParams = params;
        if (mSurface != null && !params.isSurfaceViewMatched(mSurface)) {
            destroyPlayView();
        }
        if (mSurface == null) {
            createPlayView();
        } else if (mSurface instanceof VRSoftGLView) {
            if (kindChanged) {
                ((VRSoftGLView) mSurface).setType(params.vidType == FishEyeVidType.GENERAL_180VR ? 1 : 0);
            }
            ((VRSoftGLView) mSurface).setFecParams(params.vidType == FishEyeVidType.GENERAL_180VR
                    ? GL2JNIView.FecType.GENERAL_180VR : GL2JNIView.FecType.GENERAL_360VR,
                    params.hasOffset() ? new FecCenter(params.imageWidth, params.imageHeight, params.xCenter,
                            params.yCenter, params.radius) : null);
        }
    }

    public FishEyeParams getFishEyeParams() {
        return mFishEyeParams;
    }

    /**
     * Shows the play state: 0 playing, 1 paused, 4 stopped, 7 opening, 11 failed (may be
     * restarted), 6 no more streams allowed on this device.
     */
    public void setState(int state) {
        mState = state;
        mPlayBtn.setVisibility(state == 1 || state == 4 || state == 11 ? VISIBLE : GONE);
        mProgress.setVisibility(state == 7 ? VISIBLE : GONE);
        if (state == 6) {
            mStateText.setText(FunSDK.TS("Current_channel_not_available"));
            mStateText.setVisibility(VISIBLE);
        } else {
            mStateText.setVisibility(GONE);
        }
    }

    public int getState() {
        return mState;
    }

    /** A failure of the surface, handed to the player. */
    public void onPlayerError(int errorCode) {
        if (mErrorListener != null) {
            mErrorListener.onPlayerError(this, errorCode);
        }
    }

    public ImageView getPlayBtn() {
        return mPlayBtn;
    }

    public void setObject(Object obj) {
        mObject = obj;
    }

    public Object getObject() {
        return mObject;
    }

    public void setChnName(String name) {
        mNameText.setText(name);
    }

    /** The time the stream is at, in seconds since 1970 (-1: none). */
    public void setChnTime(long seconds) {
        mTimeText.setText(seconds < 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(seconds * 1000)));
    }

    public void setWiFiSignalIco(Drawable drawable) {
        mWifiIco.setImageDrawable(drawable);
        mWifiIco.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /** Fisheye display shape (0 circle/360, 1 180, ...) of a fisheye view. */
    public void setShape(int shape) {
        mShape = shape;
        if (mSurface instanceof VRSoftGLView) {
            ((VRSoftGLView) mSurface).setType(shape);
        }
    }

    public int getShape() {
        return mSurface instanceof VRSoftGLView ? ((VRSoftGLView) mSurface).getType() : mShape;
    }

    public void setCameraMount(int mount) {
        mCameraMount = mount;
        if (mSurface instanceof VRSoftGLView) {
            ((VRSoftGLView) mSurface).setCameraMount(mount);
        }
    }

    public int getCameraMount() {
        return mSurface instanceof VRSoftGLView ? ((VRSoftGLView) mSurface).getCameraMount() : mCameraMount;
    }

    /** A doorbell hung on a wall shows its picture upright (no rotation by sensor). */
    public void setDoorBellWallMode(boolean wallMode) {
        mWallMode = wallMode;
    }

    public boolean isDoorBellWallMode() {
        return mWallMode;
    }

    public void setResume(boolean resume) {
        mResume = resume;
    }

    public boolean getResume() {
        return mResume;
    }

    /** A GLSurfaceView20.OnZoomListener or VRSoftGLView.OnVRSoftZoomListener for the surface. */
    public void setOnZoomListener(Object listener) {
        mZoomListener = listener;
        applyZoomListener();
    }

    private void applyZoomListener() {
        if (mSurface instanceof GLSurfaceView20 && mZoomListener instanceof GLSurfaceView20.OnZoomListener) {
            ((GLSurfaceView20) mSurface).setOnZoomListener((GLSurfaceView20.OnZoomListener) mZoomListener);
        } else if (mSurface instanceof VRSoftGLView && mZoomListener instanceof VRSoftGLView.OnVRSoftZoomListener) {
            ((VRSoftGLView) mSurface).setOnVRSoftZoomListener((VRSoftGLView.OnVRSoftZoomListener) mZoomListener);
        }
    }

    /** Shows the surface at the video's ratio (width / height), centred in the window. */
    public void setVideoRatio(float ratio, int width, int height) {
        if (mSurface == null || ratio <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int w = width;
        int h = (int) (width / ratio);
        if (h > height) {
            h = height;
            w = (int) (height * ratio);
        }
        LayoutParams lp = new LayoutParams(w, h, Gravity.CENTER);
        mSurface.setLayoutParams(lp);
    }

    /** Flips the picture horizontally (1) or not (0). */
    public void setFlip(int flip) {
        if (mSurface != null) {
            mSurface.setScaleX(flip == 1 ? -1f : 1f);
        }
    }
}
