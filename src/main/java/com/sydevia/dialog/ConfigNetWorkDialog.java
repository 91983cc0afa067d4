/*
 * Lists nearby WiFi networks in a dialog fragment and connects to the one tapped. The list lives
 * in DataCenter's shared mWifiList and is pushed to WifiListAdapter each time it is read again:
 * after the first scan in onActivityCreated, after switching WiFi on in onResume, on the refresh
 * button, and when mScanReceiver, registered from onStart to onStop, hears of new results. The
 * adapter must exist before the last three paths run, which the fragment lifecycle provides since
 * onActivityCreated comes before onStart and onResume.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.utils.WifiAdmin;

import java.util.List;

public class ConfigNetWorkDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private WifiAdmin mWifiAdmin;
	private WifiListAdapter mAdapter;
	protected ListView mWifiListView;
	protected ImageView mRefreshWifi;
	protected ImageView mCloseWifiList;
	// A scan's results come after startScan returns (with WiFi just switched on, only once it is
	// up), so the list is read again when the system reports them.
	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only between onStart and onStop, after onActivityCreated has created
			// mAdapter.
			DataCenter.Instance().mWifiList = mWifiAdmin.getWifiList();
			mAdapter.updateData(DataCenter.Instance().mWifiList);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.DialogFragment_style);
		// Built on the application context, which outlives this fragment.
		mWifiAdmin = new WifiAdmin(getActivity().getApplicationContext());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must come before the dialog receives its content view, which DialogFragment sets after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.config_network_layout, null);
		mWifiListView = (ListView)view.findViewById(R.id.wifi_list);
		mRefreshWifi = (ImageView)view.findViewById(R.id.wifi_refresh);
		mCloseWifiList = (ImageView)view.findViewById(R.id.close_wifi_list);
		mRefreshWifi.setOnClickListener(this);
		mCloseWifiList.setOnClickListener(this);
		mWifiListView.setOnItemClickListener(this);
		BaseActivity.InitItemLaguage((ViewGroup)view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list read right after startScan is whatever WifiAdmin holds at that moment; the new
		// scan's results arrive later through mScanReceiver.
		mWifiAdmin.startScan();
		DataCenter.Instance().mWifiList  = mWifiAdmin.getWifiList(); // 获取搜索到的wifi列表
		mWifiAdmin.getConfiguration();
		// The adapter keeps a reference to the list it is given; later reads replace it through
		// updateData.
		mAdapter = new WifiListAdapter(DataCenter.Instance().mWifiList, getContext());
		mWifiListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only when WiFi is off: switch it on, rescan and refresh the list. The loading dialog is
		// shown and dismissed within this one call; the scan's results reach the list later
		// through mScanReceiver.
		if( !mWifiAdmin.isWifiEnabled() ){
			//如果当前的wifi处于非打开状态，则打开wifi并且扫描周围的wifi信息
			LoadingDialog.getInstance(getActivity()).show();
			mWifiAdmin.openWifi();
			mWifiAdmin.startScan();
			mWifiAdmin.getConfiguration();
			DataCenter.Instance().mWifiList  = mWifiAdmin.getWifiList();
			mAdapter.updateData(DataCenter.Instance().mWifiList);
			LoadingDialog.getInstance(getActivity()).dismiss();
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop, so the receiver is live only while the dialog is started;
		// unregisterReceiver throws if the receiver is not registered.
		getActivity().registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mScanReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_wifi_list:
			//关闭dialog
			dismiss();
			break;
		case R.id.wifi_refresh:
			LoadingDialog.getInstance(getActivity()).show();
			// The list is replaced only when startScan returns true. Otherwise the previous
			// results stay on screen until the system reports a scan (mScanReceiver).
			if( mWifiAdmin.startScan() ){
				DataCenter.Instance().mWifiList  = mWifiAdmin.getWifiList();
				mAdapter.updateData(DataCenter.Instance().mWifiList);
			}
			LoadingDialog.getInstance(getActivity()).dismiss();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter's current list, so it matches what getView drew at that
		// position.
		ScanResult result = (ScanResult) mAdapter.getItem(position);
		String desSSID = result.SSID;
		//查看当前的wifi配置列表是否有此标记
		int ret = mWifiAdmin.IsConfiguration("\"" + result.SSID + "\"");
		//准备开始连接
		boolean connected = false;
		// Any value other than -1 is the saved entry to reconnect; a failed reconnect shows no
		// toast, unlike the new-network branch.
		if( ret != -1){
			connected = mWifiAdmin.ConnectWifi(ret);
			if( connected ){
				Toast.makeText(getContext(), "连接成功", Toast.LENGTH_SHORT).show();
			}
		}else{
			// With no saved entry, a new configuration is built from the SSID, using the password
			// the app keeps for that network ("wifi_pwd_" plus the name, empty if none) and the
			// encryption type the scan reports.
			WifiConfiguration creatconfig = mWifiAdmin.CreateWifiInfo(desSSID,
					SPUtil.getInstance(getContext()).getSettingParam("wifi_pwd_" + desSSID, ""),
					XUtils.getEncrypPasswordType(result.capabilities));
			// The result of addNetwork alone decides which toast is shown.
			connected = mWifiAdmin.addNetwork(creatconfig);
			
			if( connected ){
				Toast.makeText(getContext(), "连接成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getContext(), "连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Adapter over a ScanResult list; it shares the list reference given to it, so changes to that
	 * list show after the next notify.
	 */
	public static class WifiListAdapter extends BaseAdapter{
		private List<ScanResult> mScanResults;
		private Context mContext;
		
		public WifiListAdapter( List<ScanResult> scanResults, Context context ){
			mScanResults = scanResults;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mScanResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mScanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag, so findViewById runs only when a
			// row is inflated.
			ViewHolder viewHolder = null;
			if( convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.config_network_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.wifi_SSID);
				viewHolder.single = (ImageView) convertView.findViewById(R.id.wifi_single);
				viewHolder.lock = (ImageView) convertView.findViewById(R.id.wifi_lock);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ScanResult result = mScanResults.get(position);
			viewHolder.name.setText(result.SSID);
			// Signal level is in dBm, so its absolute value grows as the signal weakens: -65 gives
			// 65, which first passes the > 60 test and shows wifi_ss_2; over 100 shows ss_0, 71 to
			// 100 ss_1, 51 to 60 ss_3, and 50 or less ss_4.
			if( Math.abs(result.level) > 100 ) {
				viewHolder.single.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_0));
			}
			else if(Math.abs(result.level) > 80 ) {
				viewHolder.single.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_1));
			}
			else if(Math.abs(result.level) > 70 ) {
				viewHolder.single.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_1));
			}
			else if(Math.abs(result.level) > 60 ) {
				viewHolder.single.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_2));

			}
			else if(Math.abs(result.level) > 50 ) {
				viewHolder.single.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_3));

			}
			else {
				viewHolder.single.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_4));

			}
			return convertView;
		}
		
		/**
		 * Swaps in the new list and asks the list view to redraw from it.
		 */
		public void updateData(List<ScanResult> scanResults){
			this.mScanResults = scanResults;
			notifyDataSetChanged();
		}
		/**
		 * Holds a row's views, stored in the row's tag by getView.
		 */
		class ViewHolder{
			TextView name;
			ImageView single;
			ImageView lock;
		}
		
	}

}
