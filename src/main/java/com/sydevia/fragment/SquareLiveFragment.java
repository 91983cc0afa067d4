/*
 * Plays one live stream, chosen by the id passed in, inside a page whose WebView is driven through
 * javascript: URLs. The video area starts at 16:9 of the screen width, fills the screen in
 * landscape and returns to its stored height in portrait. When the player reports a 360 or 180
 * fisheye stream, the fisheye switch view is shown, the area becomes square and the new height is
 * sent to the page. Going back either leaves landscape first or asks the page to go back. The
 * player starts during view creation and stops in onDestroy.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.R;
import com.sydevia.media.monitor.SquareMonitorPlayer;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.VideoBufferEndListener;

public class SquareLiveFragment extends BaseFragment implements OnPlayStateListener,
        VideoWndCtrl.OnViewSimpleGestureListener, VideoBufferEndListener {

    /**
     * The page hosting this fragment; it receives the AppVideo.goBack and AppVideo.setPlayHeight
     * calls.
     */
    private WebView mWebView;
    private String id;
    /**
     * mActivity, id and mWebView are set only by the three-argument constructor, which MyOnCreate
     * and the callbacks depend on.
     */
    private Activity mActivity;
    private View rootView = null;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mVideoView;
    private SquareMonitorPlayer mPlayer;
    /**
     * Layout params of mVideoLayout, edited in place to resize the video area on rotation and
     * fisheye detection.
     */
    private RelativeLayout.LayoutParams mWndLP;
    private SwitchFishEyeView mSwitchFishEyeView;

    public SquareLiveFragment() {
        super();
    }

    public SquareLiveFragment(Activity mActivi, String id, WebView webView) {
        mActivity = mActivi;
        this.id = id;
        this.mWebView = webView;
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_livevideo_web, container, false);
        mVideoLayout = (RelativeLayout) rootView.findViewById(R.id.rtsp_videoview);
        mVideoView  = (RelativeLayout) rootView.findViewById(R.id.rl_video);
        mWndLP = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Gives a 16:9 height from the width; for example, 1080 / 1.777… = 607 px after
        // truncation.
        mVideoHeight = (int) (mScreenWidth / (16f/9));
        mWndLP.height = mVideoHeight;
        // initData must run before initSWitchFishEeyeLayout, which hands mPlayer to the switch
        // view.
        initData();
        initSWitchFishEeyeLayout();
        XTitleBar title = (XTitleBar)rootView.findViewById(R.id.title_layout);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // In landscape the back arrow only returns to portrait. After one second it sets
                // the orientation back to unspecified so the device can rotate again. In portrait
                // it leaves the page.
                if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, 1000);
                    return ;
                }else{
                    backPressed();
                }
            }
        });
        return rootView;
    }

    /**
     * Portrait height of the video area: 16:9 at first, and square once a fisheye stream is
     * detected.
     */
    private int mVideoHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fills the screen and sets the fullscreen flag; portrait restores the stored
        // height and full screen width and clears the fullscreen and no-limits window flags.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            mWndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            mWndLP.height = mVideoHeight;
            mWndLP.width = mScreenWidth;
            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mActivity.getWindow().setAttributes(attrs);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    public void backPressed(){
        // Forces portrait before the page navigates back.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mWebView.loadUrl("javascript:AppVideo.goBack()");
    }


    private void initData() {
        // Listeners are attached before start so that early state and buffer callbacks reach this
        // fragment.
        mPlayer = new SquareMonitorPlayer(mActivity, 1, id, mVideoView);
        mPlayer.openVoice(0);
        mPlayer.setOnPlayStateListener(this);
        mPlayer.getmVideo().setOnViewSimpleGestureListener(this);
        mPlayer.setVideoBufferEndListener(this);
        mPlayer.start();
    }

    private void initSWitchFishEeyeLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mSwitchFishEyeView = new SwitchFishEyeView(mActivity, mPlayer);
        mSwitchFishEyeView.setLayoutParams(layoutParams);
        mVideoLayout.addView(mSwitchFishEyeView);
    }

    @Override
    public void onState(int msg, int id, int arg1) {
        // Acts only when the reported window's play state is 0 and its stream is fisheye. The area
        // then becomes square (width 1080 gives height 1080), and that height is sent to the page.
        if (mPlayer.getPlayState(id) == 0) {
            boolean rtn = false;
            if (mPlayer.isFishSW360(id)) {
                mSwitchFishEyeView.show360VR();
                rtn = true;
            } else if (mPlayer.isFishSW180(id)) {
                mSwitchFishEyeView.show180VR();
                rtn = true;
            }

            if (rtn) {
                mVideoHeight = (int) (mScreenWidth / 1f);
                mWndLP.height = mVideoHeight;
                mWebView.loadUrl("javascript:AppVideo.setPlayHeight("+mVideoHeight+")");
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops window 0, the same index that videoBufferEnd checks.
        mPlayer.stop(0);
    }

    @Override
    public void onLongPress(View view, MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent motionEvent) {
        // A confirmed single tap on the video hides the fisheye switch view; returning false
        // leaves the event unconsumed.
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }


    @Override
    public boolean onSingleTapUp(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }


    @Override
    public boolean onDown(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(View view, MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void videoBufferEnd(MsgContent msgContent) {
        // Same fisheye handling as onState, but fixed to window 0 and without the play-state test.
        boolean rtn = false;
        if (mPlayer.isFishSW360(0)) {
            mSwitchFishEyeView.show360VR();
            rtn = true;
        } else if (mPlayer.isFishSW180(0)) {
            mSwitchFishEyeView.show180VR();
            rtn = true;
        }

        if (rtn) {
            mVideoHeight = (int) (mScreenWidth / 1f);
            mWndLP.height = mVideoHeight;
            mWebView.loadUrl("javascript:AppVideo.setPlayHeight("+mVideoHeight+")");
        }
    }
}
