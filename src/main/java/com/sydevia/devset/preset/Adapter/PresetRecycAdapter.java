/*
 * Shows one page of preset slots as a grid of four image cells, each pointing into a shared preset
 * list. The page number chosen at construction turns each adapter position into a list index.
 * Cells with a preset show its name and load its snapshot file off the main path, while cells past
 * the end of the list show only a numbered empty frame. Clicks and long clicks go to one listener,
 * and only for cells that hold a preset.
 */
package com.sydevia.devset.preset.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xm.csee.R;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.widget.BadgeImageView;

import java.util.List;

public class PresetRecycAdapter extends RecyclerView.Adapter<PresetRecycAdapter.ViewHolder> {
    /**
     * Slots per page; getItemCount always reports this, so the last page can contain empty slots.
     */
    public static final int ITEM_SIZE = 4;
    /**
     * Built once in the constructor and reused for every load: cached in memory, RGB_565 to halve
     * bitmap memory, and a fallback drawable for empty or failed paths.
     */
    private DisplayImageOptions options;
    private OnItemClickListener listen;

    private List<PresetBean> datas;
    /**
     * Zero-based page number; with ITEM_SIZE it maps positions to list indices.
     */
    private int currentIndex;

    public PresetRecycAdapter(List<PresetBean> datas, int index)
    {
        this.datas = datas;
        this.currentIndex = index;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.monitor_bg)
                .showImageOnFail(R.drawable.monitor_bg)
                .build();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.simple_img_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Resets the recycled cell and drops any token from an earlier bind, so a pending load for
        // that earlier preset can no longer write into this cell.
        viewHolder.img.setImageResource(R.drawable.bg_stroke_gray);
        viewHolder.img.setTag(R.id.img_item, null);
        // For example, page 2, position 1 gives index 2*4+1 = 9, and the cell is labelled "10".
        int datasPos = currentIndex * ITEM_SIZE + position;
        viewHolder.img.setText("" + (datasPos + 1));
        // Slot past the end of the list: the name is hidden and only the numbered gray frame is
        // shown.
        if(datasPos >= datas.size())
        {
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.img.setImageResource(R.drawable.bg_stroke_gray);
        }
        else {
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(datas.get(datasPos).name);
            String imgPath = datas.get(datasPos).imgPath;
            loadImg(viewHolder.img, imgPath);
        }

        viewHolder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long click is reported as consumed (true) when there is no listener or the
                // slot is empty, so no further long-click handling runs.
                if(listen != null && datasPos < datas.size())
                    return listen.longClick(position, datasPos);
                return true;
            }
        });

        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listen != null && datasPos < datas.size())
                    listen.click(position, datasPos);
            }
        });
    }


    private void loadImg(final ImageView img, String imagePath)
    {
        // Each load gets a fresh token stored on the view. A callback applies its bitmap or
        // fallback only if the view still carries that same token, so results that arrive after
        // the cell was rebound are ignored.
        final Object token = new Object();
        img.setTag(R.id.img_item, token);
        // The path is treated as a local file URI and decoded toward 320x240.
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(imagePath), new ImageSize(320, 240), options,
                new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (img.getTag(R.id.img_item) != token)
                            return;
                        img.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (img.getTag(R.id.img_item) != token)
                            return;
                        img.setImageResource(R.drawable.monitor_bg);
                    }
                });
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        BadgeImageView img;
        TextView name;
        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_item);
            name = itemView.findViewById(R.id.name_item);
        }

        /**
         * Same checks as the bound click listener, but reads the position from the holder at call
         * time.
         */
        public void click()
        {
            int pos = getAdapterPosition();
            int datasPos = currentIndex * ITEM_SIZE + pos;
            if(listen != null && datasPos < datas.size())
                listen.click(pos, datasPos);
        }
    }

    public void setOnClickListener(OnItemClickListener listener)
    {
        this.listen = listener;
    }

    @Override
    public int getItemCount() {
        return ITEM_SIZE;
    }

    public interface OnItemClickListener{
        void click(int pos, int datasPos);
        boolean longClick(int pos, int datasPos);
    }
}
