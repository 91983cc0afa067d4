/*
 * Shows a grid of sensor types and starts AddAlarmDetectionActivity when any cell is tapped. It
 * then waits for that activity's result: RESULT_OK shows a success toast and closes the screen,
 * and any other result shows a failure toast and keeps the grid open. The grid's order follows the
 * rows of the static table, because each row becomes one adapter item.
 */
package com.sydevia.devset.smartdevice.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.activity.AddAlarmDetectionActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartDeviceSelectActivity extends BaseActivity {

    // 图标、设备类型、名称
    private static final Object DEV_IFNO[][] = {
            {R.drawable.dev_human_induction, 111,
                    FunSDK.TS("Human_infrared_sensor")},
            {R.drawable.dev_environmental_sensor, 113,
                    FunSDK.TS("Environment_sensor")},
            {R.drawable.dev_door_sensor, 110,
                    FunSDK.TS("Magnetometer_sensor")},
            {R.drawable.dev_button, 105,
                    FunSDK.TS("smart_button")},
            {R.drawable.dev_gas_sensor, 114,
                    FunSDK.TS("fuel_gas_sensor")},
            {R.drawable.dev_smoke_sensor, 115,
                    FunSDK.TS("smoke_sensor")},
            {R.drawable.dev_wall_switch, 102,
                    FunSDK.TS("wall_switch_sensor")},
            {R.drawable.dev_wall_switch, 103,
                    FunSDK.TS("curtains_sensor")}
    };
    /**
     * Each table row holds the drawable, the device type code and a translated name. The names are
     * translated once, when the class loads, and the codes 102 and 103 match the types that the
     * alarm list keeps out of its detail screen.
     */
    private GridView smartDevGv;
    /**
     * One map per table row, with the keys imgId, devType and devName. devType is stored, but the
     * adapter never binds it.
     */
    private ArrayList<HashMap<String, Object>> devInfoList;
    /**
     * The request code 0xFF is 255, and onActivityResult checks for it.
     */
    private static final int ADD_DEV_RESULT_CODE = 0xFF;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_smart_dev_select);

        initView();
        initData();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.smart_dev_select_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        smartDevGv = (GridView) findViewById(R.id.smart_dev_gv);
    }

    private void initData() {
        devInfoList = new ArrayList<>();
        // Walks the table in order, so a grid position equals its row index.
        for (Object[] devInfo : DEV_IFNO) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("imgId", devInfo[0]);
            map.put("devType", devInfo[1]);
            map.put("devName", devInfo[2]);
            devInfoList.add(map);
        }

        // Binds imgId to the image view and devName to the text view of each cell.
        SimpleAdapter adapter = new SimpleAdapter(this, devInfoList, R.layout.smart_dev_select_item,
                new String[]{"imgId", "devName"},
                new int[]{R.id.img, R.id.text});
        smartDevGv.setAdapter(adapter);
        smartDevGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent addDevIt = new Intent(SmartDeviceSelectActivity.this, AddAlarmDetectionActivity.class);
                // Every cell starts the same request with type 0, and the position that was tapped
                // is not passed on.
                addDevIt.putExtra("type", 0);
                startActivityForResult(addDevIt, ADD_DEV_RESULT_CODE);
            }
        });
    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the add-device request code are handled, and other codes are ignored.
        switch (requestCode) {
            case ADD_DEV_RESULT_CODE:
                // RESULT_OK closes this screen, so the alarm activity's onResume reloads the list.
                // A cancel or any other code shows the failure toast instead.
                if (Activity.RESULT_OK == resultCode) {
                    // 成功添加
                    Toast.makeText(this, FunSDK.TS("add_success"), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, FunSDK.TS("add_failed"), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
