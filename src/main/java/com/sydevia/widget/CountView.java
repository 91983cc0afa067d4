/*
 * Draws a fixed 100x100 px badge of concentric teal and white circles with a counter and a prime
 * mark in the middle. Each onDraw posts a delayed message that carries the current value. One
 * second later the handler stores that value plus one, updates the text and requests a redraw, so
 * the view counts up about once per second while it keeps drawing.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CountView extends View {

    private int cicrlecolor;
    private int secondcirclecolor;
    private int textcolor;
    private String text = "0'";
    private int value = 0;

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the view.
     * The value travels in msg.what.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            value = msg.what;
            value ++;
            text = String.valueOf(value) + "'";
            postInvalidate();
        }
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    public CountView(Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);

    }

    public CountView(Context context) {
        this(context,null);
    }

    public CountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private Paint paint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // onMeasure forces 100x100, so min is 100 here and the circle centre is (50,50).
        int min = Math.min(getMeasuredHeight(), getMeasuredWidth());

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#13b5b1"));
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.STROKE);
        // The radii 45, 43 and 38 give a teal ring, a white ring inside it and a filled teal disc
        // in the middle.
        canvas.drawCircle(min/2f,min/2f,min/2f-5,paint);
        canvas.restore();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5.0f);
        canvas.drawCircle(min/2f,min/2f,min/2f-7,paint);


        paint.setColor(Color.parseColor("#13b5b1"));
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(min/2f,min/2f,min/2f-12,paint);

        paint.setColor(Color.WHITE);
        paint.setLinearText(true);
        paint.setStrokeWidth(0.0f);
        // The size is the width divided by the character count: "0'" gives 50 px and "10'" gives
        // about 33 px, so longer numbers shrink to fit.
        paint.setTextSize(getMeasuredWidth() / text.length());
        //文字水平垂直居中
        canvas.drawText(text,(getMeasuredWidth()-paint.measureText(text))/2,(getMeasuredHeight()-(paint.descent()-paint.ascent()))/2-paint.ascent(),paint);

        // This schedules the next tick. Each draw posts its own message, and each message causes
        // another draw.
        mHandler.sendEmptyMessageDelayed(value,1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec is ignored, so the view always measures 100x100 px.
        setMeasuredDimension(100,100);
    }
}
