/*
 * Builds a full-screen guide overlay from the device_guide_page layout and attaches it to the
 * activity's decor view, placing two guide blocks vertically against the first two views passed
 * in. The constructor inflates and positions everything once, so the target views must already be
 * laid out when it runs. showHover adds the single inflated overlay, and a tap on it or a call to
 * dimissHover removes it again. Calling showHover twice without a dismiss in between would add a
 * view that already has a parent.
 */
package com.sydevia.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xm.csee.R;
import com.sydevia.utils.ViewUtils;

public class DeviceMainGuideHover {

    private FrameLayout mainView;
    private View mGuidePageView;

    private View[] mViews;
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;

    /**
     * views needs at least two entries: index 0 anchors guide1 and index 1 anchors guide2. Fewer
     * entries throw ArrayIndexOutOfBoundsException in initHover.
     */
    public DeviceMainGuideHover(Activity mActivity, View... views) {
        mContext = mActivity.getApplicationContext();
        this.mActivity = mActivity;
        mViews = views;
        mInflater = LayoutInflater.from(mContext);
        initHover();
    }

    private void initHover() {
        // The decor view is cast to FrameLayout, which matches the FrameLayout.LayoutParams given
        // to the overlay below.
        mainView = (FrameLayout) mActivity.getWindow().getDecorView();
        mGuidePageView = mInflater.inflate(R.layout.device_guide_page, null);
        RelativeLayout guide1 = (RelativeLayout) mGuidePageView.findViewById(R.id.device_guide1);
        LinearLayout guide2 = (LinearLayout) mGuidePageView.findViewById(R.id.device_guide2);
        ImageView arrow1 = (ImageView) mGuidePageView.findViewById(R.id.device_guide_add);
        ImageView arrow2 = (ImageView) mGuidePageView.findViewById(R.id.device_guide_add_des);
        // These casts require both guide blocks to be direct children of an AbsoluteLayout in the
        // inflated layout, since only then can y be set directly.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) guide1.getLayoutParams();
        params.y = ViewUtils.getPostionY(mViews[0]);
        AbsoluteLayout.LayoutParams params2 = (AbsoluteLayout.LayoutParams) guide2.getLayoutParams();
        // guide2 is centred on the second view's vertical midpoint, then raised by 30dp. For
        // example, a view reported at y=400 with height 100 gives 400 + 50 - dp2px(30).
        params2.y = ViewUtils.getPostionY(mViews[1]) + mViews[1].getHeight() / 2 - ViewUtils.dp2px(mContext, 30);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params3.gravity = Gravity.CENTER;
        mGuidePageView.setLayoutParams(params3);
        // Any tap on the overlay dismisses it, and the listener also stops taps reaching the views
        // underneath.
        mGuidePageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //去除自己
                dimissHover();
            }
        });
    }


    public void showHover() {
        mainView.addView(mGuidePageView);
    }

    public void dimissHover() {
        mainView.removeView(mGuidePageView);
    }
}
