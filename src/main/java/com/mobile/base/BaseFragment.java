/*
 * Base fragment that builds its view through MyOnCreate, applies language setup to the view's root
 * layout, and swallows touches on that view. onAttach must run before onCreateView, because it
 * stores the host activity and screen pixel size. GetRootLayout also reads mActivity when the
 * layout has no layoutRoot child.
 */
package com.mobile.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.xm.csee.R;

public abstract class BaseFragment extends Fragment implements IBaseFragment, View.OnTouchListener{
	protected Activity mActivity;
	protected int mScreenWidth;
	protected int mScreenHeight;

	protected View mLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = MyOnCreate(inflater, container, savedInstanceState);
		BaseActivity.InitItemLaguage(GetRootLayout(mLayout));
		// Returning true from onTouch consumes every touch on the fragment's own view, so taps on
		// its empty areas do not reach views beneath the fragment.
		mLayout.setOnTouchListener(this);
		return mLayout;
	}
	
	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth  = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
	}
	
	protected ViewGroup GetRootLayout(View rootView){
		// Without a layoutRoot child, falls back to the topmost ViewGroup above the activity's
		// focused view. Returns null when there is neither a layoutRoot nor a focused view.
		ViewGroup viewRoot = (ViewGroup) rootView.findViewById(R.id.layoutRoot);
		if(viewRoot == null){
			View focus = mActivity.getCurrentFocus();
			if (focus != null) {
				ViewParent root = focus.getParent();

				if (root != null) {
					viewRoot = (ViewGroup) root;
					// Climbs until the parent is no longer a ViewGroup, keeping the last ViewGroup reached.
					while (true) {

						root = root.getParent();
						if (!(root instanceof ViewGroup)) {
							break;
						}
						viewRoot = (ViewGroup) root;
					}
				} else {
					viewRoot = (ViewGroup) focus;
				}
			}
		}
		return viewRoot;
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	protected boolean isFragmentDestroy() {
		// Activity.isDestroyed exists only from API 17, so on older devices only the detached
		// check applies.
		if (Build.VERSION.SDK_INT >= 17) {
			if (getActivity() != null && getActivity().isDestroyed())
				return true;
		}
		if (isDetached())
			return true;

		return false;
	}
}
