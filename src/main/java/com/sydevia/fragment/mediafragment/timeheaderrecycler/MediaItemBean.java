/*
 * Media entry carrying play, fisheye-cover and selection flags on top of a path-based item.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

public class MediaItemBean extends ItemBean {
    public boolean isFish = false;
    public boolean canPlay = false;
    public boolean checked = false;//是否选中


    public MediaItemBean(String path) {
        super(path);
    }
}
