/*
 * Signs a user in through Facebook or WeChat and reports the outcome to one StateListener as a
 * channel code, an account identifier and an optional nickname. The constructor registers the
 * WeChat API, the Facebook callback and an EventBus subscription, and onDestroy undoes the WeChat
 * and EventBus ones. Facebook results arrive only if the host activity forwards onActivityResult
 * here; they then pass through facebookCallback and an asynchronous Graph "me" request. WeChat
 * results come back as a WXAuthorizationCode event handled by onMessageEvent.
 */
package com.sydevia.loginotherway;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lib.FunSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xm.csee.wxapi.WXAuthorizationCode;
import com.sydevia.utils.MacroUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginByOtherWay {

	/**
	 * onFailure carries no reason, so callers only learn that the attempt ended without an
	 * account.
	 */
	public interface StateListener {
		/**
		 * @param loginType 第三方登录渠道类型
		 * @param openID    第三方用户标识
		 * @param nickName  第三方用户昵称
		 */
		void onSuccess(int loginType, String openID, String nickName);

		void onFailure();
	}

	public static final int LOGIN_TYPE_OFFICE = 1;//SDK自身授权登录

	/**
	 * Channel codes passed as loginType to StateListener.onSuccess; only the WeChat and Facebook
	 * values are produced in this class.
	 */
	public static final int LOGIN_TYPE_BY_QQ = 0;        // QQ登录
	public static final int LOGIN_TYPE_BY_WEIXIN = 1;    // 微信登录
	public static final int LOGIN_TYPE_BY_WEIBO = 2; // 微博登录
	public static final int LOGIN_TYPE_BY_GOOGLE = 3;    // Google 登录
	public static final int LOGIN_TYPE_BY_FACEBOOK = 4;  // FaceBook 登录
	public static final int LOGIN_TYPE_BETA = 4;            // Beta version test login

	private GoogleApiClient mGoogleApiClient;
	private StateListener mStateListener;

	// facebook
	private CallbackManager mCallbackManager;
	/**
	 * Receives the outcome of logInWithReadPermissions once onActivityResult feeds it to
	 * mCallbackManager; a successful login is not reported until the profile lookup below
	 * completes.
	 */
	private FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult result) {

			AccessToken token = result.getAccessToken();

			final GraphRequest request = GraphRequest.newMeRequest(token,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {

							try {
								if (response.getError() != null) {
									Toast.makeText(mActivity, "Login error", Toast.LENGTH_SHORT).show();
									if (mStateListener != null) mStateListener.onFailure();
								} else {

									// Only an HTTP 200 response is read; other statuses, or a
									// missing id or name field (getString throws into the catch),
									// end without any listener callback.
									if (response.getConnection().getResponseCode() == HttpURLConnection.HTTP_OK) {
										String id = object.getString("id");
										String name = object.getString("name");
										// 授权登录成功了
										if (mStateListener != null) {
											mStateListener.onSuccess(LOGIN_TYPE_BY_FACEBOOK, id, name);
										}

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			request.executeAsync();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mActivity, "Cancel Login", Toast.LENGTH_SHORT).show();
			if (mStateListener != null) {
				mStateListener.onFailure();
			}
		}

		@Override
		public void onError(FacebookException error) {
			// An authorization error while a token is still cached is handled by logging out and
			// starting a fresh login so the stale token is not reused; without a cached token this
			// branch reports nothing.
			if (error instanceof FacebookAuthorizationException) {
                /*授权失败*/
				if (AccessToken.getCurrentAccessToken() != null) {
					LoginManager.getInstance().logOut();
					loginByFaceBook();
				}
			} else {
				Toast.makeText(mActivity.getApplicationContext(), error.toString(),
						Toast.LENGTH_SHORT).show();
				if (mStateListener != null) {
					mStateListener.onFailure();
				}
			}

		}
	};

	// weibo
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	//qq
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	// wechat
	private IWXAPI api;
	private FragmentActivity mActivity;

	/**
	 * The WeChat app id is read through MacroUtils under the key WX_LOGIN_APP_ID and registered
	 * before any loginByWeChat call can use the api.
	 */
	public LoginByOtherWay(FragmentActivity activity) {
		mActivity = activity;
		String WE_CHAT_LOGIN_APP_ID = MacroUtils.getValue(mActivity, "WX_LOGIN_APP_ID");
		api = WXAPIFactory.createWXAPI(mActivity, WE_CHAT_LOGIN_APP_ID, true);
		api.registerApp(WE_CHAT_LOGIN_APP_ID);


		// facebook
		// Its init provider is not merged into this app's manifest, so the SDK is started here.
		if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager,
				facebookCallback);

		// Subscribes onMessageEvent for WeChat authorization codes; EventBus keeps a reference to
		// this object until onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * fackbook 登录
	 */
	public void loginByFaceBook() {
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
	}

	public void logoutByFacebook() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * weixin 登录方式
	 */
	public void loginByWeChat() {
		if (api != null) {
			if (api.isWXAppInstalled()) {
				// The reply to this request does not come back to this method; it arrives later as
				// a WXAuthorizationCode event on EventBus.
				final SendAuth.Req req = new SendAuth.Req();
				//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
				req.scope = "snsapi_userinfo";
				//用于保持请求和回调的状态，授权请求或原样带回
				req.state = "none";
				//向微信发送请求
				api.sendReq(req);
			} else {
				Toast.makeText(mActivity, FunSDK.TS("Install_WeChat_Application"), Toast.LENGTH_SHORT).show();
				mStateListener.onFailure();
			}
		} else {
			Toast.makeText(mActivity, FunSDK.TS("Initialization_Exception"), Toast.LENGTH_SHORT).show();
			mStateListener.onFailure();
		}
	}


	/**
	 * 将登录页面返回的结果交给 facebook 处理
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host activity's onActivityResult, or facebookCallback never
		// fires.
		if (mCallbackManager != null) mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void setStateListener(StateListener stateListener) {
		mStateListener = stateListener;
	}

	/**
	 * MAIN thread mode runs the listener on the main thread whatever thread posted the event; the
	 * WeChat authorization code goes in the openID slot and the nickname is null.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WXAuthorizationCode code) {
		if (mStateListener != null) {
			mStateListener.onSuccess(LOGIN_TYPE_BY_WEIXIN, code.getCode(), null);
		}
	}

	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (api != null) {
			api.unregisterApp();
			api.detach();
		}
	}
}
