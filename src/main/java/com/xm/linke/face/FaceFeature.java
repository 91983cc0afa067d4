package com.xm.linke.face;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * One face the face library found in a picture (FaceDetector fills it): detectResult 0 for a
 * usable face (negative: why not, e.g. -2, -4), where it is (faceRect, in the picture's pixels),
 * its landmark points and the points of its organs, and its feature vector (featureId) that two
 * faces are compared by (FaceDetector.faceSimilarityScore).
 */
public class FaceFeature {
    public int detectResult;
    public RectF faceRect;
    public Point[] pointArray;
    public Point[] pointOrganArray;
    public float[] featureId;
}
