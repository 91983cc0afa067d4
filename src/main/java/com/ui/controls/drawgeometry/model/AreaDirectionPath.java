/*
 * Builds an arrow marker for a polygon area, drawn across the midpoint of its first edge and
 * perpendicular to it. createDirection finds two points on either side of that midpoint and uses
 * isPointInGeometry to see which one lies inside the polygon. It then fills mDirectionPoints1,
 * plus mDirectionPoints2 for TWO_WAY, with a point 0, a shaft end and two barb ends, which the
 * inherited getDirectionPath strokes. The direction value decides which of the two perpendicular
 * points becomes point 0, where the barbs hang.
 */
package com.ui.controls.drawgeometry.model;

import com.ui.controls.drawgeometry.utils.GeometryUtils;

public class AreaDirectionPath extends DirectionPath {
    @Override
    protected boolean createDirection(GeometryPoints[] originPoints, int direction) {
        mDirection = direction;
        // 0 - geometryPoints cannot be a line, it should be a area.
        if (originPoints == null || originPoints.length == 0 || originPoints[0] == null || mDirection == NO_DIRECTION) {
            return false;
        }

        // One Way Direction
        if (mDirectionPoints1 == null) {
            // Allocated once and kept between calls; each direction branch below replaces its
            // entries with new point objects.
            mDirectionPoints1 = new GeometryPoints[4];
            // 1 - The starting point of the vector.
            mDirectionPoints1[0] = new GeometryPoints();
            // 2 - The end point of the vector
            mDirectionPoints1[1] = new GeometryPoints();
            // 3 - The hypotenuse of the triangles' arrow.
            mDirectionPoints1[2] = new GeometryPoints();
            // 4 - The hypotenuse of the triangles' arrow.
            mDirectionPoints1[3] = new GeometryPoints();
        }

        // Calculate the center point of the first side of the graphics
        float xCenter = (originPoints[0].x + originPoints[1].x) / 2;
        float yCenter = (originPoints[0].y + originPoints[1].y) / 2;
        // The edge length sets the arrow's scale. For an edge of 100, point1 and point2 lie 10
        // units either side of the midpoint (ARROW_LINE_RATIO), so the shaft is 20 long, and each
        // barb is 5 long (ARROW_RATIO).
        float centerPointLenght = (float) Math.hypot(originPoints[0].x - originPoints[1].x, originPoints[0].y - originPoints[1].y);
        float angle = (float) GeometryUtils.getAngle(originPoints[0].x - originPoints[1].x, originPoints[0].y - originPoints[1].y);

        // Calculate the points on both sides of the first side's center, perpendicular to it
        GeometryPoints point1 = GeometryUtils.getSameAngleDifferRadius((angle - 90 + 360) % 360, centerPointLenght * ARROW_LINE_RATIO, new GeometryPoints(xCenter, yCenter));
        GeometryPoints point2 = GeometryUtils.getSameAngleDifferRadius((angle + 90) % 360, centerPointLenght * ARROW_LINE_RATIO, new GeometryPoints(xCenter, yCenter));

        // Check whether it is inside the graphics
        boolean isInGeometry = isPointInGeometry(originPoints, point1);
        /* Create a single directioned arrow. */
        if (mDirection == DIRECTION_FORWARD) {
            // Point 0 is point1 when point1 tests inside, otherwise point2. The barb angles
            // angle+60 and angle+120 straddle angle+90, the angle used for point2, by 30 degrees
            // each, and the minus pair does the same around point1's angle, so the barbs always
            // lean back along the shaft.
            float leftAngle = 0;
            float rightAngle = 0;
            if (isInGeometry) {
                mDirectionPoints1[0] = point1;
                mDirectionPoints1[1] = point2;
                leftAngle = (angle + 60) % 360;
                rightAngle = (angle + 120) % 360;
            } else {
                mDirectionPoints1[0] = point2;
                mDirectionPoints1[1] = point1;
                leftAngle = (angle - 60 + 360) % 360;
                rightAngle = (angle - 120 + 360) % 360;
            }
            mDirectionPoints1[2] = GeometryUtils.getSameAngleDifferRadius(leftAngle, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            mDirectionPoints1[3] = GeometryUtils.getSameAngleDifferRadius(rightAngle, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
        }
        /* Create a single directioned arrow. */
        else if (mDirection == DIRECTION_BACKWARD) {
            // This mirrors the forward case: the point that was the shaft end there becomes point
            // 0 here, with the barb angle pairs swapped to match.
            float leftAngle = 0;
            float rightAngle = 0;
            if (isInGeometry) {
                mDirectionPoints1[0] = point2;
                mDirectionPoints1[1] = point1;
                leftAngle = (angle - 60 + 360) % 360;
                rightAngle = (angle - 120 + 360) % 360;
            } else {
                mDirectionPoints1[0] = point1;
                mDirectionPoints1[1] = point2;
                leftAngle = (angle + 60) % 360;
                rightAngle = (angle + 120) % 360;
            }
            mDirectionPoints1[2] = GeometryUtils.getSameAngleDifferRadius(leftAngle, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            mDirectionPoints1[3] = GeometryUtils.getSameAngleDifferRadius(rightAngle, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
        }
        else if (mDirection == TWO_WAY) {
            // Two Way Direction
            if (mDirectionPoints2 == null) {
                mDirectionPoints2 = new GeometryPoints[4];
                // 1 - The starting point of the vector.
                mDirectionPoints2[0] = new GeometryPoints();
                // 2 - The end point of the vector
                mDirectionPoints2[1] = new GeometryPoints();
                // 3 - The hypotenuse of the triangles' arrow.
                mDirectionPoints2[2] = new GeometryPoints();
                // 4 - The hypotenuse of the triangles' arrow.
                mDirectionPoints2[3] = new GeometryPoints();
            }
            // Two arrows share one shaft, with a barbed point at each end. The inside test is not
            // used, and each end takes the same barb angles the one-way branches give that point.
            mDirectionPoints1[0] = point1;
            mDirectionPoints1[1] = point2;
            mDirectionPoints1[2] = GeometryUtils.getSameAngleDifferRadius((angle + 60) % 360, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));
            mDirectionPoints1[3] = GeometryUtils.getSameAngleDifferRadius((angle + 120) % 360, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints1[0].x, mDirectionPoints1[0].y));

            mDirectionPoints2[0] = point2;
            mDirectionPoints2[1] = point1;
            mDirectionPoints2[2] = GeometryUtils.getSameAngleDifferRadius((angle - 60 + 360) % 360, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
            mDirectionPoints2[3] = GeometryUtils.getSameAngleDifferRadius((angle - 120 + 360) % 360, centerPointLenght * ARROW_RATIO, new GeometryPoints(mDirectionPoints2[0].x, mDirectionPoints2[0].y));
        }

        return true;
    }

    /**
     * An even-odd crossing test. For each edge from i to j, where the last vertex wraps to the
     * first, the result flips when point.x falls in the edge's half-open x span and the point lies
     * below the edge's line at that x. Vertical edges get slope 0, but their x span is empty, so
     * they never flip the result. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5),
     * only the top edge flips it, so the result is true.
     */
    private boolean isPointInGeometry(GeometryPoints[] polygonPoints, GeometryPoints point) {
        boolean result = false;

        int j;
        double d;
        for (int i = 0; i < polygonPoints.length; i++)
        {
            j = i + 1;
            if (j >= polygonPoints.length)
            {
                j = 0;
            }

            if (polygonPoints[j].x != polygonPoints[i].x) {
            	d = (polygonPoints[j].y - polygonPoints[i].y) / (polygonPoints[j].x - polygonPoints[i].x);
            } else {
            	d = 0;
            }

            boolean l = polygonPoints[i].x <= point.x && point.x < polygonPoints[j].x;
            boolean r = polygonPoints[j].x <= point.x && point.x < polygonPoints[i].x;
            boolean a = point.y < d * (point.x - polygonPoints[i].x) + polygonPoints[i].y;

            if ((l || r) && a) {
                result = !result;
            }
        }

        return result;
    }
}
