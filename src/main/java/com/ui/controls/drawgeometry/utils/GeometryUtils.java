/*
 * Converts between screen offsets and a clockwise angle in degrees measured from straight up, with
 * y growing downward. getSameAngleDifferRadius places a point at an angle and radius around a
 * center, and getAngle turns an offset back into that angle using getQuadrant. isRotate tests
 * whether a touch is near a point.
 */
package com.ui.controls.drawgeometry.utils;

import com.ui.controls.drawgeometry.model.GeometryPoints;

public class GeometryUtils {
	/**
	 * 得到与另一点有相同角度的点
	 * */
	public static GeometryPoints getSameAngleDifferRadius(float angle, float radius,GeometryPoints centerPoints) {
		// All four branches use the same formula, and an angle outside [0, 360) matches none,
		// which leaves the point at (0, 0). Example: angle 90, radius 10, center (100, 100) gives
		// (110, 100), and angle 0 gives (100, 90).
		GeometryPoints newPoints = new GeometryPoints(0, 0);
		if (angle >= 0 && angle < 90) {// 0 - 90
			newPoints.x = (float) Math.sin(Math.toRadians(angle)) * radius + centerPoints.x;
			newPoints.y = (float) Math.cos(Math.toRadians(angle)) * -1 * radius + centerPoints.y;
		} else if (angle >= 90 && angle < 180) {// 90 - 180
			newPoints.x = (float) Math.sin(Math.toRadians(angle)) * radius + centerPoints.x;
			newPoints.y = (float) Math.cos(Math.toRadians(angle)) * -1 * radius + centerPoints.y;
		} else if (angle >= 180 && angle < 270) {// 180 - 270
			newPoints.x = (float) Math.sin(Math.toRadians(angle)) * radius + centerPoints.x;
			newPoints.y = (float) Math.cos(Math.toRadians(angle)) * -1 * radius + centerPoints.y;
		} else if (angle >= 270 && angle < 360) {// 270 - 0
			newPoints.x = (float) Math.sin(Math.toRadians(angle)) * radius + centerPoints.x;
			newPoints.y = (float) Math.cos(Math.toRadians(angle)) * -1 * radius + centerPoints.y;
		}
		return newPoints;
	}

	public static double getAngle(double touchPointsX, double touchPointsY) {
		double angle = 0;
		double result;
		// asin(x / distance) is the signed angle from the vertical axis, and each quadrant maps it
		// clockwise from up. Examples: (10, -10) gives 45, (10, 10) gives 180 - 45 = 135, (-10,
		// 10) gives 225, and (-10, -10) gives 360 - 45 = 315. At (0, 0) the division is 0/0, so
		// the result is NaN.
		int quadrant = GeometryUtils.getQuadrant(touchPointsX, touchPointsY);//获取象限
		switch (quadrant) {
		case 1://sin值取正
			result = Math.asin(touchPointsX / Math.hypot(touchPointsX, touchPointsY));
			angle = result * 180 / Math.PI;
			break;
		case 2://sin值取正
			result = Math.asin(touchPointsX / Math.hypot(touchPointsX, touchPointsY));
			angle = 360 + result * 180 / Math.PI;
			break;
		case 3://sin值取负
			result = Math.asin(touchPointsX / Math.hypot(touchPointsX, touchPointsY));
			angle = 180 - result * 180 / Math.PI;
			break;
		case 4://sin值取负
			result = Math.asin(touchPointsX / Math.hypot(touchPointsX, touchPointsY));
			angle = 180 - result * 180 / Math.PI;
			break;
		}
		return angle;
	}

	public static boolean isRotate(GeometryPoints rotatePoints,GeometryPoints touchPoints) {
		//判断重心到手指是否在检测误差内
		if (rotatePoints != null && touchPoints != null) {
			double distance = Math.hypot((rotatePoints.x - touchPoints.x),(rotatePoints.y - touchPoints.y));
			// A distance of 50 px or less counts, and a null point gives false.
			if (distance <= 50) {
				return true;
			}
		}
		return false;
	}

	//判断象限
	public static int getQuadrant(double x, double y) {
		// Quadrants are numbered on screen axes: 1 is upper right, 2 upper left, 3 lower left and
		// 4 lower right, with zero counted as right and lower.
		if (x >= 0) {
			return y >= 0 ? 4 : 1;
		} else {
			return y >= 0 ? 3 : 2;
		}
	}
}
