/*
 * Records one drawing step: its points, a separately stored point count, and a direction value.
 * Plain getters and setters store and return the array reference exactly as it was given.
 */
package com.ui.controls.drawgeometry.model;

/** Drawing Operation History records */
public class OperationHistoryInfo
{
    private int pointsCount;
    private GeometryPoints[] operationPoints;
    private int direction;

    public GeometryPoints[] getOperationPoints() {
        return operationPoints;
    }

    public void setOperationPoints(GeometryPoints[] points) {
        operationPoints = points;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getPointsCount() {
        return pointsCount;
    }

    public void setPointsCount(int pointsCount) {
        this.pointsCount = pointsCount;
    }
}
