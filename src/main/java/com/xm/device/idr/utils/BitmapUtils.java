/*
 * Gaussian-blurs a Bitmap with the RenderScript blur intrinsic and writes the result back into the
 * same Bitmap, which is then returned. The row-band overload falls back to whole-image blur on
 * older platforms, and that overload returns the input untouched below API 17.
 */
package com.xm.device.idr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapUtils {

    /**
     * 高斯模糊(RenderScript，API>=17)
     * @param context 上下文
     * @param bitmap 模糊Bitmap
     * @param radius 模糊半径
     * @return 模糊后的Bitmap
     */
    public static Bitmap rsBlur(Context context, Bitmap bitmap, int radius){
        // The blur intrinsic needs API 17, so older devices get the bitmap back unblurred.
        if(Build.VERSION.SDK_INT < 17){
            return bitmap;
        }

        RenderScript renderScript = RenderScript.create(context);
        try {
            Allocation allocation = Allocation.createFromBitmap(renderScript, bitmap);

            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, allocation.getElement());
            scriptIntrinsicBlur.setInput(allocation);
            scriptIntrinsicBlur.setRadius(radius);
            // Input and output share one allocation, and copyTo overwrites the caller's pixels.
            scriptIntrinsicBlur.forEach(allocation);
            allocation.copyTo(bitmap);

            renderScript.destroy();
        }catch (Exception e){
            renderScript.destroy();
        }
        return bitmap;
    }

    /**
     * 高斯模糊(RenderScript, API>=21，含局部模糊功能)
     * @param context 上下文
     * @param bitmap 模糊Bitmap
     * @param radius 模糊半径
     * @param starty 模糊开始点Y(bitmap上的值)
     * @param endy 模糊结束点Y(bitmap上的值)
     * @return 局部模糊后的Bitmap
     */
    public static Bitmap rsBlur(Context context, Bitmap bitmap, int radius, int starty, int endy){
        // Launch options on the intrinsic need API 21; below that, the whole image is blurred
        // instead of the band.
        if(Build.VERSION.SDK_INT < 21){
            return rsBlur(context, bitmap, radius);
        }

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, input.getElement());
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(radius);
        Script.LaunchOptions options = new Script.LaunchOptions();
        // Only rows from starty up to, but not including, endy are processed. For example, 200 and
        // 400 on a 400-row bitmap blur the lower half.
        options.setY(starty, endy);
        scriptIntrinsicBlur.forEach(input, options);
        input.copyTo(bitmap);

        rs.destroy();
        return bitmap;
    }
}
