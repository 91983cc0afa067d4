// Stand-in for the native face library (libfaceJni, not served) behind the native methods of
// com.xm.linke.face.FaceDetector. Under Robolectric it is bound to them as a shadow (listed in
// src/test/resources/robolectric.properties), which also skips the class's loadLibrary.
// No real face recognition; a plain rule, the same on every machine:
// - A face is the box around the skin-toned pixels of a picture (R > 95, G > 40, B > 20, R > G,
//   R > B, R - min(G, B) > 15, |R - G| > 15), found when there are at least MIN_FACE_PIX of them;
//   at most one face per picture. Its detectResult is 0, or -2 (not facing the camera) when the
//   box is more than 1.5 times as wide as it is tall. pointArray holds the box's corners; no organs
//   are located (pointOrganArray is empty).
// - Its feature vector: the middle of the box (15% left out on each side, where a round face's box
//   holds background) cut into 8 x 8 cells, each cell's mean brightness, less the mean of all 64,
//   scaled to length 1 (all 0 for an even patch).
// - The similarity of two vectors is their dot product (the cosine), 0 when negative or when the
//   sizes differ: the same picture scores 1.
// - faceDetect answers the number of faces (0 or 1), -1 for no pixels; the model folder
//   (assetsPath) is not read. decodeYUV420P converts a YUV 4:2:0 planar frame (I420) to ARGB.
package com.xm.linke.face.standin;

import android.graphics.Point;
import android.graphics.RectF;

import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetector.class)
public class FaceJni {
    private static final int GRID = 8;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** One pixel from its Y, U (Cb) and V (Cr) bytes (BT.601), opaque. */
    static int argb(int y, int u, int v) {
        y = Math.max(0, (y & 0xff) - 16);
        u = (u & 0xff) - 128;
        v = (v & 0xff) - 128;
        int r = clamp((1192 * y + 1634 * v) >> 10);
        int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
        int b = clamp((1192 * y + 2066 * u) >> 10);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    @Implementation
    protected static void decodeYUV420P(int[] argb, byte[] yuv420p, int width, int height) {
        int uStart = width * height;
        int vStart = uStart + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * (width / 2) + x / 2;
                argb[y * width + x] = argb(yuv420p[y * width + x], yuv420p[uStart + c], yuv420p[vStart + c]);
            }
        }
    }

    private static boolean skin(int p) {
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }

    /** The faces in the picture: none, or the one box of skin-toned pixels. */
    private static FaceFeature[] find(int[] argb, int width, int height) {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (skin(argb[y * width + x])) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count < FaceDetector.MIN_FACE_PIX) {
            return new FaceFeature[0];
        }
        FaceFeature f = new FaceFeature();
        f.faceRect = new RectF(left, top, right + 1, bottom + 1);
        f.detectResult = f.faceRect.width() > 1.5f * f.faceRect.height() ? -2 : 0;
        f.pointArray = new Point[]{new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
        f.pointOrganArray = new Point[0];
        f.featureId = feature(argb, width, f.faceRect);
        return new FaceFeature[]{f};
    }

    private static float[] feature(int[] argb, int width, RectF box) {
        float x0 = box.left + box.width() * 0.15f, y0 = box.top + box.height() * 0.15f;
        float cw = box.width() * 0.7f / GRID, ch = box.height() * 0.7f / GRID;
        float[] v = new float[GRID * GRID];
        float mean = 0;
        for (int i = 0; i < v.length; i++) {
            int cx = (int) (x0 + (i % GRID) * cw), cy = (int) (y0 + (i / GRID) * ch);
            int ex = Math.max(cx + 1, (int) (x0 + (i % GRID + 1) * cw)), ey = Math.max(cy + 1, (int) (y0 + (i / GRID + 1) * ch));
            long sum = 0;
            for (int y = cy; y < ey; y++) {
                for (int x = cx; x < ex; x++) {
                    int p = argb[y * width + x];
                    sum += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                }
            }
            v[i] = (float) sum / ((ex - cx) * (ey - cy));
            mean += v[i] / v.length;
        }
        double norm = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] -= mean;
            norm += v[i] * v[i];
        }
        for (int i = 0; i < v.length; i++) {
            v[i] = norm < 1e-6 ? 0 : (float) (v[i] / Math.sqrt(norm));
        }
        return v;
    }

    private static boolean hasPixels(int[] argb, int width, int height) {
        return argb != null && width > 0 && height > 0 && argb.length >= width * height;
    }

    @Implementation
    protected static int faceDetect(int[] argb, int width, int height, String assetsPath) {
        return hasPixels(argb, width, height) ? find(argb, width, height).length : -1;
    }

    @Implementation
    protected static FaceFeature[] faceDetectV2(int[] argb, int width, int height, String assetsPath) {
        return getfeat(argb, width, height, assetsPath);
    }

    @Implementation
    protected static FaceFeature[] getfeat(int[] argb, int width, int height, String assetsPath) {
        return hasPixels(argb, width, height) ? find(argb, width, height) : null;
    }

    @Implementation
    protected static float faceSimilarityScore(float[] feat1, float[] feat2) {
        if (feat1 == null || feat2 == null || feat1.length != feat2.length) {
            return 0;
        }
        float dot = 0;
        for (int i = 0; i < feat1.length; i++) {
            dot += feat1[i] * feat2[i];
        }
        return Math.max(0, dot);
    }
}
