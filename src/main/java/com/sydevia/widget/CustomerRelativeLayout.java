/*
 * A RelativeLayout that handles its own clicks and reports them, together with a stored integer
 * position, to an OnTabClickListener. The caller assigns the position with setPosition and the
 * listener with setOnClick; a click with no listener does nothing.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomerRelativeLayout extends RelativeLayout implements View.OnClickListener {

    public CustomerRelativeLayout(Context context) {
        super(context);
        // Each constructor registers the layout as its own click listener.
        setOnClickListener(this);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private OnTabClickListener mOnTabClickListener;

    @Override
    public void onClick(View v) {
        if (mOnTabClickListener != null){
            // v is this layout itself, since it is the view the listener was registered on.
            mOnTabClickListener.onTabClick(v,position);
        }
    }

    public void setOnClick(OnTabClickListener onClick) {
        this.mOnTabClickListener = onClick;
    }

    public interface OnTabClickListener{
        void onTabClick(View v,int position);
    }
}
