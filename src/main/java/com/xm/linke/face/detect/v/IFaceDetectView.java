package com.xm.linke.face.detect.v;

import android.graphics.RectF;

import com.xm.linke.face.FaceFeature;

/**
 * The view side of face detection (FaceDetectView): the size of the camera preview and the bound
 * the faces are mapped into, and the progress, errors and results the presenter reports.
 */
public interface IFaceDetectView {
    int getPreviewWidth();

    int getPreviewHeight();

    RectF getFaceDetectBoundRectF();

    void onDetectProcessing(int chn, CharSequence desc);

    void onDetectProcessError(String msg);

    void onDetectComplete(int chn, FaceFeature[] faceFeatures);

    void onStartCheckFaceFeature();

    void onCompareFaceFeatureDone(boolean matched, float similarity);
}
