/*
 * Shows a local image file in a plain ImageView or, when FunSDK finds fisheye data in the JPEG
 * header, in a VRSoftGLView that dewarps it. setImagePath picks the mode: plain images are decoded
 * and drawn at once, while fisheye images only record their parameters. They are drawn when the GL
 * surface reports a size change and the renderer callback posts onDrawImage. onDrawImage decodes
 * the file, records the outcome in showImageSuccess, and falls back to the default background
 * resource when decoding fails. The host is expected to forward onResume and onPause to the GL
 * view.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 图片显示组件,封装了图片的加载和显示
 */
public class DisplayImageView extends RelativeLayout {

    /**
     * Values held in mType; -1 means setImagePath has not run yet.
     */
    public static final int GENERAL_PICTURE = 0;
    public static final int FISH_EYE_PICTURE = 1;

    private static final String TAG = "DisplayImageView";
    private FecCenter fecCenter = null;
    private VRSoftGLView mVRSoftGLView;
    private ImageView mImageView;
    private FishEyeParams fishEyeParams;
    private int mDefaultBackground;
    private int mType = -1;
    private String filePath;

    public DisplayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DisplayImageView);
        // Reads the first attribute of the DisplayImageView styleable and defaults to the white
        // colour resource. It is shown only when decoding fails.
        mDefaultBackground = a.getResourceId(0, android.R.color.white);
        init(getContext());
        a.recycle();
    }

    public DisplayImageView(Context context) {
        this(context, null);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        // Both children share the same centred match_parent params and start GONE until
        // setImagePath chooses which one is visible.
        mVRSoftGLView = new VRSoftGLView(context);
        this.addView(mVRSoftGLView, params);
        mVRSoftGLView.setDoubleTap(false);
        mImageView = new ImageView(context);
        this.addView(mImageView, params);
        mImageView.setVisibility(GONE);
        mVRSoftGLView.setVisibility(GONE);
        // Only onSurfaceChanged does work. post queues onDrawImage on this view's UI message
        // queue, so the decode and the view updates run there rather than inside the renderer
        // callback.
        mVRSoftGLView.setRendererCallback(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onDrawImage();
                    }
                });
            }

            @Override
            public void onDrawFrame(GL10 gl) {

            }
        });
    }

    public void onResume() {
        if (mVRSoftGLView != null) {
            mVRSoftGLView.onResume();
        }
    }

    public void onPause() {
        if (mVRSoftGLView != null) {
            mVRSoftGLView.onPause();
        }
    }

    private void onDrawImage() {
        // A null, empty or missing path returns silently and leaves showImageSuccess unchanged.
        if (filePath == null || filePath.equals("")
                || !new File(filePath).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null) {
            Log.d(TAG, "开始绘制图片....");
            setShowImageSuccess(true);
            if (mType == GENERAL_PICTURE) {
                mImageView.setImageBitmap(bitmap);
            } else if (mType == FISH_EYE_PICTURE) {
                // The fisheye bitmap is handed over only once hasReady is true. Otherwise nothing
                // is drawn until onDrawImage runs again from onSurfaceChanged.
                if (mVRSoftGLView != null && mVRSoftGLView.hasReady()) {
                    // fecCenter is rebuilt only when an offset exists. If not, the previous value
                    // is kept, which is null on first use.
                    if (fishEyeParams.hasOffset()) { //偏移值存在
                        fecCenter = new FecCenter(fishEyeParams.imageWidth, fishEyeParams.imageHeight,
                                fishEyeParams.xCenter, fishEyeParams.yCenter, fishEyeParams.radius);
                    }
                    // 180-degree images use type 1 and 360-degree images use type 0. Any other
                    // vidType keeps the earlier type and params but still receives the bitmap.
                    if (fishEyeParams.vidType == FishEyeVidType.GENERAL_180VR) {
                        mVRSoftGLView.setType(1);
                        mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_180VR, fecCenter);

                    } else if (fishEyeParams.vidType == FishEyeVidType.GENERAL_360VR) {
                        mVRSoftGLView.setType(0);
                        mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_360VR, fecCenter);
                    }
                    mVRSoftGLView.setNewBitmap(bitmap);
                    Log.d(TAG, "setNewBitmap");
                }
            }
        } else {
            mImageView.setImageResource(mDefaultBackground);
            setShowImageSuccess(false);
        }
    }

    public void setFishEyeParams(FishEyeParams params) {
        fishEyeParams = params;
    }

    public void setImagePath(String filePath) {
        this.filePath = filePath;
        // Per the branch comments, a null result means the JPEG carries no panorama header.
        SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(filePath);
        if (frame == null) { //不是全景图片
            mType = GENERAL_PICTURE;
            mImageView.setVisibility(VISIBLE);
            mVRSoftGLView.setVisibility(GONE);
            onDrawImage();
        } else { //是全景图片
            mImageView.setVisibility(GONE);
            mVRSoftGLView.setVisibility(VISIBLE);
            mType = FISH_EYE_PICTURE;
            setFishEyeParams(new FishEyeParams(frame));
        }
        // isNeedChangeViewSize also recolours the parent. Only general pictures force this view to
        // match_parent in both directions.
        if (isNeedChangeViewSize()) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            requestLayout();
        }
    }

    public boolean isNeedChangeViewSize() {
        // A general picture gives a dark grey parent background and returns true. A fisheye or
        // not-yet-set type gives a black background and returns false.
        if (mType != -1 && mType != FISH_EYE_PICTURE) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).setBackgroundColor(Color.parseColor("#323232"));
            }
            return true;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).setBackgroundColor(Color.BLACK);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isHasGestureOperate()) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    private boolean hasGestureOperate;

    public boolean isHasGestureOperate() {
        return hasGestureOperate;
    }

    public void setHasGestureOperate(boolean hasGestureOperate) {
        this.hasGestureOperate = hasGestureOperate;
    }

    public ImageView getGeneralImageView() {
        return mImageView;
    }

    /**
     * Set by onDrawImage: true after a successful decode, false after a failed one.
     */
    private boolean showImageSuccess = false;

    public boolean isShowImageSuccess() {
        return showImageSuccess;
    }

    public void setShowImageSuccess(boolean showImageSuccess) {
        this.showImageSuccess = showImageSuccess;
    }
}
