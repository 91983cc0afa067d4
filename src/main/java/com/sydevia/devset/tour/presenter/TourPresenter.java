package com.sydevia.devset.tour.presenter;

import android.content.Context;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPTZControlBean;
import com.mobile.main.DataCenter;
import com.sydevia.devset.tour.listener.TourContract;
import com.sydevia.devset.tour.model.bean.PTZTourBean;

import java.util.List;

/**
 * Talks to the device of the live view (DataCenter's current device, channel 0) for the tour
 * panel. A tour point is a preset kept for the tour: adding one keeps where the camera looks as
 * that preset (SetPreset) and then puts it in the tour (AddTour); deleting takes it out
 * (DeleteTour) and clears the preset (ClearPreset); resetting keeps the new place (SetPreset). The
 * tour itself is the config "Uart.PTZTour". Each request's seq tells its answer apart; one request
 * runs at a time behind the loading dialog.
 */
public class TourPresenter implements TourContract.ITourPresenter, IFunSDKResult {
    private static final String TOUR_CONFIG = "Uart.PTZTour";
    private static final int CHANNEL = 0;
    private static final int SEQ_GET = 1;
    private static final int SEQ_ADD_PRESET = 2;
    private static final int SEQ_ADD_TOUR = 3;
    private static final int SEQ_DELETE_TOUR = 4;
    private static final int SEQ_DELETE_PRESET = 5;
    private static final int SEQ_RESET = 6;
    private static final int SEQ_START = 7;
    private static final int SEQ_STOP = 8;
    private static final int SEQ_TURN = 9;

    private TourContract.ITourView tourView;
    private int userId;
    private int pendingPreset;
    private int pendingTour;
    private int pendingIndex;
    private int touringId;

    public TourPresenter(Context context, TourContract.ITourView tourView) {
        this.tourView = tourView;
        userId = FunSDK.GetId(userId, this);
    }

    private String devId() {
        return DataCenter.Instance().strOptDevID;
    }

    @Override
    public void getTour() {
        if (userId == 0) {
            return;
        }
        FunSDK.DevGetConfigByJson(userId, devId(), TOUR_CONFIG, 1024, CHANNEL, 5000, SEQ_GET);
    }

    @Override
    public void addTour(int preset, int tourId, int index) {
        pendingPreset = preset;
        pendingTour = tourId;
        pendingIndex = index;
        ptzCommand("SetPreset", preset, tourId, 0, SEQ_ADD_PRESET);
    }

    @Override
    public void deleteTour(int preset, int tourId) {
        pendingPreset = preset;
        ptzCommand("DeleteTour", preset, tourId, 0, SEQ_DELETE_TOUR);
    }

    @Override
    public void resetTour(int preset, int tourId) {
        pendingPreset = preset;
        ptzCommand("SetPreset", preset, tourId, 0, SEQ_RESET);
    }

    @Override
    public void startTour(int tourId) {
        touringId = tourId;
        ptzCommand("StartTour", 0, tourId, 0, SEQ_START);
    }

    @Override
    public void stopTour() {
        ptzCommand("StopTour", 0, touringId, 0, SEQ_STOP);
    }

    @Override
    public void turnPreset(int preset) {
        ptzCommand("GotoPreset", preset, 0, 0, SEQ_TURN);
    }

    @Override
    public void removeAllCallback() {
        FunSDK.UnRegUser(userId);
        userId = 0;
        tourView = null;
    }

    private void ptzCommand(String command, int preset, int tourId, int step, int seq) {
        if (userId == 0) {
            return;
        }
        OPPTZControlBean bean = new OPPTZControlBean();
        bean.Command = command;
        bean.Parameter.Channel = CHANNEL;
        bean.Parameter.Preset = preset;
        bean.Parameter.Tour = tourId;
        bean.Parameter.Step = step;
        if (tourView != null) {
            tourView.showLoading(false, FunSDK.TS("Waiting2"));
        }
        FunSDK.DevCmdGeneral(userId, devId(), 1400, "OPPTZControl", -1, 5000,
                HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes(), -1, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (tourView == null || !tourView.isActive()) {
            return 0;
        }
        if (msg.what == 5128 && ex.seq == SEQ_GET) {
            onTourLoaded(msg, ex);
            return 0;
        }
        if (msg.what != 5131) {
            return 0;
        }
        if (msg.arg1 < 0) {
            tourView.dismissLoading();
            tourView.onFailed(msg, ex, null);
            return 0;
        }
        switch (ex.seq) {
            case SEQ_ADD_PRESET:
                // The place is kept: the point joins the tour at its index.
                ptzCommand("AddTour", pendingPreset, pendingTour, pendingIndex, SEQ_ADD_TOUR);
                return 0;
            case SEQ_DELETE_TOUR:
                ptzCommand("ClearPreset", pendingPreset, 0, 0, SEQ_DELETE_PRESET);
                return 0;
            default:
                break;
        }
        tourView.dismissLoading();
        switch (ex.seq) {
            case SEQ_ADD_TOUR:
                tourView.onTourAdded(pendingPreset);
                break;
            case SEQ_DELETE_PRESET:
                tourView.onTourDeleted(pendingPreset);
                break;
            case SEQ_RESET:
                tourView.onTourReseted(pendingPreset);
                break;
            case SEQ_START:
                tourView.onTourStarted();
                break;
            case SEQ_STOP:
                tourView.onTourStoped();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * The first tour of the channel is the panel's; a device with none has its tour cleared.
     */
    private void onTourLoaded(Message msg, MsgContent ex) {
        HandleConfigData<List<PTZTourBean>> data = new HandleConfigData<>();
        if (msg.arg1 < 0 || ex.pData == null || !data.getDataObj(G.ToString(ex.pData), PTZTourBean.class)) {
            tourView.onLoadTours(null);
            if (msg.arg1 < 0) {
                tourView.onFailed(msg, ex, null);
            }
            return;
        }
        List<PTZTourBean> tours = data.getObj();
        if (tours.isEmpty()) {
            tourView.onTourCleared();
        } else {
            tourView.onLoadTours(tours.get(0));
        }
    }
}
