/*
 * Static bindings to the native faceJni library, which is loaded when the class initializes, for
 * YUV to ARGB conversion, face detection, liveness checking, feature extraction and similarity
 * scoring. The detect and extract calls take ARGB pixels, their size and a model path.
 */
package com.xm.linke.face;

public class FaceDetector {
    static {
        System.loadLibrary("faceJni");
    }

    public static native void decodeYUV420P(int[] argb, byte[] yuv420p, int width, int height);

    public static native void decodeYUV420SP(int[] argb, byte[] yuv420sp, int width, int height);

    public static native int faceDetect(int[] argb, int width, int height, String assetsPath);

    public static native FaceFeature[] faceDetectV2(int[] argb, int width, int height, String assetsPath);

    public static native int getFacesCount();

    public static native int aliveDetect(int[] argb, int width, int height, String assetsPath);

    public static native FaceFeature[] getfeat(int[] argb, int width, int height, String assetsPath);

    public static native float faceSimilarityScore(float[] feat1, float[] feat2);

    public static final int MIN_FACE_PIX = 300;

    /**
     * FaceDetectPresent treats a score strictly above this value as the same face.
     */
    public static final float SIMILARITY_THRESH_HOLD_FOR_UNLOCK = 0.6f;
    public static final float SIMILARITY_THRESH_HOLD_FOR_EXTRACT = 0.6f;
}
