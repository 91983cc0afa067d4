/*
 * Shows one device picture received as "fileData" and lets the user save it into the photo folder.
 * The picture is looked for first in the capture temp folder and then in the photo folder. If
 * neither copy exists, it is downloaded from the device into the temp path, and OnFunSDKResult
 * shows it when the download ends. Saving copies the temp file to the photo path, so the save
 * button is enabled only when the temp copy exists.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.DisplayImageView;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预览图片
 */
public class DeviceMediaViewActivity extends BaseActivity {

    private DisplayImageView image;
    private H264_DVR_FILE_DATA mInfo;

    private String oldPath, newPath;
    private PhotoViewAttacher mAttacher;

    private XTitleBar mTitleBar;
    private TextView mPhotoDescribe;
    private ProgressBar loading;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_media_view);
        // Without a file record there is nothing to show, so the screen closes.
        mInfo = (H264_DVR_FILE_DATA) getIntent().getSerializableExtra("fileData");
        if (null == mInfo) {
            finish();
            return;
        }
        image = (DisplayImageView) findViewById(R.id.iv_qrcode);
        loading = (ProgressBar) findViewById(R.id.pb_qrcode);
        mTitleBar = (XTitleBar) findViewById(R.id.device_media_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mPhotoDescribe = (TextView) findViewById(R.id.photo_describe);
        // The photo folder is created up front so the later copy into it has a target directory.
        File file = new File(MyApplication.PATH_PHOTO);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The same generated name is used for both the temp and the photo path.
        String fileName = DataUtils.getDownloadFileNameByData(mInfo, 1, false);
        mPhotoDescribe.setText(fileName + FunSDK.TS("Size") + mInfo.st_1_size + FunSDK.TS("KB"));
        oldPath = MyApplication.PATH_CAPTURE_TEMP + File.separator + fileName;
        newPath = MyApplication.PATH_PHOTO + File.separator + fileName;
        loading.setVisibility(View.VISIBLE);
        // The photo path is checked only when no temp copy exists.
        if (!onShowImageView(oldPath) && !onShowImageView(newPath)) {
            FunSDK.DevDowonLoadByFile(GetId(), GetCurDevId(), G.ObjToBytes(mInfo),
                    oldPath, 0);
            // Save stays disabled until OnFunSDKResult sees the download finish.
            findViewById(R.id.save_btn).setEnabled(false);
        } else {
            // When only the photo copy exists, save is disabled because the copy source is the
            // temp file.
            findViewById(R.id.save_btn).setEnabled(new File(oldPath).exists());
        }
        image.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        //图片适配
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = XUtils.getScreenWidth(this);
        // The image area is a square as wide as the screen.
        layoutParams.height = layoutParams.width;
        image.setLayoutParams(layoutParams);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.save_btn:
                // On success FileUpdate is told about the new file and the screen closes. On
                // failure the screen stays open.
                if (FileUtils.copyFile(oldPath, newPath)) {
                    Toast.makeText(DeviceMediaViewActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    FileUpdate.getInstance().onUpdateImageFile(0, newPath);
                    finish();
                } else {
                    Toast.makeText(DeviceMediaViewActivity.this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any error disables saving, whether it came from the download or from another request.
        if (0 > msg.arg1) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
            findViewById(R.id.save_btn).setEnabled(false);
            return 0;
        }
        switch (msg.what) {
            case 5116: { // 下载中
                loading.setVisibility(View.VISIBLE);
                break;
            }
            case 5117: { // 下载结束
                // If the downloaded file exists it is shown and save is enabled. Otherwise the
                // temp path is deleted and the screen closes.
                if (onShowImageView(oldPath)) {
                    findViewById(R.id.save_btn).setEnabled(true);
                } else {
                    FileUtils.deleteFile(oldPath);
                    Toast.makeText(DeviceMediaViewActivity.this, FunSDK.TS("download_failure"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Returns true only when the path is non-empty and the file exists. In that case it hides the
     * progress bar and shows the image with gestures enabled.
     */
    private boolean onShowImageView(String path) {
        boolean isImageView = false;
        if (XUtils.notEmpty(path)) {
            File imageFile = new File(path);
            if (imageFile.exists()) {
                isImageView = true;
                loading.setVisibility(View.GONE);
                image.setImagePath(path);
                image.setHasGestureOperate(true);
                // The attacher is created once and reused on later calls.
                if (mAttacher == null)
                    mAttacher = new PhotoViewAttacher(image.getGeneralImageView());
            }
        }
        return isImageView;
    }

}
