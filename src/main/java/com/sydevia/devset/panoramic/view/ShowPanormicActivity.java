/*
 * Shows the panorama built from the picture paths passed in the "imgList" extra, and offers a
 * button that opens the live view for the current device. PanoramaView is given the paths and
 * calls back onCreatePanorama with a bitmap, which is saved to a per-device temp file and added to
 * the media store. A ShowPanoramicPresenter is created alongside and follows the activity's
 * resume, pause and destroy.
 */
package com.sydevia.devset.panoramic.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.PanoramaView;
import com.xm.csee.R;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.devset.panoramic.presenter.ShowPanoramicPresenter;
import com.sydevia.utils.BitmapUtils;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class ShowPanormicActivity extends BaseActivity implements PanoramaView.OnPanoramaViewListener {

    private ShowPanoramicPresenter presenter;
    private PanoramaView panoramaView;
    private Button preview;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_panoramic);
        panoramaView = (PanoramaView) findViewById(R.id.panoramaView);
        // Registers for the view's touch, selection and panorama callbacks; only onCreatePanorama
        // does anything.
        panoramaView.setOnPanormaViewListener(this);

        preview = (Button) findViewById(R.id.preview_btn);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowPanormicActivity.this, MonitorActivity.class);
                // The device id and type go as parallel one-element arrays.
                intent.putExtra("devIds", new String[]{ShowPanormicActivity.this.GetCurDevId()});
                intent.putExtra("devTypes", new int[]{DataCenter.Instance().getDeviceType(ShowPanormicActivity.this.GetCurDevId())});
                intent.putExtra("fromActivity", ShowPanormicActivity.class.getSimpleName());
                startActivity(intent);
                // Finishing here means going back from the live view does not return to this
                // panorama.
                finish();
            }
        });
        initData();
    }


    private void initData() {
        Intent intent = getIntent();

        // Without an intent the screen closes before a presenter exists, which is why each
        // lifecycle method checks for null.
        if (intent == null) {
            finish();
            return;
        }

        ArrayList<String> imgList = intent.getStringArrayListExtra("imgList");

        // A missing list skips composing, but the presenter is still created.
        if (imgList != null) {
            panoramaView.setImagePath(imgList);
            panoramaView.compose(false);
        }

        presenter = new ShowPanoramicPresenter(this, GetCurDevId());
    }

    @Override
    public void OnClicked(int viewId) {

    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.onConfigViewReStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.onConfigViewStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onConfigViewDestroy();
        }
    }

    @Override
    public void onStartTrackingTouch() {

    }

    @Override
    public void onSeleted(int position) {

    }

    @Override
    public void onCreatePanorama(Bitmap bitmap) {
        // One file per device, so each saved panorama replaces the previous one; the old file is
        // deleted before writing.
        String file = MyApplication.PATH_PHOTO_TEMP + File.separator + GetCurDevId() + "_Panoramic.jpg";
        if (FileUtils.isFileExist(file)) {
            FileUtils.deleteFile(file);
        }
        BitmapUtils.saveBitmapToFile(bitmap, file);
        //插入图库和更新媒体文件
        MediaUtils.getInstance(this).saveImage(file);
    }

    @Override
    public void onStopTrackingTouch() {

    }
}
