/*
 * Keeps a device's clock running locally instead of asking the device again. setDevSysTime pairs
 * the device time with the phone's elapsed-realtime reading, and showTime adds the time passed
 * since then. onStartTimer posts mTick, which redraws and reposts itself every second while
 * mRunning is set. Detaching drops the pending tick, and re-attaching posts it again.
 */
package com.ui.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a device's clock as "yyyy-MM-dd HH:mm:ss": setDevSysTime gives the device's time (ms),
 * onStartTimer lets it run on, one tick a second, while the view is attached.
 */
public class TimeTextView extends TextView {
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private long mDevTime;
    private long mSetAt;
    private boolean mRunning;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showTime();
            if (mRunning) {
                postDelayed(this, 1000);
            }
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDevSysTime(long time) {
        mDevTime = time;
        mSetAt = SystemClock.elapsedRealtime();
        showTime();
    }

    public void onStartTimer() {
        // Dropping any pending tick first stops repeated starts from running two chains of ticks,
        // which would redraw twice a second.
        removeCallbacks(mTick);
        mRunning = true;
        postDelayed(mTick, 1000);
    }

    private void showTime() {
        // For example, with mDevTime 1,000,000 set when elapsed was 50,000, at elapsed 53,000 this
        // shows 1,003,000 ms. Being monotonic, elapsed realtime is not moved by changes to the
        // phone's wall clock.
        setText(mFormat.format(new Date(mDevTime + SystemClock.elapsedRealtime() - mSetAt)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mRunning survives detaching, so a timer started before the view left the window resumes
        // when it comes back.
        if (mRunning) {
            onStartTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
