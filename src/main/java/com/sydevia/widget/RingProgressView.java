/*
 * Image view that doubles as a seconds counter. onStart switches to a selected image and schedules
 * a task that increments a count once per second on a background thread, and onDraw writes that
 * count followed by an apostrophe, centered over the image. The background task only posts message
 * 0 to mHandler, which invalidates the view on the thread that created it. onStop and
 * onDetachedFromWindow shut the scheduler down; all three methods synchronize on mLock, so a start
 * and a stop cannot interleave. setPosition enables clicks that report the stored position to an
 * OnMyClickListener.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.xm.csee.R;
import com.sydevia.utils.MacroUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RingProgressView extends ImageView implements View.OnClickListener {

	private int mPosition;							     //当前控件的位置
	private Bitmap mBitmap;      							 //通过setImageSrc加载的图片
	private OnMyClickListener mOnMyClickLs;
	private int miWidth;
	private int miHeight;
	private ScheduledExecutorService mCutService; 		     //定时器
	private int miDownloadangle;
	private int mCutTotalTimes = 0;  						 //总共循环的次数
	private int mCurTimeCount = 0;  						 //当前已计时的秒数
	private boolean mbCount = false;						 //计数是否开启
	private CutCountdown mCutCountdown;                      //计时任务
	private float mCutPercentage = 0;                        //计时百分比
	private float mFontHeight;
	private float mDensity;                                  //倍率
	private Paint.FontMetrics mFontMetrics;
	private Paint mTextPaint;
	/**
	 * Monitor shared by onStart, onStop and onDetachedFromWindow, so the executor and task fields
	 * always change together.
	 */
	private byte[] mLock = new byte[1];

    public RingProgressView(Context context) {
        super(context);
        init(context);
    }
    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.WHITE);
		// Size 25 is in raw pixels until setDensity scales it.
		mTextPaint.setTextSize(25);
		mFontMetrics = mTextPaint.getFontMetrics();
		mFontHeight = mFontMetrics.bottom  - mFontMetrics.top;
	}

	public void setDensity(float density) {
		this.mDensity = density;
		// Scales the base size, so density 2 gives 50 px; the metrics are re-read so that onDraw
		// keeps centering with the new size.
		mTextPaint.setTextSize(mDensity * 25);
		mFontMetrics = mTextPaint.getFontMetrics();
		mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
		postInvalidate();
	}

    @SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Baseline that centers the glyph box vertically: with height 100, font height 30 and
    	// bottom 7, y = 100 - 35 - 7 = 58, so the box spans 35 to 65.
    	float y = getHeight() - (getHeight() - mFontHeight) / 2.0f - mFontMetrics.bottom;
        if (mbCount)
        {
			canvas.drawText(mCurTimeCount + "'", (float) (getWidth() / 2), y, mTextPaint);
        }
        else
        {
        	canvas.drawText("", (float) (getWidth() / 2), y, mTextPaint);
        }
    };

    //layout方法
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }
	//设置ImageView中的图片
	public void setImageSrc(int ResourceId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), ResourceId);
		miWidth = mBitmap.getWidth();
		miHeight = mBitmap.getHeight();
	}
	//设置当前Control的position
	public void setPosition(int position) {
		this.mPosition = position;
		// Clicks are handled only after a position is set, because this is where the view
		// registers itself as its own click listener.
		setOnClickListener(this);
	}
	//获取当前的CutTime
	public int getCutTimes() {
		return mCurTimeCount;
	}
	//保存进度角度并重绘
	private void updateProgress(int angle) {
		miDownloadangle = angle;
		postInvalidate();
	}
	public void onClick(View v) {
		if (mOnMyClickLs != null) {
				mOnMyClickLs.onClick(mPosition, v);
		}
	}
	//设置当前View的点击监听
	public void setOnMyClickListener(OnMyClickListener listener) {
		this.mOnMyClickLs = listener;
	}

	public interface OnMyClickListener {
		void onClick(int position, View v);
	}

	//返回Handler
	public Handler getHandler() {
		if (mHandler != null) {
			return mHandler;
		}
		return null;
	}
	/**
	 * Created during construction, so it is bound to the constructing thread's Looper; message 0
	 * is the redraw request sent by CutCountdown.
	 */
	private Handler mHandler = new Handler() {
		//刷新界面
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				postInvalidate();
				break;
			}
			super.handleMessage(msg);
		};
	};
	//释放图片
	private void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	//销毁窗口，释放图片
	@Override
	protected void onDetachedFromWindow() {
		recycle();
		synchronized (mLock) {
			if (null != mCutService) {
				mCutService.shutdown();
				mCutService = null;
				mCutCountdown = null;
			}
		}
		super.onDetachedFromWindow();
	}

	/*********************************
     * 计时
     ********************************/
    public void onStart()
    {
  		synchronized (mLock) {
  		mbCount = true;	
  		this.setImageResource(R.drawable.montage_sel);
  		// Any running timer is shut down first, so repeated onStart calls restart from zero
  		// instead of stacking tasks.
  		if (null != mCutCountdown && null != mCutService) {
  			mCutService.shutdown();
  			mCutService = null;
  			mCutCountdown = null;
  		}			
  		mCutCountdown = new CutCountdown();
  		mCutService = Executors.newScheduledThreadPool(1);
  		// Ticks fire every 1000 ms after an initial 1000 ms delay; the counter reset below still
  		// runs inside the lock, right after scheduling.
  		mCutService.scheduleAtFixedRate(mCutCountdown, 1000, 1000, TimeUnit.MILLISECONDS);
  		mCurTimeCount = 0;
  		}
	}

    public void onStop()
    {
    	synchronized (mLock) {
    	mbCount = false;
		// The record image is restored only if a timer was running; MacroUtils.recordDisplayAsWord
		// chooses between the word selector and the plain one.
		if (null != mCutCountdown && null != mCutService) {
  			mCutService.shutdown();
  			mCutService = null;
  			mCutCountdown = null;
  			// Redraws so that onDraw, now with mbCount false, stops showing the count.
  			postInvalidate();
  			if(MacroUtils.recordDisplayAsWord(getContext())) {
  				this.setImageResource(R.drawable.record_selector_word);
  			} else {
  				this.setImageResource(R.drawable.record_selector);
  			}
  		}
    	}
	}

    class CutCountdown implements Runnable {
        public void run() {
    		// Runs on the executor thread, so it does not touch the view directly and posts to
    		// mHandler instead.
    		mCurTimeCount++;
            mCutPercentage = mCurTimeCount / (float)mCutTotalTimes;
            mHandler.sendEmptyMessage(0);
        }
    }
}
