/*
 * Renders each call reminder as a ListSelectItem row. The title gets an "Invalid" suffix when a
 * non-repeating entry's time has passed, and the tip shows the time followed by the enabled
 * actions joined by "/". Row taps, right-icon taps and the delete button are forwarded to
 * OnItemListener with the row's adapter position at the time of the tap.
 */
package com.sydevia.devset.IDR.reservation;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.bean.ReserveWakeUp;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {
    private List<ReserveWakeUp.Parameter> datas;
    private OnItemListener listener;

    public CallListAdapter(List<ReserveWakeUp.Parameter> datas) {
        // Keeps the caller's list object itself, so changes the activity makes to it show up after
        // a notify call.
        this.datas = datas;
    }

    public void setDatas(List<ReserveWakeUp.Parameter> datas) {
        this.datas = datas;
        // Does a full refresh because the whole list object is replaced.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idr_call_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReserveWakeUp.Parameter parameter = datas.get(position);
        /** 结束时间是否已失效，true 则已失效，否则生效 */
        boolean invalid = false;
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        try {
            // DateTime must match "yyyy-MM-dd HH:mm". On a parse error, invalid stays false and
            // calendar keeps the current time, so the row is shown as valid with the present time.
            calendar.setTime(format.parse(parameter.DateTime));
            invalid = calendar.getTimeInMillis() < now.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /** 非循环且已过期时标记为失效 */
        if (parameter.Loop || !invalid) {
            // Looping entries never get the suffix. A non-looping entry whose time has passed is
            // titled "Name(Invalid)", with the suffix translated.
            holder.item.setTitle(parameter.Name);
        } else {
            holder.item.setTitle(parameter.Name + "(" + FunSDK.TS("Invalid") + ")");
        }

        if (parameter.Loop && invalid) {
            // A looping entry whose stored time has passed keeps its hour and minute but is shown
            // with today's year, month and day.
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, now.get(Calendar.MONTH));
            calendar.set(Calendar.DATE, now.get(Calendar.DATE));
        }
        /** 时间 */
        String time = format.format(calendar.getTime());

        /** 拼接Tip */
        StringBuffer stringBuffer = new StringBuffer();
        // A "/" is added only when text is already present, so there is never a leading separator.
        // With Bell and Records enabled the result is "Bell/Records" in translated strings; with
        // none enabled the tip is just the time and a trailing space.
        if (parameter.DoorBellEnable) {
            stringBuffer.append(FunSDK.TS("Bell"));
        }
        if (parameter.SnapEnable) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Capture"));
        }
        if (parameter.PushMsg) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Alarm_message_push"));
        }
        if (parameter.RecordEnable) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append("/");
            }
            stringBuffer.append(FunSDK.TS("Records"));
        }

        /** Tip */
        String tip = time + " " + stringBuffer.toString();
        holder.item.setTip(tip);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public interface OnItemListener {
        void onClick(View view, int position);
        void onDelete(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem item;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            delete = itemView.findViewById(R.id.delete);
            /** 删除文字 */
            delete.setText(FunSDK.TS("Delete"));

            /** 点击 */
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // The position is read at click time rather than bind time, so it stays
                        // correct after rows above are removed. It can be -1, which the activity's
                        // delete path ignores.
                        listener.onClick(v, getAdapterPosition());
                    }
                }
            });
            /** 点击右侧按钮 */
            item.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem listSelectItem, View view) {
                    // The right icon reuses the row's own click listener, so both lead to the same
                    // edit flow.
                    listSelectItem.performClick();
                }
            });
            /** 删除 */
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onDelete(v, getAdapterPosition());
                    }
                }
            });

        }
    }
}
