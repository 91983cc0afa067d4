// Stand-in for com.xmgl.vrsoft.VRSoftGLView (VR/fisheye GL renderer, not served): no GL and no
// dewarping; a plain SurfaceView that shows, fitted and centred, the last frame handed to it with
// setFrame(Bitmap) or setNewBitmap(Bitmap) (the device SDK stand-in hands it the decoded frames),
// or nothing; with fisheye parameters set (setFecParams) it shows the fisheye circle's square.
// Its "surface" is ready once the view has a size: then the renderer callback gets
// onSurfaceCreated/onSurfaceChanged (with a null GL10), as a GL view's would. A double tap, when
// enabled, toggles a 2x zoom; every touch is reported to the zoom listener with the scale.
package com.xmgl.vrsoft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;

public class VRSoftGLView extends SurfaceView implements SensorEventListener {
    public interface OnVRSoftZoomListener {
        void onVRSoftScale(float scale, View view, MotionEvent e);
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private final Rect mSrc = new Rect();
    private final GestureDetector mGestureDetector;
    private volatile Bitmap mFrame;
    private GLSurfaceView.Renderer mRenderer;
    private OnVRSoftZoomListener mZoomListener;
    private boolean mSized;
    private boolean mPaused;
    private boolean mDoubleTap = true;
    private float mScale = 1f;
    /** 0: 360-degree picture, 1: 180-degree picture. */
    private int mType;
    /** How the camera hangs, as the device reports it (0 until set). */
    private int mCameraMount;
    private volatile FecCenter mFecCenter;

    public VRSoftGLView(Context context) {
        this(context, null);
    }

    public VRSoftGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mScale = mScale == 1f ? 2f : 1f;
                invalidate();
                return true;
            }
        });
    }

    /** Shows this frame from now on (null: nothing); may be called from any thread. */
    public void setFrame(Bitmap frame) {
        mFrame = frame;
        postInvalidate();
    }

    /** The frame shown, or null. */
    public Bitmap getFrame() {
        return mFrame;
    }

    public void setNewBitmap(Bitmap bitmap) {
        setFrame(bitmap);
    }

    public void setRendererCallback(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        if (hasReady()) {
            announceSurface();
        }
    }

    /** True while the view has a surface to draw on: it has a size and is not paused. */
    public boolean hasReady() {
        return mSized && !mPaused;
    }

    public void onPause() {
        mPaused = true;
    }

    /** Gives the surface back after onPause; the renderer callback hears of it again. */
    public void onResume() {
        boolean wasPaused = mPaused;
        mPaused = false;
        if (wasPaused && hasReady()) {
            announceSurface();
        }
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** For the device SDK stand-in: the mount the device reports. */
    public void setCameraMount(int cameraMount) {
        mCameraMount = cameraMount;
    }

    public int getCameraMount() {
        return mCameraMount;
    }

    /** How to unroll the picture (the stand-in does not unroll) and its fisheye circle. */
    public void setFecParams(GL2JNIView.FecType fecType, FecCenter fecCenter) {
        mFecCenter = fecCenter;
        postInvalidate();
    }

    /** Whether a double tap zooms (and so is taken by this view). */
    public void setDoubleTap(boolean doubleTap) {
        mDoubleTap = doubleTap;
        if (!doubleTap && mScale != 1f) {
            mScale = 1f;
            invalidate();
        }
    }

    public void setOnVRSoftZoomListener(OnVRSoftZoomListener listener) {
        mZoomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDoubleTap && mGestureDetector.onTouchEvent(event);
        if (mZoomListener != null) {
            mZoomListener.onVRSoftScale(mScale, this, event);
            return true;
        }
        return mDoubleTap || handled || super.onTouchEvent(event);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A flat frame has no viewing angle to steer.
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSized = w > 0 && h > 0;
        if (hasReady()) {
            announceSurface();
        }
    }

    private void announceSurface() {
        if (mRenderer != null) {
            mRenderer.onSurfaceCreated(null, null);
            mRenderer.onSurfaceChanged(null, getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer != null && hasReady()) {
            mRenderer.onDrawFrame(null);
        }
        Bitmap frame = mFrame;
        if (frame == null || frame.isRecycled() || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return;
        }
        mSrc.set(0, 0, frame.getWidth(), frame.getHeight());
        FecCenter c = mFecCenter;
        if (c != null && c.imageWidth > 0 && c.imageHeight > 0 && c.radius > 0) {
            // The fisheye circle, given in the picture's own size, scaled to this frame.
            float fx = (float) frame.getWidth() / c.imageWidth, fy = (float) frame.getHeight() / c.imageHeight;
            mSrc.set((int) ((c.xCenter - c.radius) * fx), (int) ((c.yCenter - c.radius) * fy),
                    (int) ((c.xCenter + c.radius) * fx), (int) ((c.yCenter + c.radius) * fy));
            if (!mSrc.intersect(0, 0, frame.getWidth(), frame.getHeight())) {
                mSrc.set(0, 0, frame.getWidth(), frame.getHeight());
            }
        }
        float s = Math.min((float) getWidth() / mSrc.width(), (float) getHeight() / mSrc.height()) * mScale;
        float w = mSrc.width() * s, h = mSrc.height() * s;
        mDst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(frame, mSrc, mDst, mPaint);
        canvas.restore();
    }
}
