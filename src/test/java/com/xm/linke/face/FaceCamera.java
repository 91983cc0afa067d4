package com.xm.linke.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.PersonalSettingActivity;
import com.xm.csee.R;
import com.xm.linke.face.detect.w.FaceDetectView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the phone's front camera (mounted at 270 degrees, fixed focus, camera permission
 * granted) and what it sees: a skin-toned oval with two dark eyes, eyeY pixels above the middle.
 */
final class FaceCamera {
    static final int W = 640, H = 480;

    private FaceCamera() {
    }

    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(1, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera c = Camera.open(1);
        shadowOf(c.getParameters()).setSupportedFocusModes("fixed");
        c.release();
    }

    /** An NV21 preview frame: grey, with a face in the middle. */
    static byte[] face(int eyeY) {
        byte[] f = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double dx = (x - W / 2) / 100.0, dy = (y - H / 2) / 120.0;
                boolean skin = dx * dx + dy * dy <= 1;
                boolean eye = Math.abs(Math.abs(x - W / 2) - 40) < 15 && Math.abs(y - H / 2 + eyeY) < 10;
                f[y * W + x] = (byte) (!skin ? 128 : eye ? 110 : 174);
                int c = W * H + (y / 2) * W + (x / 2) * 2;
                f[c] = (byte) (skin ? 153 : 128);
                f[c + 1] = (byte) (skin ? 106 : 128);
            }
        }
        return f;
    }

    /**
     * The phone shows the screen (draws its first frame, where the face circle's bound is
     * measured, and lays it out again), the preview surface appears, and the camera hands the
     * view the frame until done holds.
     */
    static void look(Activity activity, FaceDetectView view, byte[] frame, BooleanSupplier done) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        decor.requestLayout();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof SurfaceView) {
                SurfaceView surface = (SurfaceView) view.getChildAt(i);
                for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                    cb.surfaceCreated(surface.getHolder());
                }
            }
        }
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            view.onPreviewFrame(frame, null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** As the user does it: the face switch in the app preferences, then the camera screen. */
    static CameraActivity enrol(String user) throws InterruptedException {
        install();
        Application app = RuntimeEnvironment.getApplication();
        DataCenter.Instance().setLoginSType(1);
        SPUtil.getInstance(app).setSettingParam("user_username", user);
        PersonalSettingActivity settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        assertTrue(settings.findViewById(R.id.switch_face_detect).isShown());
        settings.findViewById(R.id.switch_face_detect).findViewById(R.id.lsi_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        look(camera, camera.findViewById(R.id.face_detect_view), face(30), camera::isFinishing);
        shadowOf(settings).receiveResult(intent, shadowOf(camera).getResultCode(), null);
        return camera;
    }
}
