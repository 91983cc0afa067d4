package com.sydevia.devset.tour.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One tour of the config "Uart.PTZTour": its id and its points in the order the camera visits
 * them.
 */
public class PTZTourBean {
    public int Id;
    public List<TourBean> Tour = new ArrayList<>();
}
