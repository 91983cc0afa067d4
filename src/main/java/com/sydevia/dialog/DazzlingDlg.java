package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

/**
 * Menu that rises from the bottom of the screen: a title line (text 1), an action (text 2,
 * "Delete") and a cancel line (text 3). setSelectDlg(n) shows the first n of those lines.
 */
public class DazzlingDlg extends Dialog implements View.OnClickListener {

    public interface OnSetText2Listener {
        void onText2();
    }

    private final View[] mTexts;
    private OnSetText2Listener mText2Listener;

    public DazzlingDlg(Activity activity) {
        super(activity, R.style.SimpleDialog);
        setContentView(R.layout.dlg_dazzling);
        BaseActivity.InitItemLaguage((ViewGroup) findViewById(R.id.layoutRoot));
        mTexts = new View[]{findViewById(R.id.dazzling_text1), findViewById(R.id.dazzling_text2),
                findViewById(R.id.dazzling_text3)};
        mTexts[1].setOnClickListener(this);
        mTexts[2].setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    public void setText2Listener(OnSetText2Listener listener) {
        mText2Listener = listener;
    }

    /** Shows the first count lines (1 to 3) and hides the others. */
    public void setSelectDlg(int count) {
        for (int i = 0; i < mTexts.length; i++) {
            mTexts[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dazzling_text2 && mText2Listener != null) {
            mText2Listener.onText2();
        } else if (v.getId() == R.id.dazzling_text3) {
            dismiss();
        }
    }
}
