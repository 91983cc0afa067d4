/*
 * Shows a firmware-upgrade progress dialog built on the shared XMFamilyDialog holder. initLayout
 * replaces the holder's text content with a layout holding a DownloadProgressBar and a progress
 * label, and disables the right button. Callers drive it in order: start() begins the manual
 * progress animation, setProgress reports values below 100, and setCompleted, setSuccessState or
 * setErrorState finishes it, recording the outcome in downCompleted. When the bar's animation
 * ends, its listener reads downCompleted to pick the final label and re-enables the right button;
 * after a failure it also re-enables the bar.
 */
package com.sydevia.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.widget.DownloadProgressBar;

public class FirmwareUpdateDlg extends XMFamilyDialog {
    private DownloadProgressBar mDownloadProgressBar;
    private Activity mActivity;
    private TextView progress_tv;
    private boolean downCompleted = false;
    int pRate = -1;

    public FirmwareUpdateDlg(Activity context) {
        super(context);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void initLayout(Activity context) {
        super.initLayout(context);

        mActivity = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_firmware_updater, null);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        // Hides the holder's default text content and shows its frame container before the upgrade
        // layout is set as content.
        mXMDlgHolder.content.setVisibility(View.GONE);
        mXMDlgHolder.content_fl.setVisibility(View.VISIBLE);
        setContentView(view);

        mDownloadProgressBar = view.findViewById(R.id.progress_view);
        progress_tv = view.findViewById(R.id.progress_tv);

        mXMDlgHolder.left_btn.setText(FunSDK.TS("cancel"));
        mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
        mXMDlgHolder.right_btn.setText(FunSDK.TS("ok"));
        mXMDlgHolder.right_btn.setVisibility(View.VISIBLE);
        // The right button stays disabled until the bar reports the end of its animation.
        mXMDlgHolder.right_btn.setEnabled(false);
        mXMDlgHolder.line_tv.setVisibility(View.VISIBLE);
        mXMDlgHolder.close_iv.setVisibility(View.GONE);
        mXMDlgHolder.title_tv.setText(FunSDK.TS("Device_Update"));
        mXMDlgHolder.title_bar.setVisibility(View.GONE);


        // The dialog itself is passed as the bar's click listener, so it acts as a
        // View.OnClickListener through its superclass.
        mDownloadProgressBar.setOnClickListener(this);
        mDownloadProgressBar.setOnProgressUpdateListener(new DownloadProgressBar.OnProgressUpdateListener() {
            @Override
            public void onAnimationStarted() {
                // The bar and the right button are locked while the animation runs, so neither can
                // be pressed mid-progress.
                mDownloadProgressBar.setEnabled(false);
                setRightBtnEnable(false);
            }

            @Override
            public void onAnimationEnded() {
                // downCompleted is set by setCompleted or setSuccessState and cleared by
                // setErrorState, so the result call must come before the animation ends for the
                // matching label to show.
                if (downCompleted) {
                    progress_tv.setText(FunSDK.TS("download_success_click"));

                } else {
                    // 可以重复下载
                    mDownloadProgressBar.setEnabled(true);
                    progress_tv.setText(FunSDK.TS("download_failure_click"));
                }
                setRightBtnEnable(true);
            }

            @Override
            public void onManualProgressStarted() {

            }

            @Override
            public void onManualProgressEnded() {

            }

            @Override
            public void onAnimationSuccess() {

            }

            @Override
            public void onAnimationError() {
                progress_tv.setText(FunSDK.TS("download_failure"));
            }

            @Override
            public void onProgressUpdate(float progress) {
            }
        });

    }

    public void setLeftBtnEnable(boolean enable) {
        mXMDlgHolder.left_btn.setEnabled(enable);
    }

    public void setRightBtnEnable(boolean enable) {
        mXMDlgHolder.right_btn.setEnabled(enable);
    }

    public void setRightBtnValue(String value) {
        mXMDlgHolder.right_btn.setText(value);
    }

    public boolean isDownloadCompleted() {
        return downCompleted;
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    public void start() {
        mDownloadProgressBar.playManualProgressAnimation();
        mXMDlgHolder.title_tv.setText(FunSDK.TS("is_upgrading"));
        progress_tv.setText("0%");
    }

    public void setProgress(String content, int num) {

        // Values of 100 or more are ignored entirely, content included, and finishing goes through
        // setCompleted, setSuccessState or setErrorState. For num 42 the label reads the
        // translated Complete text followed by 42%.
        if (num < 100) {
            mXMDlgHolder.title_tv.setText(content);
            mDownloadProgressBar.setProgress(num);
            progress_tv.setText(FunSDK.TS("Complete") + num + "%");
        }

    }

    public void setCompleted() {
        // Fills the bar and records success without calling setSuccessResultState, unlike
        // setSuccessState.
        mDownloadProgressBar.setProgress(100);
        downCompleted = true;
    }

    public void setCompleted(String content) {
        // Sets the label first, then fills the bar and records success.
        progress_tv.setText(content);
        setCompleted();
    }

    public void setErrorState() {
        mDownloadProgressBar.setProgress(100);
        mDownloadProgressBar.setErrorResultState();
        downCompleted = false;
    }

    public void setSuccessState() {
        mDownloadProgressBar.setProgress(100);
        mDownloadProgressBar.setSuccessResultState();
        downCompleted = true;
    }

    public void resetDownloadView() {
        mDownloadProgressBar.resetValues();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }
}
