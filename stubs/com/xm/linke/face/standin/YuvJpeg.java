// Stand-in for the phone's JPEG encoder of camera frames (YuvImage.compressToJpeg, native code
// that Robolectric does not provide: without it the call writes nothing). Bound as a shadow
// (listed in src/test/resources/robolectric.properties): the NV21 region YuvImage hands over is
// converted to ARGB (FaceJni.argb) and written with Bitmap.compress; other formats give false.
package com.xm.linke.face.standin;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class YuvJpeg {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                  int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        if (format != ImageFormat.NV21) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                argb[y * width + x] = FaceJni.argb(yuv[offsets[0] + y * strides[0] + x], yuv[vu + 1], yuv[vu]);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
