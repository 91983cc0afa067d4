/*
 * A point that also carries a radius, held in the public mRadius.
 */
package com.ui.controls.drawgeometry.model;

public class CircularPoints extends GeometryPoints
{
    public float mRadius;

    public CircularPoints(float x, float y, float radius) {
        super(x, y);

        mRadius = radius;
    }
}
