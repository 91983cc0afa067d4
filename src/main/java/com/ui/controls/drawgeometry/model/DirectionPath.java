/*
 * Base class for arrow markers drawn on a geometry. A subclass fills point arrays in
 * createDirection, and getDirectionPath then turns them into one reusable Path, adding the second
 * array only for TWO_WAY. In each array, point 0 is joined by a separate segment to each of points
 * 1, 2 and 3.
 */
package com.ui.controls.drawgeometry.model;

import android.graphics.Path;

public abstract class DirectionPath
{
    public static final int NO_DIRECTION = 0;
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = 2;
    public static final int TWO_WAY = 3;
    
    /**
     * AreaDirectionPath multiplies the first edge's length by these values: ARROW_RATIO gives the
     * barb length and ARROW_LINE_RATIO the shaft's half-length.
     */
    protected static final float ARROW_RATIO = 0.05f;
    protected static final float ARROW_LINE_RATIO = 0.1f;
    
    protected Path mDirectionPath;
    protected GeometryPoints[] mDirectionPoints1;
    protected GeometryPoints[] mDirectionPoints2;
    protected int mDirection = NO_DIRECTION;

    protected abstract boolean createDirection(GeometryPoints[] geometryPoints, int direction);

    /**
     * Returns null until createDirection has filled mDirectionPoints1, and also for TWO_WAY when
     * the second array is missing. The same Path object is reset and returned on every call, so a
     * caller that holds it sees it change.
     */
    public Path getDirectionPath() {
        if (mDirectionPoints1 == null) {
            return null;
        }

        if (mDirectionPath == null) {
            mDirectionPath = new Path();
        }

        mDirectionPath.reset();
        // Each moveTo back to point 0 starts a new segment, so the result is three strokes from
        // one point rather than a connected polyline.
        mDirectionPath.moveTo(mDirectionPoints1[0].x, mDirectionPoints1[0].y);
        mDirectionPath.lineTo(mDirectionPoints1[1].x, mDirectionPoints1[1].y);
        mDirectionPath.moveTo(mDirectionPoints1[0].x, mDirectionPoints1[0].y);
        mDirectionPath.lineTo(mDirectionPoints1[2].x, mDirectionPoints1[2].y);
        mDirectionPath.moveTo(mDirectionPoints1[0].x, mDirectionPoints1[0].y);
        mDirectionPath.lineTo(mDirectionPoints1[3].x, mDirectionPoints1[3].y);

        if (mDirection == TWO_WAY) {
            if (mDirectionPoints2 == null) {
                return null;
            }

            mDirectionPath.moveTo(mDirectionPoints2[0].x, mDirectionPoints2[0].y);
            mDirectionPath.lineTo(mDirectionPoints2[1].x, mDirectionPoints2[1].y);
            mDirectionPath.moveTo(mDirectionPoints2[0].x, mDirectionPoints2[0].y);
            mDirectionPath.lineTo(mDirectionPoints2[2].x, mDirectionPoints2[2].y);
            mDirectionPath.moveTo(mDirectionPoints2[0].x, mDirectionPoints2[0].y);
            mDirectionPath.lineTo(mDirectionPoints2[3].x, mDirectionPoints2[3].y);
        }

        return mDirectionPath;
    }
}
