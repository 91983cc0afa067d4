/*
 * Adapts one category's door-lock user list to a RecyclerView. Each row is titled with a prefix
 * plus its 1-based position and shows the user's nickname on the right. Row taps, long presses and
 * the delete button all report the current adapter position to a single OnItemClickLs. Whether the
 * row can be swiped open is reapplied on every bind from canSlideDelete. The list is held by
 * reference, so changes the owner makes show up once it calls a notify method.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.base.BaseActivity;
import com.ui.controls.ListSelectItem;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;

import java.util.List;

public class ContactsPowerAdapter extends RecyclerView.Adapter<ContactsPowerAdapter.ViewHolder> {
    /**
     * This is prepended to the row number in onBindViewHolder; the setter rebinds every row.
     */
    String titlePrefix = "";
    /**
     * The default is true and is applied to each row's SwipeMenuLayout on bind.
     */
    private boolean canSlideDelete = true;

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
        notifyDataSetChanged();
    }

    public boolean isCanSlideDelete() {
        return canSlideDelete;
    }

    public void setCanSlideDelete(boolean canSlideDelete) {
        this.canSlideDelete = canSlideDelete;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public ListSelectItem lsi;
        public TextView delete;
        public ViewHolder(View view){
            super(view);
            lsi = (ListSelectItem) view.findViewById(R.id.item);
            delete = (TextView) view.findViewById(R.id.delete);
            lsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        // getAdapterPosition is read at click time, so it reflects removals made
                        // since the bind. It can be RecyclerView.NO_POSITION while a layout is
                        // pending.
                        itemClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
            // Forwards a tap on the right image to the row's own click handler.
            lsi.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem listSelectItem, View rightIv) {
                    listSelectItem.performClick();
                }
            });
            lsi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null){
                        itemClickListener.onLongClick(v, getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        itemClickListener.onDeleteClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    private List<DoorLockAuthManageBean.UserListBean.UserBean> data;
    private OnItemClickLs itemClickListener;

    /**
     * The list is kept as given, not copied; it must not be null, since getItemCount reads its
     * size.
     */
    public ContactsPowerAdapter(List<DoorLockAuthManageBean.UserListBean.UserBean> data){
        this.data = data;
    }

    public void setData(List<DoorLockAuthManageBean.UserListBean.UserBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public interface OnItemClickLs {
        void onClick(View view, int pos);
        void onLongClick(View view, int pos);
        void onDeleteClick(View view, int pos);
    }

    @Override
    public ContactsPowerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doorlock_contact_power_item, viewGroup, false);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // The item layout's root must be a SwipeMenuLayout, or this cast fails.
        SwipeMenuLayout ml = (SwipeMenuLayout) viewHolder.itemView;
        ml.setSwipeEnable(canSlideDelete);

        DoorLockAuthManageBean.UserListBean.UserBean bean = data.get(pos);
        ListSelectItem lsi = viewHolder.lsi;
        // The number comes from the position, not the bean; for example, a prefix of "P" at
        // position 0 gives "P1".
        lsi.setTitle(titlePrefix + (pos + 1));
        lsi.setRightText(bean.NickName);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickLs(OnItemClickLs listener)
    {
        this.itemClickListener = listener;
    }
}
