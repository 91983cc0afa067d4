/*
 * Shows a three-by-three grid of the nine panorama pictures while PanoramicPTZPresenter captures
 * them, with a progress bar that doubles as the start button. The presenter calls loadingImage and
 * updateImage for each step. The adapter finds each cell by a tag set at bind time and keeps a
 * per-cell state, so only failed cells accept a tap to retry that step. When all nine are in,
 * showPanormicPic opens the panorama screen and closes this one. Leaving the screen tears the
 * presenter down in onStop, and coming back offers a retry prompt.
 */
package com.sydevia.devset.panoramic.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.ui.controls.PanoramaView;
import com.ui.controls.RotateView;
import com.ui.controls.SimpleProgressBar;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.panoramic.listener.PanoramicPTZContract;
import com.sydevia.devset.panoramic.presenter.PanoramicPTZPresenter;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.SquareImageView;

import java.util.ArrayList;

public class PanoramicPTZActivity extends BaseActivity implements PanoramicPTZContract.IPanoramicPTZView {

    private PanoramicPTZPresenter presenter;
    private RecyclerView recyclerView;
    private SimpleProgressBar progressBar;
    private PanoramicAdapter adapter;

    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_panoramic_ptz);
        initView();
        initData();
    }

    private void initView() {

        XTitleBar xTitleBar = (XTitleBar)findViewById(R.id.create_panoramic_ptz_title);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three columns give three rows for the nine cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PanoramicAdapter();
        recyclerView.setAdapter(adapter);

        progressBar = (SimpleProgressBar) findViewById(R.id.progress_bar);
        progressBar.setPbColorId(com.ui.libs.R.color.theme_color);
        progressBar.setOnClickListener(this);
        // Replaced by the step count once pictures arrive.
        progressBar.setText(FunSDK.TS("Create_Panorama"));
    }

    private void initData() {

        presenter = new PanoramicPTZPresenter(this, GetCurDevId(), this);
    }

    @Override
    public void OnClicked(int viewId) {

        // A tap while a run is flagged is ignored by createPanorama.
        if (viewId == progressBar.getId()) {
            presenter.createPanorama();
        }
    }

    @Override
    public void loadingImage(int stepPosition) {

        // Keeps the index inside the adapter's nine-entry state array.
        if (stepPosition < 9) {
            adapter.showLoadingView(stepPosition, true);
        }
    }

    @Override
    public void updateImage(int stepPosition, String imgPath) {

        if (stepPosition < 9) {

            // A failed step, sent with a null path, leaves the progress where it was but still
            // marks its cell.
            if (!StringUtils.isStringNULL(imgPath)) {
                // Step 2 gives 3/9 and a progress of about 0.33; step 8 fills the bar.
                progressBar.setProgress((stepPosition + 1) * 1.0f / 9);
                progressBar.setText((stepPosition + 1) + "/9");
            }

            adapter.updateImage(stepPosition, imgPath);
        }
    }

    @Override
    public void showPanormicPic(ArrayList<String> imgList) {
        Intent intent = new Intent(this, ShowPanormicActivity.class);
        intent.putStringArrayListExtra("imgList", imgList);
        startActivity(intent);
        // Finishing here means going back from the panorama screen skips the capture grid.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, which removes the listener, so config replies reach the presenter
        // only while the screen is in front.
        presenter.onConfigViewReStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The prompt waits 500 ms after restart. The teardown in onStop has ended the run, so
        // retry calls createPanorama for a fresh one, and the other button closes the screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                XMPromptDlg.onShow(PanoramicPTZActivity.this, FunSDK.TS("Operation_Interrupted_Retry"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.createPanorama();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onConfigViewStop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the SDK id and resets the presenter's run state whenever the screen is hidden;
        // onDestroy repeats the same teardown.
        presenter.onConfigViewDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onConfigViewDestroy();
    }

    class PanoramicAdapter extends RecyclerView.Adapter<PanoramicAdapter.PanoramicHolder> {

        private static final int UNINIT = 0;
        private static final int DOWNLOADING = 1;
        private static final int DOWNLOAD_OK = 2;
        private static final int DOWNLOAD_FAILED = 3;
        /**
         * One state per picture, all UNINIT at start; DOWNLOAD_FAILED is the only state a tap acts
         * on.
         */
        private int[] states = new int[PanoramicPTZPresenter.PIC_NUM];

        @Override
        public PanoramicHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_panoramic, parent, false);
            return new PanoramicHolder(view);
        }

        @Override
        public void onBindViewHolder(final PanoramicHolder holder, final int position) {

            // Tags let updateImage and showLoadingView find a cell's views by step index; a cell
            // not attached to the list is not found, and its views are left alone.
            holder.imageView.setTag("imageView:" + position);
            holder.rotateView.setTag("rotateView:" + position);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Retrying step n also resumes the chain, so after a success the presenter
                    // goes on through n+1 up to 8.
                    if (states[position] == DOWNLOAD_FAILED) {
                        presenter.commandPanorama(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {

            return states.length;
        }

        public void updateImage(int stepPosition, String imgPath) {

            SquareImageView imageView = (SquareImageView) recyclerView.findViewWithTag("imageView:" + stepPosition);

            // The state changes only when the cell's view is found; the spinner is hidden either
            // way.
            if (imageView != null) {

                if (!StringUtils.isStringNULL(imgPath)) {
                    imageView.setImageBitmap(PanoramaView.getDealWithBitmap(imgPath, imageView.getWidth(), imageView.getHeight()));
                    states[stepPosition] = DOWNLOAD_OK;
                } else {
                    imageView.setImageResource(R.drawable.local_video_play);
                    states[stepPosition] = DOWNLOAD_FAILED;
                }
            }

            showLoadingView(stepPosition, false);
        }

        public void showLoadingView(int stepPosition, boolean isShow) {

            RotateView rotateView = (RotateView) recyclerView.findViewWithTag("rotateView:" + stepPosition);
            if (rotateView != null) {
                rotateView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }

            if (isShow) {

                // Clears the placeholder of a failed cell when its step is retried.
                if (states[stepPosition] == DOWNLOAD_FAILED) {
                    SquareImageView imageView = (SquareImageView) recyclerView.findViewWithTag("imageView:" + stepPosition);

                    if (imageView != null) {
                        imageView.setImageBitmap(null);
                    }
                }
                // Marks the cell busy, so further taps do nothing until the result arrives.
                states[stepPosition] = DOWNLOADING;
            }
        }

        public class PanoramicHolder extends RecyclerView.ViewHolder {

            public RotateView rotateView;
            public SquareImageView imageView;

            public PanoramicHolder(View itemView) {
                super(itemView);

                if (itemView != null) {
                    imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
                    rotateView = (RotateView) itemView.findViewById(R.id.loadingView);
                }
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }
}
