package com.sydevia.entity;

/**
 * A file of a media list (mPath) that the user can check for a batch operation (mChecked).
 */
public class ItemData {
    public String mPath;
    public boolean mChecked;
}
