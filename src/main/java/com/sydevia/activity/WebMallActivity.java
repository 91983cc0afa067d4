/*
 * Shows a fixed web address in a script-enabled WebView, keeping every link it follows inside that
 * view, and closes when the title bar's left button is pressed.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class WebMallActivity extends BaseActivity {

	private WebView webView;
	private XTitleBar mTitle;
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_mall);

		webView = (WebView) findViewById(R.id.web_view);
		// Script is switched on before the first load so the page's scripts run from the start.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//当网页中的集中跳转发生时都能保证在当前webview中
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl("http://www.vendor.example");
		
		mTitle = (XTitleBar) findViewById(R.id.web_title);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				// The left button closes the screen outright; the WebView's own history is not
				// walked back first.
				finish();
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

}
