/*
 * Shows a camera preview inside a FrameLayout, samples its frames and feeds them to a face
 * detection presenter, then reports results through callbacks. init sizes the preview surface from
 * the screen width and the preview aspect, and adds an overlay view with the same layout.
 * surfaceCreated opens the camera and registers this view for preview frames. Each frame that
 * passes the startup delay and the startFaceDetect/detecting gate is cropped to a square,
 * JPEG-encoded, decoded, rotated, mirrored and scaled before going to the presenter.
 * onDetectComplete maps the result to a code and message and, on success, saves the frame on an IO
 * thread and then uploads it. The detecting flag is the frame gate, which subclasses control
 * through continueAcceptAfterPreDetectDone, restartAccept and pauseAccept.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.xm.facedetect.p.IFaceDetectPresent;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.p.FaceDetectPresent;
import com.xm.linke.face.detect.utils.BitmapUtils;
import com.xm.linke.face.detect.utils.HardwareSupportUtil;
import com.xm.linke.face.detect.v.IFaceDetectView;
import com.sydevia.manager.OSS.OSSManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceDetectView extends FrameLayout implements IFaceDetectView, SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Camera index used for the support check, the first open and the orientation calculation.
     */
    private static final int CAMERA_ID = 1;
    private static final int PREVIEW_FRAME = 15; // 预览帧率
    private static final int SURFACE_WIDTH_LIMIT = 480;

    private int mCameraId = CAMERA_ID;
    /**
     * Computed by setCameraRotation and applied only when the preview starts, so it has to be set
     * before surfaceCreated to take effect.
     */
    private int mCameraPreviewRotation;
    private Camera mCamera;
    protected int mScreenWidth;
    protected int mScreenHeight;
    private LayoutParams mCommonLayoutParams;
    /**
     * Computed on the first processed frame and reused for every later one.
     */
    private Rect mYuvCropRegion;

    protected Context mContext;
    protected SurfaceDrawView mSurfaceDrawView;

    public IFaceDetectPresent mFaceDetectPresent;                    //检测接口的调用者
    protected SurfaceView mCameraSurface;              //提供相机预览界面
    protected WindowManager mWindowsManager;

    /**
     * Set by startFaceDetect and cleared by stopFaceDetect; frames are processed only while it is
     * true.
     */
    private boolean startFaceDetect;
    private Camera.Size mPreviewSize;
    /**
     * True while a frame is in detection; it blocks further frames until it is cleared again.
     */
    boolean detecting;
    private FaceDetectCallback mFaceDetectCallback;
    private FaceFeatureCompareCallback mFaceFeatureCompareCallback;
    /**
     * Preview start time; frames in the 500 ms after it are dropped.
     */
    private long startTime;
    /**
     * Last processed frame, copied when a successful detection is saved and recycled on detach.
     */
    private Bitmap bitmap;
    /**
     * Subscription of the image save task; disposed after its one emission or on detach.
     */
    private Disposable disposable;

    /**
     * 获取终端的宽和高
     */
    public void getWindowsInformation() {

        mWindowsManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Without a window service the screen size stays 0, which makes the preview surface 0
        // wide.
        if (null == mWindowsManager) return;
        Display defaultDisplay = mWindowsManager.getDefaultDisplay();
        defaultDisplay.getSize(size);

        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    public FaceDetectView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public FaceDetectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceDetectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {

        setBackgroundColor(Color.WHITE);
        // The screen size must be known before initCameraSurface, which derives the surface width
        // from it.
        getWindowsInformation();

        //检测接口调用者类
        mFaceDetectPresent = new FaceDetectPresent(getContext(), this);

        //不支持相机
        if (!HardwareSupportUtil.supportCamera(getContext(), CAMERA_ID)) {
            // In this branch no surface or overlay is added, so mSurfaceDrawView and
            // mCommonLayoutParams stay null.
            Toast.makeText(getContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
        } else {
            //初始化相机预览界面
            initCameraSurface();
            //人脸检测结果展示界面
            initSurfaceDrawView();
        }
    }

    /**
     * 初始化相机预览界面
     */
    private void initCameraSurface() {

        mCameraSurface = new SurfaceView(getContext());

        // The camera is opened here only to read its preview size.
        mCamera = Camera.open(CAMERA_ID);
        //获取合适的预览尺寸
        mPreviewSize = HardwareSupportUtil.getMinSupportCameraSize(mCamera);
        mPreviewSize = null;
        if (null == mPreviewSize) {
            mPreviewSize = mCamera.getParameters().getPreviewSize();
        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }

        // The preview width is set against the surface height, treating the frame as turned a
        // quarter turn. The surface is half the screen wide and keeps the preview aspect. Example:
        // screen width 1080 and preview 640×480 give a surface of 540 × (640 × 540 / 480) =
        // 540×720.
        int previewHeight = mPreviewSize.height;
        int previewWidth = mPreviewSize.width;
        int surfaceWidth = mScreenWidth / 2;
        int surfaceHeight = previewWidth * surfaceWidth / previewHeight;
        mCommonLayoutParams = new LayoutParams(surfaceWidth, surfaceHeight);
        Log.e("initCameraSurface", previewHeight + " * " + previewWidth);
        mCommonLayoutParams.gravity = Gravity.CENTER;

        addView(mCameraSurface, mCommonLayoutParams);
        // Released so that surfaceCreated can open the same camera again; Camera.open fails while
        // the camera is still held.
        mCamera.release();

        // From here, the surface lifecycle drives camera start and stop.
        mCameraSurface.getHolder().addCallback(this);
    }

    /**
     * 返回最佳的预览尺寸
     *
     * @param sizes 尺寸列表
     * @return 返回最佳的预览尺寸
     */
    private Camera.Size getSuitablePreviewSize(List<Camera.Size> sizes) {

        // Sorts the sizes ascending by width, then returns the first one at least two thirds of
        // the screen width, or null if none is. Example: screen 1080 gives a threshold of 720, so
        // from widths 640, 800 and 1280 the result is 800.
        Collections.sort(sizes, new CameraSizeComparator());

        for (Camera.Size size : sizes) {
            System.out.println("Mark --- >>>> width = " + size.width + "      height = " + size.height);
        }

        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (s.width >= mScreenWidth * 2 / 3) {
                return s;
            }
        }

        return null;
    }

    /**
     * Compares width only; sizes of equal width count as equal whatever their height.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            //按照升序排列
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    /**
     * 初始化业务界面的surface
     */
    private void initSurfaceDrawView() {

        mSurfaceDrawView = new SurfaceDrawView(getContext());
        // Shares the preview's layout params so the overlay lies exactly over the preview.
        addView(mSurfaceDrawView, mCommonLayoutParams);
    }

    private void startPreviewCamera(int cameraId, int degree, SurfaceHolder holder) {

        try {

            // Read by onPreviewFrame for the 500 ms startup skip.
            startTime = System.currentTimeMillis();

            mCameraId = cameraId;
            //打开camera
            mCamera = Camera.open(cameraId);
            //获取参数
            Camera.Parameters parameters = mCamera.getParameters();
            //设置对焦
            parameters.setFocusMode(parameters.getSupportedFocusModes().get(0));
            //预览帧率
            parameters.setPreviewFrameRate(PREVIEW_FRAME);
            //修改参数
            mCamera.setParameters(parameters);
            //预览方向
            mCamera.setDisplayOrientation(degree);
            //预览位置
            mCamera.setPreviewDisplay(holder);
            //预览回调,byte[]为摄像头预览数据，在onPreviewFrame内处理byte[]数据
            mCamera.setPreviewCallback(this);
            //开始预览
            mCamera.startPreview();

        } catch (IOException e) {
            // Only the IOException from setPreviewDisplay is caught here; runtime exceptions from
            // open or setParameters propagate.
            Log.e("camera", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void destory() {
        // Detection is stopped first so the callback reports the stop, then the camera is
        // released.
        stopFaceDetect();
        stopPreviewCamera();
    }

    private void stopPreviewCamera() {
        try {
            // The callback is cleared before stopping so no frame is delivered during release. Any
            // exception, including one from a null mCamera, is swallowed.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {

        }
    }

    /**
     * 设置摄像头角度
     */
    public void setCameraRotation(int rotation) {

        // Converts the device rotation into a display orientation for CAMERA_ID. A front camera
        // mirrors, so its sum is negated. Example: front, orientation 270, rotation 0 gives temp
        // 270 and degree 90. Back, orientation 90, rotation 90 gives 0.
        int degree;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CAMERA_ID, info);  // 1 前置摄像头 0 后置摄像头
        // 根据手机当前的角度情况设置摄像头方向
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int temp = (info.orientation + rotation) % 360;
            degree = (360 - temp) % 360;
        } else {
            degree = (info.orientation - rotation + 360) % 360;
        }

        mCameraPreviewRotation = degree;
    }

    @Override
    public void onDetectProcessing(int rate, CharSequence desc) {
        Log.e("onDetectProcessing", desc.toString());
    }

    @Override
    public void onDetectProcessError(String msg) {
    }

    /**
     * 检测完成
     */
    @Override
    public void onDetectComplete(int result, FaceFeature[] faceFeatures) {

        // faceStartTime was set when the frame entered onPreviewFrame.
        Log.e("onDetectComplete", "consume " + (System.currentTimeMillis() - faceStartTime) + "ms and result is " + Arrays.toString(faceFeatures));

        // The base class returns true, so detecting becomes false and the next frame is accepted.
        // A subclass returning false keeps frames blocked until it calls restartAccept.
        detecting = !continueAcceptAfterPreDetectDone();

        String message = "";

        // The code stays -4 unless the first feature has detectResult 0. An empty array and
        // detectResult -2 only choose different message keys.
        int resCode = -4; //未检测到人脸

        if (faceFeatures.length == 0) {
            message = FunSDK.TS("not_a_face");
        } else if (faceFeatures[0].detectResult == -2) {
            message = FunSDK.TS("wrong_coner");
        } else if (faceFeatures[0].detectResult == 0) {

            resCode = 0;

            // A copy is taken so the IO thread has its own bitmap. If the last frame is missing or
            // recycled, the file is still opened and left empty.
            final Bitmap faceBitmap = bitmap != null && !bitmap.isRecycled()
                    ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;

            disposable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // The file has a fixed path in external storage and is overwritten by each
                    // successful detection.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "faceImage";
                    File file1 = new File(path);
                    if (!file1.exists()) {
                        file1.mkdir();
                    }
                    path = path + File.separator + "tempFaceImage.jpg";
                    try (FileOutputStream fos = new FileOutputStream(path)) {
                        if (faceBitmap != null) {
                            faceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                    }
                    // The path is emitted even when nothing was compressed into the file.
                    emitter.onNext(path);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // The source emits once and never completes, so the subscription is
                            // disposed here when its path arrives.
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                disposable = null;
                            }
                            // Runs on the main thread, after the file has been closed on the IO
                            // thread.
                            OSSManager.getInstance(getContext()).refreshTokenAndUpload(s);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failures creating the folder or writing the file end here, and
                            // nothing is uploaded.
                            Log.e("onDetectComplete", "save face image failed: " + throwable.getMessage());
                        }
                    });
        }

        // Called for every result, not only successes. mFaceDetectCallback must be set before the
        // first detection finishes.
        mFaceDetectCallback.onDetectDone(resCode, faceFeatures, message);
    }

    protected boolean continueAcceptAfterPreDetectDone() {
        return true;
    }

    protected void restartAccept() {
        detecting = false;
    }

    protected void pauseAccept() {
        detecting = true;
    }

    @Override
    public int getPreviewWidth() {
        // Width and height are swapped to match the frame after decodeBitmap's quarter-turn
        // rotation.
        return mPreviewSize.height;
    }

    @Override
    public int getPreviewHeight() {
        return mPreviewSize.width;
    }


    @Override
    public RectF getFaceDetectBoundRectF() {
        // Comes from the overlay, which exists only when the camera is supported.
        return mSurfaceDrawView.getFaceBoundRect();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses the rotation stored earlier by setCameraRotation.
        startPreviewCamera(mCameraId, mCameraPreviewRotation, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("camera", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder.getSurface() == null) return;
        stopPreviewCamera();
    }

    public boolean isFaceDetecting() {
        return startFaceDetect;
    }

    public void startFaceDetect() {
        // Only raises the flag; processing begins with the next preview frame that arrives.
        startFaceDetect = true;
        if (null != mFaceDetectCallback) {
            mFaceDetectCallback.onDetectStart();
        }
    }

    public void stopFaceDetect() {
        startFaceDetect = false;
        // detecting is cleared as well, so a later start accepts the next frame even if acceptance
        // was paused.
        detecting = false;
        if (null != mSurfaceDrawView) {
            // Drawing null clears any face marks from the overlay.
            mSurfaceDrawView.drawFaceFeature(null);
        }

        if (null != mFaceDetectCallback) {
            mFaceDetectCallback.onDetectStop();
        }
    }

    long faceStartTime;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long time = System.currentTimeMillis();
        // Example: with startTime at 1000 ms, frames up to 1500 ms are skipped.
        if (time - startTime <= 500) {
            return;
        }
        if (startFaceDetect && !detecting) {
            // Set before the work starts, so later frames are skipped until onDetectComplete or
            // restartAccept clears it.
            detecting = true;
            faceStartTime = System.currentTimeMillis();
            cacheYuvCropRect();
            long beginDecodeTime = System.currentTimeMillis();
            byte[] bytes = decodeYuv2ByteArray(
                    data,
                    ImageFormat.NV21,
                    mPreviewSize.width,
                    mPreviewSize.height,
                    mYuvCropRegion);
            Log.e("decodeYuv2ByteArray", "consume " + (System.currentTimeMillis() - beginDecodeTime) + "ms");
            long begin = System.currentTimeMillis();
            Bitmap frameData = decodeBitmap(bytes);
            bitmap = frameData;
            Log.e("decodeBitmap", "consume " + (System.currentTimeMillis() - begin) + "ms and final size is " + frameData.getWidth() + " * " + frameData.getHeight());

            // The callback and the presenter receive the same bitmap.
            mFaceDetectCallback.onPreviewFrame(frameData);

            mFaceDetectPresent.faceDetect(0, frameData);
        }
    }

    private Bitmap decodeBitmap(byte[] data) {
        // Decodes the JPEG crop, rotates it by -90°, mirrors it horizontally and scales it so the
        // shorter side becomes 300 px. Example: a 480×480 crop gives v = 1.6 and scale 0.625, so
        // the result is 300×300. The decoded source is recycled once the transformed copy exists.
        Bitmap bitmap = compressFrame2Bitmap(data, mYuvCropRegion.width(), mYuvCropRegion.height());
        if (null == bitmap) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);
        int min = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
        float v = (float) min / (float) 300 * 1.0F;
        float scale = 1 / v;
        matrix.postScale(scale, scale);
        Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (target != null) {
            bitmap.recycle();
            bitmap = target;
        }
        return bitmap;
    }

    private Bitmap compressFrame2Bitmap(byte[] data, int yuvWidth, int yuvHeight, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a reduced size by the sample factor that BitmapUtils derives from the frame
        // size and the requested size.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(yuvWidth, yuvHeight, reqWidth, reqHeight);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private Bitmap compressFrame2Bitmap(byte[] data, int yuvWidth, int yuvHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full resolution with default options.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private void cacheYuvCropRect() {
        // Computed once; the preview size is not expected to change while this view lives.
        if (mYuvCropRegion != null) return;

        // The square's side is the preview height, centred horizontally with its top at 0.
        // Example: a 640×480 preview gives left 80 and Rect(80, 0, 560, 480).
        int squareFrameSize = mPreviewSize.height;
        int previewWidth = mPreviewSize.width;

        int rectLeft = (previewWidth / 2) - (squareFrameSize / 2);
        int rectTop = (squareFrameSize / 2) - (squareFrameSize / 2);

        mYuvCropRegion = new Rect(rectLeft, rectTop, rectLeft + squareFrameSize, rectTop + squareFrameSize);
        Log.e("cacheYuvCropRect", mYuvCropRegion.toString());
    }

    private byte[] decodeYuv2ByteArray(byte[] data, int format, int width, int height, Rect rect) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        YuvImage yuvImage = new YuvImage(data, format, width, height, null);
        // Only the crop rectangle is encoded, at JPEG quality 80.
        yuvImage.compressToJpeg(rect, 80, outputStream);
        return outputStream.toByteArray();
    }

    public void setFaceDetectCallbackCallback(FaceDetectCallback callback) {
        mFaceDetectCallback = callback;
    }

    public void setFaceFeatureCompareCallback(FaceFeatureCompareCallback callback) {
        mFaceFeatureCompareCallback = callback;
    }

    /**
     * onDetectStart and onDetectStop follow startFaceDetect and stopFaceDetect. onPreviewFrame
     * runs for each processed frame, onDetectAnalysis when the presenter starts checking features,
     * and onDetectDone for each detection result.
     */
    public interface FaceDetectCallback {

        void onDetectStart();

        void onPreviewFrame(Bitmap bitmap);

        void onDetectAnalysis();

        void onDetectStop();

        void onDetectDone(int result, FaceFeature[] faceFeatures, String desc);

    }

    public interface FaceFeatureCompareCallback {
        void onFeatureCompareDone(boolean matched, float similarity);
    }

    public void compareFaceFeature(float[] first, float[] second) {
        // Detection is stopped before comparing so no new frames are processed; a mismatch
        // restarts it in onCompareFaceFeatureDone.
        stopFaceDetect();
        mFaceDetectPresent.compareFaceFeature(first, second);
    }

    @Override
    public void onStartCheckFaceFeature() {
        if (null != mFaceDetectCallback) {
            mFaceDetectCallback.onDetectAnalysis();
        }
    }

    @Override
    public void onCompareFaceFeatureDone(boolean matched, float similarity) {

        //比对不通过则继续检测人脸
        if (!matched) {
            // After a mismatch, detection resumes before the compare callback is told.
            startFaceDetect();
        }

        if (null != mFaceFeatureCompareCallback) {
            mFaceFeatureCompareCallback.onFeatureCompareDone(matched, similarity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending save, frees the last frame, then releases the camera.
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        stopPreviewCamera();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
