package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ui.controls.data.PercentStyle;
import com.xm.csee.R;

/**
 * A picture (a record's thumbnail) with a progress line running round its edge, a title at the
 * top and a message at the bottom, and the play controls over it: the play button in the middle
 * (a display the list updates, the list itself takes the taps), or the button back to normal
 * speed; the slow (left) and fast (right) buttons. The speed buttons tell the listener:
 * 0 normal, 1 fast, 2 slow.
 */
public class SquareProgressBar extends FrameLayout implements View.OnClickListener {

    public interface OnSpeedPlayBtnClickListener {
        /** @param speed 0 normal, 1 faster, 2 slower */
        void onSpeedPlay(int speed);
    }

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mBottom;
    private final ButtonCheck mPlayBtn;
    private final ImageView mNormalBtn;
    private final ImageView mSlowBtn;
    private final ImageView mFastBtn;
    private OnSpeedPlayBtnClickListener mSpeedLs;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOutline = true;
    private boolean mClearOnHundred;
    private PercentStyle mPercentStyle = new PercentStyle(Paint.Align.CENTER, 40f, true);
    private double mProgress;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitle = label(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mBottom = label(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        mPlayBtn = new ButtonCheck(context);
        mPlayBtn.setClickable(false);
        addView(mPlayBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mNormalBtn = speedButton(context, R.drawable.speed_normal_play, Gravity.CENTER);
        mSlowBtn = speedButton(context, R.drawable.speed_slow_play, Gravity.CENTER_VERTICAL | Gravity.START);
        mFastBtn = speedButton(context, R.drawable.speed_fast_play, Gravity.CENTER_VERTICAL | Gravity.END);

        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.GREEN);
        setWidth(3);
        mTextPaint.setColor(Color.WHITE);
    }

    private TextView label(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setSingleLine();
        tv.setVisibility(GONE);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    private ImageView speedButton(Context context, int image, int gravity) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(image);
        iv.setOnClickListener(this);
        iv.setVisibility(GONE);
        addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return iv;
    }

    @Override
    public void onClick(View v) {
        if (mSpeedLs != null) {
            mSpeedLs.onSpeedPlay(v == mFastBtn ? 1 : v == mSlowBtn ? 2 : 0);
        }
    }

    public void setOnSpeedPlayBtnClickListener(OnSpeedPlayBtnClickListener l) {
        mSpeedLs = l;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public ButtonCheck getPlayBtn() {
        return mPlayBtn;
    }

    public void showTitleName() {
        mTitle.setVisibility(VISIBLE);
    }

    public void setTitleName(String title) {
        mTitle.setText(title);
    }

    public void showBottomMsg() {
        mBottom.setVisibility(VISIBLE);
    }

    public void setBottomText(String text) {
        mBottom.setText(text);
    }

    /** The play button in the middle (instead of the normal-speed one). */
    public void showPlayBtn() {
        mPlayBtn.setVisibility(VISIBLE);
        mNormalBtn.setVisibility(GONE);
    }

    /** Nothing in the middle. */
    public void hidePlayBtn() {
        mPlayBtn.setVisibility(GONE);
        mNormalBtn.setVisibility(GONE);
    }

    /** The button back to normal speed in the middle (instead of the play button). */
    public void showNormalPlayBtn() {
        mPlayBtn.setVisibility(GONE);
        mNormalBtn.setVisibility(VISIBLE);
    }

    public void showFastPlayBtn() {
        mFastBtn.setVisibility(VISIBLE);
    }

    public void hideFastPlayBtn() {
        mFastBtn.setVisibility(GONE);
    }

    public void showSlowPlayBtn() {
        mSlowBtn.setVisibility(VISIBLE);
    }

    public void hideSlowPlayBtn() {
        mSlowBtn.setVisibility(GONE);
    }

    /** Colour of the progress line, e.g. "#C9C9C9". */
    public void setColor(String color) {
        mLinePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Width of the progress line in dp (0: a hairline). */
    public void setWidth(int dp) {
        mLinePaint.setStrokeWidth(dp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /** Whether the whole edge is drawn (faintly) under the progress line. */
    public void drawOutline(boolean outline) {
        mOutline = outline;
        invalidate();
    }

    /** Whether line and percentage disappear once the progress reaches 100. */
    public void setClearOnHundred(boolean clear) {
        mClearOnHundred = clear;
        invalidate();
    }

    public void setPercentStyle(PercentStyle style) {
        mPercentStyle = style;
        invalidate();
    }

    /** Progress in percent (0-100), drawn along the edge clockwise from the top left. */
    public void setProgress(double progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float inset = mLinePaint.getStrokeWidth() / 2;
        Path edge = new Path();
        edge.addRect(inset, inset, getWidth() - inset, getHeight() - inset, Path.Direction.CW);
        if (mOutline) {
            int alpha = mLinePaint.getAlpha();
            mLinePaint.setAlpha(alpha / 3);
            canvas.drawPath(edge, mLinePaint);
            mLinePaint.setAlpha(alpha);
        }
        if (mProgress <= 0 || (mClearOnHundred && mProgress >= 100)) {
            return;
        }
        PathMeasure measure = new PathMeasure(edge, false);
        Path done = new Path();
        measure.getSegment(0, (float) (measure.getLength() * mProgress / 100), done, true);
        canvas.drawPath(done, mLinePaint);

        mTextPaint.setTextAlign(mPercentStyle.getAlign());
        mTextPaint.setTextSize(mPercentStyle.getTextSize());
        String text = (int) mProgress + (mPercentStyle.isPercentSign() ? "%" : "");
        float x = mPercentStyle.getAlign() == Paint.Align.LEFT ? 0
                : mPercentStyle.getAlign() == Paint.Align.RIGHT ? getWidth() : getWidth() / 2f;
        canvas.drawText(text, x, (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2, mTextPaint);
    }
}
