/*
 * Shows a per-device action menu as a dialog fragment and reports each choice, with the position
 * given to setPosition, to an ItemOnClickListener. The alarm flags must be set before the view is
 * built, because onCreateView reads them once to label the arm or disarm entry and to show or hide
 * it. initCloudState asks SysAbilityManager for the device's cloud abilities and maps the answer
 * to mCloudState, which changeCloudState applies to the cloud entry. Both onCreateView and the
 * query callback call changeCloudState, so the entry reflects whichever runs last. The share
 * entry's visibility depends on the app's manifest meta-data.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.manager.SysAbilityManager;

import java.util.Map;

public class ListFunctionDialog extends DialogFragment implements View.OnClickListener{
	View mLayout;
	private Activity mActivity;


	
	/**
	 * Index of the device in the caller's list, passed back unchanged in every listener callback.
	 */
	private int position = 0;
	/** 当前报警状态*/
	private boolean mAlarmState = false;
	/** 是否显示报警状态*/
	private boolean mIsShowAlarm = true;
	/** 云服务状态*/
	private int mCloudState = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because onCreateView inflates through the activity and GetRootLayout falls back to
		// the activity's focused view.
		mActivity=activity;

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.SimpleDialog);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		mLayout = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_function_dialog, null);
		mLayout.findViewById(R.id.dev_delete).setOnClickListener(this);
		mLayout.findViewById(R.id.dev_look_home).setOnClickListener(this);
		mLayout.findViewById(R.id.dev_mess).setOnClickListener(this);
		mLayout.findViewById(R.id.dev_set).setOnClickListener(this);	
		
		mLayout.findViewById(R.id.dev_cloud).setOnClickListener(this);

		try {
			ApplicationInfo appInfo = mActivity.getPackageManager().
					getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false for an absent key, so the share entry is hidden
			// unless DEVICE_SHARE_ENABLE is true; if the package lookup throws, the entry stays
			// visible.
			boolean isShare = appInfo.metaData.getBoolean("DEVICE_SHARE_ENABLE");
			if(!isShare)
				mLayout.findViewById(R.id.dev_share).setVisibility(View.GONE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mLayout.findViewById(R.id.dev_share).setOnClickListener(this);		
		mLayout.findViewById(R.id.close).setOnClickListener(this);
		BaseActivity.InitItemLaguage(GetRootLayout(mLayout));

		// Captured before any change so that the not-armed branch can reapply the layout's default
		// colour.
		ColorStateList default_color = ((TextView)mLayout.findViewById(R.id.dev_look_home)).getTextColors();
		// When the alarm is on, the entry offers disarming in the theme colour; otherwise it
		// offers arming in the default colour.
		if(mAlarmState){
			((TextView)mLayout.findViewById(R.id.dev_look_home)).setText(FunSDK.TS("Alarm_Disarming"));
			((TextView)mLayout.findViewById(R.id.dev_look_home)).setTextColor(mActivity.getResources().getColor(com.ui.libs.R.color.theme_color));
		}else{
			((TextView)mLayout.findViewById(R.id.dev_look_home)).setText(FunSDK.TS("Alarm_Arming"));
			((TextView)mLayout.findViewById(R.id.dev_look_home)).setTextColor(default_color);
		}
		// 判断是否显示报警状态
		if(mIsShowAlarm){
			((TextView)mLayout.findViewById(R.id.dev_look_home)).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.hide).setVisibility(View.VISIBLE);
		}else{
			((TextView)mLayout.findViewById(R.id.dev_look_home)).setVisibility(View.GONE);
			mLayout.findViewById(R.id.hide).setVisibility(View.GONE);
		}

		// Applies the last known cloud state; if initCloudState has not answered yet, -1 keeps the
		// cloud entry hidden.
		changeCloudState(mCloudState);
		return mLayout;
	}

	/**
	 * 根据云服务状态改变布局
	 */
	private void changeCloudState(int state){
		// Before the view exists or while the fragment is not added, nothing changes; onCreateView
		// applies the stored state later.
		if(mLayout == null || !isAdded())
			return;

		TextView cloudTv = ((TextView)mLayout.findViewById(R.id.dev_cloud));
		View line = mLayout.findViewById(R.id.line_cloud);

		// States -1 (no answer yet) and 0 (unsupported) hide the entry and its divider, while 1 to
		// 3 show both and differ only in text colour. Any other value leaves the views as they
		// are.
		switch (state){
			// 初始化状态或者查询返回不支持
			case -1:
			case 0:
				cloudTv.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				break;
			// 支持云, 表示有绑定套餐
			case 1:
				line.setVisibility(View.VISIBLE);
				cloudTv.setVisibility(View.VISIBLE);
				cloudTv.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
				break;
			// 有资源可以开通
			case 2:
				line.setVisibility(View.VISIBLE);
				cloudTv.setVisibility(View.VISIBLE);
				cloudTv.setTextColor(getResources().getColor(R.color.warning_orange));
				break;
			// 无绑定套餐,也无资源可开通
			case 3:
				line.setVisibility(View.VISIBLE);
				cloudTv.setVisibility(View.VISIBLE);
				cloudTv.setTextColor(getResources().getColor(R.color.menu_text_color));
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
	}

	
	 private ItemOnClickListener clickListener;

	    /**
	     * 设置单击注册事件
	     */
	public void setOnItemOnClickListener(ItemOnClickListener clickListener){
	    	
	    	this.clickListener=clickListener;
	    	
	    }
	    
	    /**
	     * 单击接口事件
	     */

	public interface ItemOnClickListener{
	    	
	    	//删除
	    	public void delete(int position);
	    	//看家
	    	public void lookHome(int position);
			//消息
			public void notifactionMessage(int position);
			//设置
			public void set(int position);

	    	//分享
	    	public void shareWithFamily(int position);
			//云服务
			public void cloud(int position);

	    }
	    @Override
		public void onClick(View v) {
			// With no listener set, every item, close included, does nothing and the dialog stays
			// open.
			if(clickListener != null){
				switch (v.getId()) {
				case R.id.dev_delete:
					// Delete closes this menu first and asks for confirmation; the delete callback
					// runs only from the prompt's confirm action and reads position at that
					// moment.
					dismiss();
					XMPromptDlg.onShow(mActivity, FunSDK.TS("Delete_dev_tip")
							, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									clickListener.delete(position);
								}
							}, null ,false);

					break;
				case R.id.dev_look_home:
					dismiss();
					clickListener.lookHome(position);
					break;
				case R.id.dev_mess:
					dismiss();
					clickListener.notifactionMessage(position);
					break;
				case R.id.dev_set:
					dismiss();
					clickListener.set(position);
					break;

				case R.id.dev_share:
					dismiss();
					clickListener.shareWithFamily(position);
					break;
				case R.id.dev_cloud:
					dismiss();
					clickListener.cloud(position);
					break;
				case R.id.close:
					dismiss();
					break;
				}
			}
		}
		public void setPosition(int position){
			this.position = position;
		}
	    /**
	     * 设置是否显示报警状态
	     */
		public void setShowAlarmState(boolean bool){
			mIsShowAlarm = bool;
		}

		/**
		 * 设置报警状态
		 */
		public void setAlarmState(boolean bool){
			mAlarmState = bool;
		}
		/**
		 * 获取云服务状态
		 */
		public void initCloudState(Context context, String sn){
			// Reset so the entry stays hidden until the ability query answers.
			mCloudState = -1;
			SysAbilityManager.getInstance().isSupports(context, sn, true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
				@Override
				public void onSupportResult(Map<String, Boolean> value) {
					// A null map leaves mCloudState at -1, so the entry stays hidden.
					if (null != value) {
						boolean isset = false;
						boolean supportCloud = false;
						// Each key counts as false when absent, and the priority is normal, then
						// enable, then support. For example, support true, enable false and normal
						// false gives 3, shown in the menu text colour.
						if (value.containsKey("xmc.service.support")) {
							isset = value.get("xmc.service.support");
						}
						if (value.containsKey("xmc.service.enable")) {
							supportCloud = value.get("xmc.service.enable");
						}

						boolean packagebind= false;
						if (value.containsKey("xmc.service.normal")) {
							packagebind = value.get("xmc.service.normal");
						}
						if (packagebind) {
							mCloudState = 1;
						}else if(supportCloud) {
							mCloudState = 2;
						} else if (isset) {
							mCloudState = 3;
						}else {
							mCloudState = 0;
						}
						changeCloudState(mCloudState);
					}
				}
			}, "xmc.service");
		}

	/**
	 * Returns the layoutRoot view when the inflated layout has one. Otherwise it walks from the
	 * activity's focused view up to its top-most parent, casting each to ViewGroup, and returns
	 * null when nothing has focus.
	 */
	protected ViewGroup GetRootLayout(View view) {
		ViewGroup viewRoot = view.findViewById(R.id.layoutRoot);
		if (null == viewRoot) {
			View currentFocus = mActivity.getCurrentFocus();
			if (currentFocus != null) {
				ViewParent parent = currentFocus.getParent();
				if (parent != null) {
					viewRoot = (ViewGroup) parent;
					while (true) {
						parent = parent.getParent();
						if (parent != null) {
							viewRoot = (ViewGroup) parent;
						} else {
							break;
						}
					}
				} else {
					viewRoot = (ViewGroup) currentFocus;
				}
			}
		}
		return viewRoot;
	}

}
