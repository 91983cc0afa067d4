/*
 * Extends the detection view to collect face features over several frames while a progress bar
 * fills. After the first layout in which the overlay has a face bound, it adds a progress bar 10%
 * larger than that bound and creates a FeatureExtractProxy. Each detection result then goes to the
 * proxy. The proxy resumes frame acceptance after each step through onOnceExtractDone and stops
 * detection on completion. Because continueAcceptAfterPreDetectDone returns false, frames stay
 * blocked after every detection until the proxy reports back.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.v.FeatureExtractProxy;

import java.util.Arrays;

public class FaceFeatureExtractView extends FaceDetectView implements
        ViewTreeObserver.OnGlobalLayoutListener,
        FeatureExtractProxy.ExtractListener {

    private FeatureExtractProgressBar mExtractProgressBar;
    private FeatureExtractProxy mExtractProxy;      //人脸特征提取代理类，处理UI层面的进度显示等逻辑
    /**
     * Guards the one-time setup in onGlobalLayout.
     */
    private boolean once = true;

    public FaceFeatureExtractView(@NonNull Context context) {
        super(context);
    }

    public FaceFeatureExtractView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFeatureExtractView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        //监听SurfaceDrawView的尺寸，获得绘制框的尺寸
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    public void onDetectComplete(int result, FaceFeature[] faceFeatures) {
        super.onDetectComplete(result, faceFeatures);

        // Results that arrive before the proxy exists just resume frame acceptance, since nothing
        // else would clear the gate.
        if (null == mExtractProxy) {
            restartAccept();
            return;
        }

        extractFaceFeatures(faceFeatures);
    }


    private void extractFaceFeatures(FaceFeature[] faceFeatures) {
        // Only the first feature is used; a null or empty array passes null, which gives zero
        // progress.
        FaceFeature faceFeature = (null == faceFeatures) || (faceFeatures.length == 0) ? null : faceFeatures[0];
        mExtractProxy.validateFaceFeature(faceFeature);
    }

    /**
     * 添加人脸特征提取进度条
     *
     * @param width  宽度
     * @param height 高度
     */
    private void addExtractProgressBar(int width, int height) {

        mExtractProgressBar = new FeatureExtractProgressBar(getContext());
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        addView(mExtractProgressBar, layoutParams);
    }

    @Override
    public void onGlobalLayout() {

        // Runs only once, after the overlay has been measured and reports a non-null face bound;
        // until then the listener stays registered.
        if (once && null != mSurfaceDrawView
                && mSurfaceDrawView.getMeasuredHeight() > 0) {
            RectF rectF = mSurfaceDrawView.getFaceBoundRect();
            if (null != rectF) {
                int width = (int) rectF.width();
                int height = (int) rectF.height();

                //添加进度条
                addExtractProgressBar((int) (width * 1.1f), (int) (height * 1.1f));

                //初始化 特征提取代理
                initFeatureExtractProxy();

                once = false;

                //移除全局计算监听器
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * 初始化人脸特征提取代理
     */
    private void initFeatureExtractProxy() {
        mExtractProxy = new FeatureExtractProxy(getContext(), mExtractProgressBar);
        mExtractProxy.setExtractListener(this);
    }


    @Override
    public void onOnceExtractDone(float totalProgress) {

        Log.e("onOnceExtractDone", "p :" + totalProgress);
        //控制业务层面的人脸检测，进行下一次特征提取
        restartAccept();
    }


    @Override
    public void onFeatureExtractComplete(float[] featureId) {

        // Stops further frames; the completed features are only logged here.
        stopFaceDetect();


        Log.e("FeatureExtractComplete", Arrays.toString(featureId));

    }

    @Override
    protected boolean continueAcceptAfterPreDetectDone() {
        return false;
    }
}
