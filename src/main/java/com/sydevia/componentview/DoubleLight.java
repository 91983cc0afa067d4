/*
 * Reuses the layout built by WhileLightView and differs from it only by showing the intelligent
 * white light switch, which that layout leaves hidden otherwise.
 */
package com.sydevia.componentview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.xm.csee.R;

public class DoubleLight extends WhileLightView {
    public DoubleLight(Context mContext, String devId) {
        super(mContext, devId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View mView = super.onCreateView(inflater, container);
        // Reveals the switch after the parent has inflated the layout.
        mView.findViewById(R.id.switch_intelligent_white_light).setVisibility(View.VISIBLE);
        return mView;
    }
}
