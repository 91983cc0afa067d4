/*
 * Shows a doorbell wake-state animation on a layout of stacked images, driven by setState. Each
 * state picks a background and then either a sleep loop or a connect loop. The sleep loop fades
 * three images in endless reversing alpha cycles. The connect loop shakes the doorbell image, then
 * fades the top image, and repeats. Both loops are built lazily and reused, every start routine
 * first stops both loops, and the mIsCancelConnectAnim flag ties the stop routine to the end
 * listeners that chain the connect pair.
 */
package com.xm.device.idr.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xm.device.idr.R;

/**
 * Doorbell唤醒动画
 */

public class IDRWeakWaitNoTxtView extends FrameLayout {

    ImageView mImgClock;
    ImageView mImgSZ;
    ImageView mImgMZ;
    ImageView mImgBZ;
    ImageView mImgBg;
    ImageView mImgShowZZZZ;
    /**
     * Sleep loop animators for the SZ, MZ and BZ images at indices 0 to 2; null until the first
     * sleep or un-wake start builds them, then shared by both routines.
     */
    private Animator[] mWeakAnims;
    /**
     * Connect pair: index 0 shakes the doorbell and index 1 fades the top image; each one's end
     * listener starts the other.
     */
    private Animator[] mConnectAnims;
    /**
     * Starts true so the end listeners stay idle until startConnectAnim clears it; stopConnectAnim
     * sets it again before cancelling.
     */
    private boolean mIsCancelConnectAnim = true;

    public IDRWeakWaitNoTxtView(Context context) {
        super(context);
        initView();
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the root's layout attributes are dropped and addView gives
        // it FrameLayout's default match-parent params.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_idr_wait_weak_notxt, null);
        addToViewGroup(viewGroup);

        // Must follow addView, because findViewById only searches children already attached to
        // this view.
        findView();
    }

    private void findView() {
        mImgClock = (ImageView) findViewById(R.id.imgClock);
        mImgSZ = (ImageView) findViewById(R.id.imgSZ);
        mImgMZ = (ImageView) findViewById(R.id.imgMZ);
        mImgBZ = (ImageView) findViewById(R.id.imgBZ);
        mImgBg = (ImageView) findViewById(R.id.imgBg);
        mImgShowZZZZ = (ImageView) findViewById(R.id.imgShowZZZZ);
    }

    private void addToViewGroup(ViewGroup viewGroup) {
        addView(viewGroup);
    }

    @Override
    public void setVisibility(int visibility) {

        // Skips unchanged values, so the repeated VISIBLE calls from setState and the start
        // routines stop here.
        if (getVisibility() == visibility) {
            return;
        }

        super.setVisibility(visibility);
    }

    private void startWeak() {
        setVisibility(VISIBLE);
        startConnectAnim();
    }

    private void startSleepAnim() {
        setVisibility(VISIBLE);
        startWeakAnim();
    }

    private void stopWeakAnim() {
        // mWeakAnims is null before the first sleep start; the three images are hidden either way.
        if (mWeakAnims != null) {
            mWeakAnims[0].cancel();
            mWeakAnims[1].cancel();
            mWeakAnims[2].cancel();
        }
        mImgSZ.setVisibility(INVISIBLE);
        mImgMZ.setVisibility(INVISIBLE);
        mImgBZ.setVisibility(INVISIBLE);
    }

    private void startWeakAnim() {
        // Stopping both loops first restarts a running sleep loop from its beginning and keeps the
        // connect loop from shaking the doorbell underneath it.
        stopWeakAnim();
        stopConnectAnim();
        mImgClock.setImageResource(R.drawable.idr_sleep_anim_doorbell);
        mImgBg.setImageResource(R.drawable.idr_sleep_anim_bg);
        if (mWeakAnims == null) {
            mWeakAnims = new Animator[3];
            //SZ
            ObjectAnimator szAnim = ObjectAnimator.ofFloat(mImgSZ, "alpha", 1, 0f);
            szAnim.setDuration(2000);
            szAnim.setRepeatCount(ValueAnimator.INFINITE);
            szAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[0] = szAnim;

            //MZ
            ObjectAnimator mzAnim = ObjectAnimator.ofFloat(mImgMZ, "alpha", 0, 1f);
            mzAnim.setDuration(2000);
            mzAnim.setRepeatCount(ValueAnimator.INFINITE);
            mzAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[1] = mzAnim;

            //BZ
            ObjectAnimator bzAnim = ObjectAnimator.ofFloat(mImgBZ, "alpha", -0.4f, 1f);
            bzAnim.setDuration(2000);
            bzAnim.setRepeatCount(ValueAnimator.INFINITE);
            bzAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[2] = bzAnim;
        }
        mImgSZ.setVisibility(VISIBLE);
        mImgMZ.setVisibility(VISIBLE);
        mImgBZ.setVisibility(VISIBLE);
        for (Animator anim : mWeakAnims) {
            anim.start();
        }
    }

    /**
     * Same loop as startWeakAnim, built into the same array if still null, but with the un-wake-up
     * background.
     */
    private void startUnWeakAnim() {
        stopWeakAnim();
        stopConnectAnim();
        mImgClock.setImageResource(R.drawable.idr_sleep_anim_doorbell);
        mImgBg.setImageResource(R.drawable.idr_state_un_wake_up_bg);
        if (mWeakAnims == null) {
            mWeakAnims = new Animator[3];
            //SZ
            ObjectAnimator szAnim = ObjectAnimator.ofFloat(mImgSZ, "alpha", 1, 0f);
            szAnim.setDuration(2000);
            szAnim.setRepeatCount(ValueAnimator.INFINITE);
            szAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[0] = szAnim;

            //MZ
            ObjectAnimator mzAnim = ObjectAnimator.ofFloat(mImgMZ, "alpha", 0, 1f);
            mzAnim.setDuration(2000);
            mzAnim.setRepeatCount(ValueAnimator.INFINITE);
            mzAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[1] = mzAnim;

            //BZ
            ObjectAnimator bzAnim = ObjectAnimator.ofFloat(mImgBZ, "alpha", -0.4f, 1f);
            bzAnim.setDuration(2000);
            bzAnim.setRepeatCount(ValueAnimator.INFINITE);
            bzAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[2] = bzAnim;
        }
        mImgSZ.setVisibility(VISIBLE);
        mImgMZ.setVisibility(VISIBLE);
        mImgBZ.setVisibility(VISIBLE);
        for (Animator anim : mWeakAnims) {
            anim.start();
        }
    }

    private void startConnectAnim() {
        stopConnectAnim();
        stopWeakAnim();
        // Cleared only after stopConnectAnim has set it and cancelled, so those cancels' end
        // callbacks see true and do not chain, while the new run does.
        mIsCancelConnectAnim = false;
        mImgClock.setImageResource(R.drawable.idr_awaken_anim_doorbell);
        mImgBg.setImageResource(R.drawable.idr_awaken_anim_bg);
        if (mConnectAnims == null) {
            mConnectAnims = new Animator[2];
            // Shake amplitude is 4 dp in pixels; at a density of 2.0 that gives 8.
            int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            // shake the doorbell left and right, then fade the "zzz" image, and loop
            ValueAnimator valueAnimator = ValueAnimator.ofInt(offset, 0, -offset, 0, offset, 0, -offset, 0, offset, 0, -offset, 0);
            valueAnimator.setDuration(800);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // scrollTo shifts the image's content inside its bounds, so the layout itself
                    // does not move.
                    mImgClock.scrollTo(value, 0);
                }
            });
            mConnectAnims[0] = valueAnimator;
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after a cancel, so this flag keeps a
                    // cancel from starting the fade.
                    if (mIsCancelConnectAnim) {
                        return;
                    }
                    mConnectAnims[1].start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Returns the doorbell content to its rest position if cancelled mid-swing.
                    mImgClock.scrollTo(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Second animator reuses the variable: it fades the top image from opaque to
            // transparent in 800 ms.
            valueAnimator = ValueAnimator.ofFloat(1, 0);
            valueAnimator.setDuration(800);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mImgShowZZZZ.setAlpha(value);
                }
            });
            mConnectAnims[1] = valueAnimator;
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mIsCancelConnectAnim) {
                        return;
                    }
                    // Restarts the shake to close the loop; one full cycle is 800 ms of shake plus
                    // 800 ms of fade.
                    mConnectAnims[0].start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mImgShowZZZZ.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // Transparent until the fade first sets alpha to 1, so the top image stays unseen during
        // the first shake.
        mImgShowZZZZ.setAlpha(0);
        mImgShowZZZZ.setVisibility(VISIBLE);
        mConnectAnims[0].start();
    }

    private void stopConnectAnim() {
        mIsCancelConnectAnim = true;
        if (mConnectAnims != null) {
            mConnectAnims[0].cancel();
            mConnectAnims[1].cancel();
        }
        mImgShowZZZZ.setVisibility(INVISIBLE);
        mImgClock.scrollTo(0, 0);
    }

    public void stopAll() {
        // Public stop that also takes the view out of layout.
        setVisibility(GONE);
        stopWeakAnim();
        stopConnectAnim();
    }
	
    private void stopAllAnimation() {
        stopWeakAnim();
        stopConnectAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loops repeat without end, so they are stopped once the view leaves the window.
        stopAll();
    }

    /**
     * Wake states passed to setState; each carries an int code in nativeInt.
     */
    public enum State {
        IDR_AWAKEN(10000),// 正在唤醒
        IDR_WEAK_SUCCESS(10001),// 唤醒成功（连接成功）
        IDR_WEAK_FAILURE(10002),// 唤醒失败（连接失败）
        IDR_NO_WEAK(10003),// 当前没有唤醒

        IDR_SLEEP(10004),// 休眠
        IDR_UN_WEAK_UP(1005), //唤醒失败
        IDR_OFF_LINE(1006); //设备离线

        final int nativeInt;

        private State(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public void setState(State state) {
        // No-op when the background image was not found in the inflated layout.
        if (mImgBg == null) {
            return;
        }
        // Shown first for every state; IDR_WEAK_SUCCESS then hides it again through stopAll.
        setVisibility(VISIBLE);
        switch (state) {
            // Only swaps the background; any loop already running keeps going.
            case IDR_NO_WEAK:
                mImgBg.setImageResource(R.drawable.idr_awaken_anim_bg);
                break;
            case IDR_SLEEP:
                startSleepAnim();
                break;
            case IDR_AWAKEN:
                startWeak();
                break;
            case IDR_UN_WEAK_UP: //唤醒失败
                startUnWeakAnim();
                mImgBg.setImageResource(R.drawable.idr_state_un_wake_up_bg);
                break;
            case IDR_WEAK_SUCCESS:
                stopAll();
                break;
            // A failed wake uses the same sleep loop as IDR_SLEEP.
            case IDR_WEAK_FAILURE:
                startSleepAnim();
                break;
            case IDR_OFF_LINE:
                // Stops both loops but leaves the view visible with the offline background.
                stopAllAnimation();
                mImgBg.setImageResource(R.drawable.idr_state_offline_bg);
                break;
        }
    }
}
