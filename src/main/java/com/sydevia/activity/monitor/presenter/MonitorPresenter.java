/*
 * Loads a device's panorama PTZ parameters through ConfigManager with a "GoToPosition" request,
 * then gives the view the cached panorama bitmap and the horizontal step range. When the user
 * drags on the panorama, onSeleted maps the position to one of PIC_NUM cached slice images for
 * preview and sends an "OPPTZControl" move. Moves are throttled through horStep: -1 means idle,
 * otherwise it holds the newest requested step. While a command is in flight, new positions only
 * overwrite horStep, and onResult resends the newest one if it differs from the acknowledged
 * sequence. The lifecycle callbacks register or remove the ConfigManager listener and the SDK user
 * id.
 */
package com.sydevia.activity.monitor.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.GoToPositionBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPPanoramaPTZControlBean;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.ui.controls.PanoramaView;
import com.sydevia.activity.monitor.listener.MonitorContract;
import com.sydevia.manager.ConfigManager;
import com.sydevia.utils.FileUtils;
import com.sydevia.xinterface.OnConfigViewExListener;

import java.io.File;
import java.util.ArrayList;

public class MonitorPresenter implements OnConfigViewExListener, IFunSDKResult, PanoramaView.OnPanoramaViewListener {

    private MonitorContract.IMonitorView iMonitorView;
    private int userId;
    private ConfigManager configManager;
    /**
     * Number of panorama slice images; onSeleted clamps its slice index to 0..PIC_NUM-1.
     */
    public static final int PIC_NUM = 9;
    /**
     * -1 means no PTZ move is in flight; otherwise it holds the latest requested horizontal step.
     */
    private int horStep = -1;
    private String devId;
    private String faceModePath;
    /**
     * Read and written only through the synchronized accessors below.
     */
    private boolean isFaceChecking;
    private GoToPositionBean goToPositionBean;
    private int horOffset;
    private ArrayList<String> imgList = new ArrayList<>();

    public MonitorPresenter(Context context, MonitorContract.IMonitorView iMonitorView) {
        this.iMonitorView = iMonitorView;
        // userId is 0 before this call; commandPTZControl refuses to send while it is 0, which is
        // also the value set in onConfigViewDestroy.
        userId = FunSDK.GetId(userId, this);
        configManager = ConfigManager.getInstance(context, this.getClass().getName(), null, this);
        faceModePath = FileUtils.validateFaceModel(context);
    }

    /**
     * 获取全景云台参数
     */
    public void getPanoramicPTZ(String devId) {
        // Kept so the cached panorama file names can be built from it later.
        this.devId = devId;
        configManager.setDevId(devId);
        // The reply arrives asynchronously in onSuccess or onFailed, keyed by "GoToPosition".
        configManager.sendCmd("GoToPosition", 1360, null, GoToPositionBean.class, true);
    }

    /**
     * 控制全景云台移动
     *
     * @param horStep
     */
    private void commandPTZControl(int horStep) {
        // A step of 0 or more means a command is already pending, so the new step only replaces it
        // and onResult sends it once the current command is acknowledged.
        if (userId == 0 || this.horStep >= 0) {
            this.horStep = horStep;
            return;
        }
        this.horStep = horStep;
        OPPPanoramaPTZControlBean panoramaPTZControlBean = new OPPPanoramaPTZControlBean();
        panoramaPTZControlBean.setCommand("GoToPosition");
        panoramaPTZControlBean.getParameter().getPoint().setLeft(horStep);
        // The vertical position stays at verStart, so goToPositionBean must already be loaded;
        // onSeleted checks this before calling.
        panoramaPTZControlBean.getParameter().getPoint().setTop(goToPositionBean.getVerStart());
        // horStep is passed with the command, and onResult compares it with msgContent.seq to tell
        // whether the acknowledged move is the newest one.
        configManager.sendCmd("OPPTZControl", 1400, HandleConfigData.getSendData("OPPTZControl",
                "0x08", panoramaPTZControlBean), null, horStep, true, false);
    }

    @Override
    public void onFailed(String jsonName, int nType) {
        // Only type 2 results are handled; other types are ignored.
        if (nType == 2) {
            if (StringUtils.contrast(jsonName, "GoToPosition")) {
                if (iMonitorView != null)
                    iMonitorView.onShowPanorama(false, null, 0, 0);
            }
        }
    }

    @Override
    public void onSuccess(String jsonName, int nType) {
        if (nType == 2) {
            if (StringUtils.contrast(jsonName, "GoToPosition")) {
                goToPositionBean = (GoToPositionBean) configManager.getConfig(jsonName);
                if (goToPositionBean != null) {
                    // One eighth of the step range, for example 800 horizontal steps gives 100.
                    horOffset = goToPositionBean.getHorSteps() / 8;
                    //获取全景图
                    if (iMonitorView != null) {
                        // The stitched panorama is looked up as <temp dir>/<devId>_Panoramic.jpg.
                        // If the file is missing, the view is still told success but gets a null
                        // bitmap.
                        String panoramaPic = MyApplication.PATH_PHOTO_TEMP + File.separator + devId + "_Panoramic" + ".jpg";
                        Bitmap bitmap = null;
                        if (FileUtils.isFileExist(panoramaPic))
                            bitmap = BitmapFactory.decodeFile(panoramaPic);
                        iMonitorView.onShowPanorama(true, bitmap, goToPositionBean.getHorSteps(), goToPositionBean.getHorNow());
                    }
                }
            } else if (StringUtils.contrast(jsonName, "OPPTZControl")) {

            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onResult(Message message, MsgContent msgContent) {
        if (StringUtils.contrast(msgContent.str, "OPPTZControl")) {
            // Example: a move to 100 is in flight, then drags to 150 and 180 leave horStep at 180.
            // The ack for seq 100 sends 180, and the later ack for seq 180 resets horStep to -1.
            if (horStep >= 0 && horStep != msgContent.seq) {
                int tempHorStep = horStep;
                horStep = -1;
                commandPTZControl(tempHorStep);
            } else {
                horStep = -1;
            }
        }
    }

    @Override
    public void onConfigViewReStart() {
        if (configManager != null) {
            // Listener registration follows the view lifecycle, so results that arrive while
            // stopped are not delivered here.
            configManager.addListener(this.getClass().getName(), this);
        }
    }

    @Override
    public void onConfigViewStop() {
        if (configManager != null) {
            configManager.removeListener(this.getClass().getName());
        }
    }

    @Override
    public void onConfigViewDestroy() {
        // Resetting userId to 0 blocks any later commandPTZControl call from sending.
        FunSDK.UnRegUser(userId);
        userId = 0;
        configManager.removeListener(this.getClass().getName());
    }

    @Override
    public void onCreatePanorama(final android.graphics.Bitmap bitmap) {
    }

    @Override
    public void onStopTrackingTouch() {
        if (iMonitorView != null) {
            iMonitorView.onPanoramaPTZEnd();
        }
    }

    @Override
    public void onStartTrackingTouch() {
        if (iMonitorView != null) {
            iMonitorView.onPanoramaPTZStart();
        }
    }

    @Override
    public void onSeleted(int position) {
        if (iMonitorView != null && goToPositionBean != null) {
            //获取index
            int index = position * PIC_NUM / goToPositionBean.getHorSteps();
            index = index >= PIC_NUM ? PIC_NUM - 1 : index;
            // Slice files are named <devId>_Panoramic_<index>.jpg, separate from the full panorama
            // file.
            String panoramaPic = MyApplication.PATH_PHOTO_TEMP + File.separator + devId + "_Panoramic_" + index + ".jpg";
            iMonitorView.onPanoramaPTZMove(panoramaPic);
            // The preview path is sent first, so the image updates even when the move itself is
            // only queued.
            commandPTZControl(position);
        }
    }

    public String getFaceModePath() {
        return faceModePath;
    }

    public void setFaceModePath(String faceModePath) {
        this.faceModePath = faceModePath;
    }

    /**
     * Both accessors lock on the presenter, so a read always sees the latest written value.
     */
    public synchronized boolean isFaceChecking() {
        return isFaceChecking;
    }

    public synchronized void setFaceChecking(boolean faceChecking) {
        isFaceChecking = faceChecking;
    }
}
