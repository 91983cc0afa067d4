/*
 * Builds and controls a popup anchored to the bottom of the host activity that offers record,
 * album, cloud and cancel entries. The constructor inflates the layout, applies the language text
 * to it and wraps it in a PopupWindow. Callers then attach one shared click listener, may hide the
 * cloud entry, and call onShowPopup and onDissmiss. Showing halves the activity window's alpha and
 * dim amount, and the dismiss listener sets both back to 1, so the window is restored however the
 * popup closes.
 */
package com.sydevia.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class FragmentSportsFilChoicePopup {
    PopupWindow mFileChoicePopup;
    Activity mActivity;
    View mLatout;
    Context mContext;
    /**
     * Restores the opacity lowered in onShowPopup; it is registered on the popup, so it runs both
     * for onDissmiss and for any other way the popup closes.
     */
    PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (mActivity == null) {
                System.err.println("FragmentSportsFilChoicePopup-->> Activity is NULL!!");
                return;
            }

            WindowManager.LayoutParams lp = mActivity.getWindow()
                    .getAttributes();
            lp.alpha = 1.0f; // 0.0-1.0
            lp.dimAmount = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    };

    /**
     * With a null activity, neither the layout nor the popup is built, and onShowPopup and
     * onDissmiss then return early through checkIsNull.
     */
    public FragmentSportsFilChoicePopup(Activity activity) {
        mActivity = activity;
        if (mActivity == null) {
            return;
        }
        initLayout();
    }

    private void initLayout() {
        mLatout = LayoutInflater.from(mActivity).inflate(R.layout.popup_bottom_sports_choice_file, null);
        // Language text is applied before the popup wraps the layout, so the labels are already
        // set when it first appears.
        BaseActivity.InitItemLaguage(GetRootLayout(mLatout));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup spans the full width and is as
        // tall as its content.
        mFileChoicePopup = new PopupWindow(mLatout, -1, -2);
        mFileChoicePopup.setFocusable(true);
        mFileChoicePopup.setTouchable(true);
        // Focusable but not outside-touchable, so taps outside the popup do not close it.
        mFileChoicePopup.setOutsideTouchable(false);
        mFileChoicePopup.setBackgroundDrawable(new ColorDrawable());
        mFileChoicePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        mFileChoicePopup.setOnDismissListener(mOnDismissListener);
    }


    /**
     * All four entries share one listener, which has to tell them apart by view id.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mLatout.findViewById(R.id.popup_record).setOnClickListener(clickListener);
        mLatout.findViewById(R.id.popup_album).setOnClickListener(clickListener);
        mLatout.findViewById(R.id.popup_cancel).setOnClickListener(clickListener);
        mLatout.findViewById(R.id.popup_cloud).setOnClickListener(clickListener);
    }

    /**
     * GONE also removes the entry's space, so the wrap-content popup gets shorter when the cloud
     * entry is hidden.
     */
    public void setPopupCloudVisiable(boolean isVisiable) {
        mLatout.findViewById(R.id.popup_cloud).setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    public void onShowPopup() {
        if (checkIsNull()) return;
        // already showing, nothing to do
        if (mFileChoicePopup.isShowing()) {
            return;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f; // 0.0-1.0
        lp.dimAmount = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        // The decor view is used as the anchor, so the popup sits at the bottom edge of the whole
        // activity window with no offset.
        mFileChoicePopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void onDissmiss() {
        if (checkIsNull()) return;
        if (mFileChoicePopup.isShowing()) {
            mFileChoicePopup.dismiss();
        }
    }

    /**
     * Returns true only when there is no activity; a missing popup is rebuilt through initLayout,
     * so callers can go on using it.
     */
    private boolean checkIsNull() {
        if (mActivity == null) {
            System.err.println("FragmentSportsFilChoicePopup-->> Activity is NULL!!");
            return true;
        }
        if (mFileChoicePopup == null) {
            System.err.println("FragmentSportsFilChoicePopup-->> Popup is NULL!!");
            initLayout();
            System.err.println("FragmentSportsFilChoicePopup-->> Popup init!!");
        }
        return false;
    }

    /**
     * Prefers the view with id layoutRoot inside the given view; otherwise it starts at the
     * activity's focused view and climbs its parents to the topmost one. If nothing is focused, it
     * returns null.
     */
    protected ViewGroup GetRootLayout(View view) {
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.layoutRoot);
        if (layout == null) {
            View ve = mActivity.getCurrentFocus();
            if (ve != null) {
                ViewParent parent = ve.getParent();
                if (parent != null) {
                    layout = (ViewGroup) parent;
                    while (true) {
                        parent = parent.getParent();
                        if (parent == null) {
                            break;
                        }
                        layout = (ViewGroup) parent;
                    }
                } else {
                    // A focused view with no parent is itself used as the root.
                    layout = (ViewGroup) ve;
                }
            }
        }
        return layout;
    }
}
