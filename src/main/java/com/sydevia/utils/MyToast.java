/*
 * Shows a long or short Toast only when bIsShow is true. The String overloads first pass the text
 * through FunSDK.TS. The int overloads hand the value straight to Toast.makeText as a string
 * resource id.
 */
package com.sydevia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.lib.FunSDK;

@SuppressLint("ShowToast")
public class MyToast {
	public final static void makeTextLong(Context context, String text, boolean bIsShow) {
		if (bIsShow) {
			Toast.makeText(context, FunSDK.TS(text), Toast.LENGTH_LONG).show();
		}
	}

	public final static void makeTextLong(Context context, int text, boolean bIsShow) {
		if (bIsShow) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	public final static void makeTextShort(Context context, String text, boolean bIsShow) {
		if (bIsShow) {
			Toast.makeText(context, FunSDK.TS(text), Toast.LENGTH_SHORT).show();
		}
	}

	public final static void makeTextShort(Context context, int text, boolean bIsShow) {
		if (bIsShow) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
