// Stand-in for com.vatics.dewarp.GL2JNIView (fisheye dewarp GL renderer, not served): no GL and no
// dewarping; a plain SurfaceView that shows, fitted and centred, the last frame handed to it with
// setFrame(Bitmap) (the device SDK stand-in hands it the decoded frames), or nothing.
package com.vatics.dewarp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class GL2JNIView extends SurfaceView implements SensorEventListener {
    /** How a fisheye picture is unrolled. */
    public enum FecType {
        GENERAL_180VR, GENERAL_360VR
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();
    private volatile Bitmap mFrame;
    private boolean mAlwaysScroll = true;

    public GL2JNIView(Context context) {
        this(context, null);
    }

    public GL2JNIView(Context context, AttributeSet attrs) {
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

    /**
     * True: the view turns by itself; false: the G-sensor steers it. The stand-in shows a flat
     * frame either way and only keeps the setting.
     */
    public void setAlwaysScroll(boolean alwaysScroll) {
        mAlwaysScroll = alwaysScroll;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A flat frame has no viewing angle to steer.
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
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
