package com.sydevia.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

/**
 * Guide laid over the whole playback screen the first time it is used: a tip on how to play back,
 * pointing at the tool bar. Tapping anywhere on it removes it.
 */
public class PlayBackGuideHover {

    private final FrameLayout mainView;
    private final View mGuidePageView;

    /**
     * @param toolBarLoc the tool bar's x, y and height (pixels): the tip is placed right under it
     */
    public PlayBackGuideHover(Activity activity, float[] toolBarLoc) {
        mainView = (FrameLayout) activity.getWindow().getDecorView();
        mGuidePageView = LayoutInflater.from(activity).inflate(R.layout.playback_guide_page, null);
        BaseActivity.InitItemLaguage((ViewGroup) mGuidePageView);
        View tip = mGuidePageView.findViewById(R.id.playback_guide_tip);
        FrameLayout.LayoutParams tipLP = (FrameLayout.LayoutParams) tip.getLayoutParams();
        tipLP.topMargin = (int) (toolBarLoc[1] + toolBarLoc[2]);
        mGuidePageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mGuidePageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainView.removeView(mGuidePageView);
            }
        });
    }

    public void showHover() {
        mainView.addView(mGuidePageView);
    }
}
