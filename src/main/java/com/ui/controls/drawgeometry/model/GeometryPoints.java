package com.ui.controls.drawgeometry.model;

/**
 * A point of a shape in view coordinates; radius is used by circles (the point is the centre)
 * and by the centre and handle points.
 */
public class GeometryPoints implements Cloneable {
    public float x;
    public float y;
    public float radius;

    public GeometryPoints() {
    }

    public GeometryPoints(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public GeometryPoints(float x, float y, float radius) {
        this(x, y);
        this.radius = radius;
    }

    /**
     * Keeps the point inside the drawing area 0..width, 0..height; a size of 0 (not known yet)
     * sets no limit on that axis.
     */
    public void checkLegality(float width, float height) {
        if (width > 0) {
            x = Math.max(0, Math.min(x, width));
        }
        if (height > 0) {
            y = Math.max(0, Math.min(y, height));
        }
    }

    @Override
    public GeometryPoints clone() throws CloneNotSupportedException {
        return (GeometryPoints) super.clone();
    }
}
