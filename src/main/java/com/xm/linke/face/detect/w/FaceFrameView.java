/*
 * Draws red outline rectangles for detected faces, mapping each face rectangle from camera-frame
 * coordinates to view pixels. setFaceFeature stores the faces with per-axis scale factors and asks
 * for a redraw, and onDraw clears the canvas before stroking each scaled rectangle.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.xm.linke.face.FaceFeature;

public class FaceFrameView extends View {

    private Paint paint;
    private FaceFeature[] faceFeatures;
    private float ratioW;
    private float ratioH;

    public FaceFrameView(Context context) {
        this(context,null);
    }

    public FaceFrameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FaceFrameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing with CLEAR wipes the previous frame's boxes; the mode is then set back to SRC so
        // the rectangles are painted in red.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        if (faceFeatures != null){
            for (FaceFeature ff:faceFeatures){
                // Null entries, or entries without a rectangle, are skipped rather than failing
                // the whole frame.
                if (ff != null && ff.faceRect != null){
                    canvas.drawRect(ff.faceRect.left*ratioW,ff.faceRect.top*ratioH,ff.faceRect.right*ratioW,ff.faceRect.bottom*ratioH,paint);
                }
            }
        }
    }

    public void setFaceFeature(FaceFeature[] faceFeatures,int camWidth,int camHeight){
        if (faceFeatures != null && camWidth != 0 && camHeight != 0){
            // Scale factors use the view's current size. For example, a 1080-pixel-wide view over
            // a 640-wide camera gives 1.6875, so a left edge of 100 maps to 168.75.
            ratioW = (getWidth()*1.0f)/(camWidth*1.0f);
            ratioH = (getHeight()*1.0f) / (camHeight*1.0f);
            this.faceFeatures = faceFeatures;
        }else {
            // A null array or a zero camera dimension removes the boxes instead of dividing by
            // zero.
            this.faceFeatures = null;
        }
        // postInvalidate lets callers off the UI thread trigger the redraw.
        postInvalidate();
    }
}
