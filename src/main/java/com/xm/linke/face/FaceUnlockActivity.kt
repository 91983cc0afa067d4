/*
 * Unlocks the app by matching the user's face against feature data stored on the device, then
 * logging in with saved credentials. On create it registers with FunSDK, picks the stored user
 * name by login type, loads that user's saved features and sets itself as the detect and compare
 * callback of the FaceDetectView. Detection runs from onResume to onPause or until a comparison
 * ends it. A detected face goes from onDetectDone to compareFaceFeature, and onFeatureCompareDone
 * either starts the credential login or retries. The login's device-list result arrives in
 * OnFunSDKResult, which starts the push service, saves login settings and opens MainActivity.
 */
package com.xm.linke.face

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.mobile.base.BaseActivity
import com.mobile.base.ErrorManager
import com.mobile.main.DataCenter
import com.mobile.utils.SPUtil
import com.ui.controls.BtnColorBK
import com.ui.controls.XTitleBar
import com.xm.csee.R
import com.xm.linke.face.detect.utils.FaceFeatureIo
import com.xm.linke.face.detect.utils.HardwareSupportUtil
import com.xm.linke.face.detect.w.FaceDetectView
import com.sydevia.MainActivity
import com.sydevia.service.AlarmPushService
import java.util.Arrays

class FaceUnlockActivity : BaseActivity(), FaceDetectView.FaceDetectCallback,
    FaceDetectView.FaceFeatureCompareCallback, IFunSDKResult {

    /**
     * Stored feature vector for userName; null, empty or one-element arrays count as not collected
     * and keep detection from starting in onResume.
     */
    private var faceFeatureData: FloatArray? = null
    /**
     * True before the first failed comparison of a round: the first mismatch restarts detection
     * silently, the second shows the retry button and resets this to true.
     */
    var firstDetect = true
    /**
     * Id returned by FunSDK.RegUser; SysGetDevList is sent with it so its result reaches
     * OnFunSDKResult, and it must be unregistered exactly once on finish or destroy.
     */
    var handler = 0
    private var start: Long = 0
    protected var mWindowsManager: WindowManager? = null
    /**
     * Set in initActivity from settings by login type; stays empty for other login types, and is
     * also the settings key of the per-user face-unlock flag.
     */
    var userName = ""
    /**
     * Registration and settings loading happen here, before onResume, so faceFeatureData is ready
     * when onResume decides whether to start detection.
     */
    override fun MyOnCreate(savedInstanceState: Bundle?) {
        getWindowsInformation()
        setContentView(layoutRes())
        BaseActivity.InitItemLaguage(findViewById<FrameLayout>(R.id.unlock_face_detect))
        handler = FunSDK.RegUser(this)
        setLight(this)
        initActivity()
    }

    /**
     * Raises only this window's brightness to the maximum value 1, so the face is lit by the
     * screen.
     */
    fun setLight(context: Activity?) {
        val params = context?.window?.attributes?.apply {
            screenBrightness = 1f
        }
        context?.window?.attributes = params
    }

    override fun OnFunSDKResult(msg: Message?, msgContent: MsgContent?): Int {
        when (msg?.what) {
            // result of SysGetDevList
            5000 -> {
                loadingDlg.dismiss()
                // A negative arg1 is a failed login; the user stays on this page and the retry
                // button lets them scan again.
                if (msg!!.arg1 < 0) {
                    ErrorManager.Instance()
                        .ShowError(msg!!.what, msg!!.arg1, msgContent?.str, false)
                    findViewById<TextView>(R.id.result).text = FunSDK.TS("EE_DEV_NOT_LOGIN")
                    findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.VISIBLE
                    return 0
                }

                DataCenter.Instance().UpdateData(msgContent?.pData)

                // 启动报警推送服务
                val intent = Intent(this, AlarmPushService::class.java)
                // Stopping before starting makes the push service start again even if it was
                // already running.
                stopService(intent)
                startService(intent)

                // 记录自动登录信息
                var isAuto = SPUtil.getInstance(this)
                    .getSettingParam("user_is_checked_auto_login", true)
                SPUtil.getInstance(this).setSettingParam("user_is_auto_login", isAuto)
                SPUtil.getInstance(this).setSettingParam(
                    "last_login_type",
                    DataCenter.Instance().getLoginSType(this)
                )

                var intent1 = Intent(this, MainActivity::class.java);
                startActivity(intent1);
                finish()
            }
        }
        return 0
    }

    override fun onDetectStart() {
        findViewById<TextView>(R.id.result).text = "$userName,${FunSDK.TS("recgnize_face")}"
    }

    override fun onDetectStop() {

    }

    private fun initActivity() {

        findViewById<BtnColorBK>(R.id.text_activity_face_unlock_login_password)
            .setOnClickListener { finish() }

        findViewById<XTitleBar>(R.id.face_unlock_page_title).setLeftClick { finish() }
        findViewById<BtnColorBK>(R.id.face_detect_retry).text =
            FunSDK.TS("face_detect_retry")

        findViewById<BtnColorBK>(R.id.face_detect_retry).setOnClickListener {
            findViewById<FaceDetectView>(R.id.face_detect_view_unlock).startFaceDetect()
            findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.GONE
            findViewById<TextView>(R.id.error_tips).visibility = View.VISIBLE
        }

        when (DataCenter.Instance().getLoginSType(this)) {
            1 -> {
                userName = SPUtil.getInstance(this)
                    .getSettingParam("user_username", "")
            }
            5,
            6,
            7 -> {
                userName = SPUtil.getInstance(this)
                    .getSettingParam("user_sys_username_wechat", "")
            }
        }
        // A value of 1 under the user-name key means face unlock is on for this user; any other
        // value, including the default 0, hides the camera view and shows the closed prompt.
        if (SPUtil.getInstance(this).getSettingParam(userName, 0) == 1) {
            readLocalFaceFeature()
            initFaceDetector()
            // With face unlock on but no usable stored features, the same closed prompt is shown
            // after a toast.
            if (!validateFaceFeatureData()) {
                findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setVisibility(View.GONE)
                findViewById<TextView>(R.id.result).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.collect_face_close_prompt_iv).setVisibility(View.VISIBLE)
            }
        } else {
            findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setVisibility(View.GONE)
            findViewById<TextView>(R.id.result).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.collect_face_close_prompt_iv).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Unregisters here so onDestroy only needs to do it when the activity is destroyed without
     * finish().
     */
    override fun finish() {
        FunSDK.UnRegUser(handler)
        super.finish()
    }

    override fun onResume() {
        if (faceFeatureData != null && faceFeatureData!!.isNotEmpty()) {
            findViewById<FaceDetectView>(R.id.face_detect_view_unlock).startFaceDetect()
        }

        super.onResume()
    }

    override fun onPause() {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).stopFaceDetect()
        super.onPause()
    }

    private fun initFaceDetector() {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setFaceDetectCallbackCallback(this)
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).setFaceFeatureCompareCallback(this)

        // The camera rotation follows the current display rotation so frames reach the detector
        // upright.
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
            .setCameraRotation(HardwareSupportUtil.getDisplayRotation(this))
    }
    private fun validateFaceFeatureData(): Boolean {
        if (faceFeatureData == null || faceFeatureData!!.isEmpty()) {
            Toast.makeText(this, FunSDK.TS("collect_face_first"), Toast.LENGTH_SHORT).show()
            return false
        }
        // A single-element array is rejected like an empty one, so at least two values are needed
        // to compare.
        if (faceFeatureData!!.size == 1) {
            Toast.makeText(this, FunSDK.TS("collect_face_first"), Toast.LENGTH_SHORT).show()
            return false
        }

        println("face feature data size is " + faceFeatureData!!.size)
        return true
    }


    private fun readLocalFaceFeature() {
        faceFeatureData = FaceFeatureIo.readLocalFaceFeature(userName)
        Log.e("unlock", "face feature :" + Arrays.toString(faceFeatureData))
    }

    override fun onFeatureCompareDone(isSameOne: Boolean, score: Float) {
        // Detection stops first so no more frames produce callbacks while the result is handled or
        // the login runs.
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).stopFaceDetect()
        findViewById<TextView>(R.id.error_tips).text = ""
        if (isSameOne) {
            var ts = FunSDK.TS("recognition_success")
            // The login starts 1000 ms after success, leaving the success text on screen for that
            // time.
            Handler(Looper.getMainLooper()).postDelayed({
                this.cloudXMLoginByFace()
            }, 1000)
            findViewById<TextView>(R.id.result).text = ts
        } else {
            if (firstDetect) {
                findViewById<FaceDetectView>(R.id.face_detect_view_unlock).startFaceDetect()
                firstDetect = false
            } else {
                findViewById<BtnColorBK>(R.id.face_detect_retry).visibility = View.VISIBLE
                var ts = FunSDK.TS("recognition_failure")
                var mainHandler = Handler(Looper.getMainLooper())
                // Dismissal is posted to the main thread because this callback may come from
                // another thread; the dialog was shown by onDetectAnalysis on the second attempt.
                mainHandler?.post {
                    loadingDlg.dismiss()
                }
                firstDetect = true
                findViewById<TextView>(R.id.result).text = ts
            }

        }
    }

    override fun onDestroy() {
        findViewById<FaceDetectView>(R.id.face_detect_view_unlock).mFaceDetectPresent.disPosable()
        // When finishing, finish() has already unregistered the handler, so this avoids a second
        // UnRegUser.
        if (!isFinishing) {
            FunSDK.UnRegUser(handler)
        }
        super.onDestroy()
    }


    override fun onPreviewFrame(bitmap: Bitmap?) {
        findViewById<TextView>(R.id.error_tips).text = ""
    }

    override fun onDetectAnalysis() {
        // The loading dialog shows only on the second attempt; the silent first attempt shows
        // nothing.
        if (!firstDetect) {
            var mainHandler = Handler(Looper.getMainLooper())
            mainHandler?.post {
                loadingDlg.show()
            }
        }
    }

    override fun onDetectDone(respCode: Int, faceFeatures: Array<out FaceFeature>?, msg: String) {
        // A response code of 0 means a face was found; the first detected face is compared with
        // the stored features, and faceFeatures must then hold at least one entry.
        if (respCode == 0) {
            findViewById<TextView>(R.id.result).text = FunSDK.TS("recgnize_face")
            findViewById<FaceDetectView>(R.id.face_detect_view_unlock)
                .compareFaceFeature(
                    faceFeatureData,
                    faceFeatures!![0].featureId
                )
        }

        // The detector message is shown for every response code, success included.
        findViewById<TextView>(R.id.error_tips).text = msg
    }

    fun getWindowsInformation() {
        mWindowsManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val size = Point()
        // The display size is stored in the screen width and height fields inherited from
        // BaseActivity.
        mWindowsManager!!.defaultDisplay.getSize(size)
        if (mWindowsManager != null) {
            mScreenWidth = size.x
            mScreenHeight = size.y
        }
    }

    private fun cloudXMLoginByFace() {
        FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010)
        var strUser = ""
        var pass = ""
        // Login type 1 and types 5 to 7 read different stored credential keys; any other type logs
        // in with empty strings.
        when (val loginSType = DataCenter.Instance().getLoginSType(this)) {
            1 -> {
                DataCenter.Instance().setLoginSType(1)
                strUser = SPUtil.getInstance(this)
                    .getSettingParam("user_username", "")
                pass = SPUtil.getInstance(this)
                    .getSettingParam("user_password", "")
            }

            5,
            6,
            7 -> {
                DataCenter.Instance().setLoginSType(loginSType)
                strUser = SPUtil.getInstance(this)
                    .getSettingParam("user_username_wechat", "")
                pass = SPUtil.getInstance(this)
                    .getSettingParam("user_password_wechat", "")
            }

        }

        // The device-list request is the login step; its result comes back as message 5000 in
        // OnFunSDKResult.
        FunSDK.SysGetDevList(handler, strUser, pass, 0)
    }

    private fun layoutRes(): Int {
        return R.layout.activity_face_unlock
    }

    override fun OnClicked(id: Int) {

    }

}
