/*
 * Base activity for screens that show a WebView with a bottom loading progress bar, an optional
 * swipe-refresh layout and a movable share button. MyOnCreate looks up these views, extends the
 * user agent and sends Chrome client progress to setWebProgress, which at 100 hides the bar and
 * stops any refresh spinner. onDestroy detaches and destroys the WebView before the base cleanup
 * runs.
 */
package com.mobile.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lib.MsgContent;
import com.xm.csee.R;
import com.sydevia.widget.EnlargeDistanceSwipeRefreshLayout;
import com.sydevia.widget.MoveRelativeLayout;

public class WebBaseActivity extends BaseActivity {

    protected ViewGroup mLayout;
    protected WebView mWebView;
    private ProgressBar mProgressBar;
    protected EnlargeDistanceSwipeRefreshLayout swipeRefreshLayout;
    protected MoveRelativeLayout mMoveRelativeLayout;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void OnClicked(int viewID) {
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // 页面根布局
        mLayout = (ViewGroup) findViewById(R.id.layoutRoot);
        // 网页正文显示的布局
        mWebView = (WebView) findViewById(R.id.webview);
        // 网页加载百分比显示控件
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        // The swipe layout is looked up only inside mLayout, so it stays null without a root
        // layout; every later use checks for null.
        if (null != mLayout) {
            swipeRefreshLayout = (EnlargeDistanceSwipeRefreshLayout) mLayout.findViewById(R.id.swip);
        }
        // 完善webview 中的userAgent
        String userAgent = mWebView.getSettings().getUserAgentString();
        // The marker is appended to the agent the WebView already reports, so pages receive the
        // default agent plus this suffix.
        mWebView.getSettings().setUserAgentString(userAgent + ";xm-android-m");
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                setWebProgress(newProgress);
            }
        });

        mMoveRelativeLayout = (MoveRelativeLayout) findViewById(R.id.activity_web_share);
        if (null != mMoveRelativeLayout) {
            mMoveRelativeLayout.setOnClickListener(this);
            // The share button is placed using the full screen width and half the screen height
            // from the base class.
            mMoveRelativeLayout.setPosition(mScreenWidth, mScreenHeight / 2, 0);
        }
    }

    protected void setOnWebShareListener(View.OnClickListener clickListener) {
        if(mMoveRelativeLayout != null && clickListener != null) {
            // Replaces the activity set as listener in MyOnCreate, so call this after MyOnCreate;
            // a null listener keeps the activity.
            mMoveRelativeLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * 显示网页底部加载百分比控件
     */
    protected void onWebProgressShow() {
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏网页底部加载百分比控件
     */
    protected void onWebProgressHide() {
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }

        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 当前网页底栏加载百分比是否已显示
     */
    protected boolean isWebProgressShow() {
        return null != mProgressBar && mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 网页底栏加载百分比
     */
    protected void setWebProgress(int progress) {
        if (null != mProgressBar) {
            mProgressBar.setProgress(progress);
        }

        // Only exactly 100 hides the bar; lower values just update it, and showing it again is
        // left to callers of onWebProgressShow.
        if (progress == 100) {
            onWebProgressHide();
        }
    }

    @Override
    public void onDestroy() {
        // Views are detached before the WebView is destroyed, and super.onDestroy runs last.
        if (null != mLayout) {
            mLayout.removeAllViews();
        }
        if (null != mWebView) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }
}
