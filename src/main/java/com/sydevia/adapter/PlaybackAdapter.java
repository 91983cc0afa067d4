package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ui.controls.data.RecordInfo;

import java.util.List;
import java.util.Map;

/**
 * The playback time bar: one item per time unit (minutes), count items across the screen. An
 * item's map holds "time" (its start, as TimeUtils.formatTimes gives minutes: "00:HH:mm") and
 * "data" (the record map rows it covers: 10 minutes a row, 5 chars of 2 minutes each, low half
 * first, each half a RecordInfo code). Empty maps pad both ends so that the middle of the screen
 * reaches 00:00 and 24:00. Taps reach the listeners as AdapterView ones (without the parent).
 */
public class PlaybackAdapter extends RecyclerView.Adapter<PlaybackAdapter.ViewHolder> {
    private final Context mContext;
    private final int mScreenWidth;
    private List<Map<String, Object>> mList;
    private int mCount;
    private int mTimeUnit;
    private AdapterView.OnItemClickListener mItemClickLs;
    private AdapterView.OnItemLongClickListener mItemLongClickLs;

    public PlaybackAdapter(Context context, List<Map<String, Object>> list, int screenWidth, int count, int timeUnit) {
        mContext = context;
        mList = list;
        mScreenWidth = screenWidth;
        mCount = count;
        mTimeUnit = timeUnit;
    }

    /** New items, items across the screen and minutes an item covers (then notifyDataSetChanged). */
    public void onUpdate(List<Map<String, Object>> list, int count, int timeUnit) {
        mList = list;
        mCount = count;
        mTimeUnit = timeUnit;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mItemClickLs = l;
    }

    public void setOnItmLongClickListener(AdapterView.OnItemLongClickListener l) {
        mItemLongClickLs = l;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        TextView time = new TextView(mContext);
        time.setTextSize(10);
        time.setTextColor(Color.GRAY);
        time.setGravity(Gravity.START);
        item.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecordBar bar = new RecordBar(mContext);
        item.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (30 * mContext.getResources().getDisplayMetrics().density)));
        return new ViewHolder(item, time, bar);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Map<String, Object> map = mList.get(position);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(mScreenWidth / mCount, ViewGroup.LayoutParams.MATCH_PARENT));
        String time = (String) map.get("time");
        holder.time.setText(time == null ? "" : time.substring(time.length() - 5));
        holder.bar.setData((char[][]) map.get("data"), mTimeUnit);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickLs != null) {
                    int pos = holder.getAdapterPosition();
                    mItemClickLs.onItemClick(null, v, pos, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                return mItemLongClickLs != null && mItemLongClickLs.onItemLongClick(null, v, pos, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final RecordBar bar;

        ViewHolder(View item, TextView time, RecordBar bar) {
            super(item);
            this.time = time;
            this.bar = bar;
        }
    }

    /** The minutes of one item, each in the colour of its record code, with a tick at its start. */
    static class RecordBar extends View {
        private final Paint mPaint = new Paint();
        private char[][] mData;
        private int mMinutes;

        RecordBar(Context context) {
            super(context);
        }

        void setData(char[][] data, int minutes) {
            mData = data;
            mMinutes = minutes;
            invalidate();
        }

        /** The record code of minute m of the item (0 none). */
        int codeAt(int m) {
            if (mData == null || m / 10 >= mData.length || mData[m / 10] == null) {
                return 0;
            }
            char c = mData[m / 10][(m % 10) / 2];
            return (m % 2 == 0 ? c : c >> 4) & 0x0F;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mData == null) {
                return;
            }
            float w = getWidth() / (float) mMinutes;
            for (int m = 0; m < mMinutes; m++) {
                int code = codeAt(m);
                if (code > 0 && code < RecordInfo.color_type.length) {
                    mPaint.setColor(ContextCompat.getColor(getContext(), RecordInfo.color_type[code]));
                    canvas.drawRect(m * w, getHeight() / 3f, (m + 1) * w, getHeight(), mPaint);
                }
            }
            mPaint.setColor(Color.GRAY);
            canvas.drawRect(0, 0, Math.max(1, getWidth() / 60f), getHeight(), mPaint);
        }
    }
}
