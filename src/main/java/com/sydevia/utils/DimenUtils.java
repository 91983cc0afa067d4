/*
 * Picks, from a fixed table of screen resolutions, the entry nearest to an image size and returns
 * it as text such as "1080x1920". The image size is first laid out as portrait, with the sides
 * swapped for any other orientation. Then each table row is scored by its straight-line distance
 * to that size, and the scores are sorted so the smallest wins.
 */
package com.sydevia.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DimenUtils {

    public static final String TAG = "DimenUtils";

    /**
     * Each row is {short side, long side}, matching the portrait-ordered target. On equal
     * distances the earlier row wins, because Collections.sort is stable.
     */
    public static int[][] deimens =
            new int[][]{
                    { 320, 480 },//1.50
                    { 720, 1080 },//1.50
                    { 720, 1280 },
                    { 480, 800 },
                    { 600, 800 },
                    { 480, 854 },
                    { 540, 960 },//1.77
                    { 1536, 2048 },
                    { 1080, 1920 },//1.77
                    { 1152, 1920 },//1.66
                    { 1200, 1920 },//1.60
            };

    public static String getSuitableLogoDimen(float imageWidth, float imageHeight, int targetOrientation) {
        // Only ORIENTATION_PORTRAIT keeps width and height as given. Example: a 1920x1080
        // landscape image becomes 1080x1920, which is at distance 0 from {1080,1920}.
        int targetWidth = (int) (targetOrientation == Configuration.ORIENTATION_PORTRAIT ? imageWidth : imageHeight);
        int targetHeight = (int) (targetOrientation == Configuration.ORIENTATION_PORTRAIT ? imageHeight : imageWidth);
        List<Bundle> tempList = new ArrayList<>();
        for (int i = 0; i < deimens.length; i++) {
            Bundle bundle = new Bundle();
            // The Euclidean distance is truncated to int. Example: 700x1300 against {720,1280}
            // gives sqrt(400+400)=28.28, stored as 28.
            int d_value = (int) Math.sqrt((Math.pow(targetWidth - deimens[i][0], 2) + Math.pow(targetHeight - deimens[i][1], 2)));
            Log.e(TAG, "d_value:" + d_value);
            bundle.putInt("d_value", d_value);
            bundle.putString("deimes", deimens[i][0] + "x" + deimens[i][1]);
            tempList.add(bundle);
        }

        Collections.sort(tempList, new Comparator<Bundle>() {
            @Override
            public int compare(Bundle bundle1, Bundle bundle2) {
                return bundle1.getInt("d_value") - bundle2.getInt("d_value");
            }
        });
        Log.e(TAG, "width:" + targetWidth + "height:" + targetHeight);
        Log.e(TAG, "first:" + tempList.get(0).getString("deimes") + "end:" + tempList.get(tempList.size() - 1).getString("deimes"));
        // The table is non-empty, so index 0 exists and holds the smallest distance.
        return tempList.get(0).getString("deimes");
    }
}
