/*
 * Pairs the capture screen's callbacks (step loading, step image, final image list) with a
 * presenter start method.
 */
package com.sydevia.devset.panoramic.listener;

import java.util.ArrayList;

public class PanoramicPTZContract {
    public interface IPanoramicPTZView {
        void loadingImage(int index);

        void updateImage(int stepPosition, String imgPath);

        void showPanormicPic(ArrayList<String> imgList);
    }

    public interface IPanoramicPTZPresenter {
        void createPanoramicPTZ();
    }
}
