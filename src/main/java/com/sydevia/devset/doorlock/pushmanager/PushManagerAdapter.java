/*
 * Binds door lock users to list rows that show each user's nickname and, when the user's flag asks
 * for it, a label for how they open the door. The list is held by reference and replaced by
 * setData. Callers must call notifyDataSetChanged afterwards, as PushManagerActivity does. Rows
 * reuse their views through a ViewHolder stored in each row's tag.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

public class PushManagerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DoorLockAuthManageBean.UserListBean.UserBean> msgUserInfos;

    public PushManagerAdapter(Context context, List<DoorLockAuthManageBean.UserListBean.UserBean> list) {
        inflater = LayoutInflater.from(context);
        msgUserInfos = list;
    }

    public void setData(List<DoorLockAuthManageBean.UserListBean.UserBean> list) {
        msgUserInfos = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is bound before data arrives.
        return msgUserInfos == null ? 0 : msgUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns null for a null list, but a non-null list still throws for a position
        // outside its size.
        return msgUserInfos == null ? null : msgUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so PushManagerActivity identifies the tapped user by position
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is none to recycle, and a recycled view carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.doorlock_msg_statistics_item, parent, false);
            holder.openDoorTypeLl = convertView.findViewById(R.id.open_door_type_ll);
            holder.openDoorTypeTv = convertView.findViewById(R.id.open_door_type_tv);
            holder.msgUserInfoItem = convertView.findViewById(R.id.doorlock_msg_user_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoorLockAuthManageBean.UserListBean.UserBean userInfo = msgUserInfos.get(position);
        if (userInfo != null) {
            // Each branch sets the label's visibility explicitly, because a recycled row may still
            // show the previous user's label.
            if (userInfo.isDoorTpyeShow()) {
                String openDoorType = userInfo.getOpenDoorType();
                // Only the three open types below show a label, each with text translated through
                // FunSDK.TS. Any other value hides the label row.
                switch (openDoorType) {
                    case "FingerManger":
                        holder.openDoorTypeLl.setVisibility(View.VISIBLE);
                        holder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByFingerPrint"));
                        break;
                    case "CardManger":
                        holder.openDoorTypeLl.setVisibility(View.VISIBLE);
                        holder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByCard"));
                        break;
                    case "PassWdManger":
                        holder.openDoorTypeLl.setVisibility(View.VISIBLE);
                        holder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByPassword"));
                        break;
                    default:
                        holder.openDoorTypeLl.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.openDoorTypeLl.setVisibility(View.GONE);
            }
            holder.msgUserInfoItem.setTitle(userInfo.NickName);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout openDoorTypeLl;
        TextView openDoorTypeTv;
        ListSelectItem msgUserInfoItem;
    }
}
