/*
 * Hosts a WebView page chosen by the launching Intent, with a title bar, pull-to-refresh, back
 * navigation through the WebView history and full-screen video. initData reads the "opentype" and
 * "url" extras. For type 0 it also normalizes the URL and asks FunSDK for video info, and
 * OnFunSDKResult later sets the title from that reply. The Chrome client moves the WebView out of
 * the sub frame and puts the page's custom view into the full frame; mView marks that state for
 * onBackPressed and the rotation observer. The observer is registered in onResume and unregistered
 * in onPause, and allows sensor rotation only while full screen with system auto-rotate on.
 */
package com.sydevia.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SquareVideo;
import com.lib.sdk.bean.SquareVideoJsonParse;
import com.mobile.base.WebBaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.ShareToPlatform;

//视频广场
public class ShortVideoActivity extends WebBaseActivity {
    /**
     * Set only for open type 0, from the "uuid" extra, and passed to FunSDK.GetVideoInfo.
     */
    String current_uuid;
    /**
     * Page that pull-to-refresh reloads; for open type 2 it is replaced on every page start, so
     * refresh reloads the page being shown rather than the first one.
     */
    String url;
    SquareVideo mLiveVideo;
    /**
     * Defaults to 2 when the extra is absent; only 0, 2 and 3 assign url, so any other value loads
     * a null url.
     */
    int openType;//打开的网页类别
    private XTitleBar mTitle;
    private FrameLayout mFrameLayoutSub = null;                //网页所在UI
    private FrameLayout mFrameLayoutFull = null;            //全屏UI

    /**
     * Non-null exactly while a full-screen custom view is shown; onShowCustomView and
     * onHideCustomView use it as the state flag.
     */
    private View mView = null;                                    //全屏视频UI
    private WebChromeClient.CustomViewCallback mCallBack = null;
    private WebChromeClient mChromeClient = null;
    private RotationObserver mRotationObserver = null;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_square);
        // initLayout and initData run after the base call and use mWebView and swipeRefreshLayout,
        // which this class never assigns itself.
        super.MyOnCreate(savedInstanceState);
        initLayout();
        initData();
        // Created here but registered only in onResume, so it listens only while the activity is
        // in the foreground.
        mRotationObserver = new RotationObserver(new Handler());
    }

    //下拉刷新监听器
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads the stored url, which for types 0 and 3 is still the first page even after
            // the user has navigated.
            mWebView.loadUrl(url);

        }
    };

    private void initData() {
        Intent it = getIntent();
        openType = it.getIntExtra("opentype", 2);
        if (openType == 0) {//0是被分享进来的视频
            mTitle.setTitleText(FunSDK.TS("Loading_Wait"));
            String url1 = it.getStringExtra("url");

            StringBuffer mUrl = new StringBuffer(url1);
            String[] split_p2p = mUrl.toString().split("/");
            //把倒数第二段路径规范为"00"
            if (split_p2p.length == 6) {
                int start = mUrl.lastIndexOf("/");
                if (split_p2p[split_p2p.length - 2].equals("")) {
                    mUrl.insert(start, "00");
                } else {
                    mUrl.replace(start - 2, mUrl.lastIndexOf("/"), "00");
                }
                url = mUrl.toString();

                current_uuid = it.getStringExtra("uuid");

                // Asynchronous; the reply arrives later in OnFunSDKResult, so the title shows
                // "Loading_Wait" until then.
                FunSDK.GetVideoInfo(GetId(), current_uuid, 0);
            }
        } else if (openType == 2) {
            mTitle.setTitleText(FunSDK.TS("XM_Mall"));
            url = it.getStringExtra("url");

        } else if (openType == 3) {

            mTitle.setTitleText(FunSDK.TS("XM_Web"));
            url = it.getStringExtra("url");
        }

        mWebView.loadUrl(url);
    }

    private void initLayout() {
        mTitle = findViewById(R.id.square_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Title-bar back walks the WebView history first and closes the activity only when
                // there is no earlier page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();

                } else {
                    finish();
                }
            }
        });

        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The right icon closes immediately, ignoring history.
                finish();
            }
        });


        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mFrameLayoutSub = findViewById(R.id.frameLayoutSub);
        mFrameLayoutFull = findViewById(R.id.frameLayoutFull);

        // 设置浏览器属性
        WebSettings mWebSettings = mWebView.getSettings();
        // Scripts may run and open windows on their own; addJavaScriptMap relies on scripts being
        // enabled to reach exposed objects.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置WebViewClient
        mWebView.setWebViewClient(new MyWebviewCient());
        mChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(mChromeClient);

        // 返回键监听
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down of BACK when history exists; returning false
                // otherwise lets the activity's own back handling run, including leaving full
                // screen.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        // 返回上一个页面
                        mWebView.goBack();
                        return true;
                    }
                }

                return false;
            }

        });

        setOnWebShareListener(this);
    }

    public void addJavaScriptMap(Object map, String mapName) {
        // Exposes the object to page scripts under mapName; objects become visible to pages loaded
        // after the call.
        mWebView.addJavascriptInterface(map, mapName);
    }

    @Override
    public void OnClicked(int viewId) {
        if (viewId == R.id.activity_web_share) {
            // Shares the URL currently shown in the WebView, which can differ from the stored url
            // field.
            ShareToPlatform.getInstance(this).shareWeb1(mWebView.getUrl());
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5026:
                // A negative arg1 means the request failed; a null parse result also leaves the
                // title unchanged.
                if (msg.arg1 < 0) {
                    Toast.makeText(this, FunSDK.TS("Getting_Video_Information_Fail"), Toast.LENGTH_SHORT).show();
                } else {
                    mLiveVideo = SquareVideoJsonParse.getLiveVideoInfo(msgContent.str);
                    if (mLiveVideo != null) {
                        mTitle.setTitleText(mLiveVideo.getTitle());
                    }
                }
                break;
            default:
                break;
        }
        // Returns 0 for every message, handled or not.
        return 0;
    }

    @Override
    protected void onRestart() {
        mWebView.onResume();
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Stopping the observer here keeps rotation-setting changes from reorienting a screen that
        // is not visible.
        mWebView.onPause();

        if (mRotationObserver != null) {
            mRotationObserver.stopObserver();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.onResume();

        if (mRotationObserver != null) {
            mRotationObserver.startObserver();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the full-screen flag and forces portrait so the window is not left in full-screen
        // or sensor orientation.
        quitFullScreen();
        setOrientationPortrait();
        super.onDestroy();
    }

    // 处理返回键，全屏时退出全屏
    @Override
    public void onBackPressed() {
        // While a custom view is showing, back hides it instead of leaving the activity.
        if (mView == null) {
            super.onBackPressed();
        } else {
            if (mChromeClient != null) {
                mChromeClient.onHideCustomView();
            }
        }
    }

    //进入全屏模式
    private void enterFullScreen() {
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A value of 1 means system auto-rotate is on; otherwise the current orientation is kept.
        if (getRotationStatus() == 1) {
            setOrientationFull();
        }
    }

    //退出全屏模式
    private void quitFullScreen() {
        //恢复状态栏
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the full-screen bit by ANDing with its complement, leaving other flags as
        // they are.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    //判断是否全屏模式
    private boolean isFullScreen() {
        // Nonzero result means the bit is set; the constant is a positive single bit, so "> 0" is
        // enough.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }

    //设置随传感器旋转
    private void setOrientationFull() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    //设置竖屏
    private void setOrientationPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //获取系统是否开启自动旋转
    private int getRotationStatus() {
        // Stays 0 if the setting cannot be read, which callers treat as auto-rotate off.
        int status = 0;
        try {
            status = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    class MyWebviewCient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // Ends the pull-to-refresh spinner once the page has loaded.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }


            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (openType == 2) {
                ShortVideoActivity.this.url = url;
            }
            // Shows the base class's progress indicator; onProgressChanged then feeds it values.
            onWebProgressShow();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }


    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time; a second request is dismissed at once through its
            // own callback.
            if (mView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The WebView leaves the sub frame while the video fills the full frame;
            // onHideCustomView restores it in reverse.
            mFrameLayoutSub.removeView(mWebView);
            mFrameLayoutFull.addView(view);
            mView = view;
            mCallBack = callback;
            enterFullScreen();
        }

        @Override
        public void onHideCustomView() {
            if (mView == null) {
                return;
            }

            // Window flags and orientation are restored before the views are swapped back, then
            // the page is told the custom view is gone.
            quitFullScreen();
            setOrientationPortrait();

            mFrameLayoutFull.removeView(mView);
            mView = null;
            mFrameLayoutSub.addView(mWebView);
            mCallBack.onCustomViewHidden();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // Forwards each progress value, 0 to 100, to the base class indicator.
            setWebProgress(newProgress);

        }
    }

    /**
     * Watches the system auto-rotate setting and reapplies the orientation rule whenever it
     * changes.
     */
    private class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        //系统旋转设置发生变化时会回调该方法
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Sensor rotation needs both full screen and auto-rotate on; any other combination
            // forces portrait, for example turning auto-rotate off during a video.
            if (isFullScreen() && getRotationStatus() == 1) {
                setOrientationFull();
            } else {
                setOrientationPortrait();
            }
        }

        public void startObserver() {
            // Passing false watches only this exact setting URI, not its descendants.
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
