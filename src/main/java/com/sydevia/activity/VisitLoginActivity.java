/*
 * Shows the activity_visit_login layout and answers initLoginMode with false whatever offlineMode
 * is; it does nothing else.
 */
package com.sydevia.activity;

import android.os.Bundle;

import com.mobile.base.BaseNetWorkModeActivity;
import com.xm.csee.R;

/**
 * 游客模式
 */
public class VisitLoginActivity extends BaseNetWorkModeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_login);
    }

    @Override
    protected boolean initLoginMode(boolean offlineMode) {
        return false;
    }
}
