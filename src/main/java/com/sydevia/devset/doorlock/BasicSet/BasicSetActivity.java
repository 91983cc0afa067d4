/*
 * Screen for a door lock's basic settings: device name, sleep time, talk mode, and picture mirror
 * and flip. Its controls start disabled, and the presenter fills and enables them through the view
 * callbacks once the device's configuration arrives; createWeakResult starts that read. The right
 * title button gathers the current values, renders the name text view into a pixel overlay and
 * hands everything to the presenter, while talk mode is stored locally through Define. hasModified
 * records user edits so that leaving asks first; a successful save clears it, posts a MessageEvent
 * and closes the screen.
 */
package com.sydevia.devset.doorlock.BasicSet;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.SpinnerSelectItem;

import org.greenrobot.eventbus.EventBus;

public class BasicSetActivity extends MVPBaseActivity<BasicSetContract.Presenter> implements BasicSetContract.View, ModifyNameDlg.OnSetDevNameListener {

    private ListSelectItem lsiSetName;
    private SpinnerSelectItem ssiSleepTime;
    private ListSelectItem lsiTalkMode;
    private ListSelectItem mListFlip;
    private ListSelectItem mListMirror;
    private ModifyNameDlg mModifyDlg;

    /**
     * Labels for the two sleep-time choices; index 0 pairs with 15 and index 1 with 30 in the
     * value array passed to InitSpinnerText.
     */
    private String[] sleepArray = {15 + FunSDK.TS("s"), 30 + FunSDK.TS("s")};
    private Spinner sleepTimeSpinner;
    private TextView mTvOSD;
    private boolean hasModified = false;
    /**
     * Stays false until the user first touches the spinner, so selections made by code are not
     * taken as edits.
     */
    private boolean isSpinnerTouched = false;

    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Android also calls onItemSelected for setSelection, as in onUpdateSleepTime, so only
            // selections after a finger touch mark the page as modified.
            if (isSpinnerTouched) {
                hasModified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isSpinnerTouched = true;
            }
            // Returning false leaves the touch to the spinner, so it still opens its list.
            return false;
        }
    };

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_basic_set_act);
        initView();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        mTvOSD = (TextView) findViewById(R.id.osd_tv);

        lsiSetName = findViewById(R.id.basic_set_name);
        ssiSleepTime = findViewById(R.id.basic_sleep_time);
        sleepTimeSpinner = ssiSleepTime.getSpinner();
        lsiTalkMode = findViewById(R.id.basic_talk_mode);
        mListMirror = findViewById(R.id.set_flip_lr);
        mListFlip = findViewById(R.id.set_flip_ud);

        //先禁用，等查询到对应配置后再启用
        lsiSetName.setEnabled(false);
        ssiSleepTime.setEnabled(false);
        lsiTalkMode.setEnabled(false);

        // Labels and values are passed index for index; saveConfig later reads the chosen value
        // back with GetIntValue.
        InitSpinnerText(sleepTimeSpinner, sleepArray, new int[]{15, 30});

        // The activity itself is the click listener, and these clicks arrive in OnClicked.
        lsiSetName.setOnClickListener(this);
        lsiTalkMode.setOnClickListener(this);
        mListMirror.setOnClickListener(this);
        mListFlip.setOnClickListener(this);
        // Tapping the right image acts the same as tapping the whole item.
        lsiSetName.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                item.performClick();
            }
        });
        lsiTalkMode.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                item.performClick();
            }
        });

        sleepTimeSpinner.setOnItemSelectedListener(onSpinnerSelected);
        sleepTimeSpinner.setOnTouchListener(onSpinnerTouched);

    }

    /**
     * Enables talk mode with its locally stored state (1 on, 0 off) and asks the presenter for the
     * channel 0 settings, whose replies call the onUpdate methods.
     */
    @Override
    protected void createWeakResult(boolean result) {
        lsiTalkMode.setEnabled(true);
        lsiTalkMode.setRightImage(Define.getTalkMode(this, GetCurDevId()) ? 1 : 0);
        //开启获取
        presenter.getConfig(GetCurDevId(), 0);
    }

    /**
     * Sends the name, sleep time, rendered name overlay, mirror and flip to the presenter for
     * channel 0. Talk mode is written to local storage at once, before any device reply and
     * whether or not the save succeeds.
     */
    private void saveConfig() {
        int sleepTime = GetIntValue(sleepTimeSpinner);
        SDK_TitleDot dot = makeTitleDot();
        presenter.saveConfig(GetCurDevId(), 0, lsiSetName.getRightText(), sleepTime, dot, mListMirror.getRightValue(), mListFlip.getRightValue());
        Define.putTalkMode(this, GetCurDevId(), lsiTalkMode.getRightValue() == 1);
    }

    /**
     * Copies the name text view's pixels into an SDK_TitleDot sized to that view; setOSDName keeps
     * the width a multiple of 8. Width and height are narrowed to short.
     */
    private SDK_TitleDot makeTitleDot() {
        byte[] pixels = XUtils.getPixelsToDevice(mTvOSD);
        SDK_TitleDot dot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
        G.SetValue(dot.st_3_pDotBuf, pixels);
        dot.st_0_width = (short) mTvOSD.getWidth();
        dot.st_1_height = (short) mTvOSD.getHeight();
        return dot;
    }

    @Override
    public void OnClicked(int id) {
        // Any click that reaches here counts as a change, including the mirror and flip items.
        hasModified = true;
        if (id == R.id.basic_set_name) {
            mModifyDlg = new ModifyNameDlg(this, lsiSetName.getRightText());
            mModifyDlg.setHitText(lsiSetName.getRightText());
            mModifyDlg.setDevNameListener(this);
            mModifyDlg.show();
        }
    }

    @Override
    public void onSetDevName(String devName) {
        // An empty name from the dialog leaves both the shown name and the overlay text unchanged.
        if (!TextUtils.isEmpty(devName)) {
            lsiSetName.setRightText(devName);
            // Keeps the overlay text in step, so makeTitleDot renders the new name.
            setOSDName(devName);
        }
    }

    private void setOSDName(String devName) {
        mTvOSD.setText(devName);
        float width = (float) Math.ceil(mTvOSD.getPaint().measureText(devName));
        // Rounds the overlay width up to a multiple of 8. For example, 53.4 px rounds up to 54,
        // the remainder is 6, and the width becomes (int)(54 + 2) = 56. A width of 48.7 rounds
        // up to 49 and becomes 56.
        int remainder = (int) width % 8;
        if (remainder != 0) {
            mTvOSD.setWidth((int) (width + 8 - remainder));

        } else {
            mTvOSD.setWidth((int) width);
        }
        // Requests a new layout so the changed width takes effect.
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onBackPressed() {
        // When there are unsaved edits, a prompt appears, and its confirm button closes the screen
        // without saving.
        if (hasModified)
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        else
            super.onBackPressed();
    }

    @Override
    protected void restartWeakResult(boolean result) {
        super.restartWeakResult(result);
    }

    @Override
    public BasicSetContract.Presenter createPresenter() {
        return new BasicSetPresenter(this);
    }

    @Override
    public void onUpdateName(String name) {
        // The name item stays disabled until a channel title or stored device name arrives.
        lsiSetName.setEnabled(true);
        lsiSetName.setRightText(name + "");
    }

    @Override
    public void onUpdateSleepTime(int time) {
        ssiSleepTime.setEnabled(true);
        // Times up to 15 select the 15 s entry and times from 16 to 30 select the 30 s entry, so
        // 20 selects 30 s. Values above 30 leave the spinner as it was.
        if (time <= 15) {
            sleepTimeSpinner.setSelection(0);
        } else if (time <= 30) {
            sleepTimeSpinner.setSelection(1);
        }
    }

    @Override
    public void onUpdateFlip(int mirror, int flip) {
        // Both values are the integers the presenter parsed from the hex camera parameters.
        mListMirror.setRightImage(mirror);
        mListFlip.setRightImage(flip);
    }

    @Override
    public void onSaveSuccess() {
        // Cleared so the saved state no longer counts as an edit.
        hasModified = false;
        EventBus.getDefault().post(new MessageEvent(2, GetCurDevId()));
        Toast.makeText(BasicSetActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

}
