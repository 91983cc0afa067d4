package com.ui.controls.drawgeometry.listener;

import com.ui.controls.drawgeometry.model.GeometryPoints;

import java.util.List;

/**
 * A view that draws an editable shape: the points it holds and a way to set them.
 */
public interface GeometryInterface {
    /** Every slot of the shape's point array (slots past the point count may be null). */
    GeometryPoints[] getAllPoints();

    /** The shape's vertices (the non-null points). */
    List<GeometryPoints> getVertex();

    /** Sets the shape from these points (their count gives the shape); they become its defaults. */
    void setGeometryPoints(GeometryPoints[] points);
}
