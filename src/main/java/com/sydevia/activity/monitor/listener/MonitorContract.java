/*
 * Declares the callbacks a monitor screen implements to receive panorama drag start, preview image
 * path, drag end and panorama load results.
 */
package com.sydevia.activity.monitor.listener;

import android.graphics.Bitmap;

public class MonitorContract {

    public interface IMonitorView {

        void onPanoramaPTZStart();

        void onPanoramaPTZMove(String bitmapPath);

        void onPanoramaPTZEnd();

        void onShowPanorama(boolean isSuccess, Bitmap bitmap, int horSteps, int horNow);

    }
}
