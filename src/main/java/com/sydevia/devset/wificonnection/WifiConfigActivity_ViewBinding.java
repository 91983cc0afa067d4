/*
 * Binds the seven view fields of WifiConfigActivity to their layout views and clears them again.
 * The one-argument constructor searches the activity's decor view. Each lookup uses ButterKnife's
 * findRequiredViewAsType, which fails with the quoted field name when a view is missing or has
 * another type. unbind nulls every field and the stored target.
 */
package com.sydevia.devset.wificonnection;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class WifiConfigActivity_ViewBinding implements Unbinder {
    private WifiConfigActivity target;

    @UiThread
    public WifiConfigActivity_ViewBinding(WifiConfigActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WifiConfigActivity_ViewBinding(WifiConfigActivity target, View source) {
        this.target = target;

        target.mTxtWifi = Utils.findRequiredViewAsType(source, R.id.wifi, "field 'mTxtWifi'", TextView.class);
        target.mEtWifiPsd = Utils.findRequiredViewAsType(source, R.id.wifi_psd, "field 'mEtWifiPsd'", EditText.class);
        target.mBcPsdShow = Utils.findRequiredViewAsType(source, R.id.psd_show, "field 'mBcPsdShow'", ButtonCheck.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.route_title, "field 'mTitle'", XTitleBar.class);
        target.mBtnWifiConfig = Utils.findRequiredViewAsType(source, R.id.btn_route_set, "field 'mBtnWifiConfig'", BtnColorBK.class);
        target.mConnectQue = Utils.findRequiredViewAsType(source, R.id.connect_que, "field 'mConnectQue'", TextView.class);
        target.mImgWifiDrop = Utils.findRequiredViewAsType(source, R.id.wifi_drop, "field 'mImgWifiDrop'", ImageView.class);
    }

    /**
     * Subclasses that override unbind must call this implementation.
     */
    @CallSuper
    @Override
    public void unbind() {
        // Copying target to a local and clearing this.target before the fields are nulled makes
        // unbind single-use, so a second call throws.
        WifiConfigActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtWifi = null;
        target.mEtWifiPsd = null;
        target.mBcPsdShow = null;
        target.mTitle = null;
        target.mBtnWifiConfig = null;
        target.mConnectQue = null;
        target.mImgWifiDrop = null;
    }
}
