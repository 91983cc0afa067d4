/*
 * Shows a privacy page in a WebView inside a dialog fragment and reports whether the user agreed.
 * The app-wide wait indicator is posted on in onCreate and posted off when the page finishes
 * loading. The answer kept in isAgree is handed to the listener when the dialog's view is
 * destroyed, whatever closed it.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.xm.csee.R;

public class AppPrivacyDlg extends DialogFragment implements View.OnClickListener {

    private View layout;
    /**
     * Starts false and becomes true only through the confirm button, so closing the dialog any
     * other way reports false.
     */
    private boolean isAgree = false;
    private WebView webView;
    private OnAppPrivacyResultListener onAPResultListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);
        // Posted rather than called directly, so the indicator is shown after the main thread
        // finishes its current work.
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
        layout = inflater.inflate(R.layout.dlg_app_privacy, container, false);
        webView = layout.findViewById(R.id.app_privacy_content_wv);
        webView.loadUrl("http://www.privacy-host.example/page/privacy.jsp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the wait indicator opened in onCreate once the page has loaded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        APP.DismissWait();
                    }
                });
                super.onPageFinished(view, url);
            }
        });
        layout.findViewById(R.id.tv_sure).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) layout);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            isAgree = false;
            dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            // Consent is recorded before dismiss() because the listener reads isAgree later, in
            // onDestroyView.
            isAgree = true;
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // With no listener set the answer is dropped, so the listener has to be set before the
        // dialog is closed.
        if (onAPResultListener != null) {
            onAPResultListener.onResult(isAgree);
        }
        super.onDestroyView();
    }

    public void setOnAppPrivacyResultListener(OnAppPrivacyResultListener onAppPrivacyResultListener) {
        this.onAPResultListener = onAppPrivacyResultListener;
    }

    public interface OnAppPrivacyResultListener {
        void onResult(boolean isAgree);
    }
}
