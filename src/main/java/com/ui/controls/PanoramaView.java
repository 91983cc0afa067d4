/*
 * Stitches a list of image files side by side into one horizontal strip, shows it as the view's
 * image, and turns touches into step values for a listener. setImagePath(ArrayList) stores the
 * file list, and compose or the first window focus change builds the strip from it with
 * createBitmaps. initPanoramaView supplies picNum and horSteps, and touches are ignored until a
 * strip exists and horSteps is nonzero. While tracking, the view can outline the tile under the
 * finger and show a bubble indicator, positioned at the last touchX, that holds a thumbnail.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mobile.utils.XUtils;
import com.ui.controls.data.BubbleIndicator;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PanoramaView extends AppCompatImageView implements View.OnTouchListener {

    private int picNum;//图片组的总数

    private OnPanoramaViewListener listener;
    /**
     * Zero makes onTouch ignore every event.
     */
    private int horSteps = 0;//由于图片组的顺序与水平值多少不一定是对应的所以进度条的值是慢慢变多的值，
    // 这里要让它变回去
    private boolean isInit;//标识是否初始化了
    private int height;
    private boolean isPositiveSitching = true;//是否是顺时拼接的
    private Bitmap bitmap;
    /**
     * Last touch point; touchX is clamped to 0..width and also places the bubble indicator.
     */
    private float touchX, touchY;
    /**
     * Index of the tile cell that onDraw outlines; the clamps keep it at most picNum - 1.
     */
    private int position;
    private boolean isShowTouchFlag;
    private Paint paint;
    private BubbleIndicator bubbleIndicator;
    private ArrayList<String> imgList;
    /**
     * Path of the thumbnail most recently loaded by moveIndicator(String), so an unchanged path is
     * not decoded again.
     */
    private String touchPicPath;

    public PanoramaView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * The indicator floater is created once per view; the red stroke paint is used only by onDraw.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        bubbleIndicator = new BubbleIndicator(context);
        bubbleIndicator.createImageViewFloater(context, attrs, defStyleAttr, "100");
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowTouchFlag) {
            if (getWidth() > 0 && picNum > 0) {
                // The guard above avoids dividing by zero. Integer division drops the remainder,
                // so with width 1000 and 3 tiles the cells are 333 px wide and the last pixel
                // column is never outlined.
                int cellWidth = getWidth() / picNum;
                canvas.drawRect(position * cellWidth, 0, (position + 1) * cellWidth,
                        getBottom(), paint);
            }
        }
    }


    /**
     * 画图的时候必须调用这个方法
     *
     * @param picNum   总共的图片数量
     * @param horSteps 竖着滑动轴的数量
     * @param step     竖着滑动轴现在的数量
     */
    public void initPanoramaView(int picNum, int horSteps, int step) {
        this.picNum = picNum;
        this.horSteps = horSteps;
        if (isPositiveSitching) {
            // Integer math maps the step to a tile: picNum 12, horSteps 36, step 18 gives 6, and
            // step 36 gives 12, clamped to 11. horSteps must be nonzero, or the division throws
            // ArithmeticException.
            position = picNum * step / horSteps;
            position = position >= picNum ? picNum - 1 : position;
        } else {
            // Reversed order counts from the right: step 0 gives 12, clamped to 11, and step 36
            // gives 0.
            position = picNum - picNum * step / horSteps;
            position = position >= picNum ? picNum - 1 : position;
        }
    }

    /**
     * 画图的时候必须调用这个方法
     *
     * @param bitmap 设置已经准备好的全景图
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            setImageBitmap(this.bitmap);
        }
    }

    /**
     * 画图的时候必须调用这个方法
     *
     * @param path 设置已经准备好的全景图的图片路径的
     */
    public void setImagePath(String path) {
        // If the path is null, the file is missing or decoding fails, the previous bitmap is kept
        // and shown again.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    public void setImagePath(ArrayList<String> imgList) {
        if (imgList != null && !imgList.isEmpty()) {
            // A null or empty list leaves the previously stored list unchanged, so createBitmaps
            // never sees an empty list from here.
            this.imgList = (ArrayList<String>) imgList.clone();
        }
    }

    private void createBitmaps(int panoWidth) {
        if (imgList == null) {
            return;
        }
        // Overwrites any picNum from initPanoramaView with the real tile count.
        picNum = imgList.size();
        Bitmap[] dealWithBitmaps = new Bitmap[picNum];//创建位图的数组
        // Each tile gets an equal integer share; any remainder columns on the right stay
        // transparent.
        int bitW = panoWidth / dealWithBitmaps.length;
        if (isPositiveSitching) {
            for (int i = 0; i < picNum; i++) {
                dealWithBitmaps[i] = getDealWithBitmap(imgList.get(i), bitW, 0);
            }
        } else {
            // Reversed order puts the last file in the leftmost slot: with 3 files, slot 0 gets
            // index 2.
            for (int i = picNum - 1; i >= 0; i--) {
                dealWithBitmaps[picNum - 1 - i] = getDealWithBitmap(imgList.get(i), bitW, 0);
            }
        }

        // The panorama takes its height from the first decoded tile alone, scaled to bitW. Taller
        // tiles are cut off, and shorter ones leave the bottom transparent.
        Bitmap first = null;
        for (Bitmap b : dealWithBitmaps) {
            if (b != null) {
                first = b;
                break;
            }
        }
        if (first == null) {
            // If every decode failed, the earlier bitmap is kept and the listener is not called.
            return;
        }
        // For example, a 400x300 tile at bitW 200 gives height 150; the minimum of 1 keeps
        // createBitmap from receiving zero.
        height = Math.max(1, first.getHeight() * bitW / first.getWidth());
        bitmap = Bitmap.createBitmap(panoWidth,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < dealWithBitmaps.length; i++) {
            Bitmap tile = dealWithBitmaps[i];
            if (tile != null) {
                // Each tile is scaled to exactly bitW wide, keeping its aspect ratio.
                canvas.drawBitmap(tile, null, new Rect(i * bitW, 0, (i + 1) * bitW,
                        tile.getHeight() * bitW / tile.getWidth()), null);
            }
        }
        if (listener != null) {
            // The listener receives the same instance that the view shows; the view never
            // recycles it, as the listener may keep it.
            listener.onCreatePanorama(bitmap);//回调全景图
        }
    }

    /**
     * 拼接全景图
     *
     * @param isPositiveSitching 是否是顺时拼接的
     * @param panoWidth          指定的全景宽度
     */
    public void compose(boolean isPositiveSitching, int panoWidth) {
        this.isPositiveSitching = isPositiveSitching;
        // A width of 0 skips the rebuild, but an existing bitmap is still shown.
        if (panoWidth != 0) {
            createBitmaps(panoWidth);
        }
        if (this.bitmap != null) {
            setImageBitmap(this.bitmap);
        }
    }

    public void compose(boolean isPositiveSitching) {
        this.isPositiveSitching = isPositiveSitching;
        //用控件宽度拼接
        if (getWidth() != 0) {
            // Before layout the width is 0, so nothing is built yet; onWindowFocusChanged can
            // build later.
            createBitmaps(getWidth());
        }
        if (this.bitmap != null) {
            setImageBitmap(this.bitmap);
        }
    }

    public void setPositiveSitching(boolean isPositiveSitching) {
        this.isPositiveSitching = isPositiveSitching;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (bitmap != null && horSteps != 0) {//初始化了
            // Clamping keeps reported steps within 0..horSteps even when the finger leaves the
            // view.
            touchX = Math.max(0, Math.min(event.getX(), getWidth()));
            touchY = event.getY();
            if (listener != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onStartTrackingTouch();
                    if (isPositiveSitching) {
                        // For example, width 1000, horSteps 36 and touchX 250 give step 9; the
                        // reversed branch reports 36 - 9 = 27.
                        listener.onSeleted((int) (touchX * horSteps / getWidth()));
                    } else {
                        listener.onSeleted(horSteps - (int) (touchX * horSteps / getWidth()));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onStopTrackingTouch();
                } else {
                    if (isPositiveSitching) {
                        listener.onSeleted((int) (touchX * horSteps / getWidth()));
                    } else {
                        listener.onSeleted(horSteps - (int) (touchX * horSteps / getWidth()));
                    }
                }
            }
            if (isShowTouchFlag) {
                // Only updates the outline while the flag is set; it uses the picNum from the last
                // build or initPanoramaView.
                position = (int) (picNum * touchX / getWidth());
                position = position >= picNum ? picNum - 1 : position;
                invalidate();
            }

            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!isInit) {
            // Builds only if no bitmap was supplied yet. isInit is set even when the width is 0,
            // so a later focus change will not retry.
            if (getWidth() != 0 && bitmap == null) {//当绘图框的宽度不存在时就不创建图片
                //这里是用原始的宽度来拼接的
                createBitmaps(getWidth());
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
            isInit = true;
        }
    }

    public void setOnPanormaViewListener(OnPanoramaViewListener listener) {
        this.listener = listener;
    }

    /**
     * @param reqWidth 请求的宽
     * @return 获取处理过的位图
     */
    public static Bitmap getDealWithBitmap(String bitmapPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不申请内存的解析
        // Decodes only the bounds, filling outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false;
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A nonpositive request means no limit on that side.
        reqHeight = reqHeight <= 0 ? height : reqHeight;
        reqWidth = reqWidth <= 0 ? width : reqWidth;

        int scaleW = width / reqWidth;
        int scaleH = height / reqHeight;
        // The larger integer ratio wins: 4000x3000 with reqWidth 1000 and reqHeight 0 gives max(4,
        // 1) = 4. A ratio below 1 gives 0, which becomes 1, so images are never enlarged.
        int scale = scaleW > scaleH ? scaleW : scaleH;
        options.inSampleSize = scale > 0 ? scale : 1;

        return BitmapFactory.decodeFile(bitmapPath, options);
    }

    /**
     * @param inSampleSize scale
     * @return 获取处理过的位图
     */
    public static Bitmap getDealWithBitmap(String bitmapPath, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不申请内存的解析
        Bitmap originalBitmap = BitmapFactory.decodeFile(bitmapPath, options);
        options.inJustDecodeBounds = false;

        // Uses the caller's sample size unchanged, with no comparison to the image size.
        options.inSampleSize = inSampleSize;

        if (originalBitmap != null) {
            originalBitmap.recycle();
        }

        return BitmapFactory.decodeFile(bitmapPath, options);
    }


    /**
     * 返回是否有效(true有效 false无效)
     *
     * @return boolean
     */
    public boolean isEffective() {
        // True once a bitmap has been set, decoded or composed.
        boolean effective = true;
        if (bitmap == null) {
            effective = false;
        }
        return effective;
    }

    public void setShowTouchFlag(boolean isShowTouchFlag) {
        this.isShowTouchFlag = isShowTouchFlag;
    }

    public void showIndicator(int direction) {
        bubbleIndicator.setDirection(direction);
        // Shows the indicator at the last touch position, so it should follow at least one
        // accepted touch.
        bubbleIndicator.showIndicator(this, touchX);
    }

    public void moveIndicator(String picPath) {
        if (picPath != null) {
            // StringUtils.contains is null-safe and returns false for a null touchPicPath, so the
            // first call always decodes. Otherwise a new path that is a substring of the stored
            // one reuses the existing thumbnail.
            if (!StringUtils.contains(this.touchPicPath, picPath)) {
                this.touchPicPath = picPath;
                // Downsamples toward a 128 x 72 dp thumbnail. touchPicPath has already been
                // updated, so a failed decode is not retried for the same path.
                Bitmap reduceBitmap = PanoramaView.getDealWithBitmap(picPath, XUtils.dp2px(getContext(), 128), XUtils.dp2px(getContext(), 72));
                if (reduceBitmap != null) {
                    bubbleIndicator.moveIndicator((int) touchX, reduceBitmap);
                }
            } else {
                bubbleIndicator.moveIndicator((int) touchX);
            }
        }
    }

    public void moveIndicator(Bitmap bitmap) {
        bubbleIndicator.moveIndicator((int) touchX, bitmap);
    }

    public void hideIndicator() {
        bubbleIndicator.hideIndicator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Notifies the indicator before the view's own size bookkeeping.
        bubbleIndicator.changeScreenSize();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 监听数据的返回的接口
     */
    public interface OnPanoramaViewListener {
        void onCreatePanorama(Bitmap bitmap);

        /**
         * 拖动进度条的时候的回调方法
         *
         * @param seletedSteps 当前进度
         */
        void onSeleted(int seletedSteps);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}
