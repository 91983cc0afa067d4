/*
 * Binds a list of DoorLockBean to rows of a swipeable list, showing each entry's icon, name and
 * enabled switch. Clicks, long clicks, swipe-delete and switch taps go to one OnDetectionListener
 * together with the row position. It reads the list it was given directly, so count and rows
 * follow that list's current contents.
 */
package com.sydevia.devset.doorlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;
import com.sydevia.adapter.DetectionListAdapter;

import java.util.List;

public class DoorlockAdapter extends BaseAdapter {
    private List<DoorLockBean> data;
    private DetectionListAdapter.OnDetectionListener listener;

    public void setOnDetectionListener(DetectionListAdapter.OnDetectionListener listener) {
        this.listener = listener;
    }

    public DoorlockAdapter(List<DoorLockBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Views are inflated and looked up once; recycled rows reuse them through the tag.
        if (null == convertView) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doorlock_list, parent, false);
            vh.swipeMenuLayout = convertView.findViewById(R.id.swipe_menu_l);
            vh.leftIcon = convertView.findViewById(R.id.item_left_iv);
            vh.rightIcon = convertView.findViewById(R.id.item_right_iv);
            vh.name = convertView.findViewById(R.id.item_left_title);//门锁名称
            vh.content = convertView.findViewById(R.id.item_ll);//整体内容，点击、长按
            vh.delete = convertView.findViewById(R.id.slide_delete);//侧滑删除按钮
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final DoorLockBean bean = data.get(position);
        // Both branches set swipe enablement because rows are recycled: a lock row reused for
        // DevType 0 would otherwise keep its delete swipe, and the reverse.
        if (bean.DevType == 0) {//遥控器
            vh.swipeMenuLayout.setSwipeEnable(false);
            vh.leftIcon.setImageResource(R.drawable.dev_remote_machine_on);
        } else {
            // LockStatus 1 shows the on icon; any other value shows off.
            vh.leftIcon.setImageResource(bean.LockStatus == 1 ? R.drawable.doorlock_on : R.drawable.doorlock_off);
            vh.swipeMenuLayout.setSwipeEnable(true);
        }
        vh.name.setText(bean.DoorLockName + "");
        vh.rightIcon.setImageResource(bean.Enable ? R.drawable.icon_open : R.drawable.icon_off);

        TextView tv = vh.delete.findViewById(R.id.slide_delete_tv);
        tv.setText(FunSDK.TS("Delete"));

        // Listeners are set again on every bind so each captures the current position and bean;
        // with no listener set, taps do nothing.
        vh.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v, position);
            }
        });
        vh.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onLongClick(v, position);
                // Returns true even without a listener, so the long press is consumed and no click
                // follows it.
                return true;
            }
        });
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDelete(v, position);
                // The swipe menu closes after notifying, whatever the listener does.
                vh.swipeMenuLayout.quickClose();
            }
        });
        vh.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the state shown before the tap, 1 if enabled and 0 if not; flipping it is
                // left to the listener.
                if (listener != null) listener.onStatusClick(v, position, bean.Enable ? 1 : 0);
            }
        });

        return convertView;
    }

    class ViewHolder {
        SwipeMenuLayout swipeMenuLayout;
        ImageView leftIcon, rightIcon;
        TextView name;
        LinearLayout content, delete;
    }
}
