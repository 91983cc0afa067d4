package com.xm.facedetect.p;

import android.graphics.Bitmap;

/**
 * The face detection work a face view hands off (FaceDetectPresent): find the faces in a picture
 * (a file, a bitmap or its ARGB pixels) on channel chn, compare two feature vectors, and drop the
 * detection still running. Results reach the view through IFaceDetectView.
 */
public interface IFaceDetectPresent {
    void faceDetect(int chn, String path);

    void faceDetect(int chn, Bitmap bitmap);

    void faceDetect(int chn, int[] data, int width, int height);

    void compareFaceFeature(float[] local, float[] match);

    void disPosable();
}
