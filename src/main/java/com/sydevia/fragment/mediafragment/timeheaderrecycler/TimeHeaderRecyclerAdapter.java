/*
 * Turns a flat list of ItemBeans into a grouped list for a RecyclerView. Items are sorted by
 * larger day value first, then by larger seconds, and a header bean of type 1 is inserted before
 * each run of items sharing a day. originDatas keeps the caller's list, while wrapedDatas is the
 * sorted copy with headers that every position-based method indexes. headChildCounts tracks how
 * many items each day holds, so deleteItems and addItem know when a header must vanish or be
 * created. Subclasses supply the holders for normal rows; headers are built and bound here and
 * span the full row on a GridLayoutManager.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xm.csee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TimeHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Missing keys read as 0 from SparseIntArray.get, which the increment and decrement paths rely
     * on.
     */
    private SparseIntArray headChildCounts = new SparseIntArray();//key:时间，value：对应的header里的子项的个数
    /**
     * The same list object the caller passed in; addItem and deleteItems modify it directly.
     */
    protected List<ItemBean> originDatas;//原始的数据集合
    /**
     * Rebuilt by wrapDatas; holds the same bean objects as originDatas plus the header beans.
     */
    protected List<ItemBean> wrapedDatas;//加上时间头后的数据集合

    public TimeHeaderRecyclerAdapter(List<ItemBean> dataSet) {
        originDatas = dataSet;
        wrapedDatas = wrapDatas(originDatas);
    }

    public void setData(List<ItemBean> dataSet){
        originDatas = dataSet;
        wrapedDatas = wrapDatas(originDatas);
        // Replaces both lists and recounts the days, so a full rebind follows.
        notifyDataSetChanged();
    }
    /**
     * 对数据源进行拷贝，加工后返回新数据源
     *
     * @param originData
     * @return
     */
    public List<ItemBean> wrapDatas(List<ItemBean> originData) {
        // Copying first keeps the sort and the header insertions out of the caller's list.
        List<ItemBean> wrapedDatas = new ArrayList<>(originData);//这里要新建里面值的一个list，不能是在原数据的基础上进行添加
        //先按开始时间进行降序排列
        Collections.sort(wrapedDatas, new Comparator<ItemBean>() {
            @Override
            public int compare(ItemBean o1, ItemBean o2) {
                if (o1 == o2) return 0;
                int secondHour = o1.getModifySeconds();//当天已经过去了多少秒,24小时制，
                int secondDay = o1.getModifyDays();//已经过去了多少天

                int secondHour2 = o2.getModifySeconds();//当天已经过去了多少秒,24小时制，
                int secondDay2 = o2.getModifyDays();//已经过去了多少天
                // Ties compare as 0, and Collections.sort is stable, so tied items keep their
                // input order. Example: (day 5, 100s), (day 7, 50s), (day 5, 200s) sort to 7/50,
                // 5/200, 5/100.
                if (secondDay > secondDay2) {
                    return -1;
                } else if (secondDay < secondDay2) {
                    return 1;
                } else {
                    if (secondHour > secondHour2) {
                        return -1;
                    } else if (secondHour < secondHour2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        //添加时间头
        int lastHeaderValue = -1;//因为排序方式时从新到久排，所以这里头结点也要按这个排列方式
        for (int i = 0; i < wrapedDatas.size(); i++) {
            // Type-1 entries already in the input are skipped and do not change the current day.
            if (wrapedDatas.get(i).getType() == 1) {//如果当前是头结点则跳过
                continue;
            }
            int currentValue = wrapedDatas.get(i).getModifyDays();
            if (currentValue != lastHeaderValue) {
                ItemBean header = new ItemBean();
                header.setType(1);
                // The header copies the first item's times array, which header binding reads for
                // its label.
                header.setTimes(wrapedDatas.get(i).getTimes());
                // Inserting at i shifts the item to i+1, and the next pass reaches it with the
                // same day, so no second header is added. The example becomes H7, 7/50, H5, 5/200,
                // 5/100.
                wrapedDatas.add(i, header);
            }
            lastHeaderValue = currentValue;
        }
        // Counts are rebuilt from scratch on every wrap; the example yields {7: 1, 5: 2}.
        headChildCounts.clear();
        for (int i = 0; i < wrapedDatas.size(); i++) {//统计每个时间头里的文件个数
            if (wrapedDatas.get(i).getType() == 0) {
                int oldCount = headChildCounts.get(wrapedDatas.get(i).getModifyDays());
                int newCount = oldCount + 1;
                headChildCounts.put(wrapedDatas.get(i).getModifyDays(), newCount);
            }
        }
        return wrapedDatas;
    }


    /**
     * 返回原始数据
     *
     * @return
     */
    public List<ItemBean> getOriginDatas() {
        return originDatas;
    }

    /**
     * 得到封装后的数据集
     *
     * @return
     */
    public List<ItemBean> getDatas() {
        return wrapedDatas;
    }

    /**
     * 删除某些item
     *
     * @param mlists 要删除的item列表
     */
    public void deleteItems(List<ItemBean> mlists) {
        // Headers whose day has emptied are collected here and removed after the loop.
        List<ItemBean> muLists = new ArrayList<>();//用于临时保存要删除的列表
        for (int i = 0; i < mlists.size(); i++) {
            ItemBean itemBean = mlists.get(i);
            // A header in the input aborts with a RuntimeException; beans handled before it stay
            // removed, and no refresh is posted.
            if (1 == itemBean.getType()) {//一般头结点是由适配器自己管理的，外部不会进行删除的
                throw new RuntimeException("i = " + i + ";该位置是时间头，不会由外部调用删除，检查代码");
            }
            // Both removals go by equals and drop the first match from each list.
            originDatas.remove(itemBean);
            wrapedDatas.remove(itemBean);
            int count = headChildCounts.get(itemBean.getModifyDays());
            // A count of zero or less means the bean's day was never counted, and the method
            // aborts with a RuntimeException.
            if (count <= 0) {
                throw new RuntimeException(itemBean.toString() + "," + "该天内的文件数count = " + count + ";正常情况下不可能<=0的，检查代码错误");
            } else {
                count--;
                headChildCounts.put(itemBean.getModifyDays(), count);
            }
            // When a day's last item goes, its header is found by type and day and queued.
            // Deleting 7/50 from the example drops both that item and H7.
            if (count == 0) {//如果当前这一天已经没有数据了，要把时间头也一并删除,这里不用删除数据了，删除了就找不到for循环里的对应动作了;
                for (int j = 0; j < wrapedDatas.size(); j++) {
                    if (wrapedDatas.get(j).getType() == 1 && wrapedDatas.get(j).getModifyDays() == itemBean.getModifyDays()) {
                        muLists.add(wrapedDatas.get(j));
                        break;
                    }
                }
            }
        }
        //拼接上被删除的时间头，一次性删除所有
        wrapedDatas.removeAll(muLists);
        // After several removals the positions have shifted, so the whole list is rebound.
        this.notifyDataSetChanged();
    }

    /**
     * 添加一个item
     *
     * @param itemBean
     */
    public void addItem(ItemBean itemBean) {
        if (1 == itemBean.getType()) {//外部不应该添加时间头进来
            throw new RuntimeException("外部不应该会调用添加时间头item，检查错误");
        }
        // The bean is appended to originDatas; that list is not re-sorted.
        originDatas.add(itemBean);
        for (int i = 0; i < wrapedDatas.size(); i++) {
            if (wrapedDatas.get(i).getType() == 1 && (wrapedDatas.get(i).getModifyDays() == itemBean.getModifyDays())) {
                // The item goes directly below its day's header, ahead of that day's existing
                // items, whatever its seconds value.
                wrapedDatas.add(i + 1, itemBean);
                headChildCounts.put(itemBean.getModifyDays(), headChildCounts.get(itemBean.getModifyDays()) + 1);
                notifyItemInserted(i + 1);
                return;
            }
        }
        //添加新的时间头结点
        ItemBean itemBean1 = new ItemBean();
        itemBean1.setType(1);
        itemBean1.setTimes(itemBean.getTimes());
        // With no header for its day, a new header and the item go to the very top, however the
        // day compares with the others.
        wrapedDatas.add(0, itemBean1);
        wrapedDatas.add(1, itemBean);
        headChildCounts.put(itemBean.getModifyDays(), headChildCounts.get(itemBean.getModifyDays()) + 1);
        // Two rows inserted at 0, matching the header and the item just added.
        notifyItemRangeInserted(0, 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a header; every other type goes to the subclass.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_recycler_view_head, parent, false);
            return new HeaderViewHolder(view);
        }
        return onCreateNormalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        System.currentTimeMillis();
        if (getItemViewType(pos) == 1) {//头部布局适配
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;
            int[] times = wrapedDatas.get(pos).getTimes();
            // The first three entries of the header's times are joined with slashes, so {1, 2, 3}
            // gives 1/2/3.
            String str = "" + times[0] + "/" + times[1] + "/" + times[2];
            holder1.headTv.setText(str);
        } else {
            onBindNormalViewHolder(holder, pos);
        }
    }

    @Override
    public int getItemCount() {
        return wrapedDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the bean: 1 for headers, anything else is a normal row.
        return wrapedDatas.get(position).getType();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headTv;

        public HeaderViewHolder(View view) {
            super(view);
            headTv = (TextView) view.findViewById(R.id.header_tv);
        }
    }

    /**
     * viewType is the bean's own type, never 1.
     */
    protected abstract RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

    /**
     * position indexes wrapedDatas, headers included.
     */
    protected abstract void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * 用recyclerView来展示时候，让standar型的item和群组header型的item正确的格式显示
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Other layout managers get no span handling.
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            // The span count is read once at attach; a later change on the manager is not seen by
            // the lookup.
            final int spanCount = glm.getSpanCount();//将item显示按几列显示
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers take every column and normal items one, so with a span count of 3 a
                    // header fills its row and items sit three per row.
                    if (getItemViewType(position) == 1) {
                        return spanCount;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }
}
