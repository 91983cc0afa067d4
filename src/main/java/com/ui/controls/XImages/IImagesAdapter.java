package com.ui.controls.XImages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The rows of an XImagesListAdapter, as its user builds them: NewView makes a row, GetImageView
 * names the row's view that shows the picture, OnShow fills a row for an item's user object.
 */
public interface IImagesAdapter {
    View NewView(Context ctx);

    ImageView GetImageView(View v);

    void OnShow(View v, Object userObj);
}
