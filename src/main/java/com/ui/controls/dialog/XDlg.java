/*
 * Shows one modal progress dialog at a time through static methods. show inflates the dlg_progress
 * layout, stores its title, progress bar, two message texts and button in static fields, applies
 * the given values and displays the dialog, dismissing any earlier one first. The static setters
 * then change whichever dialog show created last, and Dismiss closes it and clears the reference.
 * The convenience overloads only pick which of these parts are visible.
 */
package com.ui.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ui.libs.R;

public class XDlg extends Dialog {

	private Context context;
	private static Button dlgBtn;
	private static ProgressBar mProgress;
	private static TextView dlgTitle;
	private static TextView mProgressState;
	private static TextView mProgressPercent;

	/**
	 * Divisor for setSecondaryProgress. It starts at 100, and because it is static it carries over
	 * to later dialogs; it is only ever replaced by a positive value.
	 */
	private static int mProgressTotal = 100;
	private static View view;
	/**
	 * The one live dialog. After show, every static view field belongs to it, and the setters that
	 * check it do nothing while it is null.
	 */
	private static XDlg dlg = null;

	public XDlg(Context context,int theme) {
		super(context, theme);
		// Android needs window features requested before setContentView, which show calls later on
		// this instance.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	/**
	 * An empty button title makes setButton hide the button, and the progress bar stays visible.
	 */
	public static XDlg show(Context context, String title, String progressState, String progressPercent) {
		return show(context, title, progressState, progressPercent, "", null, true);
	}

	public static XDlg showNoProgressBar(Context context, String title, String progressState, String btnTitle, android.view.View.OnClickListener btnListener) {
		return show(context, title, progressState, "", btnTitle, btnListener, false);
	}

	public static XDlg showProgressBar(Context context, String title, String progressState, String progressPercent, String btnTitle, android.view.View.OnClickListener btnListener) {
		return show(context, title, progressState, progressPercent, btnTitle, btnListener, true);
	}

	public static XDlg show(Context context, String title, String progressState, String progressPercent, String btnTitle, android.view.View.OnClickListener btnListener, boolean showProgress) {
		// Closing the old dialog before the reference is overwritten keeps it from staying on
		// screen with no static handle left to dismiss it.
		if (dlg != null) {
			dlg.dissmis();
		}
		dlg = new XDlg(context, R.style.CustomDialog);
		view = LayoutInflater.from(context).inflate(R.layout.dlg_progress, null);

		// These lookups must come before the setter calls below, because those setters write
		// through the static fields.
		dlgTitle = (TextView)view.findViewById(R.id.dlg_title);
		mProgress = (ProgressBar)view.findViewById(R.id.progressBar1);
		mProgressState = (TextView)view.findViewById(R.id.dlg_msg1);
		mProgressPercent = (TextView)view.findViewById(R.id.dlg_msg2);
		dlgBtn = (Button)view.findViewById(R.id.dlg_btn);

		dlg.setContentView(view);
		dlg.setTitle(title);

		dlg.setProgressState(progressState);
		dlg.setProgressPercent(progressPercent);
		dlg.setProgress(showProgress);

		dlg.setButton(btnTitle, btnListener);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		return dlg;
	}

	public static void Dismiss() {
		if(dlg != null) {
			dlg.dissmis();
			dlg = null;
		}
	}

	public void setTitle(String str) {
		if(dlg != null) {
			dlgTitle.setText(str);
		}
	}

	public void dissmis() {
		if(dlg != null){
			dlg.dismiss();
		}
	}

	public static void setProgressState(String str) {
		if(dlg != null){
			mProgressState.setText(str);
		}
	}

	/**
	 * Shows the remaining share as a percentage. With a total of 200 and progress 50, (200 - 50) *
	 * 100 / 200 = 75; integer division truncates.
	 */
	public static void setSecondaryProgress(int progress) {
		if(dlg!= null){
			mProgress.setSecondaryProgress(((mProgressTotal - progress) * 100) / mProgressTotal);
		}
	}

	public static void setProgressTotal(int total) {
		if(dlg!= null){
			// Zero or negative totals are ignored, so the division in setSecondaryProgress never
			// divides by zero.
			if (total > 0) {
				mProgressTotal = total;
			}
		}
	}

	public static void setProgressPercent(String precent) {
		if(dlg!= null){
			mProgressPercent.setText(precent);
		}
	}

	/**
	 * Reads mProgress without checking dlg, so show must have run at least once.
	 */
	public static void setProgress(boolean show) {
		if(show){
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.GONE);
		}
	}

	public static void setButton(String title, android.view.View.OnClickListener btnListener) {
		// Title must not be null, because equals is called on it. An empty title hides the button
		// and sets no listener.
		if (title.equals("")) {
			dlgBtn.setVisibility(View.GONE);
		} else {
			dlgBtn.setVisibility(View.VISIBLE);
			dlgBtn.setText(title);
			dlgBtn.setOnClickListener(btnListener);
		}
	}
}
