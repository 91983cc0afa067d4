/*
 * Shows one list row per alarm-push link record returned by XMPushManager.getPushLinkInfos.
 * MyOnCreate inflates the layout and wires the title bar's left button to finish. It then calls
 * initData, which turns each record into a HashMap of display strings under fixed key names and
 * attaches the inner adapter. The adapter reads the same keys back in getView, so a key renamed in
 * one place must be renamed in the other. When the record list is null, no adapter is set and
 * dataList stays null; the adapter's count and item methods handle that case.
 */
package com.sydevia.activity.log;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.entity.AlarmPushLinkInfo;
import com.sydevia.manager.XMPushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 报警推送日志
 */
public class AlarmPushLogActivity extends BaseActivity {


    private ListView listView;

    /**
     * One map per record, in the order getPushLinkInfos returned them; it stays null until
     * initData receives a non-null list.
     */
    private List<HashMap<String,String>> dataList;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_alarm_push_log);

        listView = (ListView) findViewById(R.id.alarm_push_log);


        XTitleBar titleBar = (XTitleBar) findViewById(R.id.alarm_push_log_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });


        // Runs after listView is looked up, because initData attaches the adapter to it.
        initData();
    }


    private void initData(){
        List<AlarmPushLinkInfo> linkInfos = XMPushManager.getPushLinkInfos(this);
        // A null list leaves the screen empty, while an empty list still sets an adapter with zero
        // rows.
        if (linkInfos!=null) {
            dataList = new ArrayList<>();

            for (AlarmPushLinkInfo info : linkInfos){
                HashMap<String, String> item = new HashMap<>();
                item.put("devId", info.getDevId());
                item.put("tokenId", info.getTokenId());
                // Push types 2, 3 and 4 each get their own combined label; every other value,
                // including 0 and 1, falls back to the single default label.
                if (info.getPushType() == 2) {
                    item.put("pushType", "雄迈推送和Google推送");
                } else if (info.getPushType() == 3){
                    item.put("pushType", "雄迈推送和华为推送");
                } else if (info.getPushType() == 4){
                    item.put("pushType", "雄迈推送和信鸽推送");
                } else {
                    item.put("pushType", "雄迈推送");
                }
                // The boolean link flag becomes one of two fixed labels, so the row shows text
                // rather than true or false.
                item.put("linkEanble", info.getIsLink() ? "订阅了" : "没订阅");
                Calendar calendar = Calendar.getInstance();
                // getTimes is treated as epoch milliseconds and formatted in the device's default
                // time zone: 0 becomes 1970-01-01 00:00:00 on a UTC device and 1970-01-01 08:00:00
                // on a UTC+8 one.
                calendar.setTimeInMillis(info.getTimes());
                item.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));

                dataList.add(item);
            }
            listView.setAdapter(new AlarmPushLogAdapter());
        }
    }

    @Override
    public void OnClicked(int index) {

    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }


    class AlarmPushLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against dataList being null when initData got no records, so the list shows
            // zero rows instead of failing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so inflation, InitItemLaguage and
            // the five lookups run only for new rows; all five texts are overwritten below for
            // every row, new or recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.adapter_alarm_push_log, null);
                InitItemLaguage((ViewGroup) convertView);
                viewHolder = new ViewHolder();

                viewHolder.lisDevId = (ListSelectItem)convertView.findViewById(R.id.alarm_push_devid);
                viewHolder.lisTokenId = (ListSelectItem)convertView.findViewById(R.id.alarm_push_tokenid);
                viewHolder.lisLink = (ListSelectItem)convertView.findViewById(R.id.alarm_push_link_enable);
                viewHolder.lisPushType = (ListSelectItem)convertView.findViewById(R.id.alarm_push_push_type);
                viewHolder.lisUpdateTime = (ListSelectItem)convertView.findViewById(R.id.alarm_push_update_time);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // These keys must match the ones written in initData; a mismatched key yields null
            // text for that field.
            viewHolder.lisDevId.setRightText(dataList.get(position).get("devId"));
            viewHolder.lisTokenId.setRightText(dataList.get(position).get("tokenId"));
            viewHolder.lisPushType.setRightText(dataList.get(position).get("pushType"));
            viewHolder.lisLink.setRightText(dataList.get(position).get("linkEanble"));
            viewHolder.lisUpdateTime.setRightText(dataList.get(position).get("updateTime"));

            return convertView;
        }

        class ViewHolder{
            ListSelectItem lisDevId;
            ListSelectItem lisTokenId;
            ListSelectItem lisLink;
            ListSelectItem lisPushType;
            ListSelectItem lisUpdateTime;
        }
    }
}
