/*
 * Renders the door lock message rows. Each row shows a record's start time, plus a title, an icon
 * and a "View_Picture" label taken from its LinkCenterExt through DoorLockMsgActivity's static
 * helpers. The adapter reads the list it holds on every call, so changes made by the owner appear
 * after notifyDataSetChanged.
 */
package com.sydevia.devset.doorlock.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;

import java.util.List;

public class DoorLockMsgAdapter extends BaseAdapter {
    private List<AlarmInfo> datas;

    /**
     * The caller's list is kept by reference, so records the activity adds become visible here.
     */
    public DoorLockMsgAdapter(List<AlarmInfo> datas) {
        this.datas = datas;
    }

    public void setDatas(List<AlarmInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated once and their child views cached in a ViewHolder tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doorlock_msg_item,parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.tip = (TextView) convertView.findViewById(R.id.item_tip_tv);
            holder.right = (TextView) convertView.findViewById(R.id.item_right_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlarmInfo.LinkCenterExt msgInfo = datas.get(position).getLinkCenterExt();
        if (msgInfo != null) {

            holder.right.setText(FunSDK.TS("View_Picture"));
            // Open-count summaries hide the picture label, matching onItemClick, which opens
            // statistics for them instead.
            holder.right.setVisibility(StringUtils.contrast(msgInfo.getMsgType(),"DoorLockOpenCount") ? View.GONE : View.VISIBLE);
            holder.tip.setText(datas.get(position).getStartTime());
            holder.title.setText(DoorLockMsgActivity.getTitleByInfo(msgInfo));
            holder.icon.setBackgroundResource(DoorLockMsgActivity.getIconByInfo(msgInfo.getMsgType()));
        } else {
            holder.right.setVisibility(View.GONE);
            holder.tip.setText(datas.get(position).getStartTime());
            holder.title.setText("");
            holder.icon.setBackgroundResource(0);
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView tip;
        TextView right;
        ImageView icon;
    }
}
