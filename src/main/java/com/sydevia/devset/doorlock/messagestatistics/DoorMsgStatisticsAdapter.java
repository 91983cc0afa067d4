/*
 * Fills the message-statistics list with one row per lock user. Each row shows how the door was
 * opened (fingerprint, card or password) when that is known, and a ListSelectItem with the user's
 * nickname and open count. Rows are recycled through a ViewHolder kept in the view's tag, so every
 * bind must set or hide each view.
 */
package com.sydevia.devset.doorlock.messagestatistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

public class DoorMsgStatisticsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DoorLockOpenCountBean.MsgUserInfo> msgUserInfos;

    /**
     * The list is kept as given; a null list is treated as empty by getCount.
     */
    public DoorMsgStatisticsAdapter(Context context, List<DoorLockOpenCountBean.MsgUserInfo> msgUserInfos) {
        inflater = LayoutInflater.from(context);
        this.msgUserInfos = msgUserInfos;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in a missing list.
        return msgUserInfos == null ? 0 : msgUserInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.doorlock_msg_statistics_item, parent, false);

            holder.openDoorTypeLl = convertView.findViewById(R.id.open_door_type_ll);
            holder.openDoorTypeTv = convertView.findViewById(R.id.open_door_type_tv);

            holder.msgUserInfoItem = convertView.findViewById(R.id.doorlock_msg_user_info);
            convertView.setTag(holder);
        } else {
            // A recycled view always carries the ViewHolder set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // position is within 0..getCount()-1, so this get stays in range for a non-null list.
        DoorLockOpenCountBean.MsgUserInfo msgUserInfo = msgUserInfos.get(position);
        // A null entry is returned without binding any text.
        if (msgUserInfo != null) {
            String openDoorType = msgUserInfo.getOpenDoorType();
            // A switch on a null String would throw NullPointerException, so null is mapped to ""
            // and falls to the default case.
            switch (openDoorType == null ? "" : openDoorType) {
                case "FingerPrint":
                    holder.openDoorTypeLl.setVisibility(View.VISIBLE);
                    holder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByFingerPrint"));
                    break;
                case "Card":
                    holder.openDoorTypeLl.setVisibility(View.VISIBLE);
                    holder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByCard"));
                    break;
                case "Passwd":
                    holder.openDoorTypeLl.setVisibility(View.VISIBLE);
                    holder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByPassword"));
                    break;
                default:
                    // Any other type string, including "" from null, hides the whole type line.
                    // This must be set explicitly because a recycled row may still be VISIBLE from
                    // an earlier item.
                    holder.openDoorTypeLl.setVisibility(View.GONE);
                    break;
            }

            holder.msgUserInfoItem.setTitle(msgUserInfo.getUserNickName());
            // The count is joined directly to the translated suffix; for example, a count of 3
            // becomes "3" followed by the text for "sCount".
            holder.msgUserInfoItem.setRightText(msgUserInfo.getOpenCount()+FunSDK.TS("sCount"));
        }
        return convertView;
    }


    /**
     * Caches the three child views of one row so getView does not repeat findViewById on recycled
     * rows.
     */
    class ViewHolder{
        LinearLayout openDoorTypeLl;
        TextView openDoorTypeTv;
        ListSelectItem msgUserInfoItem;
    }
}
