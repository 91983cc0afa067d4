/*
 * Two-state image toggle that keeps two image resources, the value each one stands for, and which
 * of the two is current, so an ImageView can be set from a value or flipped.
 */
package com.sydevia.entity;

import android.widget.ImageView;

public class ImageCheckObject {
    int[] src = new int[2];
    int[] value = new int[2];
    int index = 0;

    public ImageCheckObject() {
    }

    public ImageCheckObject(int resId1, int value1, int resId2, int value2) {
        super();
        src[0] = resId1;
        src[1] = resId2;
        value[0] = value1;
        value[1] = value2;
    }

    public int GetValue() {
        return value[index];
    }

    // 兼容两种值，如果值是其中一个，那么使用该值去初始化，
    public int SetValue(ImageView view, int val) {
        // Only an exact match with the second value selects index 1; any other value, even one
        // matching neither, falls back to the first pair.
        index = val == value[1] ? 1 : 0;

        view.setImageResource(src[index]);
        return value[index];
    }

    /**
     * 切换到另一个值并刷新图片
     * @param view
     * @return
     */
    public int SetValue2(ImageView view) {
        index = index == 0 ? 1 : 0;
        view.setImageResource(src[index]);
        return value[index];
    }
}
