// Stand-in for com.video.opengl.GLSurfaceView20 (GL video renderer, not served): no GL; a plain
// SurfaceView that shows, fitted and centred, the last frame handed to it with setFrame(Bitmap)
// (the device SDK stand-in hands it the decoded frames), or nothing. It does not zoom: every touch
// is reported to the zoom listener with the scale 1.
package com.video.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

public class GLSurfaceView20 extends SurfaceView {
    public interface OnZoomListener {
        /** A touch on the view, with the picture's zoom (1: not zoomed). */
        void onScale(float scale, View view, MotionEvent e);

        /** The zoomed picture was moved by x, y. */
        void onTrans(float x, float y);

        /** The zoomed picture touches its left / right edge. */
        void onBoundary(boolean left, boolean right);
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private volatile Bitmap mFrame;
    private OnZoomListener mZoomListener;

    public GLSurfaceView20(Context context) {
        this(context, null);
    }

    public GLSurfaceView20(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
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

    public void setOnZoomListener(OnZoomListener listener) {
        mZoomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomListener != null) {
            mZoomListener.onScale(1f, this, event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = mFrame;
        if (frame == null || frame.isRecycled() || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return;
        }
        float s = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        float w = frame.getWidth() * s, h = frame.getHeight() * s;
        mDst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(frame, null, mDst, mPaint);
    }
}
