/*
 * Shows the app's name, read at run time through XUtils.getAppName, and the build's version name
 * in two text views. The title bar's back arrow closes the screen.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.BuildConfig;
import com.xm.csee.R;

/**
 * About page of the personal tab: the app's name and version.
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_app);
        XTitleBar title = findViewById(R.id.page_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        SetTextView(R.id.about_app_name, XUtils.getAppName(this));
        SetTextView(R.id.about_app_version, BuildConfig.VERSION_NAME);
    }

    @Override
    public void OnClicked(int id) {
    }

    /**
     * This screen sends no SDK requests of its own, so any result is ignored and 0 is returned.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
