package com.sydevia.devset.tour.listener;

import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.MsgContent;
import com.sydevia.devset.tour.model.bean.PTZTourBean;

/**
 * Groups the view and presenter interfaces of the tour panel: three points (presets kept for the
 * tour), each added, reset or deleted, and the tour started and stopped.
 */
public class TourContract {

    public interface ITourView {

        /**
         * Whether the panel still shows; results that come after it has gone are dropped.
         */
        boolean isActive();

        void showLoading(boolean cancel, String msg);

        void dismissLoading();

        /**
         * The tour of the device; null when it could not be read.
         */
        void onLoadTours(@Nullable PTZTourBean tour);

        /**
         * The device holds no tour.
         */
        void onTourCleared();

        void onTourAdded(int point);

        void onTourDeleted(int point);

        /**
         * The point now stands where the camera looks.
         */
        void onTourReseted(int point);

        void onTourStarted();

        void onTourStoped();

        void onTour360Started();

        void onTour360Stoped();

        /**
         * An operation failed: the SDK's answer (msg.arg1 the error) or a message.
         */
        void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String message);
    }

    public interface ITourPresenter {

        /**
         * Reads the tour of the device.
         */
        void getTour();

        /**
         * Keeps where the camera looks as the point's preset and puts the point in the tour at
         * index.
         */
        void addTour(int preset, int tourId, int index);

        /**
         * Takes the point out of the tour and clears its preset.
         */
        void deleteTour(int preset, int tourId);

        /**
         * Moves the point to where the camera looks now.
         */
        void resetTour(int preset, int tourId);

        void startTour(int tourId);

        void stopTour();

        /**
         * Turns the camera to a preset.
         */
        void turnPreset(int preset);

        /**
         * No result reaches the view any more.
         */
        void removeAllCallback();
    }
}
