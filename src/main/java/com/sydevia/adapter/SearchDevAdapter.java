/*
 * Lists devices found by a network search in a ListView, showing each one's host name, serial
 * number and IP address. updateData swaps in a new device list and refreshes the view. Until it is
 * first called the list is null and the adapter reports no rows.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.xm.csee.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchDevAdapter extends BaseAdapter
{
	private Context mContext;
	private List<SDK_CONFIG_NET_COMMON_V2> devlist;
	public SearchDevAdapter(Context mContext)
	{
		this.mContext = mContext;
	}
	
	@Override
	public int getCount()
	{
		return (devlist == null)? 0:devlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Every row returns no item object and id 0, so callers work from the row position alone.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Inflates only when no recycled row is offered, and stores the child views in a holder
		// set as the row's tag so later calls skip findViewById.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_device, null);
			holder.devname_tv = (TextView) convertView.findViewById(R.id.devname_tv);
			holder.ip_sn_tv = (TextView) convertView.findViewById(R.id.ip_sn_tv);
			holder.ip = (TextView) convertView.findViewById(R.id.ip_tv);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		String str = G.ToString(devlist.get(position).st_00_HostName);
		// A null host name falls back to the translated "devname" text.
		if(str!=null){
			holder.devname_tv.setText(str);
		}else{
			holder.devname_tv.setText(FunSDK.TS("devname"));
		}
		
		str = G.ToString(devlist.get(position).st_14_sSn);
		holder.ip_sn_tv.setText(str);
		
		str = devlist.get(position).st_01_HostIP.getIp();
		holder.ip.setText(str);
		return convertView;
	}

	public void updateData(List<SDK_CONFIG_NET_COMMON_V2> devlist)
	{
		// A null list is ignored and the current rows stay on screen.
		if(devlist!=null){
			// The caller's list is still strongly held during this call, so the soft reference
			// cannot be cleared and get() returns that same list. The adapter therefore keeps a
			// reference to it, not a copy.
			SoftReference<List<SDK_CONFIG_NET_COMMON_V2>> ref = new SoftReference<List<SDK_CONFIG_NET_COMMON_V2>>(devlist);
			this.devlist = ref.get();
			if(this.devlist == null){
				this.devlist = devlist;
			}
			notifyDataSetChanged();
		}
	}

	class ViewHolder
	{
		TextView devname_tv;
		TextView ip_sn_tv;
		TextView ip;
	}

}
