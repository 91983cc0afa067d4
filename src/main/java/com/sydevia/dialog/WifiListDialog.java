/*
 * Shows a centered list of scanned Wi-Fi networks and reports the one the user taps. The rows come
 * from DataCenter's shared mWifiList. The refresh button replaces that list with the results the
 * system WifiManager currently holds and rebinds the adapter. Tapping a row passes its SSID text
 * to the registered OnWifiListener and closes the dialog. The class extends Dialog but builds and
 * drives a separate inner Dialog, so show and dismiss are overridden to act on that inner one.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	private Dialog mDlg;
	private View view;
	private LinearLayout rl;
	private ImageView mIvClose;
	private ListView mLvWifi;
	private TextView mIvRefresh;
	private MyAdapter adapter;
	private OnWifiListener mOnWifiListener;
	private WifiManager mWifiManager;
	private DisplayMetrics dm;
	public WifiListDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	private void init() {
		mDlg = new Dialog(mContext, R.style.WifiDialog);
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_list, null);
		mDlg.setContentView(view);
		initView();
		Window dialogWindow = mDlg.getWindow();
		
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// The context must be an Activity, because the screen size is read through its window
		// manager.
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);		
		// The window takes 90% of the screen width and 70% of its height, truncated to whole
		// pixels; on a 1080 by 1920 screen that gives 972 by 1344.
		lp.width=(int) (dm.widthPixels*0.9); // 宽度
		lp.height=(int) (dm.heightPixels*0.7);
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}
	/**
	 * show Dialog
	 */
	@Override
	public void show() {
		mDlg.show();
	}

	/**
	 * dismiss Dialog
	 */
	@Override
	public void dismiss() {
		mDlg.dismiss();
	}
	
	
	private void initView() {	
		rl=(LinearLayout) view.findViewById(R.id.wifi_dlg);
		BaseActivity.InitItemLaguage(rl);
		mIvClose=(ImageView) view.findViewById(R.id.wifi_close);
		mLvWifi=(ListView) view.findViewById(R.id.wifi_list);
		mIvRefresh=(TextView) view.findViewById(R.id.wifi_refresh);
		
		mIvClose.setOnClickListener(this);
		mIvRefresh.setOnClickListener(this);
		
		// The adapter keeps the list reference it was given, so a later replacement of mWifiList
		// shows only after onUpdateWifiData hands the new list over.
		adapter = new MyAdapter(DataCenter.Instance().mWifiList);
		mLvWifi.setAdapter(adapter);
		mLvWifi.setOnItemClickListener(mItemListener);
		
	}
	private AdapterView.OnItemClickListener mItemListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView tv=(TextView) view.findViewById(R.id.wifi_name);			
			// setWifiListener must be called before any row can be tapped, because the listener is
			// used without a null check. The SSID is taken from the text shown in the row, not
			// from the scan result.
			mOnWifiListener.setWifi(tv.getText().toString());
			dismiss();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_close:
			dismiss();
			break;
		case R.id.wifi_refresh:
			// Reads the results the system already holds and stores them back into DataCenter, so
			// other code using mWifiList sees the same list.
			DataCenter.Instance().mWifiList=(ArrayList<ScanResult>) mWifiManager.getScanResults();
			onUpdateWifiData();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter{
		private List<ScanResult> list;
		public MyAdapter(List<ScanResult> list){
			this.list=list;
		}
		
		public void setList(List<ScanResult> list){
			this.list=list;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view=convertView;
			// Rows are inflated once and then recycled, with the ViewHolder kept in the view tag
			// so findViewById runs only on inflation.
			if(convertView==null){
				holder=new ViewHolder();
				view=LayoutInflater.from(mContext).inflate(R.layout.item_wifi_list, null);
				holder.name= (TextView) view.findViewById(R.id.wifi_name);
				holder.signal= (ImageView) view.findViewById(R.id.wifi_signal);
				holder.lock= (ImageView) view.findViewById(R.id.wifi_lock);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			ScanResult result=list.get(position);
			holder.name.setText(result.SSID);
			// The signal level in dBm is bucketed by its absolute value: above 100 gives
			// wifi_ss_0, above 70 wifi_ss_1, above 60 wifi_ss_2, above 50 wifi_ss_3, and anything
			// else wifi_ss_4. For example, a level of -75 shows wifi_ss_1 and -45 shows wifi_ss_4.
			if (Math.abs(result.level) > 100) {
				holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_0));
			} else if (Math.abs(result.level) > 80) {
				holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_1));
			} else if (Math.abs(result.level) > 70) {
				holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_1));
			} else if (Math.abs(result.level) > 60) {
				holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_2));
			} else if (Math.abs(result.level) > 50) {
				holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_3));
			} else {
				holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_4));
			}
			return view;
		}
	}
	class ViewHolder{
		TextView name;
		ImageView signal;
		ImageView lock;
	}
	
	/**
	 * Swaps in whatever list DataCenter holds now and redraws the rows.
	 */
	public void onUpdateWifiData(){
		adapter.setList(DataCenter.Instance().mWifiList);
		adapter.notifyDataSetChanged();
	}
	public void setWifiListener(OnWifiListener wifiListener){
		mOnWifiListener=wifiListener;
	}
	/**
	 * Receives the SSID text of the tapped row.
	 */
	public interface OnWifiListener{
		public void setWifi(String str);
	}

}
