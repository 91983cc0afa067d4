/*
 * Circular progress indicator: while progress is zero it spins a dashed ring, and otherwise it
 * draws a solid arc whose sweep follows the progress percentage. The view animates the spinner by
 * posting itself as a Runnable every 200 ms; each run invalidates, and each draw advances the
 * rotation. A nonzero progress, or detaching from the window, cancels the pending post.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ui.libs.R;

public class FeatureExtractProgressBar extends View implements Runnable {
    private Paint arcPaint;
    /**
     * Percentage in 0..100; exactly zero selects the spinning mode.
     */
    private float progress = 0;
    private int rotateDegree = 0;
    private DashPathEffect dashPathEffect;
    RectF myBound;

    public FeatureExtractProgressBar(Context context) {
        super(context);
        init();
    }

    public FeatureExtractProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureExtractProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeWidth(10f);
        arcPaint.setDither(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    public void setProgress(float progress){
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float strokeWidth = arcPaint.getStrokeWidth();
        // The bound is inset by the stroke width on every side so the thick stroke is not clipped
        // at the view edges.
        myBound = new RectF(0f + strokeWidth,0f + strokeWidth,getMeasuredWidth() - strokeWidth,getMeasuredHeight() - strokeWidth);

        if (progress == 0f && dashPathEffect == null){
            // myBound.width() is the diameter, so this is pi times the diameter. Splitting it into
            // twelfths gives six dashes and six gaps around the ring. The effect is built only
            // once, and only while still in spinner mode.
            float perimeter = (float) ((Math.PI * 2 * myBound.width()) / 2);
            dashPathEffect = new DashPathEffect(new float[]{perimeter / 12, perimeter / 12}, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress != 0f){
            // Cancels any queued spinner frame so the view stops re-invalidating itself once real
            // progress is shown.
            getHandler().removeCallbacks(this);
            arcPaint.setPathEffect(null);
            // The sweep starts at 90 degrees (the bottom) and is proportional; for example,
            // progress 25 gives a 90-degree sweep.
            canvas.drawArc(myBound,90,360 * progress / 100,false,arcPaint);

        }else{
            canvas.save();
            arcPaint.setPathEffect(dashPathEffect);


            // The angle steps through 0, 30, ..., 330 and wraps when it reaches 360, so one
            // revolution takes twelve frames, about 2.4 s at 200 ms each.
            if (rotateDegree >= 360){
                rotateDegree = 0;
            }
            canvas.rotate(rotateDegree,myBound.centerX(),myBound.centerY());
            rotateDegree += 30;
            canvas.drawCircle(myBound.centerX(),myBound.centerY(), myBound.width() / 2 - 5,arcPaint);
            canvas.restore();
            getHandler().postDelayed(this,200);
        }
    }

    @Override
    public void run() {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting loop so no frame is queued after the view leaves the window.
        getHandler().removeCallbacks(this);
    }
}
