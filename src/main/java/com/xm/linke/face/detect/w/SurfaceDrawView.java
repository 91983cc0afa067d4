/*
 * Face-detection overlay that paints a white background, cuts a circular window into it, and
 * outlines any detected faces in red. The window's square bounding rectangle is computed from the
 * view size on the first draw without faces and is then reused. drawFaceFeature swaps the face
 * array and triggers a redraw. getFaceBoundRect exposes the rectangle, and initArcPath can build
 * corner-bracket strokes around it.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.xm.linke.face.FaceFeature;

public class SurfaceDrawView extends View {
    private FaceFeature[] mFaceFeatures;
    private Paint facePaint;
    private Paint boundPaint;
    private int centerX;
    private int centerY;

    private float faceDetectBoundWidth;//圆形识别区域宽度
    private float faceDetectBoundHeight;//圆形识别区域高度
    private Path arcPath;//圆形边框
    private RectF faceDetectBoundRect;//用来框住圆弧的正方形
    /**
     * When true, the detection region is a square as wide as the view; when false, its height is
     * the full view height.
     */
    private boolean DRAW_DEC_BOUND = true;
    private static final boolean TRANS_RECT  = true;
    public SurfaceDrawView(Context context) {
        super(context);

        // Every constructor sets the fields before init() because init() only configures the two
        // paints it expects to exist.
        facePaint = new Paint();
        boundPaint = new Paint();
        mFaceFeatures = null;
        centerX = 0;
        centerY = 0;
        faceDetectBoundWidth = 0.0f;
        faceDetectBoundHeight = 0.0f;
        init();
    }

    public SurfaceDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        facePaint = new Paint();
        boundPaint = new Paint();
        mFaceFeatures = null;
        centerX = 0;
        centerY = 0;
        faceDetectBoundWidth = 0.0f;
        faceDetectBoundHeight = 0.0f;
        init();
    }

    public SurfaceDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        facePaint = new Paint();
        boundPaint = new Paint();
        mFaceFeatures = null;
        centerX = 0;
        centerY = 0;
        faceDetectBoundWidth = 0.0f;
        faceDetectBoundHeight = 0.0f;
        init();
    }

    private void init(){
        facePaint.setColor(Color.RED);
        facePaint.setStrokeWidth(5.0f);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setAntiAlias(true);
        facePaint.setDither(true);


        setBackgroundColor(Color.WHITE);

        // The bound paint is fully transparent on purpose: combined with DST_IN in
        // drawFaceDetectBound, it erases rather than paints.
        boundPaint.setColor(Color.TRANSPARENT);
        boundPaint.setStrokeWidth(4f);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setAntiAlias(true);
        boundPaint.setDither(true);
    }

    public void drawFaceFeature(FaceFeature[] faceFeatures){
        // The array is kept by reference; null or an empty array returns the view to showing only
        // the window.
        mFaceFeatures = faceFeatures;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mFaceFeatures == null || mFaceFeatures.length == 0){
            // The region is built only once, so later size changes do not move it.
            if(faceDetectBoundRect == null){
                initFaceDetectBound();
            }
            drawFaceDetectBound(canvas);
            return;
        }
        drawFaceDetectBound(canvas);
        //检测到人脸draw rect
        for(FaceFeature faceFeature : mFaceFeatures){
            // Face rectangles are drawn in their own coordinates, without any scaling to the view.
            canvas.drawRect(faceFeature.faceRect,facePaint);
        }

    }

    private void initFaceDetectBound(){
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        //计算中心点
        centerX = viewWidth/2;
        centerY = viewHeight/2;
        //计算识别区域宽高
        faceDetectBoundWidth = viewWidth - 5.0f;
        // For example, a 500x800 view gives centre (250,400) with width and height 495, so the
        // rectangle spans (2.5,152.5) to (497.5,647.5).
        faceDetectBoundHeight = DRAW_DEC_BOUND ? faceDetectBoundWidth:viewHeight;
        //计算识别区域(圆/正方形)边界坐标
        float detectLeft = centerX - faceDetectBoundWidth/2;
        float detectTop = centerY - faceDetectBoundHeight/2;
        faceDetectBoundRect = new RectF(detectLeft,detectTop,detectLeft+faceDetectBoundWidth,detectTop+faceDetectBoundHeight);
        Log.e("initFaceDetectBound ", faceDetectBoundRect.toString());
    }

    private void drawFaceDetectBound(Canvas canvas){
        // DST_IN keeps the destination multiplied by source alpha. With the paint's zero alpha,
        // the filled circle clears those pixels, leaving a round transparent hole in the white
        // background.
        boundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        boundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(faceDetectBoundRect, 0, 360, false, boundPaint);
    }

    private void initArcPath() {
        float pl = faceDetectBoundRect.left;
        float pt = faceDetectBoundRect.top;
        // Each corner bracket has legs one tenth of the region's width; for example, 49.5 for a
        // 495-wide region.
        float offset = faceDetectBoundRect.width()/10;
        arcPath = new Path();
        //左上角
        arcPath.moveTo(pl, pt + offset);
        arcPath.lineTo(pl, pt);
        arcPath.lineTo(pl + offset, pt);
        //右上角
        pl = faceDetectBoundRect.right;
        pt = faceDetectBoundRect.top;
        arcPath.moveTo(pl - offset, pt);
        arcPath.lineTo(pl, pt);
        arcPath.lineTo(pl, pt + offset);
        //左下角
        pl = faceDetectBoundRect.left;
        pt = faceDetectBoundRect.bottom;
        arcPath.moveTo(pl, pt - offset);
        arcPath.lineTo(pl, pt);
        arcPath.lineTo(pl + offset, pt);
        //右下角
        pl = faceDetectBoundRect.right;
        pt = faceDetectBoundRect.bottom;
        arcPath.moveTo(pl - offset, pt);
        arcPath.lineTo(pl, pt);
        arcPath.lineTo(pl, pt - offset);
    }

    public RectF getFaceBoundRect() {
        // Returns the live rectangle, which is null until the first draw without faces has built
        // it.
        return faceDetectBoundRect;
    }

}
