/*
 * Lists the sensors that can be linked to a preset and marks the one already linked. Null entries
 * and two device types are dropped when the list is built. A row is highlighted when its device id
 * equals the preset's linkedSensor. Taps pass the row position and its sensor to a listener.
 */
package com.sydevia.devset.preset.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.SensorDevCfgList;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SensorRecycAdapter extends RecyclerView.Adapter<SensorRecycAdapter.ViewHolder> {
    /**
     * Filtered copy of the input; the caller's list is not modified.
     */
    private List<SensorDevCfgList> datas;
    private Context context;
    private PresetBean presetBean;
    private OnSensorClickListener listener;

    public SensorRecycAdapter(Context context, PresetBean bean, List<SensorDevCfgList> datas)
    {
        this.context = context;
        this.presetBean = bean;
        dealWithData(datas);
    }

    private void dealWithData(List<SensorDevCfgList> datas)
    {
        // With a null input, no list is created.
        if(datas != null)
        {
            this.datas = new ArrayList<>();
            Iterator<SensorDevCfgList> it = datas.iterator();
            while(it.hasNext())
            {
                SensorDevCfgList sensorDevCfgList = it.next();
                if(sensorDevCfgList == null)
                    continue;

                // Entries with device type 102 or 103 are left out of the list.
                if(sensorDevCfgList.DevType == 103 || sensorDevCfgList.DevType == 102)
                    continue;
                this.datas.add(sensorDevCfgList);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_select_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The five leading spaces indent the name within the row.
        String title = "     " + datas.get(position).DevName;
        viewHolder.listSelectItem.setTitle(title);

        // Compares from the sensor's DevID, so linkedSensor may be null or empty (its default),
        // and then nothing is highlighted.
        if(datas.get(position).DevID.equals(presetBean.linkedSensor))
        {
            // Theme colour marks the sensor currently linked to this preset.
            viewHolder.listSelectItem.setTitleColor(context.getResources().getColor(com.ui.libs.R.color.theme_color));
        }
        else
        {
            viewHolder.listSelectItem.setTitleColor(context.getResources().getColor(R.color.default_selected_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ListSelectItem listSelectItem;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            listSelectItem = itemView.findViewById(R.id.lsi_item);
            // The listener is attached once per holder, not per bind; onSensorClick reads the
            // current position when the tap happens.
            listSelectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSensorClick();
                }
            });
        }

        public void onSensorClick()
        {
            int position = getAdapterPosition();
            if(listener != null)
                listener.onClick(position, datas.get(position));
        }
    }

    public void setOnSensorClickListener(OnSensorClickListener listener)
    {
        this.listener = listener;
    }

    public interface OnSensorClickListener{
        void onClick(int pos, SensorDevCfgList data);
    }
}
