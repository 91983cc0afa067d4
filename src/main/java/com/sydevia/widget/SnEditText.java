package com.sydevia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.utils.XUtils;

/**
 * Serial number field that also takes a pasted device information code (the text of a device's
 * share QR code). A code is decoded (FunSDK.DecDevInfo) into the serial, password and type, and
 * the field then shows the serial alone. A code older than 30 minutes is refused: isInvalid()
 * ("in valid time") then reads false until the next edit. Its own watcher runs before any added
 * later, so they see the outcome of each edit.
 */
public class SnEditText extends EditText {
	private String mDevSn = "";
	private String mDevPsd = "";
	private int mType;
	private boolean mInvalid = true;

	public SnEditText(Context context) {
		this(context, null);
	}

	public SnEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				readCode(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void readCode(String text) {
		mInvalid = true;
		if (text.equals(mDevSn)) {
			return;
		}
		// Another serial than the one of the last code: that code's password is not for it.
		mDevPsd = "";
		String[] info = XUtils.isSn(text) ? new String[0] : FunSDK.DecDevInfo(text).split(",");
		if (info.length < 4 || !XUtils.isSn(info[0]) || !XUtils.isInteger(info[3])) {
			return;
		}
		if (info.length >= 5 && XUtils.isInteger(info[4])
				&& System.currentTimeMillis() / 1000 - Long.parseLong(info[4]) > 30 * 60) {
			mInvalid = false;
			return;
		}
		mDevSn = info[0];
		mDevPsd = info[2];
		mType = Integer.parseInt(info[3]);
		// Replaced after this edit has reached every watcher.
		post(new Runnable() {
			@Override
			public void run() {
				setText(mDevSn);
				setSelection(mDevSn.length());
			}
		});
	}

	public boolean isInvalid() {
		return mInvalid;
	}

	public void setInvalid(boolean invalid) {
		mInvalid = invalid;
	}

	public void setDevSn(String devSn) {
		mDevSn = devSn;
	}

	public String getDevPsd() {
		return mDevPsd;
	}

	public void setDevPsd(String devPsd) {
		mDevPsd = devPsd;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
}
