/*
 * Binds the media grid rows for the time-header adapter. Each row shows a time label and a
 * Glide-loaded thumbnail; MediaItemBean rows also get play, fisheye and checkmark overlays. Edit
 * mode is one flag shared by binding, the row click handler and the bulk-selection methods. The
 * checked flags live on the beans themselves, and the wrapped list holds the same bean objects as
 * originDatas, so a toggle made through either list is seen by both. Files without a known image
 * or mp4 extension get a JPEG thumbnail generated by FunSDK before Glide loads it, and clicks are
 * forwarded to an optional listener.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lib.FunSDK;
import com.mobile.utils.XUtils;
import com.xm.csee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaRecyclerAdapter extends TimeHeaderRecyclerAdapter {
    /**
     * Optional; both click handlers skip the callback while it is null.
     */
    private OnMediaItemClickListener listener;
    private Activity activity;
    /**
     * Read by binding and by row clicks; changed only through setEditMode.
     */
    private boolean editMode = false;//是否编辑模式

    public MediaRecyclerAdapter(Activity activity, List<ItemBean> data) {
        super(data);
        this.activity = activity;
    }

    /**
     * 是否是编辑模式
     *
     * @return
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 设置编辑模式
     *
     * @param editMode
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode clears every selection, so re-entering starts with nothing checked;
        // entering edit mode keeps the existing flags.
        if (!editMode) {
            for (int i = 0; i < originDatas.size(); i++) {
                // The instanceof check skips plain ItemBean entries, which have no checked flag.
                if (originDatas.get(i) instanceof MediaItemBean) {
                    ((MediaItemBean) originDatas.get(i)).checked = false;
                }
            }
        }
        // Full rebind so every visible row shows or hides its checkmark at once.
        notifyDataSetChanged();
    }

    /**
     * 得到被选中的items
     *
     * @return
     */
    public List<ItemBean> getCheckedItems() {
        // Only logs; the scan still runs and returns whatever flags are set.
        if (!editMode) {
            Log.e("ccy", "当前不是编辑模式，不应该会调用到改方法");
        }
        List<ItemBean> temp = new ArrayList<>();
        // Scans originDatas rather than wrapedDatas, so header rows never appear in the result and
        // the order follows the source list.
        for (int i = 0; i < originDatas.size(); i++) {
            if (originDatas.get(i) instanceof MediaItemBean) {
                if (((MediaItemBean) originDatas.get(i)).checked) {
                    temp.add(originDatas.get(i));
                }
            }
        }
        return temp;
    }

    /**
     * 全选
     *
     * @param checked
     */
    public void editAll(boolean checked) {
        // Outside edit mode nothing changes and no refresh is posted.
        if (!editMode) {
            Log.e("ccy", "当前不是编辑模式，不应该会调用到改方法");
            return;
        }
        for (int i = 0; i < originDatas.size(); i++) {
            if (originDatas.get(i) instanceof MediaItemBean) {
                ((MediaItemBean) originDatas.get(i)).checked = checked;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // Every non-header view type gets this same layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_recycler_view_item, parent, false);
        return new NormalViewHolder(itemView);
    }

    @Override
    protected void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            // pos indexes the wrapped list, which includes header rows, not originDatas.
            ItemBean itemBean = wrapedDatas.get(pos);
            // Entries 3 to 5 of getTimes() are zero-padded to two digits each, so 9, 5 and 0 show
            // as 09:05:00.
            String str = String.format("%02d:%02d:%02d", itemBean.getTimes()[3], itemBean.getTimes()[4], itemBean.getTimes()[5]);
            normalViewHolder.content.setText(str);
            if (itemBean instanceof MediaItemBean) {//适配视频
                MediaItemBean mediaItemBean = (MediaItemBean) itemBean;
                normalViewHolder.playIcon.setVisibility(mediaItemBean.canPlay ? View.VISIBLE : View.GONE);
                normalViewHolder.fisheyeCover.setVisibility(mediaItemBean.isFish ? View.VISIBLE : View.GONE);
                if (editMode) {//编辑模式为选择样式
                    normalViewHolder.ivChecked.setVisibility(View.VISIBLE);
                    normalViewHolder.ivChecked.setImageResource(mediaItemBean.checked ? R.drawable.correct_sel : R.drawable.correct_nor);
                } else {//非编辑模式不显示选择样式，并标记未选中
                    normalViewHolder.ivChecked.setVisibility(View.GONE);
                    // Clearing here as well keeps a row rebound after edit mode ends from carrying
                    // a stale selection.
                    mediaItemBean.checked = false;
                }
            } else {//适配图片
                // Plain ItemBean rows reset every overlay because a recycled holder may still show
                // them from an earlier media row.
                normalViewHolder.playIcon.setVisibility(View.GONE);
                normalViewHolder.fisheyeCover.setVisibility(View.GONE);
                normalViewHolder.ivChecked.setVisibility(View.GONE);
            }
            loadImage(normalViewHolder.image, itemBean);
        }
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param item
     */
    protected void loadImage(ImageView imageView, ItemBean item) {
        //加载图片，这里可以换成你项目中使用的图片加载框架，如Glide,Picasso等
        String path = item.getPath();
        //这里的逻辑是，如果不是jpg,png也不是mp4 就认为是fv 用SDK生成一张缩略图
        if (!(path.endsWith(".mp4") || path.endsWith(".jpg") ||
                path.endsWith(".jpeg") || path.endsWith(".bmp") ||
                path.endsWith(".png"))) {
            // Any path not ending in .mp4, .jpg, .jpeg, .bmp or .png (for example a .h264 file) is
            // replaced by a generated JPEG path, or by an empty path if generation fails. The
            // check is case-sensitive, so .JPG also takes this route.
            path = getFvideoThumbnail(imageView.getContext(), path);
        }
        // pic_bg is shown while loading and when the load fails.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.pic_bg).error(R.drawable.pic_bg);
        // With no activity, nothing is loaded and the image view is left untouched.
        if (activity != null) {
            // isDestroyed() exists only from API 17, so older devices load without the lifecycle
            // check. On newer ones a destroyed activity skips the request, since Glide rejects
            // destroyed activities.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isDestroyed()) {
                    Glide.with(activity).load(path).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageView);
                }
            } else {
                Glide.with(activity).load(path).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageView);
            }
        }
    }

    private String getFvideoThumbnail(Context context, String path) {
        Log.d("ccy", "生成fvideo缩略图");
        File fvideoFile = new File(path.trim());
        // The output name is the file name minus its last extension, so /x/rec/clip.h264 becomes
        // clip.jpg inside the directory from XUtils.getAndroidPath.
        int index = fvideoFile.getName().lastIndexOf(".");
        String res = fvideoFile.getName().substring(0, index);
        String temp = XUtils.getAndroidPath(context) + File.separator + res + ".jpg";
        // A return of 0 from FunSDK.GetMediaThumbnail counts as success; any other code yields an
        // empty path. This runs on each bind of such a row, on the binding thread.
        if (FunSDK.GetMediaThumbnail(path, temp) == 0) {
            return temp;
        }
        return "";
    }

    /**
     * Holds the row views and installs the click handlers once per holder. The handlers look up
     * the current position at click time, because holders are reused for different rows.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        ImageView image;
        ImageView playIcon;
        ImageView fisheyeCover;
        ImageView ivChecked;

        public NormalViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_img);
            fisheyeCover = (ImageView) view.findViewById(R.id.fish_eye_cover);
            playIcon = (ImageView) view.findViewById(R.id.imageViewPlay);
            content = (TextView) view.findViewById(R.id.tvContext);
            ivChecked = (ImageView) view.findViewById(R.id.ivChecked);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row was removed or a layout is pending, so the click
                    // is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (editMode) {//编辑模式 标记选中的item
                        // Toggles the bean in place and updates only this row's checkmark, without
                        // notifying the adapter.
                        boolean lastCheck = ((MediaItemBean) wrapedDatas.get(position)).checked;
                        ((MediaItemBean) wrapedDatas.get(position)).checked = !lastCheck;
                        ivChecked.setImageResource(lastCheck ? R.drawable.correct_nor : R.drawable.correct_sel);
                    }
                    if (listener != null) {
                        // The listener sees the state after the toggle and the wrapped-list
                        // position, which counts header rows.
                        listener.onClick(v, wrapedDatas.get(position), position, editMode);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning true consumes the long press, so onClick does not also fire
                        // for it.
                        return true;
                    }
                    if (listener != null) {
                        listener.onLongClick(v, wrapedDatas.get(position), position, editMode);
                    }
                    return true;
                }
            });
        }
    }

    public void setOnMediaItemClickListener(OnMediaItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the bean, its position in the wrapped list and whether edit mode was
     * on.
     */
    public interface OnMediaItemClickListener {
        void onClick(View view, ItemBean itemBean, int pos, boolean isEditMode);

        void onLongClick(View view, ItemBean itemBean, int pos, boolean isEditMode);
    }
}
