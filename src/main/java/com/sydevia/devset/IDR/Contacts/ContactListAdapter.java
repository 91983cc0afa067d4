/*
 * Shows a list of UserInfo entries as selectable rows and tracks at most one selected row by its
 * position, where -1 means no row is selected. The selection is set from outside through
 * setSelectedPosition, which redraws every row so the old mark clears. Row taps go to the
 * registered OnItemClickListener, and a tap on a row's right image is turned into a click on the
 * row itself.
 */
package com.sydevia.devset.IDR.Contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

/**
 * 门铃联系人列表
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    /**
     * The list is kept as given, so getDatas returns the same list the rows are drawn from and
     * callers can index it by row position.
     */
    private List<UserInfo> datas;
    private int selectedPos = -1;
    private OnItemClickListener listener;

    public ContactListAdapter(List<UserInfo> datas) {
        this.datas = datas;
    }

    public List<UserInfo> getDatas() {
        return datas;
    }

    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.idrset_contracts_item, viewGroup, false);

        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        String userName = datas.get(i).username;
        viewHolder.item.setTitle(userName);
        // Right image state 1 marks the selected row and 0 marks every other row, so with
        // selectedPos at -1 no row gets state 1.
        viewHolder.item.setRightImage(i == selectedPos ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.contacts_item);

            // item的点击事件
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition gives the row's position at the moment of the tap
                        // rather than the position it was first bound with.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            // 右侧按钮的点击事件
            item.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem item, View v) {
                    // Clicking the row sends the right-image tap through the row listener above,
                    // so both taps change the selection the same way.
                    item.performClick();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
