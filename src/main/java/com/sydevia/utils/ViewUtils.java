/*
 * Screen-coordinate helpers for centering a tip view over a target view, plus dp-to-pixel
 * conversion.
 */
package com.sydevia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {
    // 计算tip居中显示在目标View上时的坐标
    public static int[] getTipPositionWithView(View tip,View target) {
        // Example: a target at (100,200) sized 80x40 has center (140,220), and a 20x10 tip gets
        // (130,215). Sizes are 0 before layout.
        return new int[]{getViewCenterPoint(target)[0]-(tip.getWidth()/2),getViewCenterPoint(target)[1]-(tip.getHeight()/2)};
    }

    public static int[] getViewCenterPoint(View view) {
        return new int[]{(getPostionX(view)+(view.getWidth()/2)),(getPostionY(view)+(view.getHeight()/2))};
    }

    // 获取x坐标
    public static int getPostionX(View view) {
        return getPostion(view)[0];
    }

    public static int getPostionY(View view) {
        return getPostion(view)[1];
    }

    // 获取坐标x和y
    public static int[] getPostion(View view) {
        int[] xyPos = new int[2];
        // A null view yields (0,0).
        if (view != null) {
            view.getLocationOnScreen(xyPos);
        }
        return xyPos;
    }

    //dp转px
    public static int dp2px(Context context,int dp) {
        // applyDimension returns a float and the cast truncates: 3 dp at density 1.5 gives 4.5,
        // then 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
