/*
 * Builds rotation animations chosen by type and direction. For ROTATE with a counter-clockwise
 * direction it stores in the animation field a single decelerating turn around the view's centre
 * that keeps its final state. When that turn ends, its listener builds a quick, endlessly
 * repeating clockwise turn with linear pacing.
 */
package com.sydevia.manager;

import android.graphics.Path;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationManager
{
    public enum AnimationType
    {
        ROTATE
    }

    private Animation animation;

    public AnimationSet addAnimation(AnimationType type, Path.Direction dir)
    {
        switch (type)
        {
            case ROTATE:
            {
                if (dir == Path.Direction.CW)
                {

                }
                else if (dir == Path.Direction.CCW)
                {
                    // Rotates from 0 to -360 degrees, one full counter-clockwise turn, pivoting at
                    // half the view's width and height (RELATIVE_TO_SELF 0.5f).
                    animation = new RotateAnimation(0f,-360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // 设置保持动画最后的状态
                    animation.setFillAfter(true);
                    // 设置动画时间
                    animation.setDuration(1500);
                    // 设置动画的重复次数
                    animation.setRepeatCount(0);
                    // 设置动画的插入器
                    animation.setInterpolator(new DecelerateInterpolator());
                    // The follow-up rotation is built only when the 1500 ms turn finishes, as a
                    // new animation object each time.
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        // Each end creates a 200 ms turn from 0 to 360 degrees with a repeat count
                        // of -1, linear pacing and no fill-after, so it repeats until cancelled.
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // 设置匀速旋转
                            Animation animation1 = new RotateAnimation(0f,360f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            // 设置保持动画最后的状态
                            animation1.setFillAfter(false);
                            // 设置动画时间
                            animation1.setDuration(200);
                            // 设置动画的重复次数 -1为重复
                            animation1.setRepeatCount(-1);
                            // 动画的重复模式
                            animation1.setRepeatMode(Animation.INFINITE);
                            // 设置动画的插入器
                            animation1.setInterpolator(new LinearInterpolator());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
                }
                break;
            }
            default:
                break;
        }
        return null;
    }
}
