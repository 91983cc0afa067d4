/*
 * Reads the camera's GoToPosition config when created and keeps the same nine-step pan spacing as
 * the capture presenter, so commandPanorama can send a PTZ move to any step from 0 to 8. Its SDK
 * id is taken in the constructor and released on teardown. SDK results are not acted on.
 */
package com.sydevia.devset.panoramic.presenter;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.GoToPositionBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPPanoramaPTZControlBean;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.manager.ConfigManager;
import com.sydevia.xinterface.OnConfigViewExListener;

import java.util.ArrayList;

public class ShowPanoramicPresenter implements OnConfigViewExListener, IFunSDKResult {

    public static final int PIC_NUM = 9;
    private String devId;
    private ConfigManager configManager;
    private ArrayList<String> imgList = new ArrayList<String>();
    private int userId;
    private GoToPositionBean goToPositionBean;
    private int horStep;
    private int horOffset;

    public ShowPanoramicPresenter(Context context, String devId) {

        this.devId = devId;
        // The id is taken once here, so after onConfigViewDestroy sets it to 0, commandPanorama
        // sends nothing for the rest of this object's life.
        userId = FunSDK.GetId(userId, this);
        this.configManager = ConfigManager.getInstance(context, getClass().getName(), devId, this);
        // Sent at construction; commandPanorama returns early until onSuccess has stored the bean.
        configManager.sendCmd("GoToPosition", 1360, null, GoToPositionBean.class, true);
    }

    public void commandPanorama(int stepPosition) {

        if (userId == 0 || goToPositionBean == null) {
            return;
        }

        // With horSteps 4000, horOffset is 500 and step 6 pans to 3000.
        horStep = horOffset * stepPosition;

        OPPPanoramaPTZControlBean oppPTZControlBean = new OPPPanoramaPTZControlBean();
        oppPTZControlBean.setCommand("GoToPosition");
        oppPTZControlBean.getParameter().getPoint().setLeft(horStep);
        oppPTZControlBean.getParameter().getPoint().setTop(goToPositionBean.getVerStart());
        // The step index goes as the sequence value of the request.
        configManager.sendCmd("OPPTZControl", 1400
                , HandleConfigData.getSendData("OPPTZControl", "0x08", oppPTZControlBean), null, stepPosition, true);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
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

                // Eight gaps between nine positions; integer division drops any remainder.
                horOffset = goToPositionBean.getHorSteps() / 8;
            }
        }
    }

    @Override
    public void onFailed(String cmd, int msgId) {

    }

    @Override
    public void onResult(Message message, MsgContent msgContent) {

    }

    @Override
    public void onConfigViewReStart() {

        // Re-adds the listener removed by onConfigViewStop, so config replies are delivered again
        // after the screen resumes.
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

        FunSDK.UnRegUser(userId);
        userId = 0;

        configManager.removeListener(getClass().getName());
    }
}
