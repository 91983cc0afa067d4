/*
 * Shows a permission guide web page inside a DialogFragment with sure and cancel buttons. onCreate
 * applies a no-title style and queues a wait indicator on the main thread. onCreateView sets up
 * the WebView, the buttons and the title bar's back action, then initData builds the page URL from
 * the device language, the ROM type and the app package name. Sure and cancel report to the
 * listener, and resultReported lets onDestroyView report false only when neither was clicked.
 */
package com.sydevia.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.utils.OSUtils;

import java.util.Locale;

/**
 * 权限引导，以DialogFragment的形式展示
 */
public class PermissionGuideDlg extends DialogFragment implements View.OnClickListener {
    private View layout;
    private WebView webView;
    private OnPermissionResultListener onPermissionResultListener;
    /**
     * Set by either button and read in onDestroyView.
     */
    private boolean resultReported;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
        // Posting to the main looper runs ShowWait after the current message is handled, not
        // inside onCreate.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APP.ShowWait();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.dlg_permission_guide, container, false);

        webView = layout.findViewById(R.id.premission_guide_content_wv);
        // A text zoom of 100 keeps page text at its designed size regardless of the system font
        // scale.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);    //加上这句才能加载js
        String agent = webView.getSettings().getUserAgentString();
        // A fixed marker is appended to the default user agent string so requests from this view
        // carry it.
        webView.getSettings().setUserAgentString(agent + ";xm-android-m");
        // LOAD_NO_CACHE makes every load of the page come from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The context is checked because page callbacks can arrive after the fragment is
                // detached. The shared loading dialog is shown on each page start and dismissed on
                // each page finish.
                if (getContext() != null) {
                    LoadingDialog.getInstance(getContext()).show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getContext() != null) {
                    LoadingDialog.getInstance(getContext()).dismiss();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        layout.findViewById(R.id.tv_sure).setOnClickListener(this);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);

        XTitleBar mTitleBar = layout.findViewById(R.id.app_privacy_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Back on the title bar only steps back through the web history, and it does
                // nothing when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        BaseActivity.InitItemLaguage((ViewGroup) layout);

        // initData loads into webView, so it runs after the view is configured.
        initData();
        return layout;
    }

    private void initData() {
        StringBuffer sf = new StringBuffer();
        sf.append("https://permission-guide.example");
        // lan is "zh-CN" only when the default language equals "zh", ignoring case. Any other
        // language, for example "fr", gets "en".
        sf.append("?lan=" + (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0 ? "zh-CN" : "en"));
        OSUtils.ROM_TYPE type = OSUtils.getRomType();
        // A ROM type outside the five listed cases adds no os parameter.
        switch (type) {
            case EMUI:
                sf.append("&os=huawei");
                break;
            case MIUI:
                sf.append("&os=xiaomi");
                break;
            case OPPO:
                sf.append("&os=oppo");
                break;
            case VIVO:
                sf.append("&os=vivo");
                break;
            case FLYME:
                sf.append("&os=meizu");
                break;
            default:
                break;
        }

        // getActivity() is not null here because initData runs from onCreateView while the
        // fragment is attached.
        sf.append("&appType=" + getActivity().getPackageName());
        webView.loadUrl(sf.toString());
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false and dismisses the dialog. Sure reports true but leaves the dialog
        // open, so the listener decides what happens next.
        if (v.getId() == R.id.tv_cancel) {
            resultReported = true;
            if (onPermissionResultListener != null) {
                onPermissionResultListener.onResult(false);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            resultReported = true;
            if (onPermissionResultListener != null) {
                onPermissionResultListener.onResult(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports false when the view is destroyed only if neither sure nor cancel has already
        // reported a result.
        if (!resultReported && onPermissionResultListener != null) {
            onPermissionResultListener.onResult(false);
        }
    }

    public void setOnPermissionResultListener(OnPermissionResultListener onPermissionResultListener) {
        this.onPermissionResultListener = onPermissionResultListener;
    }

    public interface OnPermissionResultListener {
        void onResult(boolean isGranted);
    }
}
