/*
 * Runs the product serial verification site inside the inherited WebView, keeping navigation in
 * the app and handing the site's scan page to the native QR scanner. loadUrl knows three fixed
 * addresses and, for each, also swaps which pull-to-refresh listener is attached. So a refresh
 * reloads whichever of them was last chosen through loadUrl. A scan started from the page comes
 * back in onActivityResult. There a device code is cut from the scanner text and its result page
 * is opened. The title's left button and the hardware back key handle leaving differently: the
 * button jumps back to the verification page, while the key walks the WebView history.
 */
package com.sydevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.WebBaseActivity;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * 序列号验证界面
 */
public class VerifiProductActivity extends WebBaseActivity {

    private XTitleBar mTitle;
    /**
     * These are the only addresses loadUrl acts on; each pairs with one refresh listener further
     * down.
     */
    private String INDEX_URL = "http://www.vendor.example/index.php";
    private String TYPE_URL = "http://m.vendor.example/user/act/get_verific_type.html";
    private String VERIFI_URL = "http://m.vendor.example/user/act/verific_authentic.html";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout is set before the base setup call; the inherited mWebView and
        // swipeRefreshLayout are used only after that call.
        setContentView(R.layout.verifi_sequ);
        super.MyOnCreate(savedInstanceState);
        mTitle = (XTitleBar)findViewById(R.id.verification_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                if(mWebView.canGoBack()) { //首先查看web是否可以返回
                    if(!VERIFI_URL.equals(mWebView.getUrl()) && !mWebView.getUrl().contains("m.vendor.example/user/act/verific_authentic")){ //判断是否由验证序列号页面跳转回来
                        // Going through loadUrl rather than the WebView directly also reattaches
                        // mOnRefreshListener, so a later refresh reloads the verification page.
                        loadUrl(VERIFI_URL);
                    }else{
                        // Already on the verification page, matched exactly or by path (so code
                        // result pages such as verific_authentic/code/X.html count too), so the
                        // button closes the screen instead of reloading.
                        finish();
                    }
                }else{
                    finish();
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);	//原生刷新逻辑处理

        // Script must be on for these pages; loadUrl and onPageFinished switch it on again as
        // well.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(VERIFI_URL);
        mWebView.setWebViewClient(new MyWebViewClient());

        //返回键监听
        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of back with history is consumed; everything else returns false
                // and goes to the activity, so back with no history closes the screen as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
    //通过自定义WebViewClient来处理网页内的超链接点击，这样点击超链接时只用当前wevView浏览，而不会跳转至系统的浏览器进行浏览
    private class MyWebViewClient extends WebViewClient{

        /**
         * A scan page address opens CaptureActivity with request code 1 and the "QRcode" extra,
         * and the page itself is not loaded. Other addresses go to loadUrl, which acts only on the
         * three known ones, and then reach the default result, which lets the WebView open the
         * address itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //扫描二维码的页面改为打开原生扫码界面
            if(url != null && url.contains("http://m.vendor.example/user/act/scanCode.html")){
                Intent intent = new Intent(VerifiProductActivity.this, CaptureActivity.class);
                intent.putExtra("QRcode", "Verfition");
                startActivityForResult(intent, 1);
                return true;
            }else{
                if(url != null){
                    loadUrl(url);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            // Hides the progress indicator that onPageStarted shows, once per finished page.
            onWebProgressHide();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onWebProgressShow();
        }
    }
    //H5界面直调原生扫码方法后返回，将解析的数据进行二次处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data there is nothing to parse, so only the base handling runs.
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request code 1 is the scanner started from the page. Only a canceled result carrying
        // "core_result" text is parsed here; a RESULT_OK result falls through untouched.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    String result = data.getStringExtra("core_result");
                    if (result != null) {
                        // The code is cut out between the first '=' and the next ';'. For example
                        // "sn=ABC123;x" gives '=' at 2 and ';' at 9, so substring(3, 9) yields
                        // "ABC123". If '=' is missing or first, or no ';' follows it, the whole
                        // text is checked as is.
                        int beginIndex = result.indexOf("=");
                        int endIndex = result.indexOf(";", beginIndex);
                        if(beginIndex > 0 && endIndex > 0){
                            result = result.substring(beginIndex +1,endIndex);
                        }
                        // A valid device code opens its result page directly; anything else only
                        // shows a toast and leaves the current page.
                        if(XUtils.isDeviceCode(result)){
                            String url = "http://m.vendor.example/user/act/verific_authentic/code/"+result+".html";
                            mWebView.loadUrl(url);
                        }else{
                            Toast.makeText(VerifiProductActivity.this, FunSDK.TS("code_verifition"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each of the three fixed addresses is loaded and switches pull-to-refresh to its matching
     * listener. Any other address is ignored here and the current listener stays.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(String url){
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if(INDEX_URL.equals(url)){
            mWebView.loadUrl(INDEX_URL);
            swipeRefreshLayout.setOnRefreshListener(mOnRefreshIndexListener);
        }else if(TYPE_URL.equals(url)){
            mWebView.loadUrl(TYPE_URL);
            swipeRefreshLayout.setOnRefreshListener(mOnRefreshTypeListener);
        }else if(VERIFI_URL.equals(url)){
            mWebView.loadUrl(VERIFI_URL);
            swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        }
    }

    /**
     * Each listener reloads one fixed address regardless of the page showing; loadUrl decides
     * which listener is attached.
     */
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mWebView.loadUrl(VERIFI_URL);
        }
    };

    SwipeRefreshLayout.OnRefreshListener mOnRefreshIndexListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mWebView.loadUrl(INDEX_URL);
        }
    };

    SwipeRefreshLayout.OnRefreshListener mOnRefreshTypeListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mWebView.loadUrl(TYPE_URL);
        }
    };

    @Override
    protected void onResume() {
        // The WebView is resumed and paused along with the activity, so it can pause animations
        // and similar work while the screen is hidden.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
