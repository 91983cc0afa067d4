/*
 * Shows and edits a device's basic settings: name, sleep time, talk mode and an OSD text image.
 * The controls start disabled. createWeakResult sets talk mode from local storage and asks the
 * presenter for the device config, and the presenter fills and enables the other controls through
 * onUpdateName and onUpdateSleepTime. The title bar's right button calls saveConfig, which renders
 * the OSD view to pixels, passes name, sleep time and title dot to the presenter, and stores talk
 * mode locally. hasModified turns the back press into a save prompt; onSaveSuccess clears it,
 * posts an event and closes the screen.
 */
package com.sydevia.devset.IDR.BasicSet;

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
    private Spinner sleepTimeSpinner;
    private TextView mTvOSD;

    private ModifyNameDlg mModifyDlg;

    /**
     * Display labels for the sleep spinner; index 0 maps to value 15 and index 1 to value 30, as
     * bound in initView.
     */
    private String[] sleepArray = {"15" + FunSDK.TS("s"), "30" + FunSDK.TS("s")};


    /**
     * 用于标识用户是否修改过配置
     */
    private boolean hasModified = false;
    /**
     * Becomes true on the first touch-down on the spinner, so a selection set from code before any
     * touch, such as in onUpdateSleepTime, does not count as a user edit.
     */
    private boolean isSpinnerTouched = false;

    /**
     * Marks the screen modified only for spinner selections made after the user has touched it.
     */
    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (isSpinnerTouched) {
                hasModified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * 用于标识是否用户手动点击了Spinner来改变选项
     */
    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isSpinnerTouched = true;
            }
            // Returning false leaves the touch to the spinner, so it still opens its drop-down.
            return false;
        }
    };

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_basic_set_act);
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

        lsiSetName = (ListSelectItem) findViewById(R.id.basic_set_name);
        ssiSleepTime = (SpinnerSelectItem) findViewById(R.id.basic_sleep_time);
        sleepTimeSpinner = ssiSleepTime.getSpinner();
        lsiTalkMode = (ListSelectItem) findViewById(R.id.basic_talk_mode);
        // 配置获取完成前先禁用
        lsiSetName.setEnabled(false);
        ssiSleepTime.setEnabled(false);
        lsiTalkMode.setEnabled(false);

        // Binds each label to its value; GetIntValue in saveConfig reads back 15 or 30.
        InitSpinnerText(sleepTimeSpinner, sleepArray, new int[]{15, 30});

        lsiSetName.setOnClickListener(this);
        lsiTalkMode.setOnClickListener(this);

        // A tap on the right image is forwarded as a click on the row, so it reaches OnClicked
        // just like a tap on the row itself.
        lsiSetName.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem view, View v) {
                view.performClick();
            }
        });

        lsiTalkMode.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem view, View v) {
                view.performClick();
            }
        });

        sleepTimeSpinner.setOnItemSelectedListener(onSpinnerSelected);
        sleepTimeSpinner.setOnTouchListener(onSpinnerTouched);
    }

    /**
     * Talk mode is stored locally, so its row is enabled at once; the name and sleep rows stay
     * disabled until the presenter's callbacks arrive. Config is requested for channel 0.
     */
    @Override
    protected void createWeakResult(boolean isIDRDialogResumed) {
        lsiTalkMode.setEnabled(true);
        lsiTalkMode.setRightImage(Define.getTalkMode(this, GetCurDevId()) ? 1 : 0);

        // get config
        presenter.getConfig(GetCurDevId(), 0);
    }

    /**
     * The presenter may reject the save if config was never loaded, but talk mode is still written
     * locally in that case.
     */
    private void saveConfig() {
        int sleepTime = GetIntValue(sleepTimeSpinner);
        SDK_TitleDot titleDot = makeTitleDot();
        // Osd设置 低功耗开关 等保存操作
        presenter.saveConfig(GetCurDevId(), 0, lsiSetName.getRightText(), sleepTime, titleDot);
        // 其余操作本地配置，最后保存
        Define.putTalkMode(this, GetCurDevId(), lsiTalkMode.getRightValue() == 1);
    }

    /**
     * Builds the dot buffer from the OSD view's current rendering, sized to the view; width and
     * height are narrowed to short.
     */
    private SDK_TitleDot makeTitleDot() {
        byte[] buff = XUtils.getPixelsToDevice(mTvOSD);
        SDK_TitleDot titleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
        G.SetValue(titleDot.st_3_pDotBuf, buff);
        titleDot.st_0_width = (short) mTvOSD.getWidth();
        titleDot.st_1_height = (short) mTvOSD.getHeight();
        return titleDot;
    }

    @Override
    public void OnClicked(int id) {
        // 保证点击了其他值映射项目后能进行返回提示
        hasModified = true;
        // Only the name row opens a dialog here; every click, including on the talk mode row,
        // marks the screen modified.
        if (id == R.id.basic_set_name) {
            // 弹出个dialog设置设备名称，需要实现他的callback
            mModifyDlg = new ModifyNameDlg(this, lsiSetName.getRightText());
            mModifyDlg.setHitText(lsiSetName.getRightText());
            mModifyDlg.setDevNameListener(this);
            mModifyDlg.show();
        }
    }

    @Override
    public void onSetDevName(String devName) {
        // An empty name from the dialog is ignored, so the previous name and OSD text stay.
        if (!TextUtils.isEmpty(devName)) {
            lsiSetName.setRightText(devName);
            setOSDName(devName);
        }
    }

    /**
     * Puts the name into the OSD view and widens it to a multiple of 8 pixels, so makeTitleDot
     * later reads an aligned width.
     */
    private void setOSDName(String name) {
        mTvOSD.setText(name);
        float textWidth = (float) Math.ceil(mTvOSD.getPaint().measureText(name));
        // Rounds the width up to a multiple of 8. Example: measured 101.3 becomes 102, 102 % 8 = 6,
        // and 102 + 8 − 6 = 104, so the width becomes 104.
        int tmpWidth = ((int) textWidth);
        // 宽度对齐到8的倍数
        if (tmpWidth % 8 != 0) {
            mTvOSD.setWidth((int) (textWidth + 8 - (tmpWidth % 8)));
        } else {
            mTvOSD.setWidth(tmpWidth);
        }
        // Requests layout so the new width is applied before the view is rendered on save.
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onBackPressed() {
        // The prompt's click listener finishes without saving; null is passed for the other
        // button.
        if (hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }, null
            );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void restartWeakResult(boolean isIDRDialogResumed) {
        super.restartWeakResult(isIDRDialogResumed);
    }

    /**
     * 手动实现createPresenter方法，返回该页面对应的Presenter
     *
     * @return BasicSetContract.Presenter
     */
    @Override
    public BasicSetContract.Presenter createPresenter() {
        return new BasicSetPresenter(this);
    }

    @Override
    public void onUpdateName(String name) {
        lsiSetName.setEnabled(true);
        // String concatenation turns a null name into the text "null".
        lsiSetName.setRightText("" + name);
    }

    @Override
    public void onUpdateSleepTime(int time) {
        ssiSleepTime.setEnabled(true);
        // Up to 15 selects 15s and 16 to 30 selects 30s; a larger value such as 60 changes no
        // selection and the spinner keeps its current item.
        if (time <= 15) {
            sleepTimeSpinner.setSelection(0);
        } else if (time <= 30) {
            sleepTimeSpinner.setSelection(1);
        }
    }

    @Override
    public void onSaveSuccess() {
        // Posts MessageEvent code 2 with the device id for other subscribers, then shows a toast
        // and closes.
        hasModified = false;
        EventBus.getDefault().post(new MessageEvent(2, GetCurDevId()));
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }
}
