/*
 * Builds a floating control overlay for fisheye video that lets the user pick a mounting position
 * and a projection shape, and it pushes each choice straight to the XMMediaPlayer it was given.
 * The constructor inflates one layout with two panels: a 360 panel with mount and shape buttons,
 * and a 180 panel with shape buttons only. Every button is routed to onButtonClick or onClick.
 * setFishShow picks a panel from per-device settings, and show360VR or show180VR then highlight
 * buttons from the player's current shape and mount. mMode remembers the last mount applied, so
 * findAllView, which shows or hides tagged shape buttons from static lists, reruns only when the
 * mount changes.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.media.XMMediaPlayer;

import java.util.ArrayList;

public class SwitchFishEyeView extends LinearLayout implements ButtonCheck.OnButtonClickListener, View.OnClickListener {

    /**
     * Kept for the package-manager lookup in isFirstOpen and the settings reads in setFishShow.
     */
    private Context context;
    private View view;
    /**
     * Every selection is written through this player, and the panels read back getShape and
     * getMount to decide which buttons to highlight.
     */
    private XMMediaPlayer player;

    /**
     * This constructor inflates nothing and assigns no fields, so the other methods here depend on
     * the two-argument constructor having run.
     */
    public SwitchFishEyeView(Context context) {
        super(context);
    }

    /**
     * Starts at construction time, but the first isFirstOpen call resets it, opening a one-second
     * window from that call.
     */
    private long mCreateTime = SystemClock.uptimeMillis();
    /**
     * Set by show360VR or show180VR and never cleared in this class, so hasSetFishEyeType reports
     * whether either panel has been shown at least once.
     */
    private boolean mHasSetFishEyeType = false;
    private boolean mFirstOpen = true;

    /**
     * Integer shape codes passed to player.setShape and compared with player.getShape;
     * setFishModeSel and setFish180ModeSel map each code to its button.
     */
    public interface XMVRShape {
        int Shape_Ball = 0;
        int Shape_Ball_Hat = 1;
        int Shape_Ball_Bowl = 2;
        int Shape_Cylinder = 3;
        int Shape_CylinderS = 4;
        int Shape_Rectangle = 5;
        int Shape_Rectangle_2R = 6;
        int Shape_Grid_4R = 7;
        int Shape_Grid_1O_5R = 8;
        int Shape_Grid_1L_2R = 9;
        int Shape_Grid_3R = 10;
    }

    /**
     * Mount codes for player.setMount. Only Ceiling and Wall have buttons and cases in
     * setFishInstallSel, so the other two leave both mount buttons cleared and mMode unchanged.
     */
    public interface XMVRMount {
        int Ceiling = 0;
        int Wall = 1;
        int WallInverted = 2;
        int Table = 3;
    }

    public SwitchFishEyeView(Context context, XMMediaPlayer player) {
        super(context);
        this.player = player;
        this.context = context;
        // Inflated with a null parent and then added as this layout's only child, so the overlay's
        // root layout params come from addView rather than the XML root.
        view = ((LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.switchfisheye, null);
        mFishLayout180 = (LinearLayout) view.findViewById(R.id.fish_controls180);
        mFishLayout180Open = (LinearLayout) view.findViewById(R.id.fish180_ll);
        mFish180Open = (ImageView) view.findViewById(R.id.fish180_open);
        mFish180Close = (ImageView) view.findViewById(R.id.fish180_close);
        mFish180Ball = (ButtonCheck) view.findViewById(R.id.fish180_ball);
        mFish180Rectangle = (ButtonCheck) view.findViewById(R.id.fish180_rectangle);
        mFish180Cylinder = (ButtonCheck) view.findViewById(R.id.fish180_cylinder);
        mFish180Grid4 = (ButtonCheck) view.findViewById(R.id.fish180_4r);
        mFish180Grid3 = (ButtonCheck) view.findViewById(R.id.fish180_3r);
        // The ImageView toggles use the standard click listener and reach onClick, while every
        // ButtonCheck reports through onButtonClick.
        mFish180Open.setOnClickListener(this);
        mFish180Close.setOnClickListener(this);
        mFish180Ball.setOnButtonClick(this);
        mFish180Rectangle.setOnButtonClick(this);
        mFish180Cylinder.setOnButtonClick(this);
        mFish180Grid4.setOnButtonClick(this);
        mFish180Grid3.setOnButtonClick(this);

        mFishLayout = (LinearLayout) view.findViewById(R.id.fish_controls_left);
        mFishSwitch = (RelativeLayout) mFishLayout.findViewById(R.id.fish_switch);
        mFishInstall = (ImageView) mFishLayout.findViewById(R.id.fish_install);//打开
        mFishInstallClose = (ImageView) mFishLayout.findViewById(R.id.fish_install_close);//关闭

        mFishInstallLeft = (ButtonCheck) mFishLayout.findViewById(R.id.fish_install_left);
        mFishInstallTop = (ButtonCheck) mFishLayout.findViewById(R.id.fish_install_top);

        mFishModeBall = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_ball);
        mFishModeRectangle = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_rectangle);
        mFishModeHat = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_hat);
        mFishModeBowl = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_bowl);
        mFishModeCylinder = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_cylinder);
        mFishModeGrid = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_4r);
        mFishModeGrid2 = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_2r);
        mFishModeO5R = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_O5R);
        mFishModeL2R = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_l2R);
        mFishModeLayout = (LinearLayout) mFishLayout.findViewById(R.id.fish_mode_ll);
        mFishModeBowlRight = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_bowl_right);
        mFishInstall.setOnClickListener(this);
        mFishInstallClose.setOnClickListener(this);
        mFishInstallLeft.setOnButtonClick(this);
        mFishInstallTop.setOnButtonClick(this);
        mFishModeBall.setOnButtonClick(this);
        mFishModeRectangle.setOnButtonClick(this);
        mFishModeHat.setOnButtonClick(this);
        mFishModeBowl.setOnButtonClick(this);
        mFishModeCylinder.setOnButtonClick(this);
        mFishModeGrid.setOnButtonClick(this);
        mFishModeGrid2.setOnButtonClick(this);
        mFishModeO5R.setOnButtonClick(this);
        mFishModeL2R.setOnButtonClick(this);
        mFishModeBowlRight.setOnButtonClick(this);

        addView(view);

        // Only the horizontal scale changes, from zero to full width to show or the reverse to
        // hide, with height kept at 1; both run for 120 ms around the default pivot at the left
        // edge.
        showAnima = new ScaleAnimation(0f, 1f, 1f, 1f);
        hideAnima = new ScaleAnimation(1f, 0f, 1f, 1f);
        showAnima.setDuration(120);
        hideAnima.setDuration(120);
    }

    /**
     * Decides whether a panel should open already expanded. It returns false whenever the manifest
     * meta-data flag is false. Otherwise the first call returns true, and later calls return true
     * only within one second of that first call.
     */
    public boolean isFirstOpen() {
        try {
            ApplicationInfo appInfo = (context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA));
            boolean expandWhenOpen = appInfo.metaData.getBoolean("EXPAND_FISHEYE_MENU_WHENOPEN");
            if (!expandWhenOpen) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mFirstOpen) {
            mFirstOpen = false;
            mCreateTime = SystemClock.uptimeMillis();
            return true;
        } else {
            // Example: a first call at uptime 5000 sets mCreateTime to 5000; a call at 5600 gives
            // 6000 > 5600 and returns true, and a call at 6200 returns false.
            long now = SystemClock.uptimeMillis();
            return mCreateTime + 1000 > now;
        }
    }

    ScaleAnimation showAnima;
    ScaleAnimation hideAnima;

    @Override
    public boolean onButtonClick(ButtonCheck btn, boolean isOn) {
        // Returns true for every id handled below and false for any other button, so unhandled
        // buttons are reported as not consumed.
        switch (btn.getId()) {
            case R.id.fish_install_left://靠墙
                // Changing the mount clears both button groups, resets the player to the Ball
                // shape and highlights only Ball, so the shape never stays set to one the new
                // mount's list may hide.
                clearFishInstallSel(0);
                clearFishModeSel(0);
                player.setMount(XMVRMount.Wall);
                player.setShape(XMVRShape.Shape_Ball);
                mFishModeBall.setBtnValue(1);
                // The layout is rebuilt only when the mount actually changes. The bowl button
                // hidden after findAllView overrides whatever the tag lists decided for it.
                if (mMode != 1) {
                    mMode = 1;
                    findAllView(mFishModeLayout);
                    mFishModeBowl.setVisibility(GONE);
                }
                break;
            case R.id.fish_install_top://顶装
                // Same steps as the wall case, but the right-hand bowl button is hidden instead of
                // the left one.
                clearFishInstallSel(0);
                clearFishModeSel(0);
                player.setMount(XMVRMount.Ceiling);
                player.setShape(XMVRShape.Shape_Ball);
                mFishModeBall.setBtnValue(1);
                if (mMode != 0) {
                    mMode = 0;
                    findAllView(mFishModeLayout);
                    mFishModeBowlRight.setVisibility(GONE);
                }
                break;
            case R.id.fish_mode_ball://圆顶：半球
                // Each 360 shape case clears every 360 shape highlight and then sets the player's
                // shape; the clicked button's own value is not set here.
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Ball);
                break;
            case R.id.fish_mode_bowl://碗
            // Both bowl buttons map to one shape, which is why setFishModeSel lights both of them
            // for Shape_Ball_Bowl.
            case R.id.fish_mode_bowl_right:
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Ball_Bowl);
                break;
            case R.id.fish_mode_cylinder://柱形
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Cylinder);
                break;
            case R.id.fish_mode_rectangle://矩形
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Rectangle);
                break;
            case R.id.fish_mode_hat://圆顶：帽子
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Ball_Hat);
                break;
            case R.id.fish_mode_4r://4R
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Grid_4R);
                break;
            case R.id.fish_mode_2r://2R
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Rectangle_2R);
                break;

            case R.id.fish_mode_O5R://O5R
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Grid_1O_5R);
                break;

            case R.id.fish_mode_l2R://L2R
                clearFishModeSel(0);
                player.setShape(XMVRShape.Shape_Grid_1L_2R);
                break;

            // The 180 cases clear only the 180 panel's buttons, leaving the 360 panel's highlights
            // untouched.
            case R.id.fish180_ball:
                clearFish180ModeSel(0);
                player.setShape(XMVRShape.Shape_Ball);
                break;

            case R.id.fish180_rectangle:
                clearFish180ModeSel(0);
                player.setShape(XMVRShape.Shape_Rectangle);
                break;

            case R.id.fish180_cylinder:
                clearFish180ModeSel(0);
                player.setShape(XMVRShape.Shape_Cylinder);
                break;

            case R.id.fish180_4r:
                clearFish180ModeSel(0);
                player.setShape(XMVRShape.Shape_Grid_4R);
                break;
            case R.id.fish180_3r:
                clearFish180ModeSel(0);
                player.setShape(XMVRShape.Shape_Grid_3R);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-highlights from the player's current shape on every open, so the panel reflects
            // the player rather than the last button pressed.
            case R.id.fish180_open:
                mFishLayout180Open.setVisibility(VISIBLE);
                mFish180Open.setVisibility(GONE);
                clearFish180ModeSel(0);
                setFish180ModeSel(player.getShape());
                break;
            case R.id.fish180_close:
                mFishLayout180Open.setVisibility(GONE);
                mFish180Open.setVisibility(VISIBLE);
                break;
            // Order matters: a doorbell is forced to Wall before the mount is read back, so
            // setFishInstallSel takes the Wall branch and applies the doorbell layout.
            case R.id.fish_install://打开
                mFishInstall.setVisibility(GONE);
                mFishInstallClose.setVisibility(VISIBLE);
                mFishSwitch.setVisibility(VISIBLE);
                clearFishModeSel(0);
                if (isDoorBell) {
                    player.setMount(XMVRMount.Wall);
                }
                setFishModeSel(player.getShape());
                clearFishInstallSel(0);
                setFishInstallSel(player.getMount());
                // The shape highlight is rebuilt before the mount, and setFishInstallSel may then
                // hide or show buttons through findAllView.
                mFishSwitch.startAnimation(showAnima);
                break;
            case R.id.fish_install_close://关闭
                mFishInstall.setVisibility(VISIBLE);
                mFishInstallClose.setVisibility(GONE);
                // INVISIBLE rather than GONE keeps the panel's space in the layout while the hide
                // animation plays.
                mFishSwitch.setVisibility(INVISIBLE);
                mFishSwitch.startAnimation(hideAnima);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the same value to all five 180 shape buttons; the callers here pass 0 to clear them
     * before one is lit.
     */
    public void clearFish180ModeSel(int b) {
        mFish180Ball.setBtnValue(b);
        mFish180Rectangle.setBtnValue(b);
        mFish180Cylinder.setBtnValue(b);
        mFish180Grid4.setBtnValue(b);
        mFish180Grid3.setBtnValue(b);
    }

    /**
     * Shapes without a 180 button, such as Shape_Ball_Hat or Shape_Grid_1O_5R, match no case and
     * leave every 180 button cleared.
     */
    public void setFish180ModeSel(int type) {
        switch (type) {
            case XMVRShape.Shape_Ball:
                mFish180Ball.setBtnValue(1);
                break;
            case XMVRShape.Shape_Rectangle:
                mFish180Rectangle.setBtnValue(1);
                break;
            case XMVRShape.Shape_Cylinder:
                mFish180Cylinder.setBtnValue(1);
                break;
            case XMVRShape.Shape_Grid_4R:
                mFish180Grid4.setBtnValue(1);
                break;
            case XMVRShape.Shape_Grid_3R:
                mFish180Grid3.setBtnValue(1);
                break;
        }
    }

    /**
     * Shows the 180 panel. It opens expanded with the current shape highlighted when isFirstOpen
     * allows; otherwise only the open toggle is shown.
     */
    public void setFish180Visible() {
        if (isFirstOpen()) {
            mFishLayout180Open.setVisibility(VISIBLE);
            mFishLayout180.setVisibility(VISIBLE);
            mFish180Open.setVisibility(GONE);
            clearFish180ModeSel(0);
            setFish180ModeSel(player.getShape());
        } else {
            mFishLayout180Open.setVisibility(GONE);
            mFishLayout180.setVisibility(VISIBLE);
            mFish180Open.setVisibility(VISIBLE);
        }
    }

    /**
     * Callers clear both mount buttons with 0 before setFishInstallSel lights the one matching the
     * player's mount.
     */
    public void clearFishInstallSel(int b) {
        mFishInstallLeft.setBtnValue(b);
        mFishInstallTop.setBtnValue(b);
    }

    /**
     * Last mount applied to the shape layout: -1 before any, 0 for ceiling, 1 for wall. Because it
     * starts at -1, the first Ceiling or Wall selection always runs findAllView.
     */
    private int mMode = -1;

    /**
     * Lights the mount button for the given mount code and, when the mode changes, rebuilds which
     * shape buttons are visible. Example: with mMode 0 and type Wall, mMode becomes 1 and the wall
     * or doorbell list is applied.
     */
    public void setFishInstallSel(int type) {
        switch (type) {
            case XMVRMount.Ceiling:
                mFishInstallTop.setBtnValue(1);
                view.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
                if (mMode != 0) {
                    mMode = 0;
                    findAllView(mFishModeLayout);
                    mFishModeBowlRight.setVisibility(GONE);
                }
                break;
            case XMVRMount.Wall:
                mFishInstallLeft.setBtnValue(1);
                view.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
                if (mMode != 1) {
                    mMode = 1;
                    findAllView(mFishModeLayout);
                    // For a doorbell both mount buttons are hidden, so the mount stays Wall. In
                    // both branches the left-hand bowl button is hidden after findAllView.
                    if (isDoorBell) {
                        mFishInstallTop.setVisibility(GONE);
                        mFishModeBowl.setVisibility(GONE);
                        mFishInstallLeft.setVisibility(GONE);
                    } else {
                        mFishInstallTop.setVisibility(VISIBLE);
                        mFishModeBowl.setVisibility(GONE);
                        mFishInstallLeft.setVisibility(VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Covers all ten 360 shape buttons, including both bowl buttons, so exactly the shape set
     * afterwards ends up highlighted.
     */
    public void clearFishModeSel(int b) {
        mFishModeBall.setBtnValue(b);
        mFishModeRectangle.setBtnValue(b);
        mFishModeHat.setBtnValue(b);
        mFishModeBowl.setBtnValue(b);
        mFishModeCylinder.setBtnValue(b);
        mFishModeGrid.setBtnValue(b);
        mFishModeGrid2.setBtnValue(b);
        mFishModeL2R.setBtnValue(b);
        mFishModeO5R.setBtnValue(b);
        mFishModeBowlRight.setBtnValue(b);
    }

    /**
     * Shows the 360 panel. When isFirstOpen allows, it opens expanded and syncs shape and mount
     * highlights from the player. Otherwise only the open toggle is shown and the switch panel is
     * kept invisible.
     */
    public void setFishVisible() {
        if (isFirstOpen()) {
            mFishInstall.setVisibility(GONE);
            mFishInstallClose.setVisibility(VISIBLE);
            mFishSwitch.setVisibility(VISIBLE);
            mFishLayout.setVisibility(VISIBLE);
            clearFishModeSel(0);
            setFishModeSel(player.getShape());
            clearFishInstallSel(0);
            // Runs after the shape sync because setFishInstallSel may rerun findAllView, which
            // changes visibility but not the highlights just set.
            setFishInstallSel(player.getMount());
            view.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
        } else {
            mFishLayout.setVisibility(VISIBLE);
            mFishInstall.setVisibility(VISIBLE);
            mFishInstallClose.setVisibility(GONE);
            view.findViewById(R.id.fish_mode_wall_close).setVisibility(VISIBLE);
            mFishSwitch.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shape codes without a 360 button, such as Shape_CylinderS or Shape_Grid_3R, hit the default
     * and leave every button cleared.
     */
    public void setFishModeSel(int shape) {
        switch (shape) {
            case XMVRShape.Shape_Ball:
                mFishModeBall.setBtnValue(1);
                break;
            case XMVRShape.Shape_Rectangle:
                mFishModeRectangle.setBtnValue(1);
                break;
            case XMVRShape.Shape_Ball_Hat:
                mFishModeHat.setBtnValue(1);
                break;
            case XMVRShape.Shape_Ball_Bowl:
                mFishModeBowl.setBtnValue(1);
                mFishModeBowlRight.setBtnValue(1);
                break;
            case XMVRShape.Shape_Cylinder:
                mFishModeCylinder.setBtnValue(1);
                break;
            case XMVRShape.Shape_Grid_4R:
                mFishModeGrid.setBtnValue(1);
                break;
            case XMVRShape.Shape_Rectangle_2R:
                mFishModeGrid2.setBtnValue(1);
                break;

            case XMVRShape.Shape_Grid_1O_5R:
                mFishModeO5R.setBtnValue(1);
                break;
            case XMVRShape.Shape_Grid_1L_2R:
                mFishModeL2R.setBtnValue(1);
                break;
            default:
                break;
        }
    }

    /**
     * Show calls are what set the flag returned by hasSetFishEyeType; the hidden methods do not
     * reset it.
     */
    public void show360VR() {
        setFishVisible();
        mHasSetFishEyeType = true;
    }

    public void show180VR() {
        setFish180Visible();
        mHasSetFishEyeType = true;
    }

    public boolean hasSetFishEyeType() {
        return mHasSetFishEyeType;
    }

    /**
     * Uses GONE for every part, unlike touchOutSideHidden, so the whole 360 panel gives up its
     * layout space until setFishVisible runs again.
     */
    public void hidden360VR() {
        mFishLayout.setVisibility(GONE);
        mFishInstall.setVisibility(GONE);
        mFishInstallClose.setVisibility(GONE);
        view.findViewById(R.id.fish_mode_wall_close).setVisibility(GONE);
        mFishSwitch.setVisibility(GONE);
        mFishSwitch.startAnimation(hideAnima);
    }

    /**
     * Hides every part of the 180 panel, including the open toggle, so nothing of it stays on
     * screen.
     */
    public void hidden180VR() {
        mFishLayout180Open.setVisibility(GONE);
        mFishLayout180.setVisibility(GONE);
        mFish180Open.setVisibility(GONE);
    }

    private LinearLayout mFishLayout180;

    private LinearLayout mFishLayout180Open;
    private ImageView mFish180Open;
    private ImageView mFish180Close;
    private ButtonCheck mFish180Ball;
    private ButtonCheck mFish180Rectangle;
    private ButtonCheck mFish180Cylinder;
    private ButtonCheck mFish180Grid4;
    private ButtonCheck mFish180Grid3;
    private boolean isDoorBell = false;

    private LinearLayout mFishLayout;
    private RelativeLayout mFishSwitch;
    private ImageView mFishInstall;
    private ImageView mFishInstallClose;
    private ButtonCheck mFishInstallLeft;
    private ButtonCheck mFishInstallTop;
    private ButtonCheck mFishModeBall;
    private ButtonCheck mFishModeRectangle;
    private ButtonCheck mFishModeHat;
    private ButtonCheck mFishModeBowl;
    private ButtonCheck mFishModeCylinder;
    private ButtonCheck mFishModeGrid;
    private ButtonCheck mFishModeGrid2;
    private ButtonCheck mFishModeO5R;
    private ButtonCheck mFishModeL2R;
    private LinearLayout mFishModeLayout;
    private ButtonCheck mFishModeBowlRight;

    public XMMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Reads two per-device boolean settings, keyed by a prefix plus devId. If the 360 setting is
     * true it wins and the 180 setting is not read. If neither is true, nothing is shown or
     * changed.
     */
    public void setFishShow(String devId) {
        if (SPUtil.getInstance(context).getSettingParam("is_fish_sw_360" + devId, false)) {
            // The doorbell flag is set before show360VR because setFishInstallSel and setVisible
            // read it while building the layout.
            if (DataCenter.Instance().getDeviceType(devId) == 21) {
                isDoorBell = true;
                player.setDoorBellWallMode(true);
            } else {
                isDoorBell = false;
                player.setDoorBellWallMode(false);
            }
            show360VR();
        } else if (SPUtil.getInstance(context).getSettingParam("is_fish_sw_180" + devId, false)) {
            show180VR();
        }
    }

    /**
     * Collapses the open 360 switch panel and restores the open toggle; it does nothing when the
     * panel is already invisible or gone.
     */
    public void touchOutSideHidden() {
        if (mFishSwitch.getVisibility() == VISIBLE) {
            mFishSwitch.setVisibility(INVISIBLE);
            mFishInstallClose.setVisibility(GONE);
            mFishInstall.setVisibility(VISIBLE);
            mFishSwitch.startAnimation(hideAnima);
        }
    }

    /**
     * Tag values shown while mMode is 0; the capacity argument only presizes the list.
     */
    private static final ArrayList<Integer> CeilingMode = new ArrayList<>(7);

    /** 吸顶模式UI显示列表 */
    static {
        CeilingMode.add(0);
        CeilingMode.add(8);
        CeilingMode.add(9);
        CeilingMode.add(2);
        CeilingMode.add(3);
        CeilingMode.add(7);
        CeilingMode.add(6);
    }

    /**
     * Tag values shown while mMode is 1 and the device is not a doorbell.
     */
    private static final ArrayList<Integer> WallMode = new ArrayList<>(2);

    /** 壁装模式UI显示列表 */
    static {
        WallMode.add(0);
        WallMode.add(5);
        WallMode.add(8);
        WallMode.add(2);
        WallMode.add(6);
    }

    /**
     * Tag values shown while mMode is 1 for a doorbell; it holds the same five values as WallMode.
     */
    private static final ArrayList<Integer> DoorBellWallMode = new ArrayList<>(5);

    /** 门铃壁装模式UI显示列表 */
    static {
        DoorBellWallMode.add(0);
        DoorBellWallMode.add(5);
        DoorBellWallMode.add(8);
        DoorBellWallMode.add(2);
        DoorBellWallMode.add(6);
    }

    /** 遍历布局，按当前安装模式显示或隐藏带tag的模式按钮 */
    private void findAllView(ViewGroup viewGroup) {
        if (viewGroup == null)
            return;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                if (childView.getTag() == null) {
                    findAllView((ViewGroup) childView);
                } else {
                    setVisible(childView);
                }
            } else {
                if (childView.getTag() != null) {
                    setVisible(childView);
                }
            }
        }
    }

    /**
     * The tag must be a String holding an integer, or the cast or parse throws. When mMode is
     * neither 0 nor 1, no list is checked and every tagged view is hidden.
     */
    private void setVisible(View childView) {

        boolean isChild = false;
        if (mMode == 0) {
            for (Integer ceiling : CeilingMode) {
                if (Integer.parseInt((String)childView.getTag()) == ceiling) {
                    isChild = true;
                    break;
                }
            }
        } else if (mMode == 1) {
            if (isDoorBell) {
                for (Integer wall : DoorBellWallMode) {
                    if (Integer.parseInt((String)childView.getTag()) == wall) {
                        isChild = true;
                        break;
                    }
                }
            } else {
                for (Integer wall : WallMode) {
                    if (Integer.parseInt((String)childView.getTag()) == wall) {
                        isChild = true;
                        break;
                    }
                }
            }
        }
        if (isChild) {
            childView.setVisibility(VISIBLE);
        } else {
            childView.setVisibility(GONE);
        }
    }

}
