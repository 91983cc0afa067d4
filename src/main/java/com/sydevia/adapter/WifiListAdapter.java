package com.sydevia.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.sydevia.dialog.ConfigNetWorkDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi list of ConfigNetWorkDialog for the other network screens, which start it before the
 * first scan: a missing (null) list shows as an empty one.
 */
public class WifiListAdapter extends ConfigNetWorkDialog.WifiListAdapter {

	public WifiListAdapter(List<ScanResult> scanResults, Context context) {
		super(scanResults == null ? new ArrayList<ScanResult>() : scanResults, context);
	}

	@Override
	public void updateData(List<ScanResult> scanResults) {
		super.updateData(scanResults == null ? new ArrayList<ScanResult>() : scanResults);
	}
}
