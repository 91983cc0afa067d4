package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Picks the days of a weekly period, one switch a day from Sunday to Saturday. The days are a week
 * mask as the devices keep it: bit 0 Sunday ... bit 6 Saturday. Saving (the title bar's right
 * button) answers RESULT_OK with "WeekMask"; back leaves without an answer.
 */
public class WeekSelectActivity extends BaseActivity {
    /** Modes: a single day, or any days. */
    public static final int MODE_ONE_DAY = 1;
    public static final int MODE_DAYS = 2;
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final int ALL_DAYS = 0x7F;

    private int mWeekMask;
    private int mMode;
    private final ListSelectItem[] mDayItems = new ListSelectItem[DAYS.length];

    public static void actionStart(Activity activity, int weekMask, int mode, int requestCode) {
        Intent intent = new Intent(activity, WeekSelectActivity.class);
        intent.putExtra("WeekMask", weekMask);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The days of a mask as a user reads them: "Every day", "Never", or e.g. "Mon Wed Fri". */
    public static String getWeeks(int weekMask) {
        if ((weekMask & ALL_DAYS) == ALL_DAYS) {
            return FunSDK.TS("every_day");
        }
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < DAYS.length; i++) {
            if ((weekMask & (1 << i)) != 0) {
                days.append(days.length() > 0 ? " " : "").append(FunSDK.TS(DAYS[i]));
            }
        }
        return days.length() > 0 ? days.toString() : FunSDK.TS("Never");
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_week_select);
        mWeekMask = getIntent().getIntExtra("WeekMask", 0) & ALL_DAYS;
        mMode = getIntent().getIntExtra("mode", MODE_DAYS);
        XTitleBar title = findViewById(R.id.week_select_title);
        title.setLeftClick(this::finish);
        title.setRightIvClick(this::save);
        ViewGroup list = findViewById(R.id.week_select_days);
        for (int i = 0; i < DAYS.length; i++) {
            ListSelectItem item = new ListSelectItem(this);
            item.setTitle(FunSDK.TS(DAYS[i]));
            item.setTag(1 << i);
            item.setOnClickListener(v -> pick((ListSelectItem) v));
            item.setOnRightClick((row, v) -> pick(row));
            mDayItems[i] = item;
            list.addView(item);
        }
        showDays();
    }

    /** A day tapped: switched, or in MODE_ONE_DAY the only day. */
    private void pick(ListSelectItem item) {
        int day = (int) item.getTag();
        mWeekMask = mMode == MODE_ONE_DAY ? day : mWeekMask ^ day;
        showDays();
    }

    private void showDays() {
        for (ListSelectItem item : mDayItems) {
            item.setRightImage((mWeekMask & (int) item.getTag()) != 0 ? 1 : 0);
        }
    }

    private void save() {
        setResult(RESULT_OK, new Intent().putExtra("WeekMask", mWeekMask));
        finish();
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
