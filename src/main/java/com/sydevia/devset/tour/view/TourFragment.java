/*
 * Runs a pan-tilt tour editor with three point buttons, each tied to one preset id in PRESETS,
 * plus a start control and a hidden 360 control. Clicks go to the TourPresenter, which reports
 * back through the TourContract.ITourView callbacks. Each callback updates tourData or a touring
 * flag and then calls updateViewState, which redraws every button from that state alone.
 * calculatePresetIndex keeps tourData.Tour in ascending id order, and editing is refused while
 * isTouring is true.
 */
package com.sydevia.devset.tour.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.base.ErrorManager;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.devset.tour.listener.TourContract;
import com.sydevia.devset.tour.model.bean.PTZTourBean;
import com.sydevia.devset.tour.model.bean.TourBean;
import com.sydevia.devset.tour.presenter.TourPresenter;
import com.sydevia.widget.CornerPopupWindow;

public class TourFragment extends BaseFragment implements TourContract.ITourView,
        View.OnClickListener, View.OnLongClickListener {
    public static final boolean DEBUG = false;

    /**
     * Index i of this array belongs to the i-th point button, tour_point_1 to tour_point_3 in
     * order.
     */
    public static final int[] PRESETS = { 252, 253, 254 };
    private TourContract.ITourPresenter tourPresenter;

    TextView tour1, tour2, tour3;
    TextView startTour;
    TextView start360;

    /**
     * Local copy of the device tour: Id is sent with every presenter request and Tour holds its
     * points. It is replaced on load or clear, and edited in place on add and delete.
     */
    private PTZTourBean tourData = new PTZTourBean();

    private CornerPopupWindow tourPopup;
    /**
     * Only the started and stopped callbacks set this, never the click handlers, so the buttons
     * follow what the presenter confirmed.
     */
    private boolean isTouring = false;
    private boolean is360Touring = false;

    public TourFragment() {
    }

    public static TourFragment newInstance() {
        TourFragment fragment = new TourFragment();
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tour is fetched again each time the fragment is shown.
        if (!hidden)
            if (tourPresenter != null)
                tourPresenter.getTour();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before MyOnCreate runs, because initData calls it while the view is built.
        tourPresenter = new TourPresenter(mActivity, this);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour, container,
                false);
        // Views must be bound first because updateViewState dereferences them. The first render
        // shows the empty default data until getTour answers through onLoadTours.
        initView(view);
        initData();
        updateViewState();
        return view;
    }

    private void initView(View view) {
        tour1 = view.findViewById(R.id.tour_point_1);
        tour2 = view.findViewById(R.id.tour_point_2);
        tour3 = view.findViewById(R.id.tour_point_3);
        startTour = view.findViewById(R.id.tour_start);
        start360 = view.findViewById(R.id.tour_start_360);
        start360.setVisibility(View.GONE);

        tour1.setOnClickListener(this);
        tour2.setOnClickListener(this);
        tour3.setOnClickListener(this);
        startTour.setOnClickListener(this);
        start360.setOnClickListener(this);
        tour1.setOnLongClickListener(this);
        tour2.setOnLongClickListener(this);
        tour3.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tour_point_1:
            case R.id.tour_point_2:
            case R.id.tour_point_3:
                addTours((TextView) v);
                break;
            case R.id.tour_start:
                startTour((TextView) v);
                break;
            case R.id.tour_start_360:
                start360((TextView) v);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tour_point_1:
            case R.id.tour_point_2:
            case R.id.tour_point_3:
                setupTours((TextView) v);
                break;
        }
        // Every long click is consumed, so no ordinary click follows it.
        return true;
    }

    private void initData() {
        tourPresenter.getTour();
    }

    /**
     * 添加巡航路径
     * @param v view
     */
    public void addTours(TextView v) {
        if (isTouring) {
            Toast.makeText(mActivity, FunSDK.TS("stop_tour_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.tour_point_1:
                // An unselected button means its preset is not yet in tourData.Tour, so the click
                // asks to add it at its sorted position. A selected button only turns the camera
                // to that preset.
                if (!tour1.isSelected()) {
                    // 未添加
                    tourPresenter.addTour(PRESETS[0], tourData.Id, calculatePresetIndex(PRESETS[0]));
                } else {
                    tourPresenter.turnPreset(PRESETS[0]);
                }
                break;
            case R.id.tour_point_2:
                if (!tour2.isSelected()) {
                    //未添加
                    tourPresenter.addTour(PRESETS[1], tourData.Id, calculatePresetIndex(PRESETS[1]));
                } else {
                    tourPresenter.turnPreset(PRESETS[1]);
                }
                break;
            case R.id.tour_point_3:
                if (!tour3.isSelected()) {
                    //未添加
                    tourPresenter.addTour(PRESETS[2], tourData.Id, calculatePresetIndex(PRESETS[2]));
                } else {
                    tourPresenter.turnPreset(PRESETS[2]);
                }
                break;
        }
    }

    /**
     * Returns one past the last entry with a smaller Id, which is the insertion point that keeps
     * an ascending Tour sorted. Example: with ids [252, 254] and presetId 253, index becomes 1 at
     * i=0 and stays 1 at i=1, so inserting gives [252, 253, 254]. An empty Tour gives 0.
     */
    private int calculatePresetIndex(int presetId) {
        int index = 0;
        for (int i = 0; i < tourData.Tour.size(); i++) {
            if (presetId > tourData.Tour.get(i).Id) {
                index = i + 1;
            }
        }
        return index;
    }

    /**
     * 设置巡航路径
     * @param v view
     */
    public boolean setupTours(TextView v) {
        // Reset and delete are offered only for points already in the tour.
        if (!v.isSelected())
            return true;
        setupPopup();
        switch (v.getId()) {
            case R.id.tour_point_1:
                // The popup listeners are shared by all three points. The tag records which preset
                // the menu was opened for, and the listeners read it back when an item is clicked.
                tourPopup.setTag(PRESETS[0]);
                break;
            case R.id.tour_point_2:
                tourPopup.setTag(PRESETS[1]);
                break;
            case R.id.tour_point_3:
                tourPopup.setTag(PRESETS[2]);
                break;
        }
        tourPopup.show();
        return true;
    }

    private void setupPopup() {
        if (tourPopup == null) {
            tourPopup = new CornerPopupWindow(mActivity);
            tourPopup.setItem1(FunSDK.TS("reset_tour"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked when the item is clicked rather than when the popup opened, since a
                    // tour may have started in between.
                    if (isTouring) {
                        Toast.makeText(mActivity, FunSDK.TS("stop_tour_first"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int preset = (int) tourPopup.getTag();
                    tourPresenter.resetTour(preset, tourData.Id);
                }
            });
            tourPopup.setItem2(FunSDK.TS("delete_tour"),
                    mActivity.getResources().getColor(com.ui.libs.R.color.theme_color),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isTouring) {
                                Toast.makeText(mActivity, FunSDK.TS("stop_tour_first"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int preset = (int) tourPopup.getTag();
                            tourPresenter.deleteTour(preset, tourData.Id);
                        }
                    });
            tourPopup.setItem3(FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the popup. Reset and delete leave it open until
                    // onTourReseted or onTourDeleted closes it.
                    if (tourPopup != null)
                        tourPopup.dissmiss();
                }
            });
        }
    }

    /**
     * 巡航
     * @param v view
     */
    public void startTour(TextView v) {
        // A running 360 tour blocks the normal one. Otherwise the same button toggles start and
        // stop based on isTouring, which only the later callback flips.
        if (is360Touring) {
            Toast.makeText(mActivity, FunSDK.TS("stop_360tour_first"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isTouring)
            tourPresenter.stopTour();
        else
            tourPresenter.startTour(tourData.Id);
    }

    public void start360(TextView v) {
        Toast.makeText(mActivity, "暂不支持", Toast.LENGTH_SHORT).show();
    }

    private void updateViewState() {
        // Every button is cleared first and then reselected from tourData, so a removed preset
        // loses its highlight.
        tour1.setSelected(false);
        tour2.setSelected(false);
        tour3.setSelected(false);
        startTour.setEnabled(false);

        if (null != tourData && tourData.Tour != null) {
            for (int i = 0; i < tourData.Tour.size(); i++) {
                int preset = tourData.Tour.get(i).Id;
                if (preset == PRESETS[0])
                    tour1.setSelected(true);
                else if (preset == PRESETS[1])
                    tour2.setSelected(true);
                else if (preset == PRESETS[2])
                    tour3.setSelected(true);
            }
        }
        // Example: ids [252, 254] select tour1 and tour3 only, so start stays disabled until 253
        // is added.
        boolean enable = tour1.isSelected() && tour2.isSelected() && tour3.isSelected();
        startTour.setEnabled(enable);
        startTour.setSelected(isTouring);
        start360.setSelected(is360Touring);
    }

    @Override
    public void onDestroy() {
        // Closes any loading dialog still showing and detaches the presenter callbacks before
        // super.onDestroy.
        LoadingDialog.getInstance(mActivity).dismiss();
        tourPresenter.removeAllCallback();
        super.onDestroy();
    }

    @Override
    public void onLoadTours(@Nullable PTZTourBean tour) {
        // A null result keeps the previous data but still redraws.
        if (tour != null)
            this.tourData = tour;
        updateViewState();
    }

    @Override
    public void onTourAdded(int point) {
        TourBean tourPoint = new TourBean();
        tourPoint.Id = point;
        // The insertion index is computed against the current list, which keeps Tour ascending for
        // later calls.
        tourData.Tour.add(calculatePresetIndex(point), tourPoint);
        updateViewState();
        Toast.makeText(mActivity, FunSDK.TS("tour_added"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTourDeleted(int point) {
        int index = -1;
        // Finds the first entry with the deleted id. If none matches, nothing changes: the popup
        // stays open and no toast is shown.
        for (int i = 0; i < tourData.Tour.size(); i++) {
            if (tourData.Tour.get(i).Id == point) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            tourData.Tour.remove(index);
            updateViewState();
            if (tourPopup != null && tourPopup.isShowing())
                tourPopup.dissmiss();

            Toast.makeText(mActivity, FunSDK.TS("Delete_S"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTourReseted(int point) {
        // A reset keeps the same point list, so only the view is redrawn.
        updateViewState();
        if (tourPopup != null && tourPopup.isShowing())
            tourPopup.dissmiss();

        Toast.makeText(mActivity, FunSDK.TS("Reset_S"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTourStarted() {
        isTouring = true;
        updateViewState();
    }

    @Override
    public void onTourStoped() {
        isTouring = false;
        updateViewState();
    }

    @Override
    public void onTour360Started() {
        is360Touring = true;
        updateViewState();
    }

    @Override
    public void onTour360Stoped() {
        is360Touring = false;
        updateViewState();
    }

    @Override
    public void onTourCleared() {
        // A fresh empty bean clears every point, which also disables start.
        this.tourData = new PTZTourBean();
        updateViewState();
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showLoading(boolean cancel, String msg) {
        LoadingDialog.getInstance(mActivity).show(msg);
        LoadingDialog.getInstance(mActivity).setCancelable(cancel);
    }

    @Override
    public void dismissLoading() {
        LoadingDialog.getInstance(mActivity).dismiss();
    }

    @Override
    public void onFailed(Message msg, MsgContent msgContent, String message) {
        // An SDK error code in msg.arg1 is shown when both msg and msgContent are present.
        // Otherwise the plain message is shown, and when it is also null nothing appears.
        if (msg != null && msgContent != null)
            Toast.makeText(mActivity,
                    ErrorManager.GetSDKStrErrorByNO(msg.arg1), Toast.LENGTH_LONG).show();
        else if (message != null)
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }
}
