/*
 * Draws one line of text that is centred when it fits the measured width and otherwise scrolls
 * left 2 pixels per frame. Each scrolling draw posts a delayed empty message whose handler calls
 * invalidate, so onDraw keeps its own redraw loop going every 100 ms until the view is detached.
 * The flag first tells the next draw to reset the start position from the gravity. Setters set
 * that flag through reInit and then redraw. onMeasure sizes the view to the text width and line
 * height when the parent allows it.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.xm.csee.R;
import com.sydevia.utils.ViewUtils;

public class MarqueeView extends View {
    private String drawText="";
    private float textWidth;
    private float textSize;
    private int textColor;
    private int defaultTextColor;
    private boolean isUnderLine;
    private Paint paint;
    //绘制开始位置
    private float startPosition;
    private static final int refreshTime = 100;
    private float offset = 0;
//    对齐方式
    private int mGravity = Gravity.CENTER; 
    /**
     * Every message, whatever its what value, only triggers a redraw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        };

        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };
    /**
     * When true, the next onDraw recomputes startPosition from the gravity.
     */
    private boolean first = true;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, @NonNull AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index (0 gravity, 1 color, 2 size, 3 underline), so these indices
        // must match the styleable's attribute order.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
        textSize = t.getInteger(2, 14);//默认字体大小14
        textColor = t.getColor(1, Color.BLACK);//默认字体颜色黑色
        defaultTextColor = textColor;
        isUnderLine = t.getBoolean(3, false);//默认字体不是下划线
        mGravity = t.getInt(0, Gravity.CENTER);
        t.recycle();
        paint = new Paint();
        paint.setStrokeWidth(0f);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        // textSize goes through ViewUtils.dp2px before it is used as the paint's text size.
        paint.setTextSize(ViewUtils.dp2px(getContext(), (int) textSize));
        paint.setUnderlineText(isUnderLine);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured on every draw so new text or paint settings are picked up.
        textWidth = paint.measureText(drawText);
        if (first) {
			// Example for width 300: RIGHT starts at 300, CENTER at 150 (integer division), LEFT
			// at 0.
			switch (mGravity) {
			case Gravity.RIGHT: {
				startPosition = getMeasuredWidth();
				break;
			}
			case Gravity.LEFT: {
				startPosition = 0;
				break;
			}
			case Gravity.CENTER: {
				startPosition = getMeasuredWidth() / 2;
				break;
			}
			default:
				break;
			}
		}
        if (getMeasuredWidth() < textWidth) {//控件可见宽度小于绘制文字的宽度的时候 利用偏移产生滚动效果
            // Example: width 300, text 500, CENTER. Drawing starts at 150 and moves 2 per frame
            // until startPosition reaches -200, where the right end meets the right edge. That
            // frame draws nothing and sets first, so the next frame restarts at 150.
            if (startPosition <= getMeasuredWidth() - textWidth) {
				first = true;
				mHandler.sendEmptyMessageDelayed(0, refreshTime);
				return;
			}
            // The baseline centres the ascent-to-descent box vertically; ascent is negative, so
            // subtracting it moves from the box top down to the baseline.
            canvas.drawText(drawText, startPosition, (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
            offset = 2f;
            startPosition -= offset;
            first = false;
            // Re-posting on every frame keeps the loop alive; without it the text would be drawn
            // once and stop.
            mHandler.sendEmptyMessageDelayed(0, refreshTime);
        } else {//文字居中显示
            // Text that fits ignores gravity and startPosition.
            canvas.drawText(drawText, (getMeasuredWidth() - textWidth) / 2, (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
        }
    }
    /**
     * 设置文字
     * @param drawText
     */
    public void setDrawText(String drawText) {
        this.drawText = drawText;
        reInit();
        invalidate();
    }

    /**
     * 设置文字下划线
     * @param underLine
     */
    public void setUnderLine(boolean underLine){
        if (paint != null) {
			paint.setUnderlineText(underLine);
		}
        // Also restores the color read from attributes, replacing any color set later with
        // setTextColor.
        setTextColor(defaultTextColor);
        reInit();
        invalidate();
    }
    /**
     * 设置宽高信息
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int valueWidth = MeasureSpec.getSize(widthMeasureSpec);
        int valueHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The natural width is the full text width. AT_MOST and UNSPECIFIED shrink the given size
        // to it and never grow it.
        float mDefaultWidth = paint.measureText(drawText);
        /**
         * 确认 MarqueeView 宽度
         */
        switch (modeWidth) {
            case MeasureSpec.EXACTLY://填充父节点
                valueWidth = valueWidth;
                break;
            case MeasureSpec.AT_MOST://按照内容宽度自适应
                if (valueWidth > mDefaultWidth) {
					valueWidth = (int) mDefaultWidth;
				}
                break;
            case MeasureSpec.UNSPECIFIED://不超过内容宽度
                if (valueWidth > mDefaultWidth) {
					valueWidth = (int) mDefaultWidth;
				}
                break;
            default:
                valueWidth = 0;
                break;
        }

        /**
         * 确认 MarqueeView 高度
         */
        switch (modeHeight) {
			case MeasureSpec.EXACTLY: // 填充父节点,或者固定了高度大小
				valueHeight = valueHeight;
				break;
			case MeasureSpec.AT_MOST: // 按照内容宽度自适应
			case MeasureSpec.UNSPECIFIED: // 完全自适应
				// Example: ascent -30 and descent 8 give 38, so the height is 49.
				float mDefaultHeight = paint.descent() - paint.ascent();
				valueHeight = (int) mDefaultHeight + 1 + 10; // 增加10个单位高度
				break;
			default:
				valueHeight = 0;
				break;
        }
        setMeasuredDimension(valueWidth, valueHeight); // 保存结果
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending redraw messages so the loop stops once the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setTextColor(int textColor){
        this.textColor = textColor;
        if (paint != null) {
			paint.setColor(textColor);
		}
        reInit();
        invalidate();
    }
    public String getDrawText() {
		return drawText;
	}
    
    public boolean isUnderLine() {
		return isUnderLine;
	}
    /**
     * 获取对齐方式
     * @return
     */
    public int getGravity() {
 		return mGravity;
 	}
    
    public void setGravity(int mGravity) {
		this.mGravity = mGravity;
		reInit();
		 invalidate();
	}
    private void reInit() {
        first = true;
    }
}
