/*
 * Draws an editable shape held by a GeometryInfo on a transparent surface above the window, and
 * turns touches into edits of it: dragging the whole shape, moving one vertex, closing a free
 * polygon, rotating, and two-finger scaling. Each edit first changes the model and then calls
 * drawGeometry, which repaints the whole surface from that model. A first-finger press or a type
 * change pushes the current points to the model's history, and the RevokeStateListener is told
 * whether undo is possible. The shape is first built when the window gains focus, sized from the
 * view and the rotate icon.
 */
package com.ui.controls.drawgeometry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ui.controls.drawgeometry.listener.GeometryInterface;
import com.ui.controls.drawgeometry.model.GeometryInfo;
import com.ui.controls.drawgeometry.model.GeometryPoints;
import com.ui.controls.listener.RevokeStateListener;
import com.ui.libs.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DrawGeometry extends SurfaceView implements View.OnTouchListener, GeometryInterface {
    private RevokeStateListener mRevokeStateListener;
    private GeometryInfo mGeometryInfo;
    /**
     * touchDown sets this and touchMove reads it to choose the edit.
     */
    private int mOperationType = OPERATION_MOVE;//操作状态标志
    /**
     * Last finger position. touchMove takes offsets from it and then overwrites it on each step,
     * so each move applies only the change since the previous event.
     */
    private GeometryPoints mPoint;
    private SurfaceHolder mHolder;
    private Paint mPaint;
    /**
     * Drawable resource id whose bitmap is drawn at the operation point and whose size is passed
     * to createGeometry.
     */
    private int mRoateIco;
    private float mRotate;
    /**
     * Holds the colour value itself, which is read with getColor and given to setColor, and
     * blinking always returns to it.
     */
    private int mLineColorId;
    private static final String COLOR = "#ff3600";
    //移动
    private static final int OPERATION_MOVE = 0;
    //改变单个点
    private static final int OPERATION_CHANGE_ONE_POINTS = 1;
    //合并点
    private static final int OPERATION_MERGE = 2;
    //旋转点
    private static final int OPERATION_ROTATE = 3;
    /**
     * Set on each pinch move to sqrt(current spacing / spacing at second-finger down), so it is
     * measured from the start of the pinch and does not build up across moves.
     */
    private float mScale = 1.0f;//初始化缩放比例为1
    //最小缩放比例
    private static final float MIN_SCALE = 0.8f;
    //最大缩放比例
    private static final float MAX_SCALE = 2.0f;
    private boolean mIsShowPoint = true;
    private boolean mIsShowRotate = true;//加入点后是否显示旋转按钮和绘制点
    private boolean mIsSupportOperation = true;//是否支持操作
    /**
     * Makes the focus-time build run only once, and only after a non-zero type has produced a
     * shape.
     */
    private boolean mInit;
    //默认点
    private GeometryPoints mDefaultPoints[];
    /**
     * Saved by initDirection and restored by revertToDefaultPoints.
     */
    private int mDefaultDirection;
    private int mDirection;//警戒线逆向的方向(顶点的顺序)
    /**
     * Pinches whose fingers are 10 px apart or less are ignored, which keeps the ratio in
     * touchMove away from tiny divisors.
     */
    private static final float MIN_SPCE = 10f;
    private float preScale;


    public DrawGeometry(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DrawGeometry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DrawGeometry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The geometry is made first, so initAttributes can give it the type set in XML.
        mGeometryInfo = new GeometryInfo();
        // Load attributes
        initAttributes(attrs, defStyle);
        mHolder = getHolder();
        mPaint = new Paint();
        mPaint.setAlpha(100);//透明度
        // mLineColorId is valid here only because initAttributes ran above.
        mPaint.setColor(mLineColorId);//线条颜色
        mPaint.setStrokeWidth(3);//线条宽度
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);//抗锯齿

        setFocusable(true);//触摸焦点
        setOnTouchListener(this);
        // Together with the TRANSLUCENT format below, the surface sits above the window, and
        // cleared pixels show what lies beneath.
        setZOrderOnTop(true);//设置当前绘图层位于上层
        mHolder.setFormat(PixelFormat.TRANSLUCENT);//设置透明
        // A surface made anew (first shown, or back from the background) starts blank, so the
        // shape is drawn on it again.
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                drawGeometry();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // With no XML value, the type defaults to 0, which onWindowFocusChanged treats as no shape
        // to build.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DrawGeometry, defStyle,0);
        mRoateIco = a.getResourceId(R.styleable.DrawGeometry_rotate_ico, R.drawable.icon_rotate);
        mLineColorId = a.getColor(R.styleable.DrawGeometry_line_color, Color.parseColor(COLOR));
        int type = a.getInteger(R.styleable.DrawGeometry_geometry_type, 0);
        if (mGeometryInfo != null) {
            mGeometryInfo.setGeometryType(type);
        }
        // TypedArray must be recycled after reading.
        a.recycle();
    }

    /**
     * Only stores the value, unlike setDirection, which also updates the model and redraws.
     */
    public void initAlerLineDirection(int direction) {
        this.mDirection = direction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void drawGeometry() {
        // lockCanvas returns null while the surface does not exist, so calls made then draw
        // nothing; surfaceCreated draws the shape once the surface exists.
        Canvas canvas = mHolder.lockCanvas();//获取SurfaceHolder中的Canvas实例
        if (canvas == null) {//没有画布直接返回
            return;
        }
        // The surface is cleared twice, then the paint is switched to SRC so later drawing
        // replaces pixels, alpha included, instead of blending over what was there. SRC stays on
        // mPaint for the rest of the frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除画布
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        //绘制操作点
        if (mIsSupportOperation && mIsShowRotate) {
            if (mGeometryInfo.isSupportRotate()) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mRoateIco);
                canvas.drawBitmap(bitmap,
                        mGeometryInfo.getOperationPoints().x - bitmap.getWidth() / 2,
                        mGeometryInfo.getOperationPoints().y - bitmap.getWidth() / 2,
                        mPaint);
            }
        }

        Path path = mGeometryInfo.getPath();
        if (path != null) {
            // The path is drawn twice: a faint fill at alpha 50, then an outline at alpha 200. The
            // outline is dashed 4 on, 8 off only while editing is enabled.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(50);//透明度
            canvas.drawPath(path, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            if (mIsSupportOperation) {
                mPaint.setPathEffect(new DashPathEffect(new float[]{4, 8},1));
            }
            mPaint.setAlpha(200);
            canvas.drawPath(path, mPaint);
        }
        // Vertex dots have a radius of 10 px and are drawn without the dash effect, which is
        // cleared per dot.
        if (mIsShowPoint && mIsSupportOperation) {
            //绘制点(操作状态点)
            for (int i = 0; i < mGeometryInfo.getPointsCount(); i++) {
                GeometryPoints point = mGeometryInfo.getPoints(i);
                //不规则多边形未闭合时,第一个点画空心
                if (i == 0 && !mGeometryInfo.isClosed() &&
                        mGeometryInfo.getGeometryType() == 9) {
                    mPaint.setStyle(Paint.Style.STROKE);
                } else {
                    //警戒线,绘制方向点
                    if(mGeometryInfo.getGeometryType() == 2 &&
                            (mGeometryInfo.getDirection() == 1
                                    || mGeometryInfo.getDirection() == 2)) {
                        if (i == 0) {
                            mPaint.setColor(Color.GREEN);
                        } else {
                            mPaint.setColor(mLineColorId);
                        }
                    }
                    mPaint.setStyle(Paint.Style.FILL);
                }
                mPaint.setPathEffect(null);
                canvas.drawCircle(point.x, point.y, 10, mPaint);
            }
        }
        //绘制警戒线逆向箭头
        if (mGeometryInfo.getDirection() != 0) {
            Path directionPath = mGeometryInfo.getDirectionPath();
            if (directionPath != null) {
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(directionPath, mPaint);
            }
        }
        //撤销所有的绘制操作，并对画布进行刷新
        mHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Width and height are zero until layout, so the first window focus is used as the moment
        // a size is known. With type 0 nothing is built and mInit stays false, so a later focus
        // gain tries again.
        if (hasWindowFocus && !mInit) {
            if (mGeometryInfo.getGeometryType() != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mRoateIco);
                mGeometryInfo.createGeometry(mDefaultPoints, getWidth(), getHeight(),
                        bitmap.getWidth(), bitmap.getHeight());
                drawGeometry();
                bitmap.recycle();
                mInit = true;
            }
        }
    }

    /**
     * 记录开始选中的点
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //如果不支持操作，不响应触屏事件
        if (!mIsSupportOperation)
            return false;

        boolean result = false;//触屏事件是否需要继续传递,是返回false
        // ACTION_MASK strips the pointer-index bits, so second-finger presses and releases match
        // the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://第一个触点按下
                return touchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:// 第二个触点按下
                // The spacing at second-finger down is the baseline for the pinch ratio in
                // touchMove. Below MIN_SPCE the mode stays DRAG.
                oldDist = spacing(event);// 获取初始化两指间距
                if (oldDist > MIN_SPCE) {
                    mode = ZOOM;// 模式记为缩放模式
                }
                break;
            case MotionEvent.ACTION_MOVE://触点移动
                return touchMove(event);
            case MotionEvent.ACTION_UP://第一个触点松开
                touchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:// 多点触碰的情况下按下第二个点，释放此点之后，仍有按着屏幕的点
                // Mode 0 makes later moves with the remaining finger do nothing until a new
                // first-finger press.
                mode = 0;
                break;
        }
        return result;
    }

    private boolean touchDown(MotionEvent event) {
        //将当前绘制的点集合数据保存的历史栈中
        if (mGeometryInfo.addOpreationPointsToHistory()) {
            if(null != mRevokeStateListener){
                mRevokeStateListener.onRevokeEnable(true);
            }
        }
        //单点触摸为拖动模式
        mode = DRAG;
        mPoint = new GeometryPoints(event.getX(), event.getY());
        //判断是否移动操作点
        if (mGeometryInfo.pointIsIntersection(mPoint)) {
            if (mGeometryInfo.getGeometryType() == 9) {//不规则多边形
                if (mGeometryInfo.isSelectedFirstItem() &&
                        mGeometryInfo.getPointsCount() >= 3 &&
                        !mGeometryInfo.isClosed()) {//选中第一个点
                    mOperationType = OPERATION_MERGE;
                } else {//从第二个点开始就可以变换位置
                    mOperationType = OPERATION_CHANGE_ONE_POINTS;
                }
            } else {
                //改变其他.除去不规则多边形
                mOperationType = OPERATION_CHANGE_ONE_POINTS;
            }
            return true;
        }else if (!mGeometryInfo.pointInside(mPoint)) {
            //只能不规则多边形加点
            if (mGeometryInfo.getGeometryType() == 9 &&
                    !mGeometryInfo.isClosed()) {
                mGeometryInfo.addCustomPoints(mPoint);
                drawGeometry();
            }else if(mGeometryInfo.isRotate(mPoint)){//判断是否旋转操作
                mOperationType = OPERATION_ROTATE;
                return true;
            }
        }else {
            //移动
            mOperationType = OPERATION_MOVE;
            return true;
        }
        return false;
    }

    private static final int DRAG = 1;//拖动
    private static final int ZOOM = 2;//拉放
    private int mode;
    private float oldDist = 1f;

    private boolean touchMove(MotionEvent event) {
        if (mode == ZOOM) {
            float dist = spacing(event);
            // 如果连续两点距离大于10，则判定为多点模式
            if (dist > MIN_SPCE) {
                // Example: 100 px apart at second-finger down and 400 px now gives sqrt(4) = 2.0,
                // and 25 px gives 0.5. The redraw happens only when setScale reports that it
                // applied the value.
                mScale = (float) (Math.sqrt(dist / oldDist));
                if(mGeometryInfo.setScale(mScale)){
                    drawGeometry();
                }
            }
        } else if (mode == DRAG) {
            if (mOperationType == OPERATION_MOVE) {
                // Example: the last position (100, 100) and this event at (105, 98) move all
                // points by (5, -2), and (105, 98) then becomes the new reference.
                float offsetX = event.getX() - mPoint.x;
                float offsetY = event.getY() - mPoint.y;
                mGeometryInfo.moveAllPoints(offsetX, offsetY);
            } else if (mOperationType == OPERATION_CHANGE_ONE_POINTS) {
                mGeometryInfo.changeGeometry(mPoint);
            }
            // During a merge nothing is redrawn and mPoint is not updated, so touchUp still tests
            // the point where the first vertex was pressed.
            if (mOperationType != OPERATION_MERGE) {
                drawGeometry();
                mPoint.x = event.getX();
                mPoint.y = event.getY();
                // The rotation uses the new finger position, and its result shows at the next
                // redraw.
                if (mOperationType == OPERATION_ROTATE) {
                    mGeometryInfo.rotateCenterOfGeometry(mPoint);
                }
            }
        }
        return true;
    }

    private void touchUp(MotionEvent event) {
        // These are the same conditions that chose a merge in touchDown. Closing passes the first
        // vertex at index getPointsCount(), one past the last vertex.
        if (!mGeometryInfo.isClosed() &&
                mGeometryInfo.pointIsIntersection(mPoint) &&
                mGeometryInfo.getGeometryType() == 9 &&
                mGeometryInfo.isSelectedFirstItem() &&
                mGeometryInfo.getPointsCount() >= 3) {
            mGeometryInfo.setClosed(true);
            mGeometryInfo.changeGeometry(mGeometryInfo.getPointsCount(), mGeometryInfo.getPoints(0));
            drawGeometry();
        }
        // Cleared so the next gesture starts from its own press.
        mPoint = null;
    }

    // 计算两点之间的距离
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, and is reached only while ZOOM is set, which needs a second
        // finger. Example: (0, 0) and (30, 40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setGeometryType(int type) {
        // With null points the model builds the shape from the type alone.
        setGeometryType(type, null);
    }

    public boolean setGeometryType(int type, GeometryPoints[] points) {
        // Before layout the width is 0, so nothing changes and false is returned; the caller must
        // try again later. The icon is decoded only for its size and is recycled afterwards.
        // History is pushed before the type changes, so undo returns to the previous shape.
        if (getWidth() != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mRoateIco);
            if (mGeometryInfo.addOpreationPointsToHistory()) {
                if(null != mRevokeStateListener){
                    mRevokeStateListener.onRevokeEnable(true);
                }
            }
            mGeometryInfo.setGeometryType(type);
            mGeometryInfo.createGeometry(points, getWidth(), getHeight(),bitmap.getWidth(), bitmap.getHeight());
            drawGeometry();
            //释放图片资源
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return true;
        }
        return false;
    }

    public void retreatToPreviousOperationPoints() {
        // The redraw happens only when the model actually stepped back. Undo is disabled once the
        // history is empty, whether or not a step happened.
        if (mGeometryInfo.retreatToPreviousOperationPoints()) {
            drawGeometry();
        }
        if (!mGeometryInfo.hasOperationHistoryPoints()) {
            if(null != mRevokeStateListener){
                mRevokeStateListener.onRevokeEnable(false);
            }
        }
    }

    public void revertToDefaultPoints() {
        // History is cleared, and the shape is rebuilt from fresh clones so later edits cannot
        // alter the saved defaults. The type is set to the number of default points, and undo is
        // always disabled afterwards.
        mGeometryInfo.clearOpreationHistory();
        if (mDefaultPoints != null) {
            GeometryPoints geometryPoints[] = new GeometryPoints[mDefaultPoints.length];
            for (int i = 0; i < geometryPoints.length; i++) {
                try {
                    geometryPoints[i] = mDefaultPoints[i].clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            mDirection = mDefaultDirection;
            mGeometryInfo.setGeometryType(geometryPoints.length);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mRoateIco);
            mGeometryInfo.createGeometry(geometryPoints, getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
            mGeometryInfo.setDirection(mDirection);
            drawGeometry();
            bitmap.recycle();
        }
        if(null != mRevokeStateListener){
            mRevokeStateListener.onRevokeEnable(false);
        }
    }

    public void initDirection(int direction) {
        // The value is kept as the default that revert restores, then applied.
        mDefaultDirection = direction;
        setDirection(direction);
    }

    public void setDirection(int direction) {
        mDirection = direction;
        // The redraw happens only when the model reports that the direction changed.
        if(mGeometryInfo.setDirection(direction)){
            drawGeometry();
        }
    }

    public void setOnRevokeStateListener(RevokeStateListener listener){
        mRevokeStateListener = listener;
    }

    /**
     * Neither setter redraws, so the change shows at the next drawGeometry.
     */
    public void setShowPoint(boolean isShowPoint) {
        mIsShowPoint = isShowPoint;
    }

    public void setShowRotate(boolean isShowRotate){
        mIsShowRotate = isShowRotate;
    }

    public void rotateCenterOfPoints(float degrees) {
        if(degrees != 0){
            // Rotates about the view's center, using integer halves of the width and height. Zero
            // degrees only redraws.
            mGeometryInfo.rotateCenterOfPoints(new GeometryPoints(getWidth()/2,getHeight()/2),degrees);
            drawGeometry();
        }
        drawGeometry();
    }

    public void setSupportOperation(boolean supportOperation) {
        // False makes onTouch ignore touches, hides the dots and rotate icon, and makes the
        // outline solid at the next redraw.
        this.mIsSupportOperation = supportOperation;
    }

    @Override
    public GeometryPoints[] getAllPoints() {
        if (mGeometryInfo != null) {
            return mGeometryInfo.getAllPoints();
        }
        return null;
    }

    @Override
    public List<GeometryPoints> getVertex() {
        return mGeometryInfo.getAllPoint();
    }

    @Override
    public void setGeometryPoints(GeometryPoints points[]){
        // Null is ignored. Clones are kept as defaults, and the type becomes the point count. If
        // the view has no width yet, only the defaults are stored, and the focus-time build in
        // onWindowFocusChanged can use them.
        if (points != null) {
            mDefaultPoints = new GeometryPoints[points.length];
            for (int i = 0; i < points.length; i++) {
                try {
                    mDefaultPoints[i] = points[i].clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            setGeometryType(points.length, points);
        }
    }

    public void setLineColor(int colorId) {
        // Takes a colour value, not a resource id, and does not redraw.
        mLineColorId = colorId;
        mPaint.setColor(mLineColorId);
    }

    private Timer mTimer;//计时器
    private int mTwinkleCount;
    /**
     * Period between ticks. The first tick comes after 100 ms.
     */
    private final static int TWINKLE_TIME = 200;//一次闪烁的时间(毫秒为单位)
    private final static int MAX_TWINKLECOUNT = 20;//闪烁的总次数
    private final static int MIN_DISTANCE = 0;//手指下第一个点和上一个点的最小间距



    /**
     * Any running blink is cancelled, but mTwinkleCount is not reset, so a restart mid-blink
     * continues the count. Ticks run on the Timer thread: even counts show colorId, odd counts the
     * line colour. After 20 ticks, about 4 s, the timer stops, the count resets to 0 and the line
     * colour returns.
     */
    public void setTwinkle(final int colorId) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mTwinkleCount % 2 == 0){
                    //偶数闪
                    mPaint.setColor(colorId);
                }else {
                    mPaint.setColor(mLineColorId);
                }
                mTwinkleCount++;
                if(mTwinkleCount >= MAX_TWINKLECOUNT){
                    if(mTimer != null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mTwinkleCount = 0;
                    mPaint.setColor(mLineColorId);
                }
                drawGeometry();
            }
        },100,TWINKLE_TIME);
    }

}
