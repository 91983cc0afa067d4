/*
 * Screen hosting a face feature extraction view; it sets full window brightness, registers itself
 * as the view's detection callback and toggles detection once at creation. Detection callbacks
 * drive the UI: analysis shows a loading dialog, a finished result writes the raw text into the
 * process label and dismisses the dialog, and a stop finishes the activity with result code -1.
 * finish reports RESULT_CODE, which stays 0 unless detection stopped, and the title bar's left
 * button also finishes.
 */
package com.xm.linke.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.linke.face.detect.utils.HardwareSupportUtil;
import com.xm.linke.face.detect.w.FaceDetectView;
import com.xm.linke.face.detect.w.FaceFeatureExtractView;

public class CameraActivity extends BaseActivity implements FaceDetectView.FaceDetectCallback {
    /**
     * Passed to setResult in finish; 0 by default, -1 after onDetectStop.
     */
    private int RESULT_CODE = 0;
    FaceFeatureExtractView mFaceDetectView;
    TextView process;
    private XTitleBar mXTileBar;


    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout must be set before initActivity looks up the views.
        setContentView(layoutRes());
        APP.SetCurActive(this);
        initActivity();
        setLight(this, 255);
        // Runs after initActivity so that mFaceDetectView is already bound.
        changePreviewCamera();
    }

    private void setLight(Activity activity, int light) {
        final WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // Maps 0-255 to the window's 0.0-1.0 brightness range; 255 gives 1.0.
        params.screenBrightness = light * (1 / 255f);
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void OnClicked(int res) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    protected int layoutRes() {
        return R.layout.activity_camera;
    }

    protected void initActivity() {
        process = (TextView) findViewById(R.id.process);
        mFaceDetectView = (FaceFeatureExtractView) findViewById(R.id.face_detect_view);
        int displayRotation = HardwareSupportUtil.getDisplayRotation(this);
        mFaceDetectView.setFaceDetectCallbackCallback(this);
        mFaceDetectView.setCameraRotation(displayRotation);
        mXTileBar = (XTitleBar) findViewById(R.id.face_detect_page_title);
        mXTileBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    public void changePreviewCamera() {
        // Switches detection to the opposite of the view's current state.
        if (mFaceDetectView.isFaceDetecting()) {
            mFaceDetectView.stopFaceDetect();
        } else {
            mFaceDetectView.startFaceDetect();
        }
    }

    @Override
    protected void onResume() {
        mFaceDetectView.startFaceDetect();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFaceDetectView.startFaceDetect();
        super.onPause();
    }

    @Override
    public void finish() {
        setResult(RESULT_CODE);
        super.finish();
    }

    @Override
    public void onDetectStop() {
        // Set before finish so that setResult sends -1.
        RESULT_CODE = -1;
        finish();
    }

    @Override
    public void onDetectStart() {

    }

    @Override
    public void onDetectAnalysis() {
        // The dialog stays up until onDetectDone dismisses it.
        getLoadingDlg().show();
    }

    @Override
    public void onDetectDone(int chn, FaceFeature[] faceFeatures, String raw) {
        process.setText(raw);
        getLoadingDlg().dismiss();
    }

    @Override
    public void onPreviewFrame(Bitmap bitmap) {

    }
}
