package com.sydevia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.sydevia.xinterface.DevFunClickListener;

import java.util.List;

/**
 * What the detailed and the simple device list adapters share: the screen and list they serve,
 * the listener of the rows' shortcuts, and the row to point out (a device just located), which
 * blinks once when it is drawn.
 */
public abstract class DeviceListAdapterBase extends BaseAdapter {
    protected Activity mActivity;
    public ListView mListView;
    protected DevFunClickListener mDevFunClickListener;
    /** Position of the row to point out, -1 for none. */
    protected int location = -1;

    public void setDevFunClickListener(DevFunClickListener listener) {
        mDevFunClickListener = listener;
    }

    public void setLocation(int location) {
        this.location = location;
        notifyDataSetChanged();
    }

    /**
     * Called for a row being drawn while a row is to be pointed out: if this row (its tag is its
     * position) is the one, it blinks and nothing more is pointed out.
     */
    protected void startPositionAnimation(View view) {
        if (!(view.getTag() instanceof Integer) || (Integer) view.getTag() != location) {
            return;
        }
        location = -1;
        Animation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(300);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(3);
        view.startAnimation(blink);
    }

    public abstract void updateData(List<SDBDeviceInfo> list);
}
