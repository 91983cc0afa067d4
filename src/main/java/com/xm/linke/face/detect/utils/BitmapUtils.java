/*
 * Decodes image files at a reduced size, reads a bitmap's pixels, converts them between ARGB ints
 * and packed three- or four-byte channel arrays, and shrinks bitmaps by scaling or by taking one
 * pixel per block. Both sample-size helpers divide the image sides by the larger of the two limits
 * and round the result. That factor sets the reduced decode in decodeBitmap and the block size in
 * bitmapPixelsCollect. Pixel arrays are row-major with one int per pixel, so a pixel's index is
 * y*width+x.
 */
package com.xm.linke.face.detect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.nio.ByteBuffer;

public class BitmapUtils {


    public static Bitmap decodeBitmap(String path) {
        // A null or empty path returns null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inPreferredConfig = Bitmap.Config.RGB_565;

        // With bounds-only decoding, the first decodeFile returns no pixels. It only fills
        // outWidth and outHeight, which calculateInSampleSize reads before the real decode.
        op.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, op);

        op.inSampleSize = calculateInSampleSize(op, 480, 720);

        op.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(path, op);
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 1920x1080 source against 480x720 divides by 720. That gives heightRatio
        // round(1.5)=2 and widthRatio round(2.67)=3, so the sample size is 3.
        if (height > reqHeight || width > reqWidth) {
            int minSideLength = reqHeight > reqWidth ? reqHeight : reqWidth;

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) minSideLength);
            final int widthRatio = Math.round((float) width / (float) minSideLength);
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 计算得到压缩比
     */
    public static int calculateInSampleSize(int realWidth, int realHeight, int limitWidth, int limitHeight) {
        int inSampleSize = 1;
        if (realHeight > limitHeight || realWidth > limitWidth) {
            int minSideLength = limitHeight > limitWidth ? limitHeight : limitWidth;
            int heightRatio = Math.round((float) realHeight / (float) minSideLength);
            int widthRatio = Math.round((float) realWidth / (float) minSideLength);
            // max keeps the factor at least 1 when both ratios round to 0. For example, 150x300
            // against limits 100x1000 gives ratios of 0.15 and 0.3.
            inSampleSize = Math.max(1, heightRatio > widthRatio ? heightRatio : widthRatio);
        }
        return inSampleSize;
    }

    public static int[] getBitmapPixelsData(Bitmap bitmap) {
        int[] pixels;
        // A null or recycled bitmap yields an empty array instead of reading pixels.
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        } else {
            pixels = new int[0];
        }

        return pixels;
    }
    public static byte[] getBitmapPixelsData2(Bitmap bitmap){
        // Bytes come in the bitmap's own memory layout, so their count and channel order depend on
        // its config.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static int[] argb2rgb(int[] pixelsArray){
        int[] result = new int[pixelsArray.length];
        for(int i = 0; i < pixelsArray.length; ++i) {
            int pixelARGB = pixelsArray[i];
            // Color.rgb sets alpha to 255, so every output pixel is opaque.
            result[i] = Color.rgb(Color.red(pixelARGB), Color.green(pixelARGB), Color.blue(pixelARGB));
        }
        return result;
    }
    
    public static byte[] argb2bgr(int[] pixels){
        byte[] b2 = new byte[pixels.length*3];
        for (int i = 0,l = pixels.length;i<l;i++){
            // The cast keeps the low 8 bits, so channel values above 127 read as negative bytes.
            b2[i*3] = (byte) Color.blue(pixels[i]);
            b2[i*3+1] = (byte) Color.green(pixels[i]);
            b2[i*3+2] = (byte) Color.red(pixels[i]);
        }
        return b2;
    }
    public static byte[] rgb2bgr(byte[] rgb){
        byte[]b =new byte[rgb.length];
        for (int i = 0;i<rgb.length/3;i++){
            // Only the first and third bytes of each triplet swap places. Bytes past the last
            // whole triplet stay 0.
            b[i*3] = rgb[i*3+2];
            b[i*3+1] = rgb[i*3+1];
            b[i*3+2] = rgb[i*3];
        }
        return b;
    }
    
    public static byte[] argb2bgr(byte[] rgb){
        byte[]b =new byte[rgb.length*3/4];
        for (int i = 0;i<rgb.length/4;i++){
            // Each 4-byte group [a,b,c,d] becomes [d,c,b], and the byte at offset 0 is dropped.
            b[i*3] = rgb[i*4+3];
            b[i*3+1] = rgb[i*4+2];
            b[i*3+2] = rgb[i*4+1];
        }
        return b;
    }
    
    /**
     *  像素转化为连续的三通道数据
     */
    public static byte[] pixels2rgb(int[] pixelsArray){
        byte[] rgb = new byte[pixelsArray.length*3];
        for (int i =0, length = pixelsArray.length;i<length;i++){
            int rgbRow = pixelsArray[i];
            rgb[i*3] = (byte) Color.red(rgbRow);
            rgb[i*3+1] = (byte) Color.green(rgbRow);
            rgb[i*3+2] = (byte) Color.blue(rgbRow);
        }
        return rgb;
    }
    
    public static int[] rgb2pixel(byte[] rgb){
        int[] rgbRows = new int[rgb.length/3];
        for (int i =0;i<rgbRows.length;i++){
            // Masking with 0xFF turns signed bytes back into 0..255, so byte -1 becomes 255 rather
            // than a negative channel.
            rgbRows[i] = Color.rgb(rgb[i*3] & 0xFF,rgb[i*3+1] & 0xFF,rgb[i*3+2] & 0xFF);
        }
        return rgbRows;
    }
    
    public static Bitmap resizeBitmap(Bitmap bitmap,float scale){
        // scale divides the size, and values below 1 return the same bitmap object.
        if (scale<1){
            return bitmap;
        }
        int width = (int) (bitmap.getWidth()/scale);
        int height = (int) (bitmap.getHeight()/scale);
        
        // If dividing would make a side smaller than 200, scale is reset so the width lands at
        // 200. For example, 600x400 with scale 4 would give 150x100, so scale becomes 3 and the
        // output is 200x133. A source narrower than 200 gets a scale below 1 and is enlarged.
        if (width<200||height<200){
            scale = (bitmap.getWidth())/200f;
        }
        Matrix matrix = new Matrix();
        float scaleNum = 1/scale;
        matrix.postScale(scaleNum, scaleNum);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }
    
    
    public static int[] bitmapPixelsCollect(Bitmap bitmap ,int limitWidth,int limitHeight) {
        int[] pixels = BitmapUtils.getBitmapPixelsData(bitmap);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int inSampleSize = BitmapUtils.calculateInSampleSize(width, height, limitWidth, limitHeight);
        int[] newPixels = new int[pixels.length / inSampleSize / inSampleSize];
        int index = 0;
        // Starting at half the block size picks a pixel near the middle of each block. With factor
        // 3 on 1920x1080, rows 1,4,… and columns 1,4,… give 360x640 = 230400 samples, which
        // exactly fills the array.
        for (int i = inSampleSize/2; i < height; i += inSampleSize) {
            for (int j = inSampleSize/2; j < width; j += inSampleSize) {
                // the sampled grid can hold a few more points than the array
                if (index < newPixels.length) {
                    newPixels[index++] = pixels[i * width + j];
                }
            }
        }
        return newPixels;
    }
}
