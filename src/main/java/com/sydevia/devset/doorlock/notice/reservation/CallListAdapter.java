/*
 * Binds each reservation entry to a ListSelectItem row, with its name as the title and, as the
 * tip, its time followed by its enabled modes. Row taps and delete taps go to one OnItemListener
 * with the holder's current adapter position. With no listener set, taps do nothing.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.ReserveWakeUp;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

/**
 * 功能：智能锁-来电预约 适配器
 */
public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the owner makes to the list show after a notify
     * call.
     */
    private List<ReserveWakeUp.Parameter> datas;
    private OnItemListener l;

    public CallListAdapter(List<ReserveWakeUp.Parameter> datas) {
        this.datas = datas;
    }

    public void setDatas(List<ReserveWakeUp.Parameter> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idr_call_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReserveWakeUp.Parameter data = datas.get(position);
        holder.item.setTitle(data.Name);

        // Drops the last three characters of DateTime, which must be non-null and at least three
        // long; a nine-character value, for example, shows its first six.
        String time = data.DateTime.substring(0, data.DateTime.length() - 3);
        // Enabled modes are joined with "/" in the fixed order bell, capture, push, record. With
        // only capture and record on, the tip reads the time, then the translated
        // "Capture/Records"; with none on, it is the time and a trailing space.
        StringBuffer sb = new StringBuffer();
        if (data.DoorBellEnable) {
            sb.append(FunSDK.TS("Bell") /*铃声*/);
        }

        if (data.SnapEnable) {
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(FunSDK.TS("Capture") /*抓拍*/);
        }

        if (data.PushMsg) {
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(FunSDK.TS("Alarm_message_push") /*消息推送*/);
        }

        if (data.RecordEnable) {
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(FunSDK.TS("Records") /*录像*/);
        }

        String tip = time + " " + sb.toString();

        holder.item.setTip(tip);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem item;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.item);
            delete = itemView.findViewById(R.id.delete);
            delete.setText(FunSDK.TS("Delete") /*删除*/);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != l) {
                        // getAdapterPosition may be NO_POSITION during a layout change, so
                        // receivers must check for it.
                        l.onClick(v, getAdapterPosition());
                    }
                }
            });

            item.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem listSelectItem, View v) {
                    // Tapping the right image runs the row's own click listener, so both areas
                    // open the same entry.
                    listSelectItem.performClick();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != l) {
                        l.onDelete(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setListener(OnItemListener l) {
        this.l = l;
    }

    public interface OnItemListener {
        void onClick(View v, int position);

        void onDelete(View v, int position);
    }
}
