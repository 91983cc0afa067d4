package com.sydevia.devset.preset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * What presets are for, shown before the preset screen is first opened (while the setting
 * "first_time_open_preset" holds, which the preset screen clears). Start opens PresetActivity
 * with the same smart type.
 */
public class PresetPreActivity extends BaseActivity {
    private int smartType;

    public static void actionStart(Context context, int smartType) {
        Intent intent = new Intent(context, PresetPreActivity.class);
        intent.putExtra(PresetActivity.SMART_TYPE, smartType);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset_pre);
        smartType = getIntent().getIntExtra(PresetActivity.SMART_TYPE, -1);
        ((XTitleBar) findViewById(R.id.preset_pre_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        findViewById(R.id.preset_pre_start).setOnClickListener(this);
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.preset_pre_start) {
            PresetActivity.actionStart(this, smartType);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
