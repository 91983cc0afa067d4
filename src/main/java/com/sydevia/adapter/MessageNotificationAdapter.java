/*
 * Binds a list of alarm messages to swipeable RecyclerView rows. Each row shows the alarm time, a
 * translated or IDR-specific event name, and an icon and text colour chosen by event type.
 * onCreateViewHolder copies the parent SwipeMenuRecyclerView's open and close interpolators into
 * every row. The ViewHolder wires the row, its preview button and its delete button to a single
 * OnAlarmMsgOperationListener. Positions passed to that listener are read when a click happens, so
 * they follow the adapter's current order.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;

import java.util.List;

public class MessageNotificationAdapter extends RecyclerView.Adapter<MessageNotificationAdapter.ViewHolder>{

    private List<AlarmInfo> mAlarmInfo;
    private Context mContext;
    private LayoutInflater inflater;
    private SwipeMenuRecyclerView recyclerView;
    private OnAlarmMsgOperationListener onAlarmMsgOperationListener;
    /**
     * Defaults to true; it is only read and written through its getter and setter, and binding
     * does not consult it.
     */
    private boolean hasStoreCard = true;

    public MessageNotificationAdapter(SwipeMenuRecyclerView recyclerView,List<AlarmInfo> data, Context context){
        this.recyclerView = recyclerView;
        this.mAlarmInfo = data;
        this.mContext = context;
        // Without a context the inflater stays null, so a non-null context is required before any
        // row is created.
        if(context != null)
            this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_alarm_info_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        // The layout's root view must be a SwipeMenuLayout or this cast throws ClassCastException.
        SwipeMenuLayout itemView = (SwipeMenuLayout) vh.itemView;
        // Sharing the list's interpolators makes every row slide open and closed with the same
        // motion.
        itemView.setOpenInterpolator(recyclerView.getOpenInterpolator());
        itemView.setCloseInterpolator(recyclerView.getCloseInterpolator());
        itemView.setSwipeEnable(true);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Drops the first ten characters of the start time. For a "yyyy-MM-dd HH:mm:ss" string
        // that leaves " HH:mm:ss", and a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        viewHolder.pushTime.setText(mAlarmInfo.get(position).getStartTime().substring(10));/*报警时间设置*/
        // The translated event text set here is kept for unrecognised events; the known cases
        // below replace it with the IDR alarm name.
        viewHolder.eventName.setText(FunSDK.TS(mAlarmInfo.get(position).getEvent()));/*报警名称*/
        viewHolder.previewBack.setText(FunSDK.TS("View_Picture"));
        // The tag records the bound position for any code that reads the button later.
        viewHolder.previewBack.setTag(position);

        //使用IDR推送新加的消息类型切换名称
        String alarmName = IDRMsgPushModel.getAlarmName(mAlarmInfo.get(position).getEvent());
        // LocalAlarm gets the missed-call icon in red and TYPE_RECEIVED_CALL the received-call
        // icon in green. The other four known events get their own icon with black text.
        switch (mAlarmInfo.get(position).getEvent()){
            case "LocalAlarm":
                viewHolder.eventName.setText(alarmName);
                viewHolder.eventIco.setImageResource(R.drawable.missed_call_ico);//召唤未接听图标
                viewHolder.eventName.setTextColor(Color.parseColor("#da4a4a"));
                break;
            case "TYPE_RECEIVED_CALL":
                viewHolder.eventName.setText(alarmName);
                viewHolder.eventIco.setImageResource(R.drawable.received_call_ico);//召唤接听图标
                viewHolder.eventName.setTextColor(Color.parseColor("#0db007"));
                break;
            case "PIRAlarm":
                viewHolder.eventName.setText(alarmName);
                viewHolder.eventIco.setImageResource(R.drawable.loop_detection_ico);//移动侦测图标
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            case "IntervalWakeAlarm":
                viewHolder.eventName.setText(alarmName);
                viewHolder.eventIco.setImageResource(R.drawable.intercal_ico);//定时唤醒图标
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            case "ReserveWakeAlarm":
                viewHolder.eventName.setText(alarmName);
                viewHolder.eventIco.setImageResource(R.drawable.reserve_wake_ico);//定刻唤醒图标
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            case "ForceDismantleAlarm":
                viewHolder.eventName.setText(alarmName);
                viewHolder.eventIco.setImageResource(R.drawable.ic_devremove);//拆除报警图标
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            default:
                // Rows are recycled, so the icon and colour saved in the ViewHolder must be
                // restored here, or a reused row would keep the look of its previous event.
                viewHolder.eventIco.setImageDrawable(viewHolder.defaultIco);
                viewHolder.eventName.setTextColor(viewHolder.defaultNameColors);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        return mAlarmInfo == null ? 0 : mAlarmInfo.size();
    }

    public boolean isHasStoreCard() {
        return hasStoreCard;
    }

    public void setHasStoreCard(boolean hasStoreCard) {
        this.hasStoreCard = hasStoreCard;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when rows before it are inserted or
        // removed.
        return position;//获得给定位置的列ID
    }

    /**
     * Caches the row's child views and the layout's original icon and name colours, and installs
     * the click handlers once per created row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView eventName;
        TextView pushTime;
        ImageView eventIco;
        TextView previewBack;
        TextView delete;
        Drawable defaultIco;
        ColorStateList defaultNameColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION
                    // (-1) while a layout update is pending, so the listener may receive -1.
                    if(onAlarmMsgOperationListener != null)
                        onAlarmMsgOperationListener.onMsgClick(getAdapterPosition());
                }
            });

            eventName = itemView.findViewById(R.id.event_type);
            pushTime = itemView.findViewById(R.id.push_time);/*报警时间*/
            eventIco = itemView.findViewById(R.id.event_ico);
            // Captured before any binding so the default branch in onBindViewHolder can restore
            // the layout's own look.
            defaultIco = eventIco.getDrawable();
            defaultNameColors = eventName.getTextColors();
            previewBack = itemView.findViewById(R.id.preview_back_play);
            // The preview button reports the same onMsgClick as tapping the whole row.
            previewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onAlarmMsgOperationListener != null)
                        onAlarmMsgOperationListener.onMsgClick(getAdapterPosition());
                }
            });
            delete = itemView.findViewById(R.id.btDelete);
            delete.setText(FunSDK.TS("Delete"));
            // Reports onDeleteMsg with the row's position at the moment of the click.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onAlarmMsgOperationListener != null)
                        onAlarmMsgOperationListener.onDeleteMsg(getAdapterPosition());
                }
            });
        }
    }

    public interface OnAlarmMsgOperationListener{
        void onMsgClick(int position);
        void onDeleteMsg(int position);
    }

    /**
     * The field is looked up on each click, so setting or replacing the listener also affects rows
     * already on screen.
     */
    public void setOnAlarmMsgOperationListener(OnAlarmMsgOperationListener onAlarmMsgOperationListener) {
        this.onAlarmMsgOperationListener = onAlarmMsgOperationListener;
    }
}
