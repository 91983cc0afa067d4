/*
 * Draws a small triangular arrow that fades in on demand and hides itself again. setDirection
 * turns drawing on, stores the direction, redraws, and schedules clearRunnable three seconds later
 * to turn drawing off. onDraw builds the gradient paint and the triangle path once, on the first
 * visible draw, and then rotates the canvas according to the direction. Drawing stays off until
 * setDirection is called, and clearCanvas hides the arrow at once.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class ArrowView extends View {
    private Direction direction = Direction.DirectionUp;
    private LinearGradient linearGradient;
    private Path path;
    private Paint paint;
    private boolean isClearCanvas = false;

    public ArrowView(Context context) {
        this(context,null);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Runs on the view's handler three seconds after the latest setDirection and hides the
        // arrow. Each new setDirection call removes the pending run first, so the timer restarts.
        clearRunnable = new Runnable() {
            @Override
            public void run() {
                canCanvas = false;
               invalidate();
            }
        };

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //宽高大小
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //宽高计算模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //未限定大小时默认200
        int measureWidth = (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) ? width : 200;
        int measureHeigth = (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) ? height : 200;

        setMeasuredDimension(measureWidth, measureHeigth);
    }

    /**
     * Gate for onDraw. Only setDirection sets it to true; clearRunnable and clearCanvas set it
     * back to false.
     */
    private boolean canCanvas = false;
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("dev------","onDraw  "  );
        if (!canCanvas) {
            return;
        }

        // The gradient is built once, from the height measured at the first visible draw, and
        // reused afterwards.
        if (linearGradient == null) {
            linearGradient = new LinearGradient(0,0,0,getMeasuredHeight(), Color.parseColor("#13B5B1"),Color.parseColor("#FF0000"), Shader.TileMode.REPEAT);
            paint.setShader(linearGradient);
        }

        if (path == null) {
            path = new Path();
            // Integer coordinates: with a 200x200 view the tip is at (100,20) and the base runs
            // from (70,60) to (130,60), a 60 px wide, 40 px tall triangle.
            path.moveTo(getMeasuredWidth() / 2,getMeasuredHeight()/10);
            path.lineTo(getMeasuredWidth() / 2 - 30,getMeasuredHeight()/10+40);
            path.lineTo(getMeasuredWidth() / 2 +30,getMeasuredHeight()/10+40);
            path.close();
        }

        canvas.save();
        // Rotates clockwise about the view centre by 45 degrees per step of the enum order:
        // DirectionUp (0) gives 0, DirectionRight (2) gives 90, DirectionLeft (6) gives 270.
        canvas.rotate(direction.ordinal() * 45 , getMeasuredWidth() / 2,getMeasuredHeight()/2);
        canvas.drawPath(path,paint);
        canvas.restore();

    }

    /**
     * Declaration order matters: onDraw multiplies the ordinal by 45 degrees, so each step is one
     * eighth of a turn clockwise.
     */
    public enum Direction {
        DirectionUp,
        DirectionRightUp,
        DirectionRight,
        DirectionRightDown,
        DirectionDown,
        DirectionLeftDown,
        DirectionLeft,
        DirectionLeftUp,
    }

    public void setDirection(Direction direction){
        canCanvas = true;
        this.direction = direction;
        // Needs the view to be attached, because the hide timer is posted to the view's handler.
        getHandler().removeCallbacks(clearRunnable);
        getHandler().postDelayed(clearRunnable,3000);
        invalidate();
    }

    private Runnable clearRunnable;


    /**
     * The flag is only stored. Hiding comes from canCanvas going false, and any pending
     * clearRunnable stays queued.
     */
    public void clearCanvas(boolean isClearCanvas) {
        this.isClearCanvas = isClearCanvas;
        canCanvas = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHandler().removeCallbacks(clearRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Down and up events are declined so they fall through to views underneath. Other
            // actions go to the default View handling.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                return false;
        }
        return super.onTouchEvent(event);
    }
}
