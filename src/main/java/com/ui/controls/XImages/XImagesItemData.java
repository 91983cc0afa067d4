package com.ui.controls.XImages;

/**
 * One picture of an XImagesListAdapter: the object its user attached to it (AddItem's userObj).
 */
public class XImagesItemData {
    public Object mUserObj;
}
