package com.ui.controls.drawgeometry.model;

import com.ui.controls.drawgeometry.utils.GeometryUtils;

/**
 * The direction arrow of an alert line: across the line's midpoint, perpendicular to it. A line
 * has no inside, so forward points to the side at the left of the way from point 1 to point 0
 * and backward to the other side; two-way draws both.
 */
public class LineDirectionPath extends DirectionPath {
    @Override
    protected boolean createDirection(GeometryPoints[] linePoints, int direction) {
        mDirection = direction;
        if (linePoints == null || linePoints.length < 2 || linePoints[0] == null || linePoints[1] == null
                || mDirection == NO_DIRECTION) {
            return false;
        }

        float xCenter = (linePoints[0].x + linePoints[1].x) / 2;
        float yCenter = (linePoints[0].y + linePoints[1].y) / 2;
        float length = (float) Math.hypot(linePoints[0].x - linePoints[1].x, linePoints[0].y - linePoints[1].y);
        float angle = (float) GeometryUtils.getAngle(linePoints[0].x - linePoints[1].x, linePoints[0].y - linePoints[1].y);

        GeometryPoints point1 = GeometryUtils.getSameAngleDifferRadius((angle - 90 + 360) % 360, length * ARROW_LINE_RATIO, new GeometryPoints(xCenter, yCenter));
        GeometryPoints point2 = GeometryUtils.getSameAngleDifferRadius((angle + 90) % 360, length * ARROW_LINE_RATIO, new GeometryPoints(xCenter, yCenter));

        if (mDirection == DIRECTION_BACKWARD) {
            mDirectionPoints1 = arrow(point2, point1, (angle - 60 + 360) % 360, (angle - 120 + 360) % 360, length);
        } else {
            mDirectionPoints1 = arrow(point1, point2, (angle + 60) % 360, (angle + 120) % 360, length);
        }
        if (mDirection == TWO_WAY) {
            mDirectionPoints2 = arrow(point2, point1, (angle - 60 + 360) % 360, (angle - 120 + 360) % 360, length);
        }
        return true;
    }

    /** The arrow whose head is at tip: the shaft to tail and the two head lines. */
    private static GeometryPoints[] arrow(GeometryPoints tip, GeometryPoints tail, float leftAngle, float rightAngle, float length) {
        return new GeometryPoints[]{tip, tail,
                GeometryUtils.getSameAngleDifferRadius(leftAngle, length * ARROW_RATIO, new GeometryPoints(tip.x, tip.y)),
                GeometryUtils.getSameAngleDifferRadius(rightAngle, length * ARROW_RATIO, new GeometryPoints(tip.x, tip.y))};
    }
}
