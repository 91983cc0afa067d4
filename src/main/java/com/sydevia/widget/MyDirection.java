/*
 * Turns finger drags and pinch gestures reported by a host view into pan, tilt and zoom commands
 * sent through FunSDK to the device whose id DataCenter holds, and paints a direction arrow on a
 * transparent surface drawn above the video. The host must call onInit with eight drawable ids
 * before use, then call onFingerTouchDown, onFingerTouchMove and onFingerTouchUp in that order.
 * Down records the anchor point and time; move picks a direction from the drag's slope and may
 * start or redirect a movement; up stops it, at once or after a delay for quick swipes. Surface
 * callbacks register and unregister this view with FunSDK, and the resulting user id travels with
 * every command. When the last move switched the classic mode flag off, the lift instead sends a
 * JSON electronic pan command built from the drag vector.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPElecPTZControl;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;
import com.ui.base.APP;
import com.sydevia.xinterface.PtzControlListener;

import java.util.Queue;

/**
 * Surface callbacks drive FunSDK registration, FunSDK results are answered with 0, and scale
 * callbacks issue zoom commands.
 */
public class MyDirection extends SurfaceView implements SurfaceHolder.Callback, IFunSDKResult, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Obtained in init; MyDraw locks its canvas, so onInit must have run first.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Handle from FunSDK.RegUser in surfaceCreated, reset to 0 on destroy; every device command
     * passes it.
     */
    private int mUserId;

    /**
     * Read in surfaceChanged and 0 until then, which makes the brightness and volume helpers
     * return early.
     */
    private int mWidth;
    private int mHeight;
    private Paint mPaint;
    /**
     * Eight decoded arrow images indexed by the drawing direction 0 to 7; mDirectiondb holds their
     * resource ids from onInit and needs at least eight entries, or the decode loop in init
     * throws.
     */
    private Bitmap[] mDirectionBp;
    private int[] mDirectiondb;
    /**
     * -1 clears the surface; 0 to 7 selects both a bitmap and its on-screen position in
     * DrawDirection.
     */
    private int mDirection = -1;
    /**
     * Last direction actually sent during a drag, so a later move resends only when the direction
     * changes.
     */
    private int mLastTimeDirection = -1;
    /**
     * Anchor of the current drag, set on touch down; mY also moves during brightness or volume
     * drags.
     */
    private float mX;
    private float mY;
    /**
     * Start point for the electronic pan vector; only touch down sets it, so the vector spans the
     * whole drag.
     */
    private float mLastMoveX;
    private float mLastMoveY;
    private Context mContext;

    private static final int PTZ_MOVE_H_TIME = 800;

    /**
     * Delay before a quick swipe's stop command is sent in onFingerTouchUp.
     */
    private static final int PTZ_MOVE_V_TIME = 800;

    /**
     * Speed passed with every zoom command issued from the scale callbacks.
     */
    private static final int PTZ_ZOOM_SPEED = 80;

    private PtzControlListener mPtzControlListener;

    public static final int PTZ_CTRL = 1;
    public static final int VOLUME_CTRL = 2;
    public static final int BRIGHTNESS_CTRL = 3;
    /**
     * 0 means no mode chosen yet; onFingerTouchUp resets it to 0.
     */
    private int curScreenCtrlType = 0;
    /**
     * Touch-down time, compared by isFastSliding against the lift time.
     */
    private long mPTZ_s_time;
    private long mPTZ_e_time;
    /**
     * True while a movement command is running; it separates starting a move from changing its
     * direction, and a stop clears it.
     */
    private boolean isPTZState;
    private int VideoScale = 1;
    private boolean isDisablePTZ;
    private ScaleGestureDetector gestureDetector;
    /**
     * Bounded to ten entries in init; setScaleQueue relies on offer failing once the queue is
     * full.
     */
    private Queue<Float> scaleQueue;
    private Window window;
    private WindowManager.LayoutParams wndLayoutParams;
    private AudioManager audioManager;
    /**
     * Brightness as a fraction 0 to 1, the baseline that vertical brightness drags are added to.
     */
    private float curBrightness = 0.5f;
    private int curVolume;
    private int maxVolume;
    private float maxBrightness;
    private boolean generalPTZ = true;    // 经典云台/电子云台 切换

    /**
     * Built lazily on the first electronic pan and reused afterwards, so fields set by one call
     * remain for the next.
     */
    private OPElecPTZControl opptzControl;
    private JSONObject Obj;


    /**
     * tan 70° is about 2.747; in electronicPTZ a slope |dy|/|dx| at or above it yields a pure up
     * or down command.
     */
    private final double MAX_RADIO = Math.tan((70.0 / 180) * Math.PI);  // 70 度，斜率
    /**
     * tan 20° is about 0.364; slopes at or below it give pure left or right, and slopes between
     * the two limits give a diagonal.
     */
    private final double MIN_RADIO = Math.tan((20.0 / 180) * Math.PI);  // 20 度，斜率

    /**
     * Numbers the four diagonals 1 to 4; value() returns the number.
     */
    public enum Direction {
        TOP_LEFT(1), TOP_RIGHT(2), BOTTOM_LEFT(3), BOTTOM_RIGHT(4);

        private int value = 0;

        Direction(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Neither constructor calls init, so onInit must follow before the view can draw or send zoom
     * commands.
     */
    public MyDirection(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Uses the view's own size rather than the width and height arguments.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mHeight = getHeight();
        mWidth = getWidth();
    }

    /**
     * Runs only after init has added this view as a surface callback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mUserId = FunSDK.RegUser(this);
    }

    /**
     * Requires mDirectiondb, so it is reached through onInit.
     */
    private void init() {
        //设置控件透明
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Drawing above the window and using a transparent format lets the video show through
        // wherever no arrow is painted.
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);

        mDirectionBp = new Bitmap[8];
        Resources res = getResources();
        for (int i = 0; i < 8; ++i) {
            mDirectionBp[i] = BitmapFactory.decodeResource(res, mDirectiondb[i]);
        }
        gestureDetector = new ScaleGestureDetector(mContext, this);
        // Capacity 10: offer returns false when the queue is full instead of blocking.
        scaleQueue = new LinkedBlockingDeque<>(10);


        // Brightness and window changes apply to the current activity's window; wndLayoutParams is
        // only filled when that window exists.
        window = APP.CurActive().getWindow();
        if (null != window) {
            wndLayoutParams = window.getAttributes();
        }
        audioManager = (AudioManager) APP.CurActive().getSystemService(Context.AUDIO_SERVICE);
        // Starting music volume, the baseline that vertical volume drags are added to.
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        try {
            // System brightness on a 0 to 255 scale becomes a fraction; for example 128 gives
            // about 0.502. If the setting is missing, the value stays 0.5.
            curBrightness = Settings.System.getInt(APP.CurActive().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / (float) 0xFF;
            Log.e("View", "curBrightness:" + curBrightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxBrightness = 1.0f;
    }

    public void onInit(int[] direction) {
        mDirectiondb = direction;
        init();
    }

    /**
     * After unregistering, the id becomes 0 until the surface is created again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        FunSDK.UnRegUser(mUserId);
        mUserId = 0;
    }

    /**
     * lockCanvas returns null while the surface is not ready, and then nothing is drawn or posted.
     */
    private void MyDraw() {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        Log.i("MyDirection", "Mydirection---->" + "canvas" + canvas + "mSurfaceHolder--->" + mSurfaceHolder);
        if (canvas == null) {
            return;
        }
        DrawDirection(canvas);
        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Places each arrow at an edge or corner from the stored size using integer division; with
     * mWidth 1080, direction 0 is drawn at x = (1080 - 53) / 2 = 513, y = 20. Index 0 is top
     * centre, 1 bottom centre, 2 left middle, 3 right middle, and 4 to 7 are the corners.
     */
    private void DrawDirection(Canvas canvas) {
        switch (mDirection) {
            case -1:
                onClear(canvas);
                break;
            case 0:
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 53) / 2, 20, mPaint);
                break;
            case 1:
                canvas.drawBitmap(mDirectionBp[mDirection], (mWidth - 53) / 2, mHeight - 75, mPaint);
                break;
            case 2:
                canvas.drawBitmap(mDirectionBp[mDirection], 20, (mHeight - 53) / 2, mPaint);
                break;
            case 3:
                canvas.drawBitmap(mDirectionBp[mDirection], mWidth - 75, (mHeight - 53) / 2, mPaint);
                break;
            case 4:
                canvas.drawBitmap(mDirectionBp[mDirection], 20, 20, mPaint);
                break;
            case 5:
                canvas.drawBitmap(mDirectionBp[mDirection], 20, mHeight - 75, mPaint);
                break;
            case 6:
                canvas.drawBitmap(mDirectionBp[mDirection], mWidth - 75, 20, mPaint);
                break;
            case 7:
                canvas.drawBitmap(mDirectionBp[mDirection], mWidth - 75, mHeight - 75, mPaint);
                break;
            default:
                break;
        }

    }

    /**
     * Only stores the value; nothing is redrawn until MyDraw runs.
     */
    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * The CLEAR mode wipes every pixel of the surface, leaving it fully transparent; invalidate
     * then requests a redraw of the view.
     */
    private void onClear(Canvas canvas) {
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    /**
     * A lift within 500 ms of touch down counts as fast; down at t and up at t + 300 returns true.
     */
    private boolean isFastSliding() {
        long curTime = System.currentTimeMillis();

        if ((mPTZ_s_time + 500) > curTime) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Resets both the anchor and the electronic start point to the down position and stamps the
     * time.
     */
    public void onFingerTouchDown(boolean bDisablePTZ, float curPosX, float curPosY) {
        mX = curPosX;
        mY = curPosY;
        mLastMoveX = mX;
        mLastMoveY = mY;
        mPTZ_s_time = System.currentTimeMillis();
    }

    /**
     * Direction code sent to FunSDK: 0 up, 1 down, 2 right and 3 left, as the inline comments
     * state, and 9 or 8 for zoom, matching setZoomIn and setZoomOut.
     */
    private int mPTZDirection;

    /**
     * The mode flag is stored so that onFingerTouchUp can choose the electronic path.
     */
    public void onFingerTouchMove(boolean bDisablePTZ, final float curPosX, float curPosY, boolean generalPTZ) {
        this.generalPTZ = generalPTZ;


        float absDx = Math.abs(curPosX - mX);
        float absDy = Math.abs(curPosY - mY);
        // A purely vertical drag gives absDx 0, so radio is Infinity and is treated as vertical.
        float radio = absDy / absDx;
        // Drags shorter than 50 px on both axes do nothing.
        if (absDy < 50 && absDx < 50) {
            return;
        }
        // Quadrant tests use strict comparisons, so a point on the anchor's row or column, such as
        // dx 80 and dy 0, matches no branch and keeps the previous mPTZDirection.
        if ((curPosY > mY) && (curPosX > mX)) {
            //若是斜率大于1.5那么判定是向下，否则向右
            if (radio > 1.5) {
                mPTZDirection = 1;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(0);
            } else {
                mPTZDirection = 2;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(1);
            }
        } else if ((curPosY > mY) && (curPosX < mX)) {
            //若是斜率大于1.5那么判定是向下，否则向左
            if (radio > 1.5) {
                mPTZDirection = 1;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(0);
            } else {
                mPTZDirection = 3;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(3);
            }

        } else if ((curPosY < mY) && (curPosX < mX)) {
            //若是斜率大于1.5那么判定是向上，否则向左
            if (radio > 1.5) {
                mPTZDirection = 0;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(2);
            } else {
                mPTZDirection = 3;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(3);
            }
        } else if ((curPosY < mY) && (curPosX > mX)) {
            //若是斜率大于1.5那么判定是向上，否则向右
            if (radio > 1.5) {
                mPTZDirection = 0;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(2);
            } else {
                mPTZDirection = 2;
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(1);
            }
        }

        System.out.println("mPTZDirection:" + mPTZDirection);

        // The type is set to PTZ_CTRL just before the switch, so from here the switch takes the
        // PTZ case.
        curScreenCtrlType = PTZ_CTRL;

        switch (curScreenCtrlType) {
            case PTZ_CTRL:
                if (generalPTZ) {
                    // Speed setting stored per device id, default 1; 0, 1 and 2 map to 0.5, 1 and
                    // 2, and any other value leaves the speed at 0.
                    int turn_around_speed = SPUtil.getInstance(getContext().getApplicationContext()).getSettingParam("turn_around_speed" + DataCenter.Instance().strOptDevID, 1);

                    double ptz_speed = 0.0;
                    if (turn_around_speed == 0) {
                        ptz_speed = 0.5;
                    } else if (turn_around_speed == 1) {
                        ptz_speed = 1;
                    } else if (turn_around_speed == 2) {
                        ptz_speed = 2;
                    }

                    // First qualifying move of a drag: stores the drawing direction, sends a start
                    // command with 0 as the fifth argument, and marks movement active.
                    if (bDisablePTZ && !isPTZState) {
                        setDirection(mPTZDirection);

                        // Left and right moves get twice the vertical multiplier; with setting 0,
                        // horizontal moves send (int) 2.0 = 2 and vertical moves send 1, and with
                        // setting 2 they send 8 and 4.
                        if (mPTZDirection == 2 || mPTZDirection == 3) {
                            FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (ptz_speed * 4), 0);
                        } else {
                            FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (ptz_speed * 2), 0);
                        }
                        isPTZState = true;
                        mLastTimeDirection = mPTZDirection;
                    } else if (bDisablePTZ) {
                        if (mPTZDirection != mLastTimeDirection) {
                            if (mPTZDirection == 2 || mPTZDirection == 3) {
                                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (ptz_speed * 4), 0);
                            } else {
                                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, (int) (ptz_speed * 2), 0);
                            }
                            mLastTimeDirection = mPTZDirection;
                        }
                    }
                }
            break;
            case BRIGHTNESS_CTRL:
                // mY jumps to the finger only when the helper reports a clamp, so later deltas are
                // measured from the limit.
                if (setScreenBrightness((mY - curPosY))) {
                    mY = curPosY;
                }
                break;
            case VOLUME_CTRL:
                if (setScreenVolume((mY - curPosY))) {
                    mY = curPosY;
                }
                break;
            default:
                // Chooses a mode by screen sixth for vertical drags: with mWidth 1080, x <= 180
                // selects brightness and x >= 900 selects volume.
                if (mPTZDirection == 1 || mPTZDirection == 0) {
                    if (curPosX <= mWidth / 6) {
                        curScreenCtrlType = BRIGHTNESS_CTRL;
                    } else if (curPosX >= mWidth * 5 / 6) {
                        curScreenCtrlType = VOLUME_CTRL;
                    } else {
                        curScreenCtrlType = PTZ_CTRL;
                    }
                } else {
                    curScreenCtrlType = PTZ_CTRL;
                }
                break;
        }
    }


    // 电子云台转向
    private void electronicPTZ(float curPosX, float curPosY, boolean generalPTZ) {

        if (opptzControl == null || Obj == null) {
            opptzControl = new OPElecPTZControl();
            Obj = new JSONObject();
            Obj.put("Name", "OPElecPTZControl");
            Obj.put("SessionID", "0x0000000001");
            Obj.put("OPElecPTZControl", opptzControl);
        }

        // For example, dx 100 and dy 50 give 0.5, which lies between the limits, so the result is
        // DirectionRightDown with pixels 100 and 50. If the lift point equals the start point,
        // radio is NaN, no branch matches, and the send still carries whatever the object already
        // held.
        float radio = Math.abs(curPosY - mLastMoveY) / Math.abs(curPosX - mLastMoveX);


        Log.i("zyy------", "  radio : " + radio + "   MAX_RADIO : " + MAX_RADIO + "  MIN_RADIO  : " + MIN_RADIO);
        if (curPosX > mLastMoveX && radio < MAX_RADIO) {
            if (curPosY > mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                opptzControl.setCommand(ArrowView.Direction.DirectionRightDown.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (curPosX - mLastMoveX));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (curPosY - mLastMoveY));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionRightDown);
            } else if (curPosY < mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                opptzControl.setCommand(ArrowView.Direction.DirectionRightUp.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (curPosX - mLastMoveX));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (mLastMoveY - curPosY));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionRightUp);
            } else {
                opptzControl.setCommand(ArrowView.Direction.DirectionRight.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (curPosX - mLastMoveX));
                opptzControl.getParameter().getPOINT().setPixelsY(0);
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionRight);
            }
        } else if (curPosX < mLastMoveX && radio < MAX_RADIO) {
            if (curPosY > mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                opptzControl.setCommand(ArrowView.Direction.DirectionLeftDown.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (mLastMoveX - curPosX));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (curPosY - mLastMoveY));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionLeftDown);
            } else if (curPosY < mLastMoveY && radio < MAX_RADIO && radio > MIN_RADIO) {
                opptzControl.setCommand(ArrowView.Direction.DirectionLeftUp.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (mLastMoveX - curPosX));
                opptzControl.getParameter().getPOINT().setPixelsY((int) (mLastMoveY - curPosY));
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionLeftUp);
            } else {
                opptzControl.setCommand(ArrowView.Direction.DirectionLeft.name());
                opptzControl.getParameter().getPOINT().setPixelsX((int) (mLastMoveX - curPosX));
                opptzControl.getParameter().getPOINT().setPixelsY(0);
                opptzControl.getParameter().setStep(4);
                if (mPtzControlListener != null)
                    mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionLeft);
            }
        } else if (curPosY > mLastMoveY) {
            opptzControl.setCommand(ArrowView.Direction.DirectionDown.name());
            opptzControl.getParameter().getPOINT().setPixelsX(0);
            opptzControl.getParameter().getPOINT().setPixelsY((int) (curPosY - mLastMoveY));
            opptzControl.getParameter().setStep(4);
            if (mPtzControlListener != null)
                mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionDown);
        } else if (curPosY < mLastMoveY) {
            opptzControl.setCommand(ArrowView.Direction.DirectionUp.name());
            opptzControl.getParameter().getPOINT().setPixelsX(0);
            opptzControl.getParameter().getPOINT().setPixelsY((int) (mLastMoveY - curPosY));
            opptzControl.getParameter().setStep(4);
            if (mPtzControlListener != null)
                mPtzControlListener.showDirectionArrow(ArrowView.Direction.DirectionUp);
        }

        // Serialised after the command and point have been filled in.
        String json = Obj.toJSONString();
        Log.i("zyy------", "json  :  " + json);
        FunSDK.DevCmdGeneral(mUserId, DataCenter.Instance().strOptDevID, 1402, "OPElecPTZControl", 0, 5000, json.getBytes(), -1, 0);
    }

    /**
     * 放大
     */
    public void setZoomIn(boolean isAdd) {
        // The fifth argument is 1 when isAdd is true, the value onFingerTouchUp sends on lift, and
        // 0 otherwise, the value moves send; speed is fixed at 4.
        FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, 9, isAdd ? 1 : 0, 4, 0);
    }

    /**
     * 缩小
     */
    public void setZoomOut(boolean isAdd) {
        // Same argument scheme as setZoomIn, with code 8.
        FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, 8, isAdd ? 1 : 0, 4, 0);
    }

    public void onFingerTouchUp(boolean bDisablePTZ, float curPosX, float curPosY) {
        // Stops only a movement that a drag started; the stop call repeats the direction with 1 as
        // the fifth argument.
        if (bDisablePTZ && isPTZState) {
            if (mPTZDirection == 0) {

            } else if (mPTZDirection == 1) {

            }

            // A quick swipe keeps moving for 800 ms before stopping; down at 0 and up at 300 sends
            // the stop at about 1100. The runnable reads mPTZDirection when it runs, not when it
            // is posted.
            if (isFastSliding()) {


                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 1, 4, 0);
                        setDirection(-1);
                        isPTZState = false;
                    }
                }, PTZ_MOVE_V_TIME);
            } else {
                FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 1, 4, 0);
                setDirection(-1);
                isPTZState = false;
            }

        } else if (curScreenCtrlType != PTZ_CTRL) {
            switch (curScreenCtrlType) {
                case VOLUME_CTRL:
                    break;
                case BRIGHTNESS_CTRL:
                    break;
                default:
                    break;
            }
        }

        // Clears the mode so the next drag starts undecided.
        curScreenCtrlType = 0;

        // Uses the flag from the last move; the electronic pan is sent once, on lift, not during
        // the drag.
        if (!generalPTZ) {
            electronicPTZ(curPosX, curPosY, generalPTZ);
        }
    }

    public void setVideoScale(int scale) {
        VideoScale = scale;
    }


    /**
     * Every branch returns the superclass result, so touches reaching this view produce no
     * commands here; the host drives the finger methods instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDisablePTZ) {
            return super.onTouchEvent(event);
        }

        if (event.getPointerCount() >= 2) {
            return super.onTouchEvent(event);
        }


        Log.i("MyDirection", "Mydirection---->" + event.getPointerCount() + "event-->" + event.getAction());

        return super.onTouchEvent(event);
    }

    /**
     * When the queue is full, the oldest factor is dropped and the new one added, then a majority
     * vote picks the zoom direction; for example, 6 of 10 factors >= 1 beats 10 / 2 = 5 and gives
     * 9. A 5 to 5 tie keeps the previous direction.
     */
    private void setScaleQueue(float curScale) {
        if (!scaleQueue.offer(curScale)) {
            scaleQueue.poll();
            scaleQueue.offer(curScale);
        }
        int ptz_value_9 = 0;
        int ptz_value_8 = 0;
        for (float ptz_value : scaleQueue) {
            if (ptz_value >= 1) {
                ptz_value_9++;
            } else {
                ptz_value_8++;
            }
        }

        if (ptz_value_9 > (scaleQueue.size() / 2)) {
            mPTZDirection = 9;
        } else if (ptz_value_8 > (scaleQueue.size() / 2)) {
            mPTZDirection = 8;
        }

        // Sent on every scale event, even when the vote changed nothing.
        FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, PTZ_ZOOM_SPEED, 0);
        isPTZState = true;
        Log.e("View", "setScaleQueue");
    }

    public void setDisablePTZ(boolean bDisablePTZ) {
        isDisablePTZ = bDisablePTZ;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.d("QQ", "EEEEEQ");

        // Until the queue holds six entries, each factor is sent directly; after that,
        // setScaleQueue votes.
        if (scaleQueue.size() <= 5) {
            scaleQueue.offer(detector.getScaleFactor());
            if (detector.getScaleFactor() >= 1) {
                mPTZDirection = 9;
            } else {
                mPTZDirection = 8;
            }
            FunSDK.DevPTZControl(mUserId, DataCenter.Instance().strOptDevID, 0, mPTZDirection, 0, PTZ_ZOOM_SPEED, 0);
            isPTZState = true;
            Log.e("View", "onScale");
        } else {

            setScaleQueue(detector.getScaleFactor());
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector keep delivering onScale events.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * distance_y is mY minus the finger's y, so dragging up is positive. With mHeight 1000,
     * baseline 0.5 and a 200 px upward drag, 0.7 is applied. curBrightness changes only when
     * clamped, and true is returned then.
     */
    private boolean setScreenBrightness(float distance_y) {
        if (mHeight <= 0) {
            return false;
        }

        float curTempBrightness = curBrightness + (distance_y / mHeight);
        boolean limitRegion = false;
        if (curTempBrightness < 0) {
            limitRegion = true;
            curTempBrightness = 0;
            curBrightness = curTempBrightness;
        } else if (curTempBrightness > maxBrightness) {
            limitRegion = true;
            curTempBrightness = maxBrightness;
            curBrightness = curTempBrightness;
        } else {

        }

        wndLayoutParams.screenBrightness = curTempBrightness;
        window.setAttributes(wndLayoutParams);

        return limitRegion;
    }


    /**
     * Same scheme as brightness, scaled to maxVolume. With maxVolume 15, mHeight 1000, baseline 5
     * and a 300 px upward drag, 15 * 0.3 = 4.5 truncates to 4, giving 9.
     */
    private boolean setScreenVolume(float distance_y) {
        if (mHeight <= 0) {
            return false;
        }
        boolean limitRegion = false;

        int curVolumeValue = curVolume + (int) (maxVolume * (distance_y / mHeight));
        if (curVolumeValue < 0) {
            limitRegion = true;
            curVolumeValue = 0;
            curVolume = curVolumeValue;
        } else if (curVolumeValue > maxVolume) {
            limitRegion = true;
            curVolumeValue = maxVolume;
            curVolume = curVolumeValue;
        } else {

        }

        // Flags 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolumeValue, 0);

        return limitRegion;
    }

    /**
     * May be null; every listener call above is guarded.
     */
    public void setPtzControlListener(PtzControlListener listener) {
        mPtzControlListener = listener;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

}
