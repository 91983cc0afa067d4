/*
 * Animates by redrawing itself. While searching, each onDraw turns the beam 7.2 degrees and posts
 * the next frame 40 ms later, so 50 frames make one 2 s turn.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Radar behind its children (the set-up countdown): rings, and while searching a beam that turns
 * once every 2 s. setSearching(false) stops the beam and leaves the rings.
 */
public class RadarSearchLayout extends FrameLayout {
	private static final int FRAME_MS = 40;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mSearching;
	private float mDegree;

	public RadarSearchLayout(Context context) {
		this(context, null);
	}

	public RadarSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, so this turns it on; onDraw runs before the children
		// are drawn, so the radar stays behind them.
		setWillNotDraw(false);
	}

	public void setSearching(boolean searching) {
		mSearching = searching;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// The beam's shader from the last frame would otherwise paint the rings.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(0x802196F3);
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, radius * i / 3, mPaint);
		}
		if (mSearching) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, 0xA02196F3));
			canvas.save();
			canvas.rotate(mDegree, cx, cy);
			canvas.drawCircle(cx, cy, radius, mPaint);
			canvas.restore();
			mDegree = (mDegree + 360f * FRAME_MS / 2000) % 360;
			// With searching off no frame is posted, so the loop ends after the next draw.
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
