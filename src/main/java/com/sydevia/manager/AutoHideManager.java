/*
 * Shows a set of views together and, while auto-hide is on, hides them again 15 seconds after the
 * latest show. A java.util.Timer counts the delay on its own thread, then sends a message to
 * mHandler, which changes visibility on the thread that created the manager.
 */
package com.sydevia.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoHideManager {

    // 发送 隐藏 操作栏 信息的标志
    private static final int SEND_HIDE_MSG = 0;
    // 隐藏的时间间隔 单位 毫秒
    private static final int SHOW_TIME = 15 * 1000;
    private boolean mIsAutoHide = true;
    private Timer mTimer;
    private ArrayList<View> mViews = new ArrayList<View>();

    // 定时器到时后隐藏操作栏
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Hides every registered view whatever the message holds; null entries are skipped.
        @Override
        public void handleMessage(Message msg) {
            for (View v : mViews) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    public void addView(View view) {
        if (!mViews.contains(view)) {
            mViews.add(view);
        }
    }

    public void removeView(View view) {
        if (mViews.contains(view)) {
            mViews.remove(view);
        }
    }

    /**
     * Turning auto-hide off also cancels a pending hide; turning it on takes effect at the next
     * show.
     */
    public void setAutoHide(boolean isAuto) {
        mIsAutoHide = isAuto;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void show() {
        if (mIsAutoHide) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            // Each show cancels the previous timer, restarting the 15-second countdown; the task
            // cancels its own captured timer, since mTimer may already point to a newer one.
            final Timer timer = new Timer();
            mTimer = timer;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(SEND_HIDE_MSG);
                    timer.cancel();
                }
            }, SHOW_TIME);
        }
        for (View v : mViews) {
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        for (View v : mViews) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public boolean isVisible() {
        // Only the first registered view is checked; an empty list counts as hidden.
        if (mViews.size() == 0 || mViews.get(0).getVisibility() != View.VISIBLE) {
            return false;
        } else {
            return true;
        }
    }
}
