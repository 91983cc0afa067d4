/*
 * Fragment that shows four image tiles, each of which opens its own activity. A tap stores the
 * tile's id, checks for a network connection, and then either shows a toast or calls
 * onTurnToFunction, which starts the matching activity with a bottom slide-in animation. While the
 * view exists, the fragment is registered with FunSDK so that it receives results in
 * OnFunSDKResult. Negative results are shown as errors.
 */
package com.sydevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.base.ErrorManager;
import com.xm.csee.R;
import com.sydevia.activity.MFCommunityActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.activity.VerifiProductActivity;
import com.sydevia.utils.CheckNetWork;

public class OtherFragment extends BaseFragment implements IFunSDKResult, View.OnClickListener {

	private View mLayout;
	private ImageView xmWebIv;
	private ImageView xmMallIv;
	private ImageView maiFenIv;
	private ImageView zpyzIv;
	/**
	 * Set in onAttach and used by onClick for the network check and the toast, so clicks depend on
	 * onAttach having already run.
	 */
	private Activity mActivity;
	/**
	 * Handle returned by FunSDK.RegUser. It is passed to UnRegUser and to ErrorManager when an
	 * error is shown.
	 */
	private int mUserId;
	/**
	 * Last tapped tile id, written by onClick and read by onTurnToFunction. Before any tap it is
	 * 0, which matches no tile case, so calling onTurnToFunction then opens nothing.
	 */
	private int mFunSelectedId;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is added to the container by the caller
		// rather than here.
		mLayout = inflater.inflate(R.layout.fragment_other, container, false);
		// Views must be looked up before initLayout attaches the click listeners, or the listener
		// calls would hit null fields.
		findViewById();
		initLayout();
		initData();
		return mLayout;
	}

	private void findViewById() {
		zpyzIv = (ImageView) mLayout.findViewById(R.id.fragment_other_zpyz_iv);
		maiFenIv = (ImageView) mLayout.findViewById(R.id.fragment_other_mf_iv);
		xmMallIv = (ImageView) mLayout.findViewById(R.id.fragment_other_xmmall_iv);
		xmWebIv = (ImageView) mLayout.findViewById(R.id.fragment_other_xmweb_iv);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout() {
		zpyzIv.setOnClickListener(this);
		maiFenIv.setOnClickListener(this);
		xmMallIv.setOnClickListener(this);
		xmWebIv.setOnClickListener(this);

	}

	private void initData() {
		mUserId = FunSDK.RegUser(this);
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in initData for this view.
		FunSDK.UnRegUser(mUserId);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_other_zpyz_iv:
		case R.id.fragment_other_mf_iv:
		case R.id.fragment_other_xmmall_iv:
		case R.id.fragment_other_xmweb_iv:
			// Kept in a field so that onTurnToFunction can choose a target without needing the
			// View.
			mFunSelectedId = v.getId();
			// A result of 0 is treated as no network, and only the toast is shown. Any other value
			// continues to the target activity.
			if (CheckNetWork.NetWorkUseful(mActivity) == 0) {
				Toast.makeText(mActivity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
			} else {
				onTurnToFunction();
			}
			break;
		default:
			break;
		}
	}

	public void onTurnToFunction() {
		Intent intent = null;
		switch (mFunSelectedId) {
		case R.id.fragment_other_zpyz_iv:
			intent = new Intent(getActivity(), VerifiProductActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
			break;
		case R.id.fragment_other_mf_iv: // 麦粉社区
			intent = new Intent(getActivity(), MFCommunityActivity.class);
			// The "opentype" extra tells the entries apart: 1 here, and 2 and 3 for the two
			// ShortVideoActivity tiles, which also pass a "url" extra.
			intent.putExtra("opentype", 1);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
			break;
		case R.id.fragment_other_xmmall_iv:
			intent = new Intent(getActivity(), ShortVideoActivity.class);
			intent.putExtra("opentype", 2);
			intent.putExtra("url", "http://m.shop.example");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
			break;

		case R.id.fragment_other_xmweb_iv:
			intent = new Intent(getActivity(), ShortVideoActivity.class);
			intent.putExtra("opentype", 3);
			intent.putExtra("url", "http://www.company.example");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.turn_clear_anim);
			break;
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// A negative arg1 is treated as an error code and shown through ErrorManager. Other
		// results are ignored, and 0 is returned in every case.
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(mUserId, msg.arg1, msgContent.str, false);
		}
		return 0;
	}
}
