package com.sydevia.manager;

import com.sydevia.entity.ItemData;
import com.ui.controls.XImages.XImagesItemData;
import com.ui.controls.XImages.XImagesListAdapter;

import java.io.File;
import java.util.List;

/**
 * Edit mode of a picture list whose items carry an ItemData: checks all or none, and takes the
 * checked items out once they were deleted. With setIsDelete(true) their files are deleted too.
 */
public class MediaManager {
    private boolean mIsDelete;

    /** Enters (true) or leaves (false, every item unchecked) edit mode; the rows are shown again. */
    public void SetEdit(XImagesListAdapter adapter, boolean edit) {
        if (!edit) {
            setChecked(adapter, false);
        }
        adapter.Update();
    }

    public void SetSelectedAll(XImagesListAdapter adapter, boolean selected) {
        setChecked(adapter, selected);
        adapter.Update();
    }

    /** Leaves edit mode: every item unchecked. */
    public void SetCancelAll(XImagesListAdapter adapter) {
        SetEdit(adapter, false);
    }

    /** Takes the checked items out of the list; true when there were any. */
    public boolean SetDelete(XImagesListAdapter adapter) {
        boolean removed = false;
        List<XImagesItemData> items = adapter.GetItemsData();
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemData item = (ItemData) items.get(i).mUserObj;
            if (item.mChecked) {
                adapter.RemoveItem(i);
                if (mIsDelete && item.mPath != null) {
                    new File(item.mPath).delete();
                }
                removed = true;
            }
        }
        return removed;
    }

    public void setIsDelete(boolean isDelete) {
        mIsDelete = isDelete;
    }

    private void setChecked(XImagesListAdapter adapter, boolean checked) {
        for (XImagesItemData data : adapter.GetItemsData()) {
            ((ItemData) data.mUserObj).mChecked = checked;
        }
    }
}
