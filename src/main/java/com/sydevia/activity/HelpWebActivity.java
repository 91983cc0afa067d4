/*
 * Shows the help page in a WebView, using a URL built from the device language and the package
 * name. A loading dialog is shown when each page starts and dismissed when it finishes. The back
 * key steps through the web history until the start page is reached, and then leaves the activity.
 * onDestroy dismisses the dialog, clears the WebView, destroys it and detaches it.
 */
package com.sydevia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

import java.util.Locale;

public class HelpWebActivity extends BaseActivity {
    XTitleBar xtitle;
    WebView webView;
    /**
     * Built once in initData. onBackPressed compares against it to tell whether the start page is
     * showing.
     */
    StringBuffer url;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simple_web);
        initView();
        initData();
    }

    private void initView() {
        xtitle = findViewById(R.id.web_title);
        webView = findViewById(R.id.web_view);
        // Fixes page text zoom at 100 percent.
        webView.getSettings().setTextZoom(100);
        xtitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        xtitle.setTitleText(FunSDK.TS("Help"));
        webView.getSettings().setJavaScriptEnabled(true);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a marker to the platform user agent, so requests carry both the usual string and
        // the marker.
        webView.getSettings().setUserAgentString(userAgent + ";xm-android-m");

        //设置 缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Each override calls super. The ones that add behavior only show or hide the shared
        // loading dialog.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default result from WebViewClient is false, so links keep loading inside
                // this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, not just the first load, so the dialog shows on each
                // navigation.
                LoadingDialog.getInstance(HelpWebActivity.this).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.getInstance(HelpWebActivity.this).dismiss();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void OnClicked(int ID) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    private void initData() {
        url = new StringBuffer();
        url.append("https://appbook.example");
        String language = Locale.getDefault().getLanguage();
        // The comparison ignores case, so "zh" or "ZH" gives "zh-CN" and any other language gives
        // "en".
        if (language.compareToIgnoreCase("zh") == 0) {
            language = "zh-CN";
        } else {
            language = "en";
        }
        url.append("?lan=" + language);
        url.append("&os=" + "");
        // The query ends with appType set to this app's package name.
        url.append("&appType=" + getPackageName());
        webView.loadUrl(url.toString());
    }

    @Override
    public void onBackPressed() {
        //如果有上个网页并且页面不为首页，点击返回键返回上个网页
        if (webView.canGoBack() && !StringUtils.contrast(webView.getUrl(), url.toString())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that an unfinished page load may have left open.
        LoadingDialog.getInstance(this).dismiss();
        webView.clearCache(true);
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        // The WebView has been stopped and cleared before this point; after destroy it is detached
        // from its parent and the field is nulled.
        webView.destroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView = null;
        super.onDestroy();
    }
}
