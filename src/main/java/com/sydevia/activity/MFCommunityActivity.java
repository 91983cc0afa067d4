/*
 * Shows a forum page in the web view inherited from the base web activity, and wires the title
 * bar, pull-to-refresh, the Back key and the share action to that one view. MyOnCreate sets the
 * layout before the base setup, then attaches listeners and settings, then loads the page.
 * Page-start and progress events drive the base progress display, and page-finish stops any
 * running refresh spinner. Back navigation steps through the web history first and closes the
 * activity only when no history is left.
 */
package com.sydevia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lib.MsgContent;
import com.mobile.base.WebBaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.ShareToPlatform;

public class MFCommunityActivity extends WebBaseActivity {

	private XTitleBar mTitle;

	/**
	 * Pull-to-refresh reloads whatever page is showing, not the start address; the spinner is
	 * turned off later in onPageFinished, not here.
	 */
	SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mWebView.reload();
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mf_community);
		// The layout is set before the base setup runs, and only after that do findViewById and
		// initLayout use the inherited mWebView and swipeRefreshLayout.
		super.MyOnCreate(savedInstanceState);
		findViewById();
		initLayout();
        mWebView.loadUrl("http://forum.example");
		mWebView.onResume();
	}

	private void findViewById() {
		mTitle = (XTitleBar) findViewById(R.id.mf_community_title);
        // The left arrow steps back one page while web history exists and finishes the activity
        // only once it is empty; the right icon always closes at once.
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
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
                finish();
            }
        });
		// swipeRefreshLayout is inherited and may be null for this layout, so the refresh wiring
		// is skipped in that case.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
			swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		}
	}

	/**
	 * WebView初始化设置
	 *
	 */
	private void initLayout() {
		//支持javascript
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);//允许页面缩放，手势/双击

		mWebView.setWebViewClient(new android.webkit.WebViewClient() {
			// 网页加载进度条
			@Override
			public void onPageFinished(WebView view, String url) {
				if(swipeRefreshLayout!=null){
					if(swipeRefreshLayout.isRefreshing()){
						swipeRefreshLayout.setRefreshing(false);
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				onWebProgressShow();// 显示进度条
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description,
						failingUrl);
			}
		});
		// 加载js等，设置页面加载进度条
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				setWebProgress(newProgress);// 更新进度
			}

		});
		//设置页面返回
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Back is consumed, and only while history remains; key-up
				// and all other keys return false, so default handling still runs and closes the
				// activity when there is no page to return to.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

		// Registers this activity as the share listener, so the share button reaches OnClicked
		// with activity_web_share.
		setOnWebShareListener(this);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.activity_web_share: {
			// Shares the address shown right now, which differs from the start page once the user
			// has navigated.
			ShareToPlatform.getInstance(this).shareWeb1(mWebView.getUrl());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

}
