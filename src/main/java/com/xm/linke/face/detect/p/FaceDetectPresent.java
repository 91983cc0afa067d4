/*
 * Runs face detection for a channel and reports progress and results to an IFaceDetectView. An
 * image path is decoded to a Bitmap, the Bitmap to an ARGB int array, and the array goes to native
 * detection on a new thread; progress strings and the final FaceFeature array share one observable
 * and are split by type on the main thread. Detected face rectangles are scaled by compressRatio
 * and then mapped into the view's detect-bound rectangle. compareFaceFeature scores two feature
 * vectors off the main thread and reports whether the score beats the unlock threshold, and
 * disPosable cancels the pending detection subscription.
 */
package com.xm.linke.face.detect.p;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import com.xm.facedetect.p.IFaceDetectPresent;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.utils.BitmapUtils;
import com.xm.linke.face.detect.v.IFaceDetectView;
import com.sydevia.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public class FaceDetectPresent implements IFaceDetectPresent {
    private IFaceDetectView mFaceDetectView;
    private Disposable mDisposable;
    private String faceModePath;
    /**
     * Factor applied to detected coordinates and to the image size; at 1, reviseFaceFeature leaves
     * coordinates unchanged.
     */
    private float compressRatio = 1f;

    public FaceDetectPresent(Context context, IFaceDetectView faceDetectCallback) {
        mFaceDetectView = faceDetectCallback;
        // The model path is resolved once and passed to every native call.
        faceModePath=FileUtils.validateFaceModel(context);
    }

    @Override
    public void faceDetect(int chn, String path) {
        // A null path reports an error; an undecodable file gives a null bitmap and only a
        // progress message, with no completion callback.
        if (path == null) {
            processError("file not exist");
        } else {
            Bitmap bitmap = BitmapUtils.decodeBitmap(path);
            sendProcessMessage(chn, " analyse start... \n");
            if (bitmap == null) {
                sendProcessMessage(chn, " error raw data  \n");
            } else {
                sendProcessMessage(chn, " decode image done, get raw argb data... \n");
                faceDetect(chn, bitmap);
            }
        }
    }

    @Override
    public void faceDetect(int chn, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        long startSetp2 = System.currentTimeMillis();
        long startSetp1 = System.currentTimeMillis();
        // Pixels are read on the caller's thread; only the native detection runs in the
        // background.
        int[] data = BitmapUtils.getBitmapPixelsData(bitmap);
        sendProcessMessage(chn, " get raw argb data done,consume " + (System.currentTimeMillis() - startSetp1) + " ms\n");
        startSetp1 = System.currentTimeMillis();
        faceDetect(chn, data, width, height);
    }

    @Override
    public void faceDetect(int chn, int[] data, int width, int height) {
        // Empty pixel data reports an error and skips the native call.
        if (data == null || data.length == 0) {
            processError("raw data is empty");
            return;
        }
        // Only the latest subscription is kept, and disPosable cancels that one.
        mDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(" start face detect ... \n");
                long startSetp1 = System.currentTimeMillis();
                FaceFeature[] faceFeature = null;
                // Features are extracted only when the detect call returns a non-negative value;
                // otherwise faceFeature stays null and an empty array is emitted.
                if (FaceDetector.faceDetect(data, width, height, faceModePath) >= 0) {
                    faceFeature = FaceDetector.getfeat(data, width, height, faceModePath);
                }
                long consume = System.currentTimeMillis() - startSetp1;
                Log.e("face detect p", Arrays.toString(faceFeature));

                emitter.onNext(" face detect done ,consume " + consume + " ms\n");
                if (faceFeature == null) {
                    faceFeature = new FaceFeature[]{};
                } else {
                    // When the first entry's detectResult is 0, the rectangles of the whole array
                    // are revised.
                    if (faceFeature[0].detectResult == 0) {
                        startSetp1 = System.currentTimeMillis();
                        reviseFaceFeature(faceFeature);
                        // Passes the image size scaled by compressRatio; at 1, 640x480 stays
                        // 640x480.
                        reviseFaceFeatureToUser(faceFeature, (int) (width * compressRatio), (int) (height * compressRatio));
                        consume = System.currentTimeMillis() - startSetp1;
                        emitter.onNext(" face detect done ,revise FaceFeature " + consume + " ms\n");
                    }
                }
                // The array is emitted after the strings, so the view receives every progress
                // message before completion.
                emitter.onNext(faceFeature);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // The runtime type of each item chooses the callback.
                        if (object instanceof String) {
                            sendProcessMessage(chn, (CharSequence) object);
                        } else if (object instanceof FaceFeature[]) {
                            processComplete(chn, (FaceFeature[]) object);
                        }
                    }
                });
    }

    @Override
    public void disPosable() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    //处理人脸特征值从预览到用户看到的数据
    private void reviseFaceFeatureToUser(FaceFeature[] faceFeature, int bitmapWidth, int bitmapHeight) {
        int previewWidth = mFaceDetectView.getPreviewWidth();
        int previewHeight = mFaceDetectView.getPreviewHeight();

        RectF faceDetectBoundRectF = mFaceDetectView.getFaceDetectBoundRectF();
        // Without a bound rectangle, the coordinates stay in bitmap space.
        if (faceDetectBoundRectF == null) {
            return;
        }

        // Example: a bound 320 wide over a bitmap 640 wide gives wRatio 0.5, so a face at left 100
        // with width 200 becomes left 50 + bound.left with width 100.
        float wRatio = faceDetectBoundRectF.width() / bitmapWidth;
        float hRatio = faceDetectBoundRectF.height() / bitmapHeight;
        Log.e("face detect", "before revise " + faceFeature[0].faceRect.toString());
        for (FaceFeature feature : faceFeature) {
            float width = feature.faceRect.width() * wRatio;
            float height = feature.faceRect.height() * hRatio;
            Log.e("face detect", "revising " + width + " * " + height);
            feature.faceRect.left = feature.faceRect.left * wRatio + faceDetectBoundRectF.left;
            feature.faceRect.top = feature.faceRect.top * hRatio + faceDetectBoundRectF.top;
            // Right and bottom are built from the already moved left and top plus the scaled size,
            // which is why the size was computed before left was overwritten.
            feature.faceRect.right = feature.faceRect.left + width;
            feature.faceRect.bottom = feature.faceRect.top + height;
        }

        Log.e("face detect", "after revise " + faceFeature[0].faceRect.toString());
    }

    private void reviseFaceFeature(FaceFeature[] faceFeature) {
        reviseFaceFeature(faceFeature, this.compressRatio);
    }

    private void reviseFaceFeature(FaceFeature[] faceFeature, float compressRatio) {
        // A ratio of 1 changes nothing and 0 would collapse every coordinate, so both skip
        // scaling.
        if (compressRatio != 1f && compressRatio != 0f) {
            for (FaceFeature f : faceFeature) {
                f.faceRect.left *= compressRatio;
                f.faceRect.top *= compressRatio;
                f.faceRect.right *= compressRatio;
                f.faceRect.bottom *= compressRatio;

                for (Point p : f.pointArray) {
                    // Point fields are ints, so the compound multiply truncates; for example 101 *
                    // 0.5 gives 50.
                    p.x *= compressRatio;
                    p.y *= compressRatio;
                }

                for (Point p : f.pointOrganArray) {
                    p.x *= compressRatio;
                    p.y *= compressRatio;
                }
            }
        }
    }

    private void processError(String error) {
        if (mFaceDetectView != null) {
            mFaceDetectView.onDetectProcessError(error);
        }

    }

    private void sendProcessMessage(int chn, CharSequence message) {
        mFaceDetectView.onDetectProcessing(chn, message);
    }

    private void processComplete(int chn, FaceFeature[] faceFeature) {
        if (mFaceDetectView != null) {
            mFaceDetectView.onDetectComplete(chn, faceFeature);
        }
    }

    @Override
    public void compareFaceFeature(float[] local, float[] match) {
        long start = System.currentTimeMillis();
        // just(0f) only triggers the map, and its value is ignored.
        Observable.just(0f)
                .map(new Function<Float, Float>() {
                    @Override
                    public Float apply(Float value) throws Exception {
                        // Runs on the new thread, not the main thread, because subscribeOn moves
                        // the map there.
                        mFaceDetectView.onStartCheckFaceFeature();
                        return FaceDetector.faceSimilarityScore(local, match);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Float>() {
                    @Override
                    public void accept(Float score) throws Exception {
                        mFaceDetectView.onCompareFaceFeatureDone(isFaceFeatureSame(score), score);
                        Log.e("featurecomparedone ", "consume :" + (System.currentTimeMillis() - start)
                                + " socre" + score);
                    }
                });
    }

    private boolean isFaceFeatureSame(Float score) {
        // Strictly greater: a score of exactly 0.6 counts as a different face.
        return score > FaceDetector.SIMILARITY_THRESH_HOLD_FOR_UNLOCK;
    }
}
