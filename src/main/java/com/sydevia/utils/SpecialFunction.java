/*
 * Records which devices should not be dewarped, keyed by serial number, and saves that set as a
 * JSON array of strings in the app's private files directory. init must run first: it sets the
 * file path and loads saved serials, and until then the path is null. checkDontDewarpDevice adds a
 * serial when the device's hardware and build date match the fixed static table. isDontDewarp
 * answers only from the in-memory list.
 */
package com.sydevia.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialFunction {
	private static SpecialFunction mInstance = null;

	public static SpecialFunction getInstance() {
		if (mInstance == null) {
			mInstance = new SpecialFunction();
		}
		return mInstance;
	}

	private SpecialFunction() {}

	public void init(Context pContext) {
		mDontDewarpPath = pContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "special_dontdewarp";
		// Calling init again appends the file's serials once more, because load does not check for
		// duplicates.
		load();
	}

	private void load() {
		// A missing file, as on first run, or unreadable JSON is swallowed and leaves the list as
		// it was.
		try {
			byte[] content = FileUtils.readSDFile(mDontDewarpPath);
			// The bytes are decoded with the platform default charset.
			String mstr = new String(content);
			JSONArray ids = new JSONArray(mstr);
			for (int i = 0; i < ids.length(); i++) {
				String devSN = ids.getString(i);
				mDontDewarpDevSNList.add(devSN);
			}
		} catch (Exception e) {
		}
	}

	private void save() {
		try {
			JSONArray ids = new JSONArray();
			for (String id : mDontDewarpDevSNList) {
				ids.put(id);
			}
			// The whole list is rewritten on each save; write errors are ignored, so the file can
			// fall behind memory.
			FileUtils.writeSDFile(mDontDewarpPath, ids.toString());
		} catch (Exception e) {
		}
	}

	static class DontDewarpDeviceInfo {
		String hardware;
		String buildDate;

		private DontDewarpDeviceInfo(String hardware,String buildDate){
			this.hardware = hardware;
			this.buildDate = buildDate;
		}
	}

	/**
	 * One hardware name can appear with several build dates, each a separate entry.
	 */
	static List<DontDewarpDeviceInfo> mDontDewarpDeviceHardware = new ArrayList<SpecialFunction.DontDewarpDeviceInfo>();
	static{
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_RA50H10L", "2017-02-15"));
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_RA53H13", "2017-01-03"));
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2017-03-02"));
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2016-12-23"));
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518EV200_RC50H20", "2016-11-26"));
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_50H10L", "2016-12-14"));
		mDontDewarpDeviceHardware.add(new DontDewarpDeviceInfo("HI3518E_53H13", "2017-01-12"));
	}
	public boolean isDontDewarpDevice(String hardware, String buildDate) {
		for (DontDewarpDeviceInfo info : mDontDewarpDeviceHardware) {
			// Both checks are prefix matches: hardware "HI3518EV200_RC50H20X" with build date
			// "2016-11-26 10:00" matches the entry dated 2016-11-26. A null argument throws
			// NullPointerException.
			if (hardware.startsWith(info.hardware) && buildDate.startsWith(info.buildDate)) {
				return true;
			}
		}
		return false;
	}

	private String mDontDewarpPath = null;
	private List<String> mDontDewarpDevSNList = new ArrayList<String>();

	public void putDontDewarpDeviceSN(String devSN) {
		// The contains check keeps this path from adding duplicates and skips the disk write for
		// serials already known.
		if (!mDontDewarpDevSNList.contains(devSN)) {
			mDontDewarpDevSNList.add(devSN);
			save();
		}
	}

	public void checkDontDewarpDevice(String hardware, String buildDate,String devSN){
		if(isDontDewarpDevice(hardware,buildDate)){
			putDontDewarpDeviceSN(devSN);
		}
	}

	public boolean isDontDewarp(String devSN) {
		return mDontDewarpDevSNList.contains(devSN);
	}
}
