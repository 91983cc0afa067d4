/*
 * Wraps one fixed View as a one-row list adapter: every position returns that same view, and any
 * recycled view passed in is ignored.
 */
package com.sydevia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DevsetMainLVAdapter extends BaseAdapter {
	
	private View v;
	
	public DevsetMainLVAdapter(View v){
		this.v = v;
	}
	
	public Object getItem(int pos) {
		return v;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public int getCount() {
		return 1;
	}

	public View getView(int pos, View view, ViewGroup parent) {
		return v;
	}

}
