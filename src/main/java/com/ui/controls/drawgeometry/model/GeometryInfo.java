/*
 * Holds one editable shape as screen coordinates and answers drawing and touch queries on it. The
 * shape can be a circle, a line segment, one of several fixed polygons, or a custom polygon built
 * from up to eight taps. Callers choose a type with setGeometryType, then createGeometry seeds
 * default or saved vertices, finds a bounding-box center and places a rotation handle beyond the
 * first vertex. Each vertex is kept twice: mPoints as shown, and mOriginalPoints with the rotation
 * mAngle removed. Moves, drags, scaling and undo keep both copies in step, while rotation rebuilds
 * mPoints from the unrotated copies. getPath, pointInside, pointIsIntersection and isRotate read
 * this shared state, and a stack of cloned vertex arrays lets edits be stepped back.
 */
package com.ui.controls.drawgeometry.model;

import android.graphics.Path;

import com.ui.controls.drawgeometry.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public class GeometryInfo {
    /**
     * The type value also sets the length of the vertex arrays made in setGeometryType, e.g.
     * GEOMETRY_RECTANGLE gives 4 slots, GEOMETRY_CUSTOM gives 9 and GEOMETRY_NULL gives empty
     * arrays.
     */
    public static final int GEOMETRY_NULL     = 0; /*--图形为空-*/
    public static final int GEOMETRY_CIRCULAR = 1; /*--圆形-*/
    public static final int GEOMETRY_LINE     = 2; /*--线段-*/
    public static final int GEOMETRY_TRIANGLE = 3; /*--三角形-*/
    public static final int GEOMETRY_RECTANGLE= 4; /*--矩形-*/
    public static final int GEOMETRY_PENTAGON = 5;/*--五边形-*/
    public static final int GEOMETRY_L        = 6;/*--L形状-*/
    public static final int GEOMETRY_AO       = 8; /*--凹多边形-*/
    public static final int GEOMETRY_CUSTOM   = 9; /*--自定义多边形-*/
    public static final int GEOMETRY_TRAPEZOID= 10;/*--梯形-*/
    public static final int GEOMETRY_TRAPEZOID_SMALL= 11;/*--梯形2-*/
    public static final int GEOMETRY_RECTANGLE_SMALL= 12;/*--小矩形-*/
    public static final int GEOMETRY_TRAPEZOID_NO_MATCH= 13;/*--不齐整梯形-*/

    /**
     * Custom polygons close on their eighth tap, and createGeometry accepts saved custom shapes of
     * 1 to 8 points.
     */
    public static final int MAX_CUSTOM_COUNT    = 8; /*--最大自定义数量-*/
    /**
     * Example: a first vertex 100 from the center and an icon width of 40 put the handle at 100 +
     * 40 + 30 = 170 from the center.
     */
    private static final int DISTANCE = 30; /*--手柄点在图形第一个点之外的额外距离-*/
    /**
     * Touch tolerance shared by the line hit test, vertex picking in pointIsIntersection and
     * handle hits in isRotate.
     */
    private static final int RADIUS = 50;/*--线段靠近点的位置阀值-*/

    /**
     * Rotation rebuilds mPoints from these by adding mAngle to each one's angle about the center,
     * so they must follow every vertex change that is not a rotation.
     */
    private GeometryPoints[] mOriginalPoints;/*--原始点坐标（未旋转）-*/
    private int mGeometryType = GEOMETRY_NULL; /*--图形类型-*/
    private GeometryPoints mCenterPoints; /*--中心点-*/
    private GeometryPoints mOperationPoints; /*--操作坐标-*/
    private GeometryPoints[] mPoints; /*--保存的坐标-*/
    private int mPointsCount; /*--图形存储的点的数量-*/
    private boolean mIsClosed; /*--点是否闭环-*/
    private Path mPath; /*--获取到的点连接成的Path-*/
    /**
     * Set by pointIsIntersection to the first vertex within RADIUS of a touch;
     * changeGeometry(GeometryPoints) edits that vertex, and while it is negative that call does
     * nothing.
     */
    private int mCheckedPointsItem = -1; /*--判断位置时选中的点位置-*/
    private float mIconWidth;   /*--图标宽度，用于计算手柄点距离-*/
    private static final int MIN_RADIUS = 200;/*-域绘制面积最小限制-*/
    private float mAreaWidth;/*-图形所占区域宽度-*/
    private float mAreaHeight;/*-图形所占区域高度-*/

    private float mAngle = 0;/*-图形旋转角度-*/
    /**
     * mAngle is measured relative to this angle, which createOperationGeometry recomputes from
     * vertex 0 of the unrotated copy.
     */
    private float mOriginalAngle;/*-图形未旋转前图形第一个点角度-*/
    private boolean isSupportRotate = false; /*-是否支持旋转-*/

    private float mScale; /*--图形缩放倍数--*/
    private float mMinRadius = MIN_RADIUS; /*--图形最小半径--*/
    /**
     * createGeometry sets this to the area width; setScale compares the center's half-diagonal
     * against it and against mMinRadius.
     */
    private float mMaxRadius; /*--图形最大半径--*/

    private int mDirection=0; /*--方向--*/
    private DirectionPath mDirectionPath; /*--方向相对点集合--*/

    /**
     * Used as a stack: addOpreationPointsToHistory pushes a snapshot and
     * retreatToPreviousOperationPoints pops the newest one.
     */
    private List<OperationHistoryInfo> mOperationHistoryList; /*--操作历史记录--*/

    /**
     * The arrays start empty because GEOMETRY_NULL is 0, so setGeometryType and createGeometry
     * must run before any point can be stored.
     */
    public GeometryInfo(){
        mPoints = new GeometryPoints[mGeometryType];
        mOriginalPoints = new GeometryPoints[mGeometryType];
        mCenterPoints = new GeometryPoints(0,0,0);
        mOperationHistoryList = new ArrayList<OperationHistoryInfo>();
    }
    /**
     * 设置图形类型
     * @param type
     */
    public void setGeometryType(int type){
        // reset restarts closure, rotation and the picked vertex. Direction, icon width, area size
        // and the history list carry over to the new type.
        reset();

        mGeometryType = type;
        mPoints = new GeometryPoints[mGeometryType];
        mOriginalPoints = new GeometryPoints[mGeometryType];
        mCenterPoints = new GeometryPoints(0,0,0);
        // Lines get a LineDirectionPath and every other type an AreaDirectionPath, which
        // createDirection later fills from mPoints.
        if(mGeometryType == GEOMETRY_LINE){
            mDirectionPath = new LineDirectionPath();
        }else{
            mDirectionPath = new AreaDirectionPath();
        }
    }

    public int getGeometryType() {
        return mGeometryType;
    }

    public GeometryPoints getCenterPoints() {
        return mCenterPoints;
    }

    public void setCenterPoints(GeometryPoints centerPoints) {
        mCenterPoints = centerPoints;
    }


    /**
     * Returns the internal array itself, including unused null slots past mPointsCount.
     */
    public GeometryPoints[] getAllPoints(){
        return mPoints;
    }

    /**
     * Positions at or past mPointsCount give null even when that slot holds a point.
     */
    public GeometryPoints getPoints(int position){
        if(mPoints != null && position < mPointsCount){
            return mPoints[position];
        }

        return null;
    }

    /**
     * Writes only below mPointsCount, so createGeometry sets the count before calling this.
     * mPoints keeps the caller's own object, while mOriginalPoints gets a clone.
     */
    private void setPoints(int position, GeometryPoints point){
        if(mPoints != null && position < mPointsCount){
            mPoints[position] = point;
            try {
                /*  --克隆方法，让修改mPoints时不改变
                    mOriginalPoints的值  -*/
                mOriginalPoints[position] = point.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shifting shown points, unrotated points, center and handle by the same offset leaves every
     * angle and the handle distance unchanged. mOperationPoints must already exist, which
     * createGeometry ensures.
     */
    public void moveAllPoints(float moveX, float moveY){
        for (GeometryPoints pointF: mPoints) {
            if(pointF != null){
                pointF.x += moveX;
                pointF.y+=moveY;
            }
        }
        for (GeometryPoints pointF: mOriginalPoints) {
            if(pointF != null){
                pointF.x += moveX;
                pointF.y+=moveY;
            }
        }
        mCenterPoints.x +=moveX;
        mCenterPoints.y +=moveY;
        mOperationPoints.x+=moveX;
        mOperationPoints.y+=moveY;
        if(mDirectionPath != null){
            mDirectionPath.createDirection(mPoints,mDirection);
        }
    }

    public void changeGeometry(GeometryPoints points){
        changeGeometry(mCheckedPointsItem, points);
    }

    /**
     * For a circle, the touch sets the radius to its distance from the fixed center, e.g. center
     * (400,300) and touch (400,450) give radius 150. For other types the vertex is replaced by the
     * passed object itself.
     */
    public void changeGeometry(int point, GeometryPoints nowPoints){
        if(point < 0){
            return;
        }
        // An index at or past the count skips the edit but still runs the recomputation below.
        if(point < mPointsCount){
            if(mGeometryType == GEOMETRY_CIRCULAR){
                mPoints[point].radius =
                        (float) Math.hypot(nowPoints.x-mPoints[point].x,
                                nowPoints.y-mPoints[point].y);
                mOriginalPoints[point].radius = mPoints[point].radius;
            }else{
                mPoints[point] = nowPoints;
            }
        }
        /*  --重新获取中心点-*/
        findCenterPoints();

        // Each unrotated copy takes its angle about the new center minus mAngle, wrapped into
        // 0..360. A vertex at 10 degrees with mAngle 30 gives -20 and is stored at 340, at the
        // same distance.
        for (int i = 0; i < mPointsCount; i++) {
            /*  --重新计算原始点坐标-*/
            float angle = (float) GeometryUtils.getAngle(mPoints[i].x - mCenterPoints.x, mPoints[i].y - mCenterPoints.y) - mAngle;
            if(angle < 0){
                angle += 360;
            }
            GeometryPoints p = GeometryUtils.getSameAngleDifferRadius(angle,
                    (float) Math.hypot(mPoints[i].x - mCenterPoints.x, mPoints[i].y - mCenterPoints.y),
                    mCenterPoints);
            mOriginalPoints[i] = p;
        }
        /*  --重新计算操作手柄-*/
        createOperationGeometry();
        // Rebuilt after the vertex edit so the direction path matches the new outline.
        if(mDirectionPath != null){
            mDirectionPath.createDirection(mPoints,mDirection);
        }
    }

    /**
     * 增加自定义多边形点
     * @param point
     * @return 是否可以增加
     */
    public boolean addCustomPoints(GeometryPoints point){
        // Only an open custom polygon accepts taps; a closed one or any other type returns false
        // and stores nothing.
        if(!(mGeometryType == GEOMETRY_CUSTOM && !mIsClosed)){
            return false;
        }
        // After setGeometryType(GEOMETRY_CUSTOM) the array has 9 slots, and the shape closes at 8
        // points, so this index stays in bounds. Both mPoints and an unrotated copy in
        // mOriginalPoints are written here.
        mPoints[mPointsCount] = point;
        try {
            mOriginalPoints[mPointsCount] = point.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        mPointsCount++;
        // The eighth point closes the shape, enables rotation and builds its center and handle;
        // findCenterPoints skips a shape until it is closed.
        if(mPointsCount >= MAX_CUSTOM_COUNT){
            mIsClosed = true;
            isSupportRotate = true;
            findCenterPoints();
            createOperationGeometry();
        }

        return true;
    }

    public Path getPath(){
        // With no vertices there is nothing to draw, so null is returned and the cached Path is
        // left as it was.
        if(mPointsCount <= 0){
            return null;
        }
        // One Path object is reused and reset on every call, so a Path returned earlier changes
        // with the next call.
        if(mPath == null){
            mPath = new Path();
        }
        mPath.reset();

        /*  --修正区域变动坐标-*/
        checkLegality();
        // A circle is drawn from its single point and radius. A custom shape stays an open
        // polyline until it closes, and drawing a closed one enables rotation.
        if(mGeometryType == GEOMETRY_CIRCULAR){
            mPath.addCircle(mPoints[0].x, mPoints[0].y, mPoints[0].radius, Path.Direction.CCW);
        } else if(mGeometryType == GEOMETRY_CUSTOM){
            mPath.moveTo(mPoints[0].x,mPoints[0].y);
            for (int i = 1; i < mPointsCount; i++) {
                if(mPoints[i] != null){
                    mPath.lineTo(mPoints[i].x,mPoints[i].y);
                }
            }
            if(mIsClosed){
                mPath.lineTo(mPoints[0].x,mPoints[0].y);
                isSupportRotate = true;
            }
        } else{
            // After moving to vertex 0, the loop runs from the last vertex down to 0, so the
            // outline is traced in reverse: for four vertices 0,3,2,1,0.
            mPath.moveTo(mPoints[0].x,mPoints[0].y);
            for (int i = mPointsCount-1; i < mPointsCount && i >=0; i--) {
                mPath.lineTo(mPoints[i].x,mPoints[i].y);
            }
            mPath.close();
        }
        mPath.close();
        return mPath;
    }

    /**
     * 修正区域变动坐标
     */
    private void checkLegality() {
        // Each shown and unrotated point is passed to GeometryPoints.checkLegality with the area
        // size, which only the five-argument createGeometry sets; null slots are skipped.
        for (GeometryPoints point : mPoints) {
            if(point!=null){
                point.checkLegality(mAreaWidth,mAreaHeight);
            }
        }
        for (GeometryPoints point : mOriginalPoints ) {
            if(point!=null){
                point.checkLegality(mAreaWidth,mAreaHeight);
            }
        }
    }



    /**
     * Circles and lines are tested directly. Every other type needs a closed outline, so an open
     * custom polygon never reports a hit.
     */
    public boolean pointInside(GeometryPoints positionPoint){
        boolean isOk = true;
        if(mGeometryType == GeometryInfo.GEOMETRY_CIRCULAR){
            return pointInCircular(positionPoint);
        } else if(mGeometryType == GeometryInfo.GEOMETRY_LINE){
            return pointInLine(positionPoint);
        } else {
            if(mIsClosed){
                return pointInGeometry(positionPoint);
            }
            isOk = false;
        }
        return isOk;
    }

    private boolean pointInCircular(GeometryPoints positionPoint){
        boolean isOk = false;
        do{
            float centerPointRadius;
            // True when the touch lies within any stored point's radius; for a circle this is its
            // one point.
            for (int i = 0; i < mPointsCount; i++) {
                centerPointRadius = (float) Math.hypot(positionPoint.x-mPoints[i].x,
                        positionPoint.y-mPoints[i].y);
                if(centerPointRadius <= mPoints[i].radius){
                    isOk = true;
                    break;
                }
            }
        }while(false);
        return isOk;
    }


    private boolean pointInLine(GeometryPoints positionPoint) {
        // Quick reject: the touch lies more than RADIUS past both endpoints on the same side in x
        // or y, i.e. outside the segment's box grown by RADIUS on every side.
        if (((positionPoint.x - mPoints[0].x > RADIUS) && (positionPoint.x - mPoints[1].x > RADIUS)) ||
                (((mPoints[0].x - positionPoint.x > RADIUS) && (mPoints[1].x - positionPoint.x > RADIUS))) ||
                ((positionPoint.y - mPoints[0].y > RADIUS) && (positionPoint.y - mPoints[1].y > RADIUS)) ||
                (((mPoints[0].y - positionPoint.y > RADIUS) && (mPoints[1].y - positionPoint.y > RADIUS)))) {

            return false;
        }

        // Vertical and horizontal segments are matched by distance along a single axis.
        if ((mPoints[1].x == mPoints[0].x) && (Math.abs(mPoints[0].x - positionPoint.x) < RADIUS)) {
            return true;
        }  else if ((mPoints[1].y == mPoints[0].y) && (Math.abs(mPoints[0].y - positionPoint.y) < RADIUS)) {
            return true;
        } else {
            // Otherwise the direction from endpoint 0 to the touch must be within 10 degrees of
            // the segment's direction. The min with 360 handles wrap-around, so a difference of
            // 355 counts as 5.
            float angleDiff = Math.abs((float) GeometryUtils.getAngle(mPoints[1].x - mPoints[0].x, mPoints[1].y - mPoints[0].y)
                    - (float) GeometryUtils.getAngle(positionPoint.x - mPoints[0].x, positionPoint.y - mPoints[0].y));
            return Math.min(angleDiff, 360 - angleDiff) < 10;
        }
    }

    /**
     * Crossing count: each edge from vertex i to the next (the last wraps to 0) counts when its x
     * span holds the touch and the touch's y is less than the edge's y at that x. An odd count
     * means inside.
     */
    private boolean pointInGeometry(GeometryPoints positionPoint){
        boolean isOk = false;
        int count = 0;
        double linePointX = 0;
        boolean pd;
        boolean pd1;
        boolean pd2;
        for (int i = 0; i < mPointsCount; i++ ) {
            // For a vertical edge the slope is set to 0, but pd1 and pd2 then need a <= x < a, so
            // such an edge never counts.
            if (mPoints[(i + 1) >= mPointsCount ? 0 : (i + 1)].x == mPoints[i].x) {
                linePointX = 0;
            } else {
                //计算斜率(y-y0)/（x-x0）
                linePointX = (mPoints[(i + 1) >= mPointsCount ? 0 : (i + 1)].y - mPoints[i].y)
                        / (mPoints[(i + 1) >= mPointsCount ? 0 : (i + 1)].x - mPoints[i].x);
            }
            //（x-x0）>=0
            pd1 = (mPoints[i].x <= positionPoint.x) && (positionPoint.x < mPoints[(i + 1) >= mPointsCount ? 0 : (i + 1)].x);
            //（x-x0）<0
            pd2 = (mPoints[(i + 1) >= mPointsCount ? 0 : (i + 1)].x <= positionPoint.x) && (positionPoint.x < mPoints[i].x);
            //y < ((y-y0)/（x-x0）)*(x-x0)+y0
            pd = positionPoint.y < ((linePointX) * (positionPoint.x - mPoints[i].x)) + mPoints[i].y;
            if ((pd1 || pd2) && pd) {
                count++;
            }
        }

        // Example: square (0,0),(0,10),(10,10),(10,0) and touch (5,5). Only the edge at y=10
        // counts (5 < 10), giving 1, so the touch is inside.
        if ((count % 2) != 0) {//%是取余数
            return true;
        }
        return isOk;
    }

    public boolean pointIsIntersection(GeometryPoints positionPoint){
        if(positionPoint == null){
            return false;
        }
        if(mGeometryType == GEOMETRY_CIRCULAR){
            if(Math.abs(Math.hypot(positionPoint.x - mPoints[0].x, positionPoint.y - mPoints[0].y) - mPoints[0].radius) <= 50 * 100){
                return true;
            }
        } else {
            // The first vertex within RADIUS wins and its index is recorded for changeGeometry.
            // The search ends at the first null slot.
            for (int i = 0; i < mPointsCount; i++) {
                if(mPoints[i] == null){
                    return false;
                }
                if(Math.hypot(positionPoint.x - mPoints[i].x, positionPoint.y - mPoints[i].y) <= RADIUS){
                    mCheckedPointsItem = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A saved array is used only when its length equals the type's vertex count; otherwise
     * defaults are laid out on the width by height area. Then center, handle and direction path
     * are rebuilt.
     */
    public void createGeometry(GeometryPoints[] points, int width, int height){
        boolean mIsCreateFromPoints = false;
        // Upper bound for growth in setScale.
        mMaxRadius = width;

        if(mGeometryType == GEOMETRY_LINE){
            // The count is set before setPoints in every branch, because setPoints ignores
            // positions at or past it.
            mPointsCount = 2;

            isSupportRotate = false;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // Default line runs from the upper right to the lower left quarter, e.g. 800x600
                // gives (600,150) to (200,450).
                setPoints(0,new GeometryPoints(width*3/4 , height/4));
                setPoints(1,new GeometryPoints(width/4 , height*3/4));
            }
        }else if(mGeometryType == GEOMETRY_TRIANGLE){
            mPointsCount = 3;
            mIsClosed = true;

            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // Vertices sit at 0, 240 and 120 degrees, a third of the height from the area
                // center, e.g. R 200 around (450,300) for 900x600. height/3 is integer division
                // before the float conversion.
                float R = height/3;
                setPoints(0,GeometryUtils.getSameAngleDifferRadius(0,
                        R, new GeometryPoints(width/2, height/2)));
                setPoints(1,GeometryUtils.getSameAngleDifferRadius(240,
                        R, new GeometryPoints(width/2, height/2)));
                setPoints(2,GeometryUtils.getSameAngleDifferRadius(120,
                        R, new GeometryPoints(width/2, height/2)));
            }
        }else if(mGeometryType == GEOMETRY_CIRCULAR){
            mPointsCount = 1;
            mIsClosed = true;

            // The circle's center is set here because findCenterPoints skips circles.
            mCenterPoints.x = width/2;
            mCenterPoints.y = height/2;


            isSupportRotate = false;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // Default circle has a radius of a quarter of the height, e.g. 150 for a height of
                // 600.
                setPoints(0,new GeometryPoints(width/2,height/2,height/4));
            }
        }else if(mGeometryType == GEOMETRY_RECTANGLE){
            mPointsCount = 4;
            mIsClosed = true;
            isSupportRotate = true;


            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // For 800x600 the default rectangle is (200,150),(200,450),(600,450),(600,150).
                setPoints(0, new GeometryPoints(width/4, height/4));
                setPoints(1, new GeometryPoints(width/4, height*3/4));
                setPoints(2, new GeometryPoints(width*3/4, height*3/4));
                setPoints(3, new GeometryPoints(width*3/4, height/4));
            }
        }else if(mGeometryType == GEOMETRY_PENTAGON){
            mPointsCount = 5;
            mIsClosed = true;
            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // Five vertices spaced 72 degrees apart, a third of the height from the center.
                float R = height/3;
                setPoints(0,GeometryUtils.getSameAngleDifferRadius(0,
                        R, new GeometryPoints(width/2, height/2)));
                setPoints(1,GeometryUtils.getSameAngleDifferRadius(288,
                        R, new GeometryPoints(width/2, height/2)));
                setPoints(2,GeometryUtils.getSameAngleDifferRadius(216,
                        R, new GeometryPoints(width/2, height/2)));
                setPoints(3,GeometryUtils.getSameAngleDifferRadius(144,
                        R, new GeometryPoints(width/2, height/2)));
                setPoints(4,GeometryUtils.getSameAngleDifferRadius(72,
                        R, new GeometryPoints(width/2, height/2)));
            }
        }else if(mGeometryType == GEOMETRY_L){
            mPointsCount = 6;
            mIsClosed = true;

            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // The bounding rectangle with its upper-right quarter cut away, traced as six
                // corners.
                setPoints(0, new GeometryPoints(width/4, height/4));
                setPoints(1, new GeometryPoints(width/4, height*3/4));
                setPoints(2, new GeometryPoints(width*3/4, height*3/4));
                setPoints(3, new GeometryPoints(width*3/4, height/2));
                setPoints(4, new GeometryPoints(width/2, height/2));
                setPoints(5, new GeometryPoints(width/2, height/4));
            }
        } else if (mGeometryType == GEOMETRY_AO) {
            mPointsCount = 8;
            mIsClosed = true;
            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // A rectangle with a notch cut into its right side between 2/5 and 3/5 of the
                // height, reaching in to half the width.
                setPoints(0, new GeometryPoints(width/4, height/5));
                setPoints(1, new GeometryPoints(width/4, height*4/5));
                setPoints(2, new GeometryPoints(width*3/4, height*4/5));
                setPoints(3, new GeometryPoints(width*3/4, height*3/5));
                setPoints(4, new GeometryPoints(width/2, height*3/5));
                setPoints(5, new GeometryPoints(width/2, height*2/5));
                setPoints(6, new GeometryPoints(width*3/4, height*2/5));
                setPoints(7, new GeometryPoints(width*3/4, height/5));
            }
        }else if(mGeometryType == GEOMETRY_TRAPEZOID){
            mPointsCount = 4;
            mIsClosed = true;
            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;

                // The top edge (width/3 to 2width/3) is shorter than the bottom edge (width/4 to
                // 3width/4).
                setPoints(0, new GeometryPoints(width/3, height/5));
                setPoints(1, new GeometryPoints(width/4, height*4/5));
                setPoints(2, new GeometryPoints(width*3/4, height*4/5));
                setPoints(3, new GeometryPoints(width*2/3, height*1/5));
            }
        }else if (mGeometryType == GEOMETRY_TRAPEZOID_SMALL){
            mPointsCount = 4;
            mIsClosed = true;
            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;

                // Same bottom as GEOMETRY_TRAPEZOID, but the top edge sits lower, at 2/5 of the
                // height.
                setPoints(0, new GeometryPoints(width/3, height*2/5));
                setPoints(1, new GeometryPoints(width/4, height*4/5));
                setPoints(2, new GeometryPoints(width*3/4, height*4/5));
                setPoints(3, new GeometryPoints(width*2/3, height*2/5));
            }
        }else if(mGeometryType == GEOMETRY_RECTANGLE_SMALL){
            mPointsCount = 4;
            mIsClosed = true;
            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                setPoints(0, new GeometryPoints(width/4, height/4));
                setPoints(1, new GeometryPoints(width/4, width/2));
                setPoints(2, new GeometryPoints(width*3/4, width/2));
                setPoints(3, new GeometryPoints(width*3/4, height/4));
            }
        }else if(mGeometryType == GEOMETRY_TRAPEZOID_NO_MATCH){
            mPointsCount = 4;
            mIsClosed = true;
            isSupportRotate = true;

            if(points != null && points.length == mPointsCount){
                mIsCreateFromPoints = true;
            }else{
                mIsCreateFromPoints = false;
                // The two parallel edges are offset against each other: top from width/4 to
                // 2width/3, bottom from 7width/24 to 3width/4.
                setPoints(0, new GeometryPoints(width/4, height/5));
                setPoints(1, new GeometryPoints(width*7/24, height*4/5));
                setPoints(2, new GeometryPoints(width*3/4, height*4/5));
                setPoints(3, new GeometryPoints(width*2/3, height*1/5));
            }
        }else if(points != null && points.length >= 1 && points.length <= MAX_CUSTOM_COUNT){
            mPointsCount = points.length;
            mIsClosed = true;

            isSupportRotate = true;

            mIsCreateFromPoints = true;
        }else{
            // Without usable saved points the shape starts open with one seed point, which
            // addCustomPoints treats as the first tap.
            mPointsCount = 1;
            mIsClosed = false;

            isSupportRotate = false;

            mIsCreateFromPoints = false;
            setPoints(0, new GeometryPoints(width/4, height/4));
        }

        // Reached only when a length check above passed, so points is non-null here.
        if(mIsCreateFromPoints){
            for (int i = 0; i < points.length; i++) {
                setPoints(i,points[i]);
            }
        }

        /* --查找中心点-*/
        findCenterPoints();

        createOperationGeometry();

        // Uses the stored direction, so a direction chosen before creation is applied to the new
        // outline.
        createDirection(mDirection);
    }

    public void createGeometry(int width, int height){
        createGeometry(null,width,height);
    }

    public void createGeometry(int width, int height, int iconWidth, int iconHeight) {
        this.mIconWidth = iconWidth;
        createGeometry(width, height);
    }

    /**
     * The area size is stored after creation; from then on getPath passes it to checkLegality.
     */
    public void createGeometry(GeometryPoints[] savedPoints, int width, int height, int iconWidth, int iconHeight) {
        mIconWidth = iconWidth;
        createGeometry(savedPoints, width, height);
        mAreaWidth=width;
        mAreaHeight=height;
    }
    /**
     * 重新设置手柄点坐标
     */
    private void createOperationGeometry() {
        /* --手柄点距离中心点的距离-*/
        float handleRadius = (float) (Math.hypot(mOriginalPoints[0].x-mCenterPoints.x, mOriginalPoints[0].y-mCenterPoints.y) + mIconWidth + DISTANCE);
        /*--获取手柄点和中心点之间的线段与x轴之间的夹角-*/
        mOriginalAngle = (float) GeometryUtils.getAngle(mOriginalPoints[0].x -
                mCenterPoints.x, mOriginalPoints[0].y - mCenterPoints.y);
        /*--图形绘制范围点角度补上原始角度偏差-*/
        float angle=(mOriginalAngle+mAngle)%360f;
        /*--取得手柄点-*/
        GeometryPoints pointF = GeometryUtils.getSameAngleDifferRadius(angle,handleRadius, mCenterPoints);
        // The handle object is created once and then updated in place, so a reference from
        // getOperationPoints follows it. Its radius field holds the handle's distance from the
        // center.
        if(mOperationPoints == null){
            mOperationPoints = new GeometryPoints(pointF.x, pointF.y, handleRadius);
        }else{
            mOperationPoints.x = pointF.x;
            mOperationPoints.y = pointF.y;
            mOperationPoints.radius = handleRadius;
        }
    }

    /**
     * 重新计算基础Path
     */
    private boolean createDirection(int direction) {
        // An open custom polygon gets no direction path. Otherwise the result of the direction
        // path's createDirection is passed back.
        if (mDirectionPath != null && !(mGeometryType == GEOMETRY_CUSTOM && !mIsClosed)) {
            return mDirectionPath.createDirection(mPoints, direction);
        }
        return false;
    }

    public int getPointsCount() {
        return mPointsCount;
    }

    public void setClosed(boolean isClosed) {
        mIsClosed = isClosed;
        // Closing a custom polygon this way enables rotation, but does not compute its center or
        // handle.
        if (mGeometryType == GEOMETRY_CUSTOM) {
            isSupportRotate = true;
        }
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    /**
     * 重置图形
     */
    private void reset(){
        mIsClosed = false;
        mCenterPoints = null;
        mOperationPoints = null;
        mOriginalPoints = null;
        mPoints = null;
        mPointsCount = 0 ;
        mPath = null;
        mCheckedPointsItem = -1;
        mOriginalAngle = 0;
        mAngle = 0;

        isSupportRotate = false;
    }

    /**
     * True only after pointIsIntersection picked vertex 0.
     */
    public boolean isSelectedFirstItem() {
        return mCheckedPointsItem == 0;
    }
    /**
     * 判断是不是点中操作点
     */
    public boolean isRotate(GeometryPoints positinoPoint) {
        // A handle hit needs rotation enabled and a touch within RADIUS of the handle.
        return isSupportRotate && (Math.hypot(positinoPoint.x - mOperationPoints.x,
                        positinoPoint.y - mOperationPoints.y) <= RADIUS);
    }

    public boolean isSupportRotate() {
        return isSupportRotate;
    }

    public void setSupportRotate(boolean isSupportRotate) {
        this.isSupportRotate = isSupportRotate;
    }

    /**
     * 绕着中心点旋转
     */
    public void rotateCenterOfGeometry(GeometryPoints nowPoint){
        // 计算半径
        float smallR=(float) Math.hypot(mOperationPoints.x-mCenterPoints.x,mOperationPoints.y-mCenterPoints.y);
        // The handle keeps its distance from the center and moves along the ray to the touch: a
        // handle at 170 with a touch at 340 lands halfway along. mAngle is then the handle's angle
        // minus mOriginalAngle, wrapped into 0..360.
        float bigR=(float)Math.hypot(nowPoint.x-mCenterPoints.x,nowPoint.y-mCenterPoints.y);
        // 转换坐标
        mOperationPoints.x=(nowPoint.x-mCenterPoints.x)*smallR/bigR+mCenterPoints.x;
        mOperationPoints.y=(nowPoint.y-mCenterPoints.y)*smallR/bigR+mCenterPoints.y;
        /*--存储旋转角度（与图形的偏差）-*/
        mAngle=((float)GeometryUtils.getAngle(mOperationPoints.x - mCenterPoints.x,
                mOperationPoints.y - mCenterPoints.y)-mOriginalAngle+360)%360;

        // Each shown vertex is rebuilt from its unrotated copy at the same distance and angle plus
        // mAngle, so repeated drags do not pile up rounding error. A vertex exactly on the center
        // is left as it is.
        for (int i=0;i<mPointsCount;i++){
            System.out.println("----x:"+mOriginalPoints[i].x +"y:"+mOriginalPoints[i].y);
            System.out.println("----x2:"+mPoints[i].x +"y2:"+mPoints[i].y);
            float x = mOriginalPoints[i].x - mCenterPoints.x;
            float y = mOriginalPoints[i].y - mCenterPoints.y;
            if(x == 0 && y == 0){
                continue;
            } else{
                float oldAngle = (float) GeometryUtils.getAngle(x,y);
                float angel=(mAngle+oldAngle)%360f;
                float R= (float) Math.hypot(mOriginalPoints[i].x-mCenterPoints.x, mOriginalPoints[i].y-mCenterPoints.y);
                System.out.println("angle:"+mAngle+"oldAngle:"+oldAngle+"totalAngel:"+angel);
                GeometryPoints p=GeometryUtils.getSameAngleDifferRadius(angel,R,mCenterPoints);
                mPoints[i].x=p.x;
                mPoints[i].y=p.y;
            }
        }
        createDirection(mDirection);
    }

    /**
     * 绕着任意点旋转
     */
    public void rotateCenterOfPoints(GeometryPoints centerPoint, float angle){
        // Rotates by the passed angle about the given point, taking each angle from the unrotated
        // copy and each distance from the shown point. Neither mOriginalPoints nor the handle is
        // updated.
        for (int i = 0; i < mPointsCount; i++) {
            float oldAngle = (float) GeometryUtils.getAngle(mOriginalPoints[i].x - centerPoint.x, mOriginalPoints[i].y - centerPoint.y);
            mPoints[i] = GeometryUtils.getSameAngleDifferRadius((oldAngle+angle)%360f,(float)Math.hypot(mPoints[i].x-centerPoint.x,mPoints[i].y-centerPoint.y),centerPoint);
        }
        createDirection(mDirection);
    }

    /**
     * The center is the midpoint of the vertices' bounding box and its radius the half-diagonal:
     * box (200,150)-(600,450) gives (400,300) and 250. Circles, lines and open shapes keep their
     * current center.
     */
    private void findCenterPoints(){
        float[] xy = new float[4]; /*--[0,1]:最小x，y；[2,3]:最大x，y-*/
        if((mGeometryType != GEOMETRY_CIRCULAR) && (mGeometryType != GEOMETRY_LINE) && mIsClosed){
            xy[0] = mPoints[0].x;
            xy[1] = mPoints[0].y;
            xy[2] = mPoints[0].x;
            xy[3] = mPoints[0].y;
            float centerX = mCenterPoints.x;
            float centerY = mCenterPoints.y;
            // The scan stops at the first null slot, since arrays can be longer than the vertex
            // count (a trapezoid has 10 slots for 4 vertices).
            for (GeometryPoints mPoint : mPoints) {
                if(mPoint == null){
                    break;
                }
                if(xy[0] > mPoint.x){
                    xy[0] = mPoint.x;
                }
                if(xy[1] > mPoint.y){
                    xy[1] = mPoint.y;
                }
                if(xy[2] < mPoint.x){
                    xy[2] = mPoint.x;
                }
                if(xy[3] < mPoint.y){
                    xy[3] = mPoint.y;
                }
            }
            mCenterPoints.x = (xy[0] + xy[2]) / 2;
            mCenterPoints.y = (xy[1] + xy[3]) / 2;
            mCenterPoints.radius = (float) Math.hypot((xy[0] - xy[2]) / 2, (xy[1] - xy[3]) / 2);
        }
        return ;
    }

    /**
     * Before a handle exists, each call returns a new zero point that is not stored.
     */
    public GeometryPoints getOperationPoints() {
        if(mOperationPoints == null){
            return new GeometryPoints(0,0,0);
        }else{
            return mOperationPoints;
        }

    }

    /**
     * The direction is stored even when the rebuild is skipped for an open custom polygon, so it
     * takes effect later.
     */
    public boolean setDirection(int direction) {
        mDirection = direction;
        return createDirection(direction);
    }

    public boolean setScale(float newScale){
        // Lines, circles and unset shapes cannot be scaled.
        if(mGeometryType == GEOMETRY_NULL || mGeometryType == GEOMETRY_LINE || mGeometryType == GEOMETRY_CIRCULAR){
            return false;
        }

        // Growing stops once the radius exceeds mMaxRadius, and shrinking once it drops below
        // mMinRadius; the step that crosses the limit is still applied. A factor above 1 counts
        // as growing and one below 1 as shrinking.
        if(newScale > 1 && mCenterPoints.radius > mMaxRadius){
            return false;
        }

        if (newScale < 1 && mCenterPoints.radius < mMinRadius) {
            return false;
        }
        mScale = newScale;
        System.out.println("scale:"+newScale+"radius:"+mCenterPoints.radius);
        for (int i = 0; i < mPointsCount; i++) {
            float smallR=(float) Math.hypot(mPoints[i].x-mCenterPoints.x, mPoints[i].y-mCenterPoints.y);
            float oldAngle = (float) GeometryUtils.getAngle(mPoints[i].x - mCenterPoints.x, mPoints[i].y - mCenterPoints.y);
            // newScale acts as an area factor: distances are multiplied by its square root, so 4
            // doubles each vertex's distance from the center and 0.25 halves it. The center does
            // not move.
            float newRadius=(float)(smallR * Math.sqrt(newScale));
            /*--使用当前角度计算点坐标-*/
            mPoints[i] = GeometryUtils.getSameAngleDifferRadius(oldAngle,newRadius,mCenterPoints);
            /*--存储原始点并补偿旋转偏差-*/
            mOriginalPoints[i] = GeometryUtils.getSameAngleDifferRadius((oldAngle-mAngle+360)%360,newRadius, mCenterPoints);
        }
        // The handle is rebuilt before the center radius is scaled, which is fine because
        // createOperationGeometry uses only the center's x and y.
        createOperationGeometry();
        mCenterPoints.radius = (float) (mCenterPoints.radius * Math.sqrt(newScale));
        createDirection(mDirection);
        return true;
    }

    /**
     * Builds a new list of the non-null slots in order; the point objects are shared, not copied.
     */
    public List<GeometryPoints> getAllPoint(){
        List<GeometryPoints> points = new ArrayList<GeometryPoints>();
        for(int i = 0; i < mPoints.length; i++){
            if(mPoints[i] != null){
                points.add(mPoints[i]);
            }
        }
        return points;
    }

    public int getDirection() {
        return mDirection;
    }

    public Path getDirectionPath() {
        return mDirectionPath != null?mDirectionPath.getDirectionPath(): null;
    }

    public void clearOpreationHistory() {
        if(mOperationHistoryList != null){
            mOperationHistoryList.clear();
        }
    }

    /**
     * Each snapshot clones every point, so later edits leave it intact, and stores the direction
     * and vertex count with it.
     */
    public boolean addOpreationPointsToHistory() {
        if(mPoints != null && mPoints.length > 0 && mOperationHistoryList != null){
            OperationHistoryInfo info = new OperationHistoryInfo();
            GeometryPoints[] savePoints = new GeometryPoints[mPoints.length];
            for(int i = 0; i < savePoints.length; i++){
                try {
                    // Unused null slots are left null in the snapshot.
                    if(mPoints[i] == null) {
                        continue;
                    }
                    savePoints[i] = mPoints[i].clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            info.setOperationPoints(savePoints);
            info.setDirection(mDirection);
            info.setPointsCount(mPointsCount);
            mOperationHistoryList.add(info);
            return true;
        }
        return false;
    }
    /*--回退到上一次操作记录的点-*/
    public boolean retreatToPreviousOperationPoints() {
        // Undo takes the newest snapshot, last in, first out.
        if(mOperationHistoryList != null && mOperationHistoryList.size()-1 >= 0) {
            OperationHistoryInfo info = mOperationHistoryList.get(mOperationHistoryList.size()-1);
            if(info != null){
                GeometryPoints[] nowOperationPoints = info.getOperationPoints();
                if(nowOperationPoints != null) {
                    // The snapshot is removed from the history, so sharing its point objects is
                    // fine. The center, unrotated points and handle are rebuilt from the restored
                    // points.
                    mPoints = nowOperationPoints.clone();
                    mPointsCount = info.getPointsCount();
                    findCenterPoints();
                    // createOperationGeometry reads vertex 0, so it runs only when the restored
                    // shape has vertices.
                    if(mPointsCount > 0){
                        for (int i = 0; i < mPointsCount; i++) {
                            float angle = (float) GeometryUtils.getAngle(mPoints[i].x - mCenterPoints.x, mPoints[i].y - mCenterPoints.y) - mAngle;
                            if(angle < 0){
                                angle += 360;
                            }
                            mOriginalPoints[i] = GeometryUtils.getSameAngleDifferRadius(angle,
                                    (float) Math.hypot(mPoints[i].x - mCenterPoints.x, mPoints[i].y - mCenterPoints.y),
                                    mCenterPoints);
                        }
                        createOperationGeometry();
                    }
                    mOperationHistoryList.remove(info);
                    if(mDirectionPath != null){
                        mDirectionPath.createDirection(mPoints , mDirection);
                    }
                    return true;
                }
            }

        }
        return false;
    }

    public boolean hasOperationHistoryPoints() {
        // False when the history list is missing or empty.
        return mOperationHistoryList != null?!mOperationHistoryList.isEmpty():false;
    }

}
