package com.ui.controls.XImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of pictures (files): each row is a view the IImagesAdapter builds and fills; its image
 * shows the default picture until a loader thread has made the file's thumbnail. Also makes the
 * thumbnails of other lists (getImageThumbnail), kept in a folder so that each is made once.
 */
public class XImagesListAdapter extends BaseAdapter {
    private static final int THUMB_WIDTH = 352;
    private static final int THUMB_HEIGHT = 288;

    private final Context mContext;
    private final ListView mListView;
    private final IImagesAdapter mImagesAdapter;
    private final List<String> mPaths = new ArrayList<>();
    private final List<XImagesItemData> mItems = new ArrayList<>();
    private final LinkedList<ImageView> mLoadQueue = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDefBitmap;
    private Thread mLoadThread;
    private volatile boolean mStopped;

    public XImagesListAdapter(Context context, ListView listView, IImagesAdapter imagesAdapter) {
        mContext = context;
        mListView = listView;
        mImagesAdapter = imagesAdapter;
    }

    /** The picture shown while a thumbnail loads, or when there is none. */
    public void SetDefBitmap(int resId) {
        mDefBitmap = resId;
    }

    /** Adds the picture at path; time is when it was taken (year, month, day, hour, minute, second). */
    public void AddItem(String path, int[] time, Object userObj) {
        XImagesItemData data = new XImagesItemData();
        data.mUserObj = userObj;
        mPaths.add(path);
        mItems.add(data);
    }

    public void Update() {
        notifyDataSetChanged();
    }

    /** Takes the item at position out of the list. */
    public void RemoveItem(int position) {
        mPaths.remove(position);
        mItems.remove(position);
    }

    /** The picture at path has changed (e.g. downloaded): its row, if on screen, shows it again. */
    public void ImageUpdate(String path) {
        for (View row : GetShowItems()) {
            ImageView image = mImagesAdapter.GetImageView(row);
            if (image != null && path.equals(image.getTag(com.xm.csee.R.id.imageview))) {
                load(image);
            }
        }
    }

    public List<XImagesItemData> GetItemsData() {
        return mItems;
    }

    /** The rows on screen now. */
    public View[] GetShowItems() {
        View[] views = new View[mListView.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = mListView.getChildAt(i);
        }
        return views;
    }

    public void Clear() {
        synchronized (mLoadQueue) {
            mLoadQueue.clear();
        }
        mPaths.clear();
        mItems.clear();
        notifyDataSetChanged();
    }

    /** Ends the loader thread; thumbnails asked for later are not made. */
    public void StopLoadThread() {
        mStopped = true;
        synchronized (mLoadQueue) {
            mLoadQueue.clear();
            mLoadQueue.notifyAll();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mImagesAdapter.NewView(mContext);
        mImagesAdapter.OnShow(view, mItems.get(position).mUserObj);
        ImageView image = mImagesAdapter.GetImageView(view);
        if (image != null) {
            image.setImageResource(mDefBitmap);
            image.setTag(com.xm.csee.R.id.imageview, mPaths.get(position));
            load(image);
        }
        return view;
    }

    private void load(ImageView image) {
        if (mStopped) {
            return;
        }
        synchronized (mLoadQueue) {
            mLoadQueue.remove(image);
            mLoadQueue.addFirst(image);
            mLoadQueue.notifyAll();
        }
        StartLoadThread();
    }

    /** Starts the loader thread that makes the thumbnails of the rows shown (once). */
    public void StartLoadThread() {
        if (mLoadThread == null) {
            mLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadLoop();
                }
            }, "XImagesLoader");
            mLoadThread.start();
        }
    }

    private void loadLoop() {
        File thumbDir = new File(mContext.getCacheDir(), "ximages");
        while (!mStopped) {
            final ImageView image;
            final String path;
            synchronized (mLoadQueue) {
                if (mLoadQueue.isEmpty()) {
                    try {
                        mLoadQueue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                image = mLoadQueue.removeFirst();
                path = (String) image.getTag(com.xm.csee.R.id.imageview);
            }
            final Bitmap bitmap = getImageThumbnail(thumbDir.getAbsolutePath(), path, THUMB_WIDTH, THUMB_HEIGHT);
            if (bitmap != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the row may show another picture by now
                        if (path.equals(image.getTag(com.xm.csee.R.id.imageview))) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * The thumbnail (width x height) of the picture at path, or null when there is no picture.
     * It is kept in thumbDir under the picture's name and made again when the picture is newer.
     */
    public static Bitmap getImageThumbnail(String thumbDir, String path, int width, int height) {
        if (path == null) {
            return null;
        }
        File src = new File(path);
        if (!src.isFile()) {
            return null;
        }
        File thumb = thumbDir == null ? null : new File(thumbDir, src.getName());
        if (thumb != null && thumb.isFile() && thumb.lastModified() >= src.lastModified()) {
            Bitmap cached = BitmapFactory.decodeFile(thumb.getAbsolutePath());
            if (cached != null) {
                return cached;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (thumb != null) {
            thumb.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(thumb)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                thumb.delete();
            }
        }
        return thumbnail;
    }
}
