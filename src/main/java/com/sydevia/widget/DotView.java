/*
 * Draws a page indicator either as separate dots with the current one highlighted (split mode) or
 * as a rounded track with one dot sliding along it (sticky mode). onMeasure sets the dot radius to
 * a third of the height and the gap to one diameter, and sizes a wrap_content width from the dot
 * count. onDraw then paints the chosen mode. setupWithViewPager takes the count and current page
 * from the pager and keeps fraction, the sliding dot's position from 0 to 1 along the track, in
 * step with scrolling. Nothing is drawn while there is one dot or fewer.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.xm.csee.R;

/**
 * 可滑动的小圆点指示器
 */
public class DotView extends View {

    /**
     * 点绘制的模式
     * 离散
     */
    public static final int MODE_SPLIT = 0;
    /**
     * 点绘制的模式
     * 滑动
     */
    public static final int MODE_STICKY = 1;

    /**
     * 默认点颜色为淡灰色
     */
    private static final int COLOR_NORMAL = 0xFFD0D0D0;

    /**
     * 默认选中点颜色为黑色
     */
    private static final int COLOR_SELECT = 0xFF000000;

    private static String TAG = "DotView";

    /**
     * 选中点的滑动进度
     */
    private float fraction;
    /**
     * 点半径
     */
    private float radius = 0;
    /**
     * 点间隔(split)
     */
    private float margin = 0;
    /**
     * 总长度(sticky)
     */
    private float maxStickLength;
    /**
     * 点个数
     */
    private int dotCount;
    /**
     * 当前选点
     */
    private int currentIndex;
    /**
     * Either MODE_SPLIT or MODE_STICKY; only setDotMode and the styleable set it.
     */
    private int dotMode;
    private int normalColor;
    private int selectColor;

    private Paint normalPaint;
    private Paint selectPaint;
    private RectF rectF;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotView);
        // Styleable indices used here: 0 is the mode, 1 the sticky track cap, 2 the normal colour,
        // 3 the selected colour.
        dotMode = a.getInt(0, MODE_SPLIT);
        normalColor = a.getColor(2, COLOR_NORMAL);
        selectColor = a.getColor(3, COLOR_SELECT);
        // The Integer.MAX_VALUE default leaves the sticky track effectively uncapped.
        maxStickLength = a.getDimension(1, Integer.MAX_VALUE);
        a.recycle();

        currentIndex = 0;
        // Starts at one dot, so onDraw paints nothing until setDotCount raises the count.
        dotCount = 1;
        fraction = 0;
        initPaint();
        rectF = new RectF();
    }

    private void initPaint() {
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(normalColor);
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(selectColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = widthSpecSize;
        int modeHeight = heightSpecSize;

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            modeHeight = heightSpecSize;
        } else {
            // Any mode other than EXACTLY, including AT_MOST, gives a 12dp height regardless of
            // the spec size.
            modeHeight = (int) dp(12);
        }
        // For example, a height of 36px gives radius 12 and margin 24.
        radius = modeHeight * 0.33333334F;
        margin = 2 * radius;

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            modeWidth = widthSpecSize;
        } else {
            if (dotMode == MODE_SPLIT) {
                // With 3 dots and radius 12, split width is 3*24 + 2*24 = 120, and sticky width
                // below is 3*24 = 72.
                modeWidth = (int) (dotCount * (2 * radius) + (dotCount - 1) * margin);
            } else {
                modeWidth = (int) (dotCount * (2 * radius));
            }
        }

        setMeasuredDimension(modeWidth, modeHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 1) {
            return;
        }
        // Falls back to the measured height when onMeasure left radius or margin at zero.
        if (radius == 0 || margin == 0) {//当xml中尺寸单位为wrap_content时
            radius = getMeasuredHeight() * 0.33333334F;
            margin = 2 * radius;
        }
        if (dotMode == MODE_SPLIT) {
            drawModeSplit(canvas);
        } else {
            drawModeSticky(canvas);
        }
    }

    private void drawModeSplit(Canvas canvas) {
        for (int i = 0; i < dotCount; i++) {
            // Dot i is centred at radius + i*(diameter + margin). With radius 12 and margin 24 the
            // centres are 12, 60, 108.
            canvas.drawCircle(radius + i * (2 * radius + margin), getMeasuredHeight() / 2.0F, radius, i == currentIndex ? selectPaint : normalPaint);
        }
    }

    private void drawModeSticky(Canvas canvas) {
        // The track length is the dots' total diameter capped by maxStickLength, centred
        // horizontally and one diameter tall.
        float stretchLength = Math.min(dotCount * (2 * radius), maxStickLength);
        float stickHeight = 2 * radius;
        // Throws during drawing when the track is wider than the view.
        if (getMeasuredWidth() - stretchLength < 0) {
            throw new RuntimeException("宽度过短，导航圆半径过大(半径与高度正比)，建议降低高度或宽度使用wrap_content");
        }
        rectF.set((getMeasuredWidth() - stretchLength) / 2.0F,
                (getMeasuredHeight() - stickHeight) / 2.0F,
                (getMeasuredWidth() + stretchLength) / 2.0F,
                (getMeasuredHeight() + stickHeight) / 2.0F);
        canvas.drawRoundRect(rectF,
                stickHeight / 2.0F,
                stickHeight / 2.0F,
                normalPaint);

        // The distance the dot centre can travel. With 3 dots and radius 12 the track is 72 and
        // the travel is 48, so fraction 0.5 puts the centre at left + 12 + 24.
        float whiteWay = stretchLength - 2 * radius;
        canvas.drawCircle((getMeasuredWidth() - stretchLength) / 2.0F + radius + whiteWay * fraction,
                getMeasuredHeight() / 2.0F,
                radius,
                selectPaint);
    }

    /**
     * 设置当前所选
     */
    public void setCurrentIndex(int currentIndex) {
        // An unchanged or out-of-range index is ignored. fraction becomes index/(count-1), e.g.
        // index 1 of 3 gives 0.5, and a single dot gives 1.
        if (this.currentIndex != currentIndex && currentIndex < dotCount && currentIndex >= 0) {
            this.currentIndex = currentIndex;
            if (dotCount <= 1) {
                fraction = 1;
            } else {
                fraction = currentIndex * 1.0F / (dotCount - 1);
            }
            invalidate();
        }
    }

    /**
     * 设置小圆点的个数
     */
    public void setDotCount(int count) {
        // A negative or unchanged count is ignored. Relayout is needed because the wrap_content
        // width depends on the count, and fraction resets while currentIndex is left as is.
        if (this.dotCount != count && count >= 0) {
            this.dotCount = count;
            fraction = 0;
            requestLayout();
            invalidate();
        }
    }

    /**
     * 设置view的模式
     */
    public void setDotMode(int mode) {
        // An invalid mode only logs and keeps the old mode, yet the view still relayouts and
        // redraws.
        if (mode == MODE_SPLIT) {
            this.dotMode = mode;
        } else if (mode == MODE_STICKY) {
            this.dotMode = mode;
        } else {
            Log.e(TAG, "参数错误，需为DotView.MODE_SPLIT或DotView.MODE_STICKY");
        }
        requestLayout();
        invalidate();
    }

    /**
     * 与ViewPager绑定
     */
    public void setupWithViewPager(ViewPager viewPager) {
        // The adapter supplies the dot count, so it must be set first or this throws.
        if (viewPager.getAdapter() == null) {
            throw new RuntimeException("先给ViewPager绑定Adapter");
        }
        // The count is read once here; later adapter changes are not tracked.
        setDotCount(viewPager.getAdapter().getCount());

        setCurrentIndex(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (dotCount <= 1) {
                    fraction = 1;
                } else {
                    // For example, 3 pages scrolled halfway from page 0 gives 0.5/2 = 0.25. Only
                    // sticky mode redraws, since split mode draws from currentIndex.
                    fraction = (position + positionOffset) / (dotCount - 1);
                }
                if (dotMode == MODE_STICKY) {
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Updating currentIndex also snaps fraction to the selected page.
                setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * dp转像素
     */
    private float dp(float value) {
        // Converts dp to pixels using the current display density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
