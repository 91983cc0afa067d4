/*
 * Animated scanning view: a sweep-gradient disc rotates behind a plain inner ring while a centered
 * text counts down from 180' to 1' once per second, then starts over. All timing runs through one
 * Handler. Message 0 triggers a redraw, and onDraw re-posts it every 20 ms, so the animation
 * continues for as long as frames are drawn. Message 1 is the countdown, which re-posts itself
 * each second. The constructor reads colors and ring spacing from styled attributes and starts the
 * countdown; stop and detaching clear both message kinds.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.xm.csee.R;

public class SearchView extends View {

    private float degree;

    private SweepGradient sweepGradient;

    private int mStartColor;

    private int mStopColor;

    private Paint mPaint;

    /**
     * Degrees added to the rotation per frame; at one frame per 20 ms that is one full turn about
     * every 1.44 s.
     */
    private float offset = 5;

    /**
     * Shown until the first countdown message replaces it.
     */
    private String mCenterText = "180'";

    private boolean isDrawCenterText = true;

    private int mCircleColor;

    private float mTwoCircleInterval;

    private float mCircleWidth = 3;

    private int mCenterTextColor;

    private float mCenterTextSize = 40;

    private float mPadding = 20;
    private Handler mHandler;
    private final int MAX_TIME = 180;
    /**
     * Next value the countdown will show; it is decremented as each tick is queued.
     */
    private int currentTime = MAX_TIME;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        invalidate();
                        break;
                    case 1:
                        // Each tick shows the arg1 it carries, then queues the next value. Tracing
                        // from start(): arg1 0 shows 0', resets currentTime to 180 and queues 180.
                        // Then arg1 180 queues 179, and so on until arg1 2 queues 1. Handling 1
                        // resets to 180 again, so the text cycles from 180' down to 1'.
                        mCenterText = String.valueOf(msg.arg1) + "'";
                        // Dropping any pending tick before queuing the next one keeps a single
                        // countdown chain, so calling start() again restarts the count instead of
                        // doubling its rate.
                        mHandler.removeMessages(1);
                        if (msg.arg1 <= 1)
                            currentTime = MAX_TIME;
                        Message message1 = Message.obtain();
                        message1.what = 1;
                        message1.arg1 = currentTime--;
                        mHandler.sendMessageDelayed(message1, 1000);
                        break;
                    default:
                }

            }
        };
        // Colors and the ring gap are read by position in the R.styleable.SearchView array,
        // falling back to the defaults given.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.SearchView);
        // 起始渐变色-前
        mStartColor = array.getInteger(
                17,
                Color.parseColor("#FFDEF2F2"));

        // 结束渐变色-后
        mStopColor = array.getInteger(
                18,
                Color.parseColor("#FFB0D1DF"));
        // 内圈颜色-默认白色
        mCircleColor = array.getInteger(
                5, Color.WHITE);

        // 内外圈间隔
        mTwoCircleInterval = array.getInteger(
                21, 50);

        // 中间扫描文字的颜色
        mCenterTextColor = array.getInteger(
                4, Color.BLACK);

        array.recycle();

        // 圆形画笔初始化
        mPaint = new Paint();
        // The countdown begins as soon as the view is constructed, before it is attached.
        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 500 px is used only for an UNSPECIFIED spec; EXACTLY and AT_MOST both take the full
        // offered size.
        int width = 500;
        int height = 500;

        if (widthMode == MeasureSpec.EXACTLY
                || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY
                || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The gradient is built once, from the colors and measured size at the first draw; later
        // color setters or size changes do not rebuild it.
        if (sweepGradient == null) {
            sweepGradient = new SweepGradient(getMeasuredWidth() / 2,
                    getMeasuredHeight() / 2, mStartColor, mStopColor);
        }

        // Rotation applies only between save and restore, so the outer disc spins while the text
        // drawn afterwards stays upright.
        canvas.save();
        // 外圆
        drawOutCircle(canvas);

        // 内圆
        drawInCircle(canvas);

        // 恢复画布
        canvas.restore();

        if (isDrawCenterText) {
            drawCenterText(canvas);
        }
        // Queues the next frame in 20 ms; the redraw loop continues only as long as onDraw keeps
        // running.
        mHandler.sendEmptyMessageDelayed(0, 20);
    }

    // 绘制外圆
    private void drawOutCircle(Canvas canvas) {
        // Wrapping at 360 keeps degree bounded; this frame uses the value from before the
        // increment below.
        if (degree >= 360) {
            degree = 0;
        }
        // 半径R
        float radius = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2.0f;
        canvas.rotate(degree,
                (getMeasuredWidth()) / 2,
                (getMeasuredHeight()) / 2); // 旋转画布
        degree += offset;
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充样式
        // Fills the whole canvas with white before drawing, so the previous frame's disc does not
        // remain.
        canvas.drawColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setShader(sweepGradient);// 设置渐变（设置着色器）
        // Disc radius is half the shorter side minus mPadding; for a 500 x 500 view that is 250 -
        // 20 = 230.
        canvas.drawCircle(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2,
                radius - mPadding,
                mPaint);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mCircleWidth);// 线的宽度
    }

    // 绘制内圆
    private void drawInCircle(Canvas canvas) {
        // Reset clears the gradient shader and fill style left from the outer circle before the
        // ring is stroked.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE); // 设置空心
        mPaint.setColor(mCircleColor);// 设置画笔颜色
        // The ring sits mTwoCircleInterval inside the disc edge; with the defaults on a 500 x 500
        // view its radius is 230 - 50 = 180.
        mPaint.setStrokeWidth(mCircleWidth);// 线的宽度
        // 半径R
        float radius = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2.0f;
        // 画圆
        canvas.drawCircle(getMeasuredWidth() / 2,
                getMeasuredHeight() / 2,
                radius - mPadding - mTwoCircleInterval,
                mPaint);
    }

    // 绘制文字
    private void drawCenterText(Canvas canvas) {
        mPaint.reset();
        // 设置抗锯齿
        mPaint.setAntiAlias(true);
        // 设置字体大小
        mPaint.setTextSize(mCenterTextSize);
        // 设置画笔文字颜色
        mPaint.setColor(mCenterTextColor);
        mPaint.setStrokeWidth(0);

        // 测量文字宽度
        float mCenterTextWidth = mPaint.measureText(mCenterText);
        // 测量文字高度
        float mCenterTextHeight = mPaint.descent() - mPaint.ascent();

        // 文字坐标
        float textX = (getMeasuredWidth() - mCenterTextWidth) / 2;
        // Baseline that centers the text box vertically: with height 500, ascent -37 and descent
        // 10, the box is 47 tall and y = 273.5 - 10 = 263.5.
        float textY = (getMeasuredHeight() + mCenterTextHeight) / 2 - mPaint.descent();
        canvas.drawText(mCenterText, textX, textY, mPaint);
    }

    public void stop() {  //停止
         // Removes both the countdown tick and the pending redraw. A later onDraw queues redraws
         // again, but the countdown resumes only through start().
         mHandler.removeCallbacksAndMessages(null);
    }

    public void start() {   //开始
        // Sends arg1 0, so the display briefly shows 0' before restarting from 180'.
        mHandler.sendEmptyMessage(1);
    }

    public int getStartColor() {
        return mStartColor;
    }

    public void setStartColor(int mStartColor) {
        this.mStartColor = mStartColor;
    }

    public int getStopColor() {
        return mStopColor;
    }

    public void setStopColor(int mStopColor) {
        this.mStopColor = mStopColor;
    }

    public String getCenterText() {
        return mCenterText;
    }

    public void setCenterText(String mCenterText) {
        // While the countdown runs, the next tick overwrites this text.
        this.mCenterText = mCenterText;
    }

    public boolean isDrawCenterText() {
        return isDrawCenterText;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        isDrawCenterText = drawCenterText;
    }

    public float getCircleWidth() {
        return mCircleWidth;
    }

    public void setCircleWidth(float mCircleWidth) {
        this.mCircleWidth = mCircleWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending messages are dropped; the handler stays usable for a later reattach or start().
        mHandler.removeCallbacksAndMessages(null);
    }
}
