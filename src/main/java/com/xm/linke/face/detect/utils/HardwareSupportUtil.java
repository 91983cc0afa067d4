/*
 * Answers camera hardware questions: whether the requested lens is present, which supported
 * picture size is narrowest, and the display's current rotation in degrees.
 */
package com.xm.linke.face.detect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class HardwareSupportUtil {
    /**
     * 判断手机设备是否支持对应
     */
    public static boolean supportCamera(Context context, int cameraFacing) {
        // Facing 1 checks the front camera feature and 0 the back one, matching the
        // Camera.CameraInfo facing constants. Any other value gives false.
        return cameraFacing == 1 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || cameraFacing == 0 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    public  static Camera.Size getMinSupportCameraSize(Camera camera){
        List<Camera.Size> cameraSizes =  camera.getParameters().getSupportedPictureSizes();
        if (cameraSizes.isEmpty()) {
            return null;
        }else if (cameraSizes.size() == 1){
            return cameraSizes.get(0);
        }else {
            int width = cameraSizes.get(0).width;
            int index = 0;
            // Only width is compared, and on a tie the earlier size wins because the test is
            // strictly less than.
            for (int i = 0; i < cameraSizes.size(); i++) {
                if (cameraSizes.get(i).width < width) {
                    index = i;
                    width = cameraSizes.get(i).width;
                }
            }
            return cameraSizes.get(index);
        }
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Rotation values outside the four Surface constants fall back to 0.
        return 0;
    }
}
