package com.sydevia.devset.tour.model.bean;

/**
 * One point of a tour: the id of the preset the camera turns to.
 */
public class TourBean {
    public int Id;
}
