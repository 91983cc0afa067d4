/*
 * Generic BaseAdapter that binds a list of items to rows built from a single layout resource.
 * Subclasses implement convert to fill a ViewHolder for each item, and updateData swaps in a new
 * list and refreshes.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    private int layoutId;

    public CommonAdapter(Context context, List<T> mDatas, int layoutId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list reference rather than copying it, then asks the view to rebind.
     */
    public void updateData(List<T> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get receives convertView, the layout id and the position, and supplies the
        // holder whose view is bound and returned.
        final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(viewHolder, getItem(position),position);
        return viewHolder.getConvertView();

    }

    /**
     * Called on every bind with the holder, the item at pos and pos itself.
     */
    public abstract void convert(ViewHolder viewHolder, T item,int pos);

}
