/*
 * Shows a video-square web page in a WebView and sends some of its links to a native short-video
 * screen instead. On creation it registers with FunSDK; a 5012 result carrying data is decoded
 * into a list of strings, which a second WebView (wvLogin) loads one after another, each finished
 * page starting the next. Page script reaches this fragment through the "VideoPlay" bridge to add,
 * re-add or remove a player fragment over the content container, and the BottomView callback is
 * told to hide or show the bottom bar to match. A missing network or a load error swaps an error
 * view into the WebView, and its refresh button reloads the current page.
 */
package com.sydevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.Strings;
import com.mobile.base.BaseActivity;
import com.mobile.base.BaseFragment;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.Define;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.MoveRelativeLayout;

public class VideoSquareFragment extends BaseFragment implements IFunSDKResult, View.OnClickListener {

	private View mLayout;
	private MainActivity mActivity;
	private int mUserId;
	/**
	 * Index of the next st_str entry for wvLogin to load; the 5012 handler sets it to 1 after
	 * loading entry 0.
	 */
	private int loginStep = 0;
	/**
	 * Player fragment made by live or shortVideo, kept so showPlayer can add it again and
	 * hidePlayer can remove it.
	 */
	private Fragment mLiveFragment;
	/**
	 * Set through setBottomView; live and shortVideo call it without a null check, so it must be
	 * set before page script calls them.
	 */
	private BottomView mBottom;

	@Override
	public void onAttach(final Activity activity) {
		// The cast means the host activity must be a MainActivity, or a ClassCastException is
		// thrown.
		mActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_video_square, container, false);
		mUserId = FunSDK.RegUser(this);
		// Views must be found before initWebView configures them, and the clients must be
		// installed before the first load.
		findViewById();
		initWebView();
		onLoadHomePage("");
		return mLayout;
	}

	public void onLoadHomePage(String param) {
		// Any param that isStringNULL rejects loads the start page; any other goes to
		// onTurnToFunction, and if that returns false nothing is loaded.
		if(StringUtils.isStringNULL(param)){
			// A result of 0 from NetWorkUseful is treated as no network.
			if (CheckNetWork.NetWorkUseful(mActivity) != 0) {
				if (Define.IS_NEUTRAL) {
					mWebView.loadUrl("https://m.plaza.example");
				} else {
					mWebView.loadUrl("http://m.v.vendor.example");
				}
			} else {
				showErrorPage();
			}
		} else {
			onTurnToFunction(param);
		}
	}
	
	/**
	 * Returns true when the URL was handled natively, or dropped because this activity is not on
	 * top, so the WebView must not load it; false lets the caller go on.
	 */
	private boolean onTurnToFunction(String param){
		// 解析参数
		int indexStart = param.indexOf("?");
		// Example "p/video/ab12?t=1": '?' is at 12 and '&' is absent (-1), so indexEnd becomes 16
		// and query is "t=1"; with neither character both are -1 and query is "".
		int indexEnd = param.indexOf("&");
		if (indexEnd < indexStart) {
			indexEnd = param.length();
		}
		String query = indexStart >= 0 ? param.substring(indexStart + 1, indexEnd) : "";
		// "/video/" links open ShortVideoActivity with opentype 0 unless the first query pair is
		// exactly t=1; uuid is the text after the last '/', so "p/video/ab12?t=2" gives
		// "ab12?t=2".
		if (param.contains("/video/")
				&& !query.equals("t=1")) {
			// When this activity is not on top the link is swallowed with true rather than passed
			// to the WebView.
			if (!XUtils.isTopActivity(getActivity())) {
				return true;
			}
			String[] params = param.split("/");
			Intent intent = new Intent(getActivity(), ShortVideoActivity.class);
			intent.putExtra("opentype", 0);
			intent.putExtra("uuid", params[params.length - 1]);
			intent.putExtra("url", param);
			startActivity(intent);
			return true;
		} else if (param.contains("http://www.vendor.example/")) {
			if (!XUtils.isTopActivity(getActivity())) {
				return true;
			}
			Intent intent = new Intent(getActivity(), ShortVideoActivity.class);
			intent.putExtra("opentype", 2);
			intent.putExtra("url", param);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the VideoPlay bridge methods to be callable.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= 21) {
			// Lets an https page load http subresources.
			mWebView.getSettings()
					.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		mWebView.addJavascriptInterface(this, "VideoPlay");
		String agentStr = mWebView.getSettings().getUserAgentString();
		// Every request from mWebView then carries ";xm-android-m" at the end of its user agent.
		agentStr = agentStr + ";xm-android-m";
		mWebView.getSettings().setUserAgentString(agentStr);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new load first removes any error view left by an earlier failure.
				hideErrorPage();
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mStrings != null) {
					if (getActivity() == null) {
						return;
					}

				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// With no network, every navigation is blocked and no error page is shown.
				if (CheckNetWork.NetWorkUseful(mActivity) == 0)
					return true;

				if(onTurnToFunction(url)){
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any error reported through this callback replaces the page with the error view.
				showErrorPage();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mProgressBar != null) {
					mProgressBar.setProgress(newProgress);
					// The bar is hidden only at exactly 100; onPageStarted shows it again.
					if (newProgress == 100) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}
		});

		/*-在webview登录-*/
		wvLogin.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// With three strings the finishes load st_str[1] and then st_str[2]; the third
				// finish loads nothing and loginStep goes from 3 to 4.
				if (loginStep < mStrings.st_str.length) {
					wvLogin.loadUrl(G.ToString(mStrings.st_str[loginStep]));
				}
				loginStep++;
				super.onPageFinished(view, url);
			}
		});
	}

	private Strings mStrings = new Strings();
	private MoveRelativeLayout mShareView;
	private MoveRelativeLayout mReLoadView;
	private ProgressBar mProgressBar;
	private WebView wvLogin;
	private WebView mWebView;

	private void findViewById() {
		mWebView = (WebView) mLayout.findViewById(R.id.webview);
		wvLogin = (WebView) mLayout.findViewById(R.id.login_webview);
		mShareView = (MoveRelativeLayout) mLayout.findViewById(R.id.web_share_view);
		// Both floating buttons are placed from the screen-size fields: share at half height,
		// reload 100 below it.
		mShareView.setPosition(mScreenWidth, mScreenHeight / 2, 0);
		mShareView.setOnClickListener(this);
		mReLoadView = (MoveRelativeLayout) mLayout.findViewById(R.id.reload_view);
		mReLoadView.setPosition(mScreenWidth, mScreenHeight / 2 + 100, 0);
		mReLoadView.setOnClickListener(this);
		
		mProgressBar = (ProgressBar) mLayout.findViewById(R.id.progressbar);
	}

	private View mErrorView;

	private void initErrorPage() {
		// The error view is inflated once and reused after that.
		if (mErrorView == null) {
			mErrorView = LayoutInflater.from(
					mActivity).inflate(
					R.layout.layout_webview_refresh, null);
			BaseActivity.InitItemLaguage(GetRootLayout(mErrorView));
			mErrorView.findViewById(R.id.layoutRoot).setOnClickListener(this);
			mErrorView.findViewById(R.id.refresh_web_tv).setOnClickListener(this);
		}
	}

	private void hideErrorPage() {
		// Index 0 is where showErrorPage places the error view.
		if (mWebView.getChildCount() > 0) {
			mWebView.removeViewAt(0);
		}
	}

	private void showErrorPage() {
		initErrorPage();
		// Removing first keeps a single error view and avoids adding mErrorView while it still has
		// a parent, which addView rejects with IllegalStateException.
		if (mWebView.getChildCount() > 0) {
			mWebView.removeViewAt(0);
		}
		// -1 is MATCH_PARENT, so the error view covers the whole page.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		mWebView.addView(mErrorView, params);
	}

	public interface BottomView {
		void onBottomView(int visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_web_share:
			ShareToPlatform.getInstance(mActivity).shareWeb1(mWebView.getUrl());
			break;
		case R.id.refresh_web_tv:// 刷新网页
			// Unlike reload_view, this button checks the network first and shows a toast instead
			// of reloading.
			if (CheckNetWork.NetWorkUseful(mActivity) == 0) {
				Toast.makeText(mActivity,
						FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT)
						.show();
			} else {
				onRefresh();
			}
			break;
		case R.id.web_share_view:
			ShareToPlatform.getInstance(mActivity).shareWeb1(mWebView.getUrl());
			break;
		case R.id.reload_view:
			onRefresh();
			break;
		default:
			break;
		}
	}
	
	public void onRefresh(){
		// Passing true also clears cached files on disk before the current URL is loaded again.
		mWebView.clearCache(true);
		if (Define.IS_NEUTRAL) {
			mWebView.loadUrl(mWebView.getUrl());
		} else {
			mWebView.loadUrl(mWebView.getUrl());
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Any negative arg1 is logged and ignored, whatever the message code.
		if (msg.arg1 < 0) {
			System.err.println("Failed to get synchronized login information！！！！");
			return 0;
		}
		switch (msg.what) {
		case 5012:
			if (msgContent.pData != null) {
				G.BytesToObj(mStrings, msgContent.pData);
				System.out.println("square-->"+G.ToString(mStrings.st_str[0]));
				// Entry 0 is loaded here, so wvLogin's page-finish chain carries on from entry 1.
				loginStep = 0;
				loginStep++;
				
				if (wvLogin != null) {
					wvLogin.loadUrl(G.ToString(mStrings.st_str[0]));
				}
			}
		default:
			break;
		}
		return 0;
	}
	
	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		((ViewGroup)mLayout).removeAllViews();
		mWebView.removeAllViews();
		mWebView.destroy();
		wvLogin.destroy();
		// Drops the registration so no more FunSDK results reach this destroyed fragment.
		FunSDK.UnRegUser(mUserId);
		super.onDestroy();
	}

	@JavascriptInterface
	public void live(final String src, int margin, int width,
					 String direction) {
		// Bridge calls come from a WebView thread, so fragment and view work is posted to the UI
		// thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBottom.onBottomView(View.GONE);
				// This replaces mLiveFragment, so showPlayer and hidePlayer act on the newest
				// player.
				mLiveFragment = new SquareLiveFragment(mActivity,src,mWebView);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(com.ui.libs.R.id.content, mLiveFragment);
				ft.commit();
			}
		});
	}

	@JavascriptInterface
	public void shortVideo(final String src, int margin, int width,
						   String direction) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mBottom.onBottomView(View.GONE);
				mLiveFragment = new SquareLiveFragment(mActivity,src,mWebView);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(com.ui.libs.R.id.content, mLiveFragment);
				ft.commit();
			}
		});

	}

	@JavascriptInterface
	public void showPlayer() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Adds back the last player made, expecting hidePlayer to have removed it first.
				if (mLiveFragment != null) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.add(com.ui.libs.R.id.content, mLiveFragment);
					ft.commit();
					
					if(mBottom != null){
						mBottom.onBottomView(View.GONE);
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void hidePlayer() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mLiveFragment != null) {
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					// The reference is kept after removal so a later showPlayer can add the same
					// player back.
					ft.remove(mLiveFragment);
					ft.commit();
					
					if(mBottom != null){
						mBottom.onBottomView(View.VISIBLE);
					}
				}
			}
		});
	}

	public void setBottomView(BottomView bottom) {
		this.mBottom = bottom;
	}

}
