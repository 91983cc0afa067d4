/*
 * Puts a right-angled triangle with text in the bottom-right corner of an image. The text size is
 * set from the view size in onSizeChanged. setText posts its work so the measured size is known,
 * sizes the triangle from the text bounds, and rebuilds the path and text anchor through
 * createPath. onDraw paints the image, then the triangle, then the text. Nothing is drawn over the
 * image while the text is empty.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 带有小标的ImageView
 *
 */
public class BadgeImageView extends ImageView {
	private int textColor = TEXT_COLOR;
	private int backgroundColor = BACKGROUND;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText;
	private float textSize;
	/**
	 * Leg length of the triangle in pixels, capped at the smaller view side.
	 */
	private float length;
	private float textX, textY;
	private Rect textRect;
	private Paint.FontMetrics fontMetrics;
	private Path mPath;

	public BadgeImageView(Context context) {
		this(context, null);
	}

	public BadgeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		textRect = new Rect();
		mPath = new Path();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The text size is 15% of the smaller side; a 200x100 view gives 15 px. setText measures
		// with this size, so it depends on onSizeChanged having run.
		textSize = Math.min(w * 0.15f, h * 0.15f);
		mPaint.setTextSize(textSize);
		fontMetrics = mPaint.getFontMetrics();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An empty or null text skips the badge but keeps the image drawn by super.
		if (TextUtils.isEmpty(mText)) {
			return;
		}
		mPaint.setColor(backgroundColor);
		canvas.drawPath(mPath, mPaint);
		mPaint.setColor(textColor);
		// 以textY为中心垂直居中绘制文字
		canvas.drawText(mText, textX, textY - (fontMetrics.ascent + fontMetrics.descent) / 2, mPaint);
	}

	public void setText(final String text) {
		// Posting defers the work until after layout, so getMeasuredWidth and getMeasuredHeight
		// are non-zero when the path is built.
		post(new Runnable() {
			@Override
			public void run() {
				// A null text keeps the previous text and length but still rebuilds the path for
				// the current size.
				if (text != null) {
					mText = text;
					mPaint.getTextBounds(text, 0, text.length(), textRect);
					// Example: text bounds of 20x12 give 40, and adding 3dp gives 43 on a
					// density-1 screen.
					length = Math.max(textRect.width(), textRect.height()) * 2;// 最终结果至少是文字长度的两倍
					length += dp2px(3);// 加上一些偏移量
					if (length > Math.min(getMeasuredHeight(), getMeasuredWidth())) {// 限定上限
						length = Math.min(getMeasuredHeight(), getMeasuredWidth());
					}
				}
				createPath();
				invalidate();
			}
		});
	}

	/**
	 * 根据边长生成右下角三角形路径并计算文字位置
	 */
	private void createPath() {
		mPath.reset();
		mPath.moveTo(getMeasuredWidth() - length, getMeasuredHeight());
		mPath.lineTo(getMeasuredWidth(), getMeasuredHeight());
		mPath.lineTo(getMeasuredWidth(), getMeasuredHeight() - length);
		mPath.close();

		// The text centre sits a quarter of the leg in from the corner on both axes. With a leg of
		// 60 it is 15 px left of the right edge and 15 px above the bottom, inside the triangle.
		textX = getMeasuredWidth() - length / 4;
		textY = getMeasuredHeight() - length / 4;
	}

	private float sp2px(float pxValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pxValue, getResources().getDisplayMetrics());
	}

	private float dp2px(float dipValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
	}

	/**
	 * The top byte is alpha, so both colours are slightly translucent.
	 */
	private static final int TEXT_COLOR       = 0xE6FFFFFF;
	private static final int BACKGROUND       = 0xE6D0D0D0;
}
