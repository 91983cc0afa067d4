/*
 * Shows one preset and edits it through a presenter picked by the smart type:
 * DoorlockPresenterAdapter for door locks, PresetEditPresenter for sensors. MyOnCreate asks the
 * presenter for the linkable devices, and onLoadSensors marks the one already linked before
 * listing them. Taps then change presetBean in place. Saving and deleting go to the presenter,
 * which answers through onUpdatePreset, onDeletedPreset or onFailed. isActive is true only between
 * onResume and onPause, so the presenter can tell whether the screen still shows.
 */
package com.sydevia.devset.preset.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SensorDevCfgList;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.preset.Adapter.SensorRecycAdapter;
import com.sydevia.devset.preset.listener.PresetEditContract;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.preset.presenter.DoorlockPresenterAdapter;
import com.sydevia.devset.preset.presenter.PresetEditPresenter;
import com.sydevia.dialog.XMPromptDlg;

import java.util.List;

/**
 * Edits one preset of the preset screen: its name (when the device keeps names) and the sensor
 * (smart type 0) or door lock (smart type 1) whose alarm turns the camera to it; or deletes it.
 * The preset screen hears back through the result: 241 with the deleted preset's id, 242 with the
 * updated preset.
 */
public class PresetEditActivity extends BaseActivity implements PresetEditContract.IPresetEditView {
    /**
     * These keys are used only by actionStart and MyOnCreate; the smart type travels under
     * PresetActivity.SMART_TYPE instead.
     */
    private static final String PRESET_BEAN = "PRESET_BEAN";
    private static final String SUPPORT_SET_NAME = "SUPPORT_SET_NAME";
    /** PresetActivity's request code for this screen. */
    private static final int REQUEST_EDIT_PRESET = 240;
    /**
     * Each result code goes with its own extra: "DELETE_PRESET_ID" for a deletion,
     * "UPDATE_PRESET_BEAN" for an update.
     */
    private static final int RESULT_DELETED = 241;
    private static final int RESULT_UPDATED = 242;

    private PresetEditContract.IPresetEditPresenter mPresenter;
    private PresetBean presetBean;
    private boolean supportSetName;
    private boolean isActive;
    private EditText nameEdit;
    private RecyclerView sensorList;

    /**
     * The context must be an Activity, because the cast is what allows startActivityForResult; the
     * bean is read back with getSerializableExtra.
     */
    public static void actionStart(Context context, PresetBean bean, int smartType, boolean supportSetName) {
        Intent intent = new Intent(context, PresetEditActivity.class);
        intent.putExtra(PRESET_BEAN, bean);
        intent.putExtra(PresetActivity.SMART_TYPE, smartType);
        intent.putExtra(SUPPORT_SET_NAME, supportSetName);
        ((Activity) context).startActivityForResult(intent, REQUEST_EDIT_PRESET);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tour_preset_edit);
        // Every later method reads presetBean without a null check, so the start must carry it.
        presetBean = (PresetBean) getIntent().getSerializableExtra(PRESET_BEAN);
        supportSetName = getIntent().getBooleanExtra(SUPPORT_SET_NAME, false);
        XTitleBar titleBar = findViewById(R.id.tour_preset_edit_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                savePreset();
            }
        });
        ImageView img = findViewById(R.id.tour_preset_edit_img);
        // BitmapFactory.decodeFile gives null for an unreadable file, which leaves the image
        // empty.
        if (!TextUtils.isEmpty(presetBean.imgPath)) {
            img.setImageBitmap(BitmapFactory.decodeFile(presetBean.imgPath));
        }
        nameEdit = findViewById(R.id.tour_preset_edit_name);
        nameEdit.setText(presetBean.name);
        // When the device keeps no names the field is read-only, and savePreset ignores it anyway.
        nameEdit.setEnabled(supportSetName);
        sensorList = findViewById(R.id.tour_preset_edit_sensors);
        sensorList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.tour_preset_edit_delete).setOnClickListener(this);

        String devId = GetCurDevId();
        // Only smart type 1 picks the door lock presenter; any other value, including a missing
        // extra, picks the sensor one.
        if (getIntent().getIntExtra(PresetActivity.SMART_TYPE, 0) == 1) {
            mPresenter = new DoorlockPresenterAdapter(this, this, devId);
        } else {
            mPresenter = new PresetEditPresenter(this, this, devId);
        }
        mPresenter.loadSensorDev();
    }

    private void savePreset() {
        // The name is trimmed before use: "  Gate " is saved as "Gate", while a blank entry keeps
        // the old name.
        String name = nameEdit.getText().toString().trim();
        if (supportSetName && !TextUtils.isEmpty(name)) {
            presetBean.name = name;
        }
        // The flag lets the presenter skip writing the name on devices that keep none.
        mPresenter.updatePreset(presetBean, supportSetName);
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.tour_preset_edit_delete) {
            XMPromptDlg.onShow(this, FunSDK.TS("Delete_Preset_Tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preset is deleted only after confirmation; the null listener makes
                    // cancel do nothing.
                    mPresenter.removePreset(presetBean.presetId);
                }
            }, null);
        }
    }

    @Override
    public void onLoadSensors(List<SensorDevCfgList> sensors) {
        // The sensor whose first link row turns the camera to this preset is the linked one.
        presetBean.linkedSensor = "";
        // Only each sensor's first PtzLink row is checked. If several sensors match, the last one
        // wins. For presetId 3, a row {"Preset", 3} matches only when link[1] is an Integer.
        for (SensorDevCfgList sensor : sensors) {
            Object[] link = sensor.ConsSensorAlarm.EventHandler.PtzLink[0];
            if ("Preset".equals(link[0]) && Integer.valueOf(presetBean.presetId).equals(link[1])) {
                presetBean.linkedSensor = sensor.DevID;
            }
        }
        // The adapter shares presetBean, so the link picked by a tap is both what it draws and
        // what savePreset sends.
        final SensorRecycAdapter adapter = new SensorRecycAdapter(this, presetBean, sensors);
        adapter.setOnSensorClickListener(new SensorRecycAdapter.OnSensorClickListener() {
            @Override
            public void onClick(int pos, SensorDevCfgList data) {
                // A tap links the sensor; a tap on the linked one unlinks it.
                presetBean.linkedSensor = TextUtils.equals(presetBean.linkedSensor, data.DevID) ? "" : data.DevID;
                // The whole list is redrawn because both the old and the new linked rows change.
                adapter.notifyDataSetChanged();
            }
        });
        sensorList.setAdapter(adapter);
    }

    @Override
    public void onUpdatePreset(PresetBean preset) {
        // Finishing here hands the saved preset back to the caller under RESULT_UPDATED.
        setResult(RESULT_UPDATED, new Intent().putExtra("UPDATE_PRESET_BEAN", preset));
        finish();
    }

    @Override
    public void onDeletedPreset(int presetId) {
        setResult(RESULT_DELETED, new Intent().putExtra("DELETE_PRESET_ID", presetId));
        finish();
    }

    @Override
    public void onFailed() {
        // The screen stays open after a failure, so the user can try again.
        Toast.makeText(this, FunSDK.TS("operator_failed"), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the presenter's onResume, so work started there sees the screen
        // as showing.
        isActive = true;
        mPresenter.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }
}
