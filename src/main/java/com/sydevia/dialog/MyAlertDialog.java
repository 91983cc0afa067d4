/*
 * Wraps a platform AlertDialog whose window is replaced by a custom layout holding a tip text, up
 * to two buttons, a divider between them and a "not again" check control. The constructor shows
 * the dialog immediately, so the window exists before the content view is set and the views are
 * looked up. The fluent setters then reveal each button and bind its listener, and the divider is
 * made visible once both buttons are visible. show() only shows the dialog again when it is not
 * already showing.
 */
package com.sydevia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.utils.ViewUtils;

public class MyAlertDialog extends BaseDlg implements ButtonCheck.OnButtonClickListener {

	Context context;
	AlertDialog ad;
	TextView tv_dialog_tip;
	private RelativeLayout rl_dialog_positive, rl_dialog_negative;
	private TextView tv_dialog_positive;
	private TextView tv_dialog_negative;
	private View iv_dialog_divider;
	private ButtonCheck mCbNotAgain;

	public MyAlertDialog(Context context) {

		this.context = context;
		ad = new AlertDialog.Builder(context).create();

		// show() has to run before getWindow().setContentView so the window's decor is created, so
		// the dialog is already visible before any title or button is set.
		ad.show();

		Window window = ad.getWindow();

		window.setContentView(R.layout.alert_dialog);

		// A transparent window background lets only the custom layout's own drawing show around
		// the content.
		window.setBackgroundDrawableResource(R.color.transparent);

		initView(window);
	}

	private void initView(Window window) {

		tv_dialog_tip = (TextView) window.findViewById(R.id.tv_dialog_tip);
		rl_dialog_positive = (RelativeLayout) window.findViewById(R.id.rl_dialog_positive);
		rl_dialog_negative = (RelativeLayout) window.findViewById(R.id.rl_dialog_negative);
		tv_dialog_positive = (TextView) window.findViewById(R.id.tv_dialog_positive);
		tv_dialog_negative = (TextView) window.findViewById(R.id.tv_dialog_negative);
		iv_dialog_divider = (View) window.findViewById(R.id.iv_dialog_divider);
		mCbNotAgain = (ButtonCheck) window.findViewById(R.id.cbNotAgain);

		// Both buttons and the divider start hidden, so a dialog with no button setters called
		// shows only the tip text and the check control.
		iv_dialog_divider.setVisibility(View.GONE);
		rl_dialog_positive.setVisibility(View.GONE);
		rl_dialog_negative.setVisibility(View.GONE);
		mCbNotAgain.setOnButtonClick(this);
	}

	public MyAlertDialog setTitle(String title) {

		tv_dialog_tip.setText(title);

		return this;
	}

    public String getTitle() {

        return tv_dialog_tip.getText().toString();
    }

	public MyAlertDialog setCancelable(boolean isCancelable) {

		ad.setCancelable(isCancelable);

		return this;
	}

	public MyAlertDialog setPositiveButton(String buttonText, View.OnClickListener dsp) {

		rl_dialog_positive.setVisibility(View.VISIBLE);
		// Whichever setter runs second turns on the divider: calling setNegativeButton and then
		// setPositiveButton shows it at the second call, while a single button leaves it hidden.
		if (rl_dialog_positive.getVisibility() == View.VISIBLE && rl_dialog_negative.getVisibility() == View.VISIBLE) {

			iv_dialog_divider.setVisibility(View.VISIBLE);
		}

		tv_dialog_positive.setText(buttonText);
		rl_dialog_positive.setOnClickListener(dsp);

		return this;
	}

	public MyAlertDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {

		ad.setOnDismissListener(onDismissListener);

		return this;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Only the positive button and the divider are hidden, and the negative button keeps its
	 * current visibility.
	 */
	public void HidePositiveButton(){
		rl_dialog_positive.setVisibility(View.GONE);
		iv_dialog_divider.setVisibility(View.GONE);
	}

	public MyAlertDialog setNegativeButton(String buttonText, View.OnClickListener dsp) {

		rl_dialog_negative.setVisibility(View.VISIBLE);
		if (rl_dialog_positive.getVisibility() == View.VISIBLE && rl_dialog_negative.getVisibility() == View.VISIBLE) {

			iv_dialog_divider.setVisibility(View.VISIBLE);
		}

		tv_dialog_negative.setText(buttonText);
		rl_dialog_negative.setOnClickListener(dsp);

		return this;
	}

	public void dismiss() {

		ad.dismiss();
	}

	public boolean isshowing() {

		return ad.isShowing();
	}

	public void show() {

		if (!ad.isShowing())
			ad.show();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		return 0;
	}

	/**
	 * The left colour goes to the negative button and the right colour to the positive button.
	 */
	public void setButtonTextColor(int leftBtnColor, int rightBtnColor) {
		tv_dialog_negative.setTextColor(leftBtnColor);
		tv_dialog_positive.setTextColor(rightBtnColor);
	}

	public boolean isNotAgainChecked() {
		return mCbNotAgain.IsChecked();
	}

	public void setNotAgainVisibility(int visibility, String text) {
		mCbNotAgain.setVisibility(visibility);
		mCbNotAgain.setRightText(text);
		// The tip gets 20dp padding on the left, top and right and 10dp at the bottom, each
		// converted to pixels for this context. This happens whatever visibility value is passed.
		tv_dialog_tip.setPadding(ViewUtils.dp2px(context, 20), ViewUtils.dp2px(context, 20), ViewUtils.dp2px(context, 20), ViewUtils.dp2px(context, 10));
	}

	@Override
	public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
		// Returns true only for the cbNotAgain control. The checked state is not stored here and
		// is read later through isNotAgainChecked.
		if (view.getId() == R.id.cbNotAgain) {
			return true;
		}
		return false;
	}
}
