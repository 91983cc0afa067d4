/*
 * Turns a stream of per-frame face detection results into an animated progress bar and, once
 * progress reaches 100, saves the first accepted feature vector. validateFaceFeature is called
 * once per result and picks an increment. changeProgressBar either reports the unchanged total at
 * once (zero increment) or animates the increment. When the animation ends, the increment is added
 * to totalProgress and the listener is told; at 100 or more the stored features are written and
 * reported. The first successful frame's features become the reference that every later frame is
 * scored against.
 */
package com.xm.linke.face.detect.v;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.utils.FaceFeatureIo;
import com.xm.linke.face.detect.w.FeatureExtractProgressBar;

/**
 * 人脸特征提取代理类，专门处理UI层面的动画播放和进度显示
 */
public class FeatureExtractProxy {

    private Context mContext;
    /**
     * Most progress one matching frame can add; it is scaled by the frame's similarity to the
     * reference.
     */
    private static final int PROGRESS_FRAME = 50;
    /**
     * Only advanced when an animation ends; the update listener also reads it as the base of the
     * drawn progress.
     */
    private float totalProgress = 0;                //总进度
    /**
     * Set once, from the first frame with detectResult 0, and never replaced; it is also what gets
     * written and reported on completion.
     */
    private float faceFeatureArray[];               //第一帧的人脸特征数据
    private FeatureExtractProgressBar mExtractProgressBar;

    private ExtractListener mExtractListener;
    private boolean isExtractTimerRunning;

    public FeatureExtractProxy(Context context, FeatureExtractProgressBar extractProgressBar) {
        mContext = context;
        mExtractProgressBar = extractProgressBar;
    }


    public void setExtractListener(ExtractListener extractListener) {
        mExtractListener = extractListener;
    }

    /**
     * The first good frame gives 50. A later frame gives 50 × similarity when similarity is at
     * least 0.6. Anything else, including null or detectResult -4, gives 0. Example: a similarity
     * of 0.8 adds 40, so 50 + 40 = 90, and the next such frame passes 100.
     */
    public void validateFaceFeature(FaceFeature faceFeature) {

        float percent = 0;
        if (null != faceFeature) {
            if (faceFeature.detectResult == 0) {
                if (null == faceFeatureArray) {//记录数据直接获取进度
                    faceFeatureArray = faceFeature.featureId;
                    percent = 50;
                } else {
                    float similarity = FaceDetector.faceSimilarityScore(faceFeatureArray, faceFeature.featureId);
                    //超过0.6算一帧,未达到的开启定时
                    if (similarity < 0.6f) {
                        startExtractTimer();
                    } else {
                        if (isExtractTimerRunning) {
                            stopExtractTimer();
                        }
                        percent = PROGRESS_FRAME * similarity;
                    }
                }
            } else if (faceFeature.detectResult == -4) {
                //未达到的开启定时
                startExtractTimer();
            }
        }

        changeProgressBar(percent);
    }


    private void changeProgressBar(float frameProgress) {

        // A zero increment still reports the current total; the listener in FaceFeatureExtractView
        // uses this callback to start accepting frames again after a rejected frame.
        if (frameProgress == 0) {
            onOnceExtractDone(totalProgress);
        } else {
            doAnimationForProgressBar(frameProgress);
        }
    }

    private void doAnimationForProgressBar(final float increment) {

        // Animates from 0 to the increment over 500 ms and draws totalProgress plus the current
        // value, so the bar slides from the old total to the new one before totalProgress itself
        // changes.
        ValueAnimator animator = ValueAnimator.ofFloat(0, increment);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                //获取当前新增量值
                float animatedValue = (float) animation.getAnimatedValue();
                //进度条设置进度
                mExtractProgressBar.setProgress(totalProgress + animatedValue);
            }
        });

        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //更新总进度条
                totalProgress += increment;
                //回调
                onOnceExtractDone(totalProgress);

                // The test is >= because increments can overshoot, e.g. 90 + 45 = 135.
                if (totalProgress >= 100) {
                    onFeatureExtractComplete();
                }

            }
        });

    }

    private void onOnceExtractDone(float totalProgress) {
        if (null != mExtractListener) {
            mExtractListener.onOnceExtractDone(totalProgress);
        }
    }

    private void onFeatureExtractComplete() {
        // The login type picks which saved setting names the written features: type 1 uses one
        // key, types 5 to 7 another, and any other type leaves nameId null.
        int type = DataCenter.Instance().getLoginSType(mContext);
        String nameId = null;
        if (type == 1) {
            nameId = SPUtil.getInstance(mContext).getSettingParam("user_username", "");
        } else if (type == 5
                || type == 6
                || type == 7) {
            nameId = SPUtil.getInstance(mContext).getSettingParam("user_sys_username_wechat", "");
        }

        boolean success = false;
        try {
            // A failed write is caught and only logged; the listener is told of completion either
            // way.
            success = FaceFeatureIo.writeFaceFeatureToLocal(nameId, faceFeatureArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("feature proxy", "write feature " + success);


        if (null != mExtractListener) {
            mExtractListener.onFeatureExtractComplete(faceFeatureArray);
        }
    }


    private void startExtractTimer() {

    }

    private void stopExtractTimer() {

    }


    /**
     * Progress after each frame, and the reference features when extraction completes.
     */
    public interface ExtractListener {

        void onFeatureExtractComplete(float[] featureId);

        void onOnceExtractDone(float totalProgress);

    }

}
