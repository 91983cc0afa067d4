/*
 * Edits what a device does on a short and a long button press: each kind has an on/off switch and
 * four option rows. createWeakResult asks the presenter for the current device's config, and the
 * presenter answers through onUpdatePressState, which sets the switches, shows or hides each
 * option panel and sets the option icons. The right title button reads the switches and options,
 * where a right value of 1 counts as selected, into two four-element arrays and passes them to
 * saveConfig. onSaveSuccess closes the screen. Array positions must match the order in which the
 * presenter reads and writes the bean's fields.
 */
package com.sydevia.devset.IDR.keyManager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

public class KeyManagerActivity extends MVPBaseActivity<KeyManagerContract.Presenter> implements KeyManagerContract.View {
    private ButtonCheck lisLongPress;
    private ButtonCheck lisShortPress;
    private ViewGroup longPressRl;
    private ViewGroup shortPressRl;
    //短按的四个选择
    private ListSelectItem[] lisShortPressTypes;
    //长按的四个选择
    private ListSelectItem[] lisLongPressTypes;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        super.MyOnCreate(savedInstanceState);
        setContentView(R.layout.idrset_keymanager_act);
        initView();
    }

    private void initView() {
        lisLongPress = (ButtonCheck) findViewById(R.id.long_press);
        lisShortPress = (ButtonCheck) findViewById(R.id.short_press);
        // Long-press order is 0 hint tone, 1 record, 2 snap, 3 AP; the presenter maps the same
        // indices to setHintTone, setRecordEnable, setSnapEnable and setApEnable.
        lisLongPressTypes = new ListSelectItem[4];
        lisLongPressTypes[0] = (ListSelectItem) findViewById(R.id.long_press_hintTone);
        lisLongPressTypes[1] = (ListSelectItem) findViewById(R.id.long_press_record);
        lisLongPressTypes[2] = (ListSelectItem) findViewById(R.id.long_press_snap);
        lisLongPressTypes[3] = (ListSelectItem) findViewById(R.id.long_press_ap);

        // Short-press order matches the long-press order except index 3, which is message push
        // here, not AP.
        lisShortPressTypes = new ListSelectItem[4];
        lisShortPressTypes[0] = (ListSelectItem) findViewById(R.id.short_press_hintTone);
        lisShortPressTypes[1] = (ListSelectItem) findViewById(R.id.short_press_record);
        lisShortPressTypes[2] = (ListSelectItem) findViewById(R.id.short_press_snap);
        lisShortPressTypes[3] = (ListSelectItem) findViewById(R.id.short_press_msg);
        longPressRl = (ViewGroup) findViewById(R.id.long_press_rl);
        shortPressRl = (ViewGroup) findViewById(R.id.short_press_rl);
        XTitleBar title = (XTitleBar) findViewById(R.id.key_manager_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.key_manager_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The channel -1 is passed on unchanged to the repository's set-config request. An
                // option counts as on only when getRightValue() is exactly 1, matching the 1 or 0
                // that onUpdatePressState writes.
                presenter.saveConfig(GetCurDevId(), -1,
                        lisShortPress.IsChecked(),
                        new boolean[]{
                                lisShortPressTypes[0].getRightValue() == 1,
                                lisShortPressTypes[1].getRightValue() == 1,
                                lisShortPressTypes[2].getRightValue() == 1,
                                lisShortPressTypes[3].getRightValue() == 1
                        },
                        lisLongPress.IsChecked(),
                        new boolean[]{
                                lisLongPressTypes[0].getRightValue() == 1,
                                lisLongPressTypes[1].getRightValue() == 1,
                                lisLongPressTypes[2].getRightValue() == 1,
                                lisLongPressTypes[3].getRightValue() == 1
                        });
            }
        });

        lisLongPress.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean ischeck) {
                // The options panel is shown with a translucent header when ischeck is false, and
                // hidden with a white header when it is true.
                if (!ischeck) {
                    SetViewVisibility(R.id.long_press_ll, View.VISIBLE);
                    longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
                } else {
                    SetViewVisibility(R.id.long_press_ll, View.GONE);
                    longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
                }
                return true;
            }
        });
        lisShortPress.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean ischeck) {
                if (!ischeck) {
                    SetViewVisibility(R.id.short_press_ll, View.VISIBLE);
                    shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
                } else {
                    SetViewVisibility(R.id.short_press_ll, View.GONE);
                    shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
                }
                return true;
            }
        });
    }

    @Override
    public void onUpdatePressState(boolean shortpress, boolean[] shortPressType,
                                   boolean longPress, boolean[] longPressType) {
        // When a press kind is enabled, its panel is shown and its header is translucent; when
        // disabled, the panel is hidden and the header is white. Both press kinds follow the same
        // rule.
        if (shortpress) {
            SetViewVisibility(R.id.short_press_ll, View.VISIBLE);
            shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
        } else {
            SetViewVisibility(R.id.short_press_ll, View.GONE);
            shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
        }
        if (longPress) {
            SetViewVisibility(R.id.long_press_ll, View.VISIBLE);
            longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
        } else {
            SetViewVisibility(R.id.long_press_ll, View.GONE);
            longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
        }

        lisLongPress.Checked(longPress);
        lisShortPress.Checked(shortpress);
        // Each loop indexes the incoming array by row, so each array needs at least four entries;
        // the presenter always builds four.
        for (int i = 0; i < lisShortPressTypes.length; i++) {
            lisShortPressTypes[i].setRightImage(shortPressType[i]?1:0);
        }
        for (int i = 0; i < lisLongPressTypes.length; i++) {
            lisLongPressTypes[i].setRightImage(longPressType[i]?1:0);
        }
    }

    @Override
    public void onSaveSuccess() {
        // Reached only when the presenter reports a successful write, so after a failure the
        // screen stays open with the user's edits.
        finish();
    }

    @Override
    protected void createWeakResult(boolean isRestart) {
        // The presenter's getConfig does not forward the channel argument, so the 0 has no effect
        // on the request.
        presenter.getConfig(GetCurDevId(), 0);

    }

    @Override
    public KeyManagerContract.Presenter createPresenter() {
        // The presenter gets this activity as its view, so its callbacks arrive in
        // onUpdatePressState, onSaveSuccess and the inherited loading and failure methods.
        return new KeyManagerPersenter(this);
    }
}
