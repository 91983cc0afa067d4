/*
 * Shows either a plain picture through a lazily added ImageView or a fisheye JPEG through a lazily
 * added VRSoftGLView, and mType records which one is current. setImagePath reads fisheye
 * parameters from the file's EXIF data, decodes the bitmap and draws it once the GL surface
 * reports its size. The timed setDefaultSrc overload runs a transition: a one-thread scheduler
 * posts ticks to the main thread, and each tick re-decodes the resource and blurs it below a row
 * that moves down. Every content setter, and detaching the view, stops that transition first.
 */
package com.xm.device.idr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;
import com.xm.device.idr.utils.BitmapUtils;
import com.xmgl.vrsoft.VRSoftGLView;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DisplayImageView extends RelativeLayout {

    public static final int FISH_EYE_PICTURE = 1;
    public static final int GENERAL_PICTURE = 0;

    private FishEyeParams fishEyeParams;
    private Bitmap mBitmap;
    private VRSoftGLView mVRSoftGLView;
    private ImageView mImageView;
    /**
     * -1 means that no content setter has run yet.
     */
    private int mType = -1;
    private FecCenter fecCenter = null;
    private boolean hasGestureOperate;
    /**
     * Counts transition ticks; MAX_COUNT ticks take the image from fully blurred to sharp.
     */
    private float mCount;
    private int mDefaultSrcId;
    private ScheduledExecutorService mCutService;
    private ShowPicCountdown mShowPicCountdown;
    private static final float MAX_COUNT = 10.0f;

    public DisplayImageView(Context context) {
        super(context);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public DisplayImageView(Context context, int defStyleAttr) {
        this(context, null, defStyleAttr);
    }

    /**
     * The superclass constructor taking defStyleRes exists only from API 21; the preset mType is
     * replaced by the next content setter.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mType) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mType = mType;
    }

    /**
     * Shows the resource at once, with no transition. The black background is set only when the
     * ImageView is first created.
     */
    public void setDefaultSrc(final int resId){
        mType = GENERAL_PICTURE;
        stopShowPicCountdown();
        if (null == mImageView) {
            addImageView();
            mImageView.setBackgroundResource(android.R.color.black);
        }

        Bitmap bitmap = BitmapFactory.decodeResource(mImageView.getResources(), resId);
        mImageView.setImageBitmap(bitmap);
        if(null != mVRSoftGLView){
            mVRSoftGLView.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param resId Drawable资源ID
     * @param duration 过渡时间(毫秒)，恢复清晰时间 = duration
     */
    public void setDefaultSrc(final int resId, final int duration) {
        // The band blur each tick relies on needs API 21, so older devices get the plain picture
        // immediately.
        if(Build.VERSION.SDK_INT < 21){
            setDefaultSrc(resId);
            return;
        }
        mType = GENERAL_PICTURE;
        if (null == mImageView) {
            addImageView();
            mImageView.setBackgroundResource(android.R.color.black);
        }

        // Stored before scheduling, because the first tick runs with no delay and every tick
        // re-reads this id.
        mDefaultSrcId = resId;
        stopShowPicCountdown();
        mCount = 0;
        mShowPicCountdown = new ShowPicCountdown();
        mCutService = Executors.newScheduledThreadPool(1);
        // The period is duration split into MAX_COUNT steps: 1000 ms gives a tick every 100 ms. A
        // duration under 10 would truncate the period to 0, which scheduleAtFixedRate rejects with
        // IllegalArgumentException, so the period is kept at least 1.
        mCutService.scheduleAtFixedRate(mShowPicCountdown,  0, Math.max(1L, (long)(duration / MAX_COUNT)), TimeUnit.MILLISECONDS);

        if(null != mVRSoftGLView){
            mVRSoftGLView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an already decoded bitmap and hides the GL view. Unlike setDefaultSrc, it sets no
     * black background.
     */
    public void setResource(Bitmap bitmap){
        mType = GENERAL_PICTURE;
        stopShowPicCountdown();
        addImageView();

        mImageView.setImageBitmap(bitmap);

        if(null != mVRSoftGLView){
            mVRSoftGLView.setVisibility(View.GONE);
        }
    }

    private void addImageView(){
        if (null == mImageView) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView = new ImageView(getContext());
            addView(mImageView, params);
        }
    }

    /**
     * The host must forward its lifecycle here; both calls do nothing until a fisheye image has
     * created the GL view.
     */
    public void onResume(){
        if(null != mVRSoftGLView)
            mVRSoftGLView.onResume();
    }

    public void onPause(){
        if(null != mVRSoftGLView)
            mVRSoftGLView.onPause();
    }

    /**
     * Draws mBitmap only for fisheye content and only when the GL view is ready. Otherwise nothing
     * happens, and the onSurfaceChanged callback calls this again later.
     */
    private void onDrawImage(){
        if(null == mBitmap || mBitmap.isRecycled())
            return;

        stopShowPicCountdown();

        if(mType == FISH_EYE_PICTURE){
            if(null != mVRSoftGLView && mVRSoftGLView.hasReady()){
                // Without a lens offset or a video type, the fisheye image is shown flat;
                // setResource also switches mType to GENERAL_PICTURE.
                if(!fishEyeParams.hasOffset() || fishEyeParams.vidType == null){
                    setResource(mBitmap);
                }else{
                    if (fishEyeParams.hasOffset()) {
                        fecCenter = new FecCenter(fishEyeParams.imageWidth, fishEyeParams.imageHeight,
                                fishEyeParams.xCenter, fishEyeParams.yCenter, fishEyeParams.radius);
                    }

                    // Only the 180 and 360 types configure the GL view; any other type keeps the
                    // earlier type and parameters and just receives the new bitmap.
                    if (fishEyeParams.vidType == FishEyeVidType.GENERAL_180VR) {
                        mVRSoftGLView.setType(1);
                        mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_180VR, fecCenter);
                    } else if (fishEyeParams.vidType == FishEyeVidType.GENERAL_360VR) {
                        mVRSoftGLView.setType(0);
                        mVRSoftGLView.setFecParams(GL2JNIView.FecType.GENERAL_360VR, fecCenter);
                    }

                    mVRSoftGLView.setNewBitmap(mBitmap);
                }
            }
        }
    }

    /**
     * setImagePath replaces whatever is stored here with parameters read from the file.
     */
    public void setFishEyeParams(FishEyeParams fishEyeParams) {
        this.fishEyeParams = fishEyeParams;
    }

    public void setImagePath(String path){
        // An empty path or a missing file returns silently and leaves the current content shown.
        if(TextUtils.isEmpty(path))
            return;

        File file = new File(path);
        if(!file.exists())
            return;

        mType = FISH_EYE_PICTURE;
        if (null == mVRSoftGLView) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mVRSoftGLView = new VRSoftGLView(getContext());
            addView(mVRSoftGLView, params);
            mVRSoftGLView.setRendererCallback(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {

                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // Renderer callbacks run on the GL thread, so the draw is posted to the UI
                    // thread that owns the views.
                    DisplayImageView.this.post(new Runnable() {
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
        }else {
            mVRSoftGLView.setVisibility(View.VISIBLE);
        }

        // ARGB_8888 is requested explicitly so the decoded bitmap keeps full 32-bit pixels.
        fishEyeParams = new FishEyeParams(FunSDK.JPGHead_Read_Exif(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        mBitmap = bitmap;
        // 画图
        onDrawImage();
    }

    public boolean isHasGestureOperate() {
        return hasGestureOperate;
    }

    public void setHasGestureOperate(boolean hasGestureOperate) {
        this.hasGestureOperate = hasGestureOperate;
    }

    /** Stops a running picture transition, so no timer writes the ImageView any more. */
    private void stopShowPicCountdown() {
        if (mShowPicCountdown != null && mCutService != null) {
            // Shutting down lets a running tick finish but starts no new one. Nulling the task
            // makes ticks that are already posted drop out.
            mCutService.shutdown();
            mCutService = null;
            mShowPicCountdown = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShowPicCountdown();

        if(null != mBitmap && !mBitmap.isRecycled()){
            // The ImageView is cleared first when it shows mBitmap, so it never draws a recycled
            // bitmap.
            if (null != mImageView && mImageView.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) mImageView.getDrawable()).getBitmap() == mBitmap) {
                mImageView.setImageDrawable(null);
            }
            mBitmap.recycle();
            mBitmap = null;
        }
    }


    /**
     * One transition step. If mCount reads 5 when the posted task runs on a 400-row image, temp is
     * 200 and rows 200 to 399 are blurred. At 10, temp reaches 400 and the sharp image is set, as
     * on every later tick until stopped.
     */
    final class ShowPicCountdown implements Runnable {
        @Override
        public void run() {
            // The scheduler thread may not touch views, so decoding, blurring and the ImageView
            // update run on the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A tick from a transition that has been stopped is dropped.
                    if (mShowPicCountdown != ShowPicCountdown.this) return;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mDefaultSrcId);
                    if (bitmap == null) return;
                    int temp = (int) (mCount / MAX_COUNT * bitmap.getHeight());
                    if(temp >= bitmap.getHeight()){
                        mImageView.setImageBitmap(bitmap);
                    }else{
                        bitmap = BitmapUtils.rsBlur(mImageView.getContext(), bitmap, 10, temp, bitmap.getHeight());
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            });
            mCount += 1;
        }
    }

}
