/*
 * Captures nine pictures across a camera's horizontal pan range for a panorama. A run requests the
 * GoToPosition config, and onSuccess derives the pan spacing and starts step 0. Each step then
 * passes through three calls in order. commandPanorama sends a PTZ move tagged with the step.
 * onResult, on its reply, asks FunSDK to save a picture to a per-step file. OnFunSDKResult, on
 * that reply, records the path and commands the next step until step 8 hands the list to the view.
 */
package com.sydevia.devset.panoramic.presenter;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.GoToPositionBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPPanoramaPTZControlBean;
import com.lib.sdk.bean.StringUtils;
import com.mobile.main.MyApplication;
import com.sydevia.devset.panoramic.listener.PanoramicPTZContract;
import com.sydevia.manager.ConfigManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.utils.FileUtils;
import com.sydevia.xinterface.OnConfigViewExListener;

import java.io.File;
import java.util.ArrayList;

public class PanoramicPTZPresenter implements OnConfigViewExListener
        , IFunSDKResult, PwdErrorManager.OnRepeatSendMsgListener {

    /**
     * Nine pictures, numbered 0 to 8; the index PIC_NUM - 1 is the one that ends the run.
     */
    public static final int PIC_NUM = 9;
    private String devId;
    private Context context;
    private ConfigManager configManager;
    private PanoramicPTZContract.IPanoramicPTZView panoramicPTZView;
    private ArrayList<String> imgList = new ArrayList<String>();
    /**
     * Step last commanded; -1 means none, so no capture result matches it before a run starts or
     * after teardown.
     */
    private int stepPosition = -1;
    private int userId;
    private GoToPositionBean goToPositionBean;
    private int horStep;
    private int horOffset;
    private boolean isBeingCreated;

    public PanoramicPTZPresenter(Context context, String devId, PanoramicPTZContract.IPanoramicPTZView panoramicPTZView) {

        this.devId = devId;
        this.context = context;
        this.panoramicPTZView = panoramicPTZView;
        this.configManager = ConfigManager.getInstance(context, getClass().getName(), devId, this);
        this.configManager.setOnRepeatSendMsgListener(this);
    }

    public void createPanorama() {

        if (isBeingCreated) {
            return;
        }

        userId = FunSDK.GetId(userId, this);
        // A run taken up again (the retry after onRestart) starts its pictures anew.
        imgList.clear();

        configManager.sendCmd("GoToPosition", 1360, null, GoToPositionBean.class, true);
        isBeingCreated = true;
    }

    public void commandPanorama(int stepPosition) {

        if (userId == 0 || goToPositionBean == null) {
            return;
        }

        this.stepPosition = stepPosition;

        // Spreads the steps evenly: with horOffset 500, step 3 pans to 1500 and step 8 to 4000.
        horStep = horOffset * this.stepPosition;

        OPPPanoramaPTZControlBean oppPTZControlBean = new OPPPanoramaPTZControlBean();
        oppPTZControlBean.setCommand("GoToPosition");
        oppPTZControlBean.getParameter().getPoint().setLeft(horStep);
        oppPTZControlBean.getParameter().getPoint().setTop(goToPositionBean.getVerStart());
        // The step index is passed as the sequence value, which comes back in onResult as
        // msgContent.seq and names that step's file.
        configManager.sendCmd("OPPTZControl", 1400
                , HandleConfigData.getSendData("OPPTZControl", "0x08", oppPTZControlBean)
                , null, this.stepPosition, false, false, 10000);

        if (panoramicPTZView != null) {
            panoramicPTZView.loadingImage(this.stepPosition);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        System.out.println("stepPosition:" + stepPosition + " message.arg1:" + msgContent.seq);
        // Only the reply for the step currently commanded is taken; a late reply for any other
        // step is dropped.
        if (message.what == 5122 && stepPosition == msgContent.seq) {
            if (message.arg1 >= 0) {
                // createPanorama clears imgList, so a run taken up again holds only its own nine
                // paths.
                imgList.add(msgContent.str);
                if (msgContent.seq == PIC_NUM - 1) {
                    if (panoramicPTZView != null) {
                        panoramicPTZView.showPanormicPic(imgList);
                        panoramicPTZView.updateImage(msgContent.seq, msgContent.str);
                    }
                } else {
                    if (panoramicPTZView != null) {
                        panoramicPTZView.updateImage(msgContent.seq, msgContent.str);
                    }
                    commandPanorama(msgContent.seq + 1);
                }
            } else {
                // A failed capture stops the chain here; the cell is marked failed through a null
                // path and can be retried from the grid.
                Toast.makeText(context, FunSDK.TS("Create_Panorama_Failed"), Toast.LENGTH_LONG).show();
                if (panoramicPTZView != null) {
                    panoramicPTZView.updateImage(msgContent.seq, null);
                }
            }
        }
        return 0;
    }

    @Override
    public void onSuccess(String cmd, int msgId) {

        if (msgId == 2) {
            if (StringUtils.contrast(cmd, "GoToPosition")) {
                goToPositionBean = (GoToPositionBean) configManager.getConfig(cmd);

                if (goToPositionBean == null) {
                    return;
                }

                // Divides the horizontal range into eight gaps for nine pictures: horSteps 4000
                // gives horOffset 500. Integer division drops a remainder, so 4003 also gives 500
                // and step 8 stops at 4000.
                horOffset = goToPositionBean.getHorSteps() / 8;
                commandPanorama(0);
            }
        }
    }

    @Override
    public void onFailed(String cmd, int msgId) {

    }

    @Override
    public void onResult(Message message, MsgContent msgContent) {
        if (message != null && msgContent != null) {

            if (message.what == 5131 && StringUtils.contrast(msgContent.str, "OPPTZControl")) {
                if (message.arg1 >= 0) {
                    // The file is named by device and step, and an old file of that name is
                    // deleted first so a picture from an earlier run is not reused.
                    String file = MyApplication.PATH_PHOTO_TEMP + File.separator + devId + "_Panoramic_" + msgContent.seq + ".jpg";
                    if (FileUtils.isFileExist(file)) {
                        FileUtils.deleteFile(file);
                    }
                    // The step is forwarded as seq so OnFunSDKResult can match the saved picture
                    // against stepPosition.
                    FunSDK.DevOption(userId, devId, 3, null, 0, 0, 15000, 0, file, msgContent.seq);
                } else {
                    // A failed move ends the run and clears the flag, so createPanorama can start
                    // again; without it the guard would block every later start.
                    isBeingCreated = false;
                    Toast.makeText(context, FunSDK.TS("Create_Panorama_Failed"), Toast.LENGTH_LONG).show();
                    if (panoramicPTZView != null) {
                        panoramicPTZView.updateImage(msgContent.seq, null);
                    }
                }
            }
        }
    }

    @Override
    public void onSendMsg(int msgId) {

        // When the config manager resends request 1360, the whole run restarts through
        // createPanorama; the isBeingCreated guard makes this a no-op while a run is flagged.
        if(msgId == 1360){
           createPanorama();
        }
    }

    @Override
    public void onConfigViewReStart() {

        if (configManager != null) {
            configManager.addListener(getClass().getName(), this);
        }
    }

    @Override
    public void onConfigViewStop() {

        if (configManager != null) {
            configManager.removeListener(getClass().getName());
        }
    }

    @Override
    public void onConfigViewDestroy() {

        // Releases the SDK id and resets step and flag, so a later createPanorama starts a fresh
        // run and stale replies no longer match any step.
        FunSDK.UnRegUser(userId);
        userId = 0;
        stepPosition = -1;
        isBeingCreated = false;

        configManager.removeListener(getClass().getName());
    }
}
