/*
 * Base for list adapters that show thumbnails, holding a bitmap LruCache sized to a third of the
 * heap limit in KB. Each entry is weighed by its pixel bytes in KB, every cache helper locks the
 * cache object, and dealBitmap decodes an image file and scales it to 160x90 for storage.
 */
package com.sydevia.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import androidx.collection.LruCache;

/**
 * 带缓存的adapter
 *
 */
public abstract class ImageBaseAdapter extends BaseAdapter {

    protected LruCache<Object,Bitmap> mMaps;

    public ImageBaseAdapter() {
        super();
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        //采用内存大小的1/3作为图片缓存的大小，KB为单位
        int cacheSize = maxMemory / 3;
        mMaps = new LruCache<Object, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Object key, Bitmap value) {
                //返回单个图片的大小，KB为单位
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Keeps the first bitmap stored for a key; later puts and null bitmaps are ignored.
     */
    protected void addBitmapToMemoryCache(Object itemInfo, Bitmap bitmap) {
        synchronized (mMaps) {
            if (getBitmapFromMemCache(itemInfo) == null) {
                if (bitmap != null)
                    mMaps.put(itemInfo, bitmap);
            }
        }
    }

    protected Bitmap getBitmapFromMemCache(Object itemInfo) {
        synchronized (mMaps) {
            return (mMaps.get(itemInfo) == null) ? null : mMaps.get(itemInfo);
        }
    }

    /**
     * Recycles the bitmap, so it must no longer be displayed once removed.
     */
    public void removeBitmapFromMemCache(Object itemInfo) {
        synchronized (mMaps) {
            Bitmap bitmap = mMaps.get(itemInfo);
            if (bitmap != null) {
                bitmap.recycle();
                mMaps.remove(itemInfo);
            }
        }
    }

    protected void removeBitmapAllFromMemCache() {
        synchronized (mMaps) {
            if (mMaps.size() > 0)
                mMaps.evictAll();
        }
    }

    /**
     * Returns null when decoding fails; the full-size source is recycled unless scaling returned
     * the same object.
     */
    protected Bitmap dealBitmap(String path) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options1);
        if (bitmap == null)
            return null;
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 160, 90, true);
        if (!bitmap.equals(bitmap2))
            bitmap.recycle();

        return bitmap2;

    }


}
