/*
 * Lists the sub-device's alarm messages for a ListView from the list given to it. Each row shows
 * the best available text and the start time.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;

import java.util.List;

/**
 * One alarm message of a sub-device per row: its message (the sub-device's text, else the push
 * text, else the event's name) and its time.
 */
public class DetectionMsgAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept by reference. Changes to it appear after notifyDataSetChanged.
     */
    private List<AlarmInfo> data;

    public DetectionMsgAdapter(Context context, List<AlarmInfo> data) {
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Recycled rows reuse the ViewHolder kept in the view's tag, which avoids further
        // findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.detection_msg_item, parent, false);
            vh = new ViewHolder();
            vh.msg = (TextView) convertView.findViewById(R.id.detection_msg_tv);
            vh.time = (TextView) convertView.findViewById(R.id.detection_msg_time_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        AlarmInfo info = data.get(position);
        // The text chosen is the link centre message if it is non-empty, else the push message,
        // else the event name translated through FunSDK.TS. For example, with no link centre data
        // and an empty push message, the translated event name is shown.
        String msg = info.getLinkCenterExt() != null ? info.getLinkCenterExt().getMsg() : null;
        if (TextUtils.isEmpty(msg)) {
            msg = !TextUtils.isEmpty(info.getPushMsg()) ? info.getPushMsg() : FunSDK.TS(info.getEvent());
        }
        vh.msg.setText(msg);
        // The start time is shown exactly as AlarmInfo holds it, with no formatting.
        vh.time.setText(info.getStartTime());
        return convertView;
    }

    static class ViewHolder {
        TextView msg;
        TextView time;
    }
}
