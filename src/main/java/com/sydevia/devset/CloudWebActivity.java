package com.sydevia.devset;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.base.WebBaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRModel;

/**
 * The cloud storage service page of the current device: its plans, pictures and videos in the
 * cloud. The page is told the device (serial, hardware, software), the user and the language.
 * Opened with "is_activity_destroy_sleep_dev", the (woken) doorbell goes back to sleep when the
 * page closes.
 */
public class CloudWebActivity extends WebBaseActivity {
    private static final String CLOUD_URL = "https://cloud.vendor.example/css/index.html";
    private String mDevId;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud_web);
        super.MyOnCreate(savedInstanceState);
        mDevId = GetCurDevId();
        XTitleBar title = findViewById(R.id.cloud_web_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        onWebProgressShow();
        mWebView.loadUrl(getCloudUrl());
    }

    /** The service page for the current device, user and language. */
    String getCloudUrl() {
        SPUtil sp = SPUtil.getInstance(this);
        return Uri.parse(CLOUD_URL).buildUpon()
                .appendQueryParameter("sn", mDevId)
                .appendQueryParameter("hardware", sp.getSettingParam("device_hardware" + mDevId, ""))
                .appendQueryParameter("software", sp.getSettingParam("device_software" + mDevId, ""))
                .appendQueryParameter("user", DataCenter.Instance().getCurrentLoginUser())
                .appendQueryParameter("lang", getLanguage())
                .build().toString();
    }

    @Override
    public void onDestroy() {
        if (getIntent().getBooleanExtra("is_activity_destroy_sleep_dev", false)) {
            IDRModel.addToSleepQueue(this, mDevId);
        }
        super.onDestroy();
    }
}
