package com.sydevia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * A menu of three items on rounded corners that rises from the bottom of the screen (the third is
 * meant as the way out). An item click does only what its listener does: the menu stays until
 * dissmiss. The tag tells the listeners what the menu was opened for.
 */
public class CornerPopupWindow {
    private final Context mContext;
    private final PopupWindow mPopup;
    private final TextView mItem1;
    private final TextView mItem2;
    private final TextView mItem3;
    private Object mTag;

    public CornerPopupWindow(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.tour_corner_popup, null);
        mItem1 = view.findViewById(R.id.tour_popup_item1);
        mItem2 = view.findViewById(R.id.tour_popup_item2);
        mItem3 = view.findViewById(R.id.tour_popup_item3);
        mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
    }

    public void setItem1(String text, View.OnClickListener listener) {
        mItem1.setText(text);
        mItem1.setOnClickListener(listener);
    }

    /**
     * The second item, in its own text colour (e.g. for an item that deletes).
     */
    public void setItem2(String text, int textColor, View.OnClickListener listener) {
        mItem2.setText(text);
        mItem2.setTextColor(textColor);
        mItem2.setOnClickListener(listener);
    }

    public void setItem3(String text, View.OnClickListener listener) {
        mItem3.setText(text);
        mItem3.setOnClickListener(listener);
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void show() {
        mPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void dissmiss() {
        mPopup.dismiss();
    }
}
