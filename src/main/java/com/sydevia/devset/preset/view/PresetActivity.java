/*
 * Shows a live video of a device next to a paged grid of its presets, and routes user actions to a
 * presenter that does the device work. The presenter is built with this activity and the
 * MonitorPlayer and reports back through callbacks such as onLoadPreset, onAddedPreset and
 * onDeletedPreset. Those callbacks edit the shared datas list, and refreshUI then either redraws
 * the existing pages or rebuilds them. The player reports its state through onState and its zoom
 * touches through onScale, which feed the PTZ drag and the arrow hints. Results from the edit
 * screen come back through onActivityResult and go through the same update and delete paths.
 */
package com.sydevia.devset.preset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.devset.preset.Adapter.PresetRecycAdapter;
import com.sydevia.devset.preset.Adapter.PresetViewPagerAdapter;
import com.sydevia.devset.preset.listener.PresetContract;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.preset.presenter.PresetPresenter;
import com.sydevia.dialog.PresetGuideDialog;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.utils.ViewUtils;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.DotView;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.PtzControlListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PresetActivity extends BaseActivity implements PresetContract.IPresetView, OnPlayStateListener, GLSurfaceView20.OnZoomListener, VRSoftGLView.OnVRSoftZoomListener, PtzControlListener {

    XTitleBar titleBar;
    TextView addPreset;
    ViewPager viewPager;
    DotView dot;
    ImageView ptz_up_arrow;
    ImageView ptz_right_arrow;
    ImageView ptz_left_arrow;
    ImageView ptz_dowm_arrow;
    /**
     * Presets in display order, shared by every page adapter and replaced as a whole by
     * onLoadPreset.
     */
    private List<PresetBean> datas = new ArrayList<>();
    /**
     * One inflated page view per ViewPager page, kept in step with recycAdapters by index.
     */
    private List<View> vpDatas = new ArrayList<>();
    private List<PresetRecycAdapter> recycAdapters = new ArrayList<>();
    private PresetViewPagerAdapter viewPagerAdapter;
    /**
     * Set only by onState, and read by isPlaying and onAddedPreset to refuse adding while no video
     * is shown.
     */
    private boolean isVideoPlayed = false;
    /**
     * True from onResume until onPause.
     */
    private boolean isActive = false;
    /**
     * Taken from the launch intent; a missing extra leaves -1, which closes the screen in
     * MyOnCreate.
     */
    private int smartType = -1;
    public static final String SMART_TYPE = "SMART_TYPE";
    private PresetContract.IPresetPresenter mPresetPresenter;
    private MonitorPlayer mMonitorPlayer;
    private static final int REQUEST_ADD_PRESET = 240;
    private PresetGuideDialog guideDialog;
    /**
     * Runs the delayed player start; onPause clears it so a pending start cannot fire after the
     * screen is left.
     */
    private final Handler mHandler = new Handler();

    public static void actionStart(Context context, int smartType) {
        Intent intent = new Intent(context, PresetActivity.class);
        intent.putExtra(SMART_TYPE, smartType);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset);
        // Clears the first-time flag before the extra is checked, so it is cleared even when the
        // screen closes at once.
        SPUtil.getInstance(this).setSettingParam("first_time_open_preset", false);
        smartType = getIntent().getIntExtra(SMART_TYPE, -1);
        // Init order matters: the pages are built over the still empty list, which gives one page,
        // and the player must exist before the presenter receives it.
        if (smartType >= 0) {
            initView();
            initViewPager();
            initPlayer();
            initData();
        } else {
            finish();
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.preset_title);
        addPreset = findViewById(R.id.add_preset);
        viewPager = findViewById(R.id.view_pager);
        dot = findViewById(R.id.dot);
        ptz_up_arrow = findViewById(R.id.ptz_up_arrow);
        ptz_dowm_arrow = findViewById(R.id.ptz_down_arrow);
        ptz_right_arrow = findViewById(R.id.ptz_right_arrow);
        ptz_left_arrow = findViewById(R.id.ptz_left_arrow);

        addPreset.setOnClickListener(this);

        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                if (guideDialog == null) {
                    guideDialog = new PresetGuideDialog();
                }
                if (!guideDialog.isAdded()) {
                    guideDialog.show(getSupportFragmentManager(), "guideDialog");
                }
            }
        });
    }

    private void initPlayer() {
        mMonitorPlayer = new MonitorPlayer(this, 1, (ViewGroup) findViewById(R.id.video_view));
        mMonitorPlayer.setOnPlayStateListener(this);
        mMonitorPlayer.setDirectionListener(this);
        // The zoom listener is attached only when view 0 is one of the two GL views that can
        // report scale.
        if ((mMonitorPlayer.getVideo().GetView(0) instanceof GLSurfaceView20) || (mMonitorPlayer.getVideo().GetView(0) instanceof VRSoftGLView)) {
            mMonitorPlayer.setOnZoomListener(0, this);
        }
    }

    private void initData() {
        mPresetPresenter = new PresetPresenter(this, this, mMonitorPlayer);
        mPresetPresenter.initPreset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the activity lifecycle onResume follows onRestart, so after a restart the presenter's
        // onResume is called from both.
        mPresetPresenter.onResume(this);
        isActive = true;
        // The player starts one second later, not at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMonitorPlayer.start();
            }
        }, 1000);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPresetPresenter.onResume(this);
    }

    private void initViewPager() {
        // Every call throws away the old pages and adapters and builds new ones from the current
        // datas.
        initRecyclerView(calculateViewPagerCount());
        viewPagerAdapter = new PresetViewPagerAdapter(vpDatas);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        dot.setupWithViewPager(viewPager);
    }

    /**
     * Four presets per page, with at least one page when the list is empty: 0 or 4 presets give 1
     * page, 5 give 2, and 9 give (9-1)/4+1 = 3.
     */
    private int calculateViewPagerCount() {
        if (datas.size() == 0) {
            return 1;
        }
        return (datas.size() - 1) / 4 + 1;
    }

    /**
     * Each page gets its own two-column grid adapter, built from the whole datas list plus its
     * page index, and its own 5 dp side margins.
     */
    private void initRecyclerView(int count) {
        vpDatas.clear();
        recycAdapters.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < count; i++) {
            View view = inflater.inflate(R.layout.simple_recyc_item, viewPager, false);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            PresetRecycAdapter adapter = new PresetRecycAdapter(datas, i);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(adapter);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.leftMargin = ViewUtils.dp2px(this, 5);
            layoutParams.rightMargin = ViewUtils.dp2px(this, 5);
            recyclerView.setLayoutParams(layoutParams);
            adapter.setOnClickListener(itemListener);
            recycAdapters.add(adapter);
            vpDatas.add(view);
        }
    }

    /**
     * indexAll indexes the full datas list, not the page. A tap goes to the preset, and a long
     * press asks the presenter to edit it and consumes the event.
     */
    private PresetRecycAdapter.OnItemClickListener itemListener = new PresetRecycAdapter.OnItemClickListener() {
        @Override
        public void click(int index, int indexAll) {
            mPresetPresenter.turnPreset(datas.get(indexAll).presetId);
        }

        @Override
        public boolean longClick(int index, int indexAll) {
            mPresetPresenter.editPreset(datas.get(indexAll).presetId);
            return true;
        }
    };

    private static final int MAX_PRESET = 32;  // 最大支持32个预置点

    /**
     * Refuses with a toast once the list holds MAX_PRESET entries, and otherwise asks the
     * presenter to add at the smallest free id.
     */
    public void addPreset(View view) {
        if (datas == null) {
            return;
        }
        if (datas.size() >= MAX_PRESET) {
            APP.ShowToast("已达到最大预置点数量");
        } else {
            mPresetPresenter.addPreset(getSuitablePresetPosition());
        }
    }

    private int getSuitablePresetPosition() {
        // Holds the ids already in use, despite the name.
        HashSet<Integer> idlePositions = new HashSet<>();

        for (int i = 0; i < datas.size(); i++) {
            idlePositions.add(datas.get(i).presetId);
        }

        // 从1开始查找最小的未使用编号
        int i;
        // add returns false while i is already taken, so the loop stops at the first free id. With
        // ids {1, 2, 4} it tries 1 and 2, then returns 3.
        for (i = 1; !idlePositions.add(i); i++) {
        }
        return i;
    }

    private void refreshUI() {
        // A change in page count, such as going from 4 to 5 presets, needs a rebuild; otherwise
        // only the existing adapters are notified.
        if (calculateViewPagerCount() != viewPagerAdapter.getCount()) {
            initViewPager();
        } else {
            for (int i = 0; i < recycAdapters.size(); i++) {
                recycAdapters.get(i).notifyDataSetChanged();
                viewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isVideoPlayed;
    }

    @Override
    public void onLoadPreset(List<PresetBean> datas) {
        // Replaces the list reference, so the pages are rebuilt to create adapters from the new
        // list.
        this.datas = datas;
        initViewPager();
    }

    @Override
    public boolean onAddedPreset(PresetBean presetBean) {
        if (presetBean == null || !isVideoPlayed) {  // 视频未在播放
            return false;
        }
        // New presets are appended, so the view jumps to the last page, where the new entry
        // appears.
        datas.add(presetBean);
        refreshUI();
        viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1, false);
        APP.ShowToast(FunSDK.TS("add_success"));
        return true;
    }

    @Override
    public boolean onUpdatePreset(PresetBean presetBean) {
        // Matches by presetId and replaces the entry in place, keeping its position; returns false
        // when no entry has that id.
        int index = findPresetById(presetBean.presetId);
        if (index == -1) {  // 没有找到预置点
            return false;
        } else {
            datas.set(index, presetBean);
            refreshUI();
            return true;
        }
    }

    @Override
    public boolean onDeletedPreset(int presetId) {
        // Returns false when the id is absent; otherwise removes the entry, which may drop a page
        // through refreshUI.
        int index = findPresetById(presetId);
        if (index == -1) {  // 没有找到预置点
            return false;
        } else {
            datas.remove(index);
            refreshUI();
            return true;
        }
    }

    /**
     * Linear search that returns the index of the first entry with the given id, or -1.
     */
    private int findPresetById(int presetId) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).presetId == presetId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFailed(String errorStr) {
        // A null or empty message falls back to the generic localized failure text.
        if (TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this, FunSDK.TS("operator_failed"), Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(this, errorStr, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onEditPreset(int presetId) {
        if (findPresetById(presetId) != -1) {
            // Passes the stored bean, not just the id, along with whether the presenter allows
            // naming.
            PresetEditActivity.actionStart(this, datas.get(findPresetById(presetId)), smartType, mPresetPresenter.supportSetName());
        } else {
            onFailed(null);
        }

    }

    @Override
    public PresetBean getPreset(int presetId) {
        int index = findPresetById(presetId);
        // Returns null instead of -1 when the id is absent, so callers must check for null.
        if (index == -1) {
            return null;
        } else {
            return datas.get(index);
        }
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under REQUEST_ADD_PRESET are handled; other result codes fall through the
        // switch unchanged.
        if (requestCode == REQUEST_ADD_PRESET) {
            switch (resultCode) {
                case 241:
                    // -1 is the default when the extra is missing, and that case skips the delete.
                    int id = data.getIntExtra("DELETE_PRESET_ID", -1);
                    if (id != -1) {
                        onDeletedPreset(id);
                    }
                    break;
                case 242:
                    PresetBean bean = (PresetBean) data.getSerializableExtra("UPDATE_PRESET_BEAN");
                    onUpdatePreset(bean);
                    // Looked up again after onUpdatePreset, so the sensor cleanup runs only when
                    // the bean's id is in the list.
                    int index = findPresetById(bean.presetId);
                    if (index != -1) {
                        // 修改了关联传感器, 清除其他预置点上相同的关联传感器
                        for (int i = 0; i < datas.size(); i++) {
                            // TextUtils.equals also matches two nulls, so when the updated bean
                            // has no sensor, other presets whose sensor is null are set to an
                            // empty string.
                            if (i != index && TextUtils.equals(datas.get(i).linkedSensor, bean.linkedSensor)) {
                                datas.get(i).linkedSensor = "";
                            }
                        }
                        refreshUI();
                    }
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // The pending delayed start is removed before stop, so the player is not restarted after
        // the screen is paused.
        mHandler.removeCallbacksAndMessages(null);
        mMonitorPlayer.stop();
    }

    @Override
    public void onDestroy() {
        // The null checks cover the case where finish() ran in MyOnCreate: then onDestroy follows
        // without onResume or onPause, and the player and presenter were never made.
        if (mMonitorPlayer != null) {
            mMonitorPlayer.destroy();
        }
        if (mPresetPresenter != null) {
            mPresetPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void OnClicked(int id) {
        // Only the add button id is handled here; every other click id is ignored.
        if (id == R.id.add_preset) {
            addPreset(this.addPreset);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // FunSDK results are not handled on this screen and always return 0.
        return 0;
    }

    @Override
    public void onBoundary(boolean arg0, boolean arg1) {

    }

    @Override
    public void onTrans(float arg0, float arg1) {
    }

    @Override
    public void onState(int type, int iIsCompleted, int errorCode) {
        // An errorCode of 0 marks the video as playing and any other value clears it, while type
        // and iIsCompleted are ignored.
        if (errorCode == 0) {
            isVideoPlayed = true;
        } else {
            isVideoPlayed = false;
        }
    }

    @Override
    public void onScale(float f, View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Touches go to the PTZ as finger drags only at scale 1.0, so a zoomed picture pans
        // locally without moving the camera. Actions other than down, move and up, such as cancel,
        // are dropped.
        if (f == 1.0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMonitorPlayer.getPtz().onFingerTouchDown(true, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMonitorPlayer.getPtz().onFingerTouchMove(true, x, y, true);
                    break;
                case MotionEvent.ACTION_UP:
                    mMonitorPlayer.getPtz().onFingerTouchUp(true, x, y);
                    break;
            }
        }
    }

    @Override
    public void onVRSoftScale(float f, View v, MotionEvent event) {
        // VR views share the same touch-to-PTZ handling.
        onScale(f, v, event);
    }

    @Override
    public void showDirectionArrow(int dir) {
        // Value 0 shows the down arrow, 2 the up arrow, 1 the left arrow and 3 the right arrow;
        // any other value shows nothing.
        switch (dir) {
            case 0:
                ptz_dowm_arrow.setVisibility(View.VISIBLE);
                ptz_dowm_arrow.startAnimation(getAnimation(ptz_dowm_arrow));
                break;
            case 2:
                ptz_up_arrow.setVisibility(View.VISIBLE);
                ptz_up_arrow.startAnimation(getAnimation(ptz_up_arrow));
                break;
            case 1:
                ptz_left_arrow.setVisibility(View.VISIBLE);
                ptz_left_arrow.startAnimation(getAnimation(ptz_left_arrow));
                break;
            case 3:
                ptz_right_arrow.setVisibility(View.VISIBLE);
                ptz_right_arrow.startAnimation(getAnimation(ptz_right_arrow));
                break;
        }
    }

    @Override
    public void showDirectionArrow(ArrowView.Direction direction) {

    }

    /**
     * A new animation is built per call and tied to the given view. It fades from full to half
     * opacity over 1000 ms and plays once, because no repeat count is set, then hides the view
     * when it ends.
     */
    public Animation getAnimation(View view) {
        AlphaAnimation aAnimation = new AlphaAnimation(1.0f, 0.5f);
        aAnimation.setRepeatMode(Animation.REVERSE);
        aAnimation.setDuration(1000);
        aAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        return aAnimation;
    }
}
