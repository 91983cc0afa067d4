/*
 * Shows locally saved pictures and recordings in a two-page ViewPager, each page a four-column
 * grid with its own MediaRecyclerAdapter. On creation it scans the photo and video folders on an
 * IO thread, zips both results and hands them to the adapters on the main thread. The shared
 * FileUpdate instance then pushes newly written files into the matching list. A long press or the
 * title bar's right button enters edit mode, which swaps the host activity's bottom bar for a
 * delete/cancel/select-all/share menu; finishing a swipe to another page leaves edit mode. Tapping
 * an item outside edit mode opens it in the in-app player or an external viewer, chosen by
 * extension and SDK metadata.
 */
package com.sydevia.fragment.mediafragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseFragment;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.LocalVideoActivity;
import com.sydevia.fragment.mediafragment.timeheaderrecycler.ItemBean;
import com.sydevia.fragment.mediafragment.timeheaderrecycler.MediaItemBean;
import com.sydevia.fragment.mediafragment.timeheaderrecycler.MediaRecyclerAdapter;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.IndicatorView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so the four bottom-menu buttons and the title bar's right
 * icon all route into this fragment.
 */
public class MediaFragment extends BaseFragment implements ButtonCheck.OnButtonClickListener, XTitleBar.OnRightClickListener {

    private XTitleBar titleBar;

    //ViewPager页签选项
    private ViewPager viewPager;
    //ViewPager的页签指示器
    private IndicatorView indicatorView;

    //ViewPager的图片列表(页签一)
    private RecyclerView pictureList;
    /**
     * Adapter for page index 0; getCurrentListAdapter returns it whenever the pager shows the
     * first page.
     */
    private MediaRecyclerAdapter pictureListApt;
    //ViewPager的录像列表(页签二)
    private RecyclerView recordList;
    /**
     * Adapter for page index 1, the recordings page.
     */
    private MediaRecyclerAdapter recordListApt;


    //实时监测文件的变化
    private FileUpdate mFileUpdate;


    private RelativeLayout mBottomMenu;
    private ButtonCheck mBcDelete;
    private ButtonCheck mBcCancle;
    private ButtonCheck mBcSelect;
    private ButtonCheck mShare;

    /**
     * Passed to editAll by the select button and then flipped; toggleEditMode resets it to true on
     * entering edit mode, so the first press after entering passes true, the next false, and so
     * on.
     */
    private boolean needCheckAll = true;

    private View rootView;

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_main, container, false);

        // initView must run before initData, because the zip callback in initData writes into
        // pictureListApt and recordListApt, which initViewPager creates.
        initView(rootView);

        initData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the callbacks so the shared FileUpdate no longer scrolls or fills lists belonging
        // to a destroyed view.
        if (mFileUpdate != null) {
            mFileUpdate.setOnImageUpdateListener(null);
            mFileUpdate.setOnVideoUpdateListener(null);
        }
        super.onDestroyView();
    }

    private void initView(View root) {

        titleBar = root.findViewById(R.id.media_title);

        indicatorView = root.findViewById(R.id.indicator_view);
        viewPager = root.findViewById(R.id.media_view_pager);

        mBottomMenu = root.findViewById(R.id.media_edit_bottom);
        mBcDelete = root.findViewById(R.id.edit_delete);
        mBcCancle = root.findViewById(R.id.edit_cancle);
        mBcSelect = root.findViewById(R.id.edit_select);
        mShare = root.findViewById(R.id.edit_share);

        // All four buttons share one handler, which dispatches on the view id.
        mBcDelete.setOnButtonClick(this);
        mBcCancle.setOnButtonClick(this);
        mBcSelect.setOnButtonClick(this);
        mShare.setOnButtonClick(this);

        titleBar.setRightIvClick(this);

        initViewPager();
    }

    /**
     * viewpager中放入RecyclerView,每个RecyclerView单独使用一个适配器
     */
    private void initViewPager() {
        // The order views are added fixes the page indexes (0 pictures, 1 records) that
        // getCurrentListAdapter, the share branch and getPageTitle rely on.
        List<View> views = new ArrayList<>();

        View pictureView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);
        pictureList = pictureView.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        pictureList.setLayoutManager(gridLayoutManager);
        // Adapters start empty; initData fills them once the folder scan finishes.
        pictureListApt = new MediaRecyclerAdapter(getActivity(), new ArrayList<>());
        pictureList.setAdapter(pictureListApt);
        // Both lists share one listener, which resolves the adapter by the pager's current page
        // rather than by which list was tapped.
        pictureListApt.setOnMediaItemClickListener(onItemListener);

        views.add(pictureView);

        View recordView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);
        recordList = recordView.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getContext(), 4);
        recordList.setLayoutManager(gridLayoutManager1);
        recordListApt = new MediaRecyclerAdapter(getActivity(), new ArrayList<>());
        recordList.setAdapter(recordListApt);
        recordListApt.setOnMediaItemClickListener(onItemListener);
        views.add(recordView);

        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(views);
        viewPager.setAdapter(adapter);

        indicatorView.setupWithViewPager(viewPager);

        // lastPos is taken when a drag starts and newPos on selection; e.g. dragging from page 0
        // to 1 gives lastPos 0, newPos 1, so on settling to idle edit mode is cleared on both
        // adapters, while a drag that snaps back leaves them equal and keeps edit mode.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            int lastPos;
            int newPos;

            @Override
            public void onPageSelected(int position) {
                newPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    lastPos = viewPager.getCurrentItem();
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //说明换了页面
                    if (lastPos != newPos) {
                        //退出更改mode
                        if (pictureListApt.isEditMode()) {
                            toggleEditMode(pictureListApt, false);
                        }
                        if (recordListApt.isEditMode()) {
                            toggleEditMode(recordListApt, false);
                        }
                    }
                }
            }
        });


    }

    private void initData() {
        mFileUpdate = FileUpdate.getInstance();

        mFileUpdate.setOnImageUpdateListener(new FileUpdate.OnImageUpdateListener() {
            @Override
            public void onImageUpdate(int count, final String path) {
                // Each new file is built with the same createItemBean rules as the initial scan,
                // and the list scrolls back to position 0.
                if (pictureList != null)
                    pictureList.smoothScrollToPosition(0);
                if (pictureListApt != null) {
                    pictureListApt.addItem(createItemBean(path));
                }
            }
        });
        mFileUpdate.setOnVideoUpdateListener(new FileUpdate.OnVideoUpdateListener() {
            @Override
            public void onVideoUpdate(int count, final String path) {
                if (recordList != null)
                    recordList.smoothScrollToPosition(0);
                if (recordListApt != null) {
                    recordListApt.addItem(createItemBean(path));
                }
            }
        });

        // The wait dialog covers the asynchronous scan and is dismissed in onNext, onError and
        // onComplete, so it closes whether the scan succeeds or fails.
        APP.ShowWait();
        final long t1 = System.currentTimeMillis();
        //初始化所有文件
        Observable.zip(
                loadDatas(MyApplication.PATH_PHOTO, "jpg", "fyuv"),
                loadDatas(MyApplication.PATH_VIDEO, "mp4", "fvideo", "fyuv"),
                new BiFunction<List<ItemBean>, List<ItemBean>, Object>() {
                    @Override
                    public Object apply(List<ItemBean> pictures, List<ItemBean> records) throws Exception {
                        Log.d("ccy", "从文件夹读取文件耗时 = " + (System.currentTimeMillis() - t1) + ";文件总数 = " + (pictures.size() + records.size()));
                        // Both sources observe on the main thread, so this combiner runs there and
                        // may touch the adapters; the refresh itself happens in onNext.
                        pictureListApt.setData(pictures);
                        recordListApt.setData(records);
                        return 1;
                    }
                }
        )
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        pictureListApt.notifyDataSetChanged();
                        recordListApt.notifyDataSetChanged();
                        Log.d("ccy", "总耗时 = " + (System.currentTimeMillis() - t1));
                        APP.DismissWait();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        APP.DismissWait();
                    }

                    @Override
                    public void onComplete() {
                        APP.DismissWait();
                    }
                });
    }

    /**
     * Lists only the direct children of the folder, keeping regular files whose path ends with any
     * of the given suffixes (compared without a dot), and maps each file to an item bean.
     */
    private Observable<List<ItemBean>> loadDatas(String path, final String... suffix) {
        File fileDir = new File(path);
        // A missing folder still yields one empty list, so the zip in initData is never left
        // waiting on this source.
        if (!fileDir.exists()) return Observable.just(new ArrayList<ItemBean>());
        return Observable.just(fileDir)
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        // An empty or unlistable directory is dropped here; toList then emits an
                        // empty list rather than nothing.
                        File[] files = file.listFiles();
                        return file.isDirectory() && (files != null && files.length > 0);
                    }
                })
                .flatMap(new Function<File, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(File file) throws Exception {
                        return Observable.fromArray(file.listFiles());
                    }
                })
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) throws Exception {
                        if (file.isFile()) {
                            String filePath = file.getPath();
                            for (int i = 0; i < suffix.length; i++) {
                                if (filePath.endsWith(suffix[i])) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                })
                .map(new Function<File, ItemBean>() {
                    @Override
                    public ItemBean apply(File file) throws Exception {
                        return createItemBean(file.getPath());
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();

    }

    /**
     * Reads the SDK's JPEG EXIF header for every path, then derives two flags: canPlay is true for
     * .mp4, .fyuv and .fvideo, or for .jpg when a header was found; isFish is true only when the
     * header is an SDK_FishEyeFrameSW. For example, a .jpg whose header is a plain
     * SDK_FishEyeFrame gets canPlay true and isFish false.
     */
    private MediaItemBean createItemBean(String path) {
        MediaItemBean itemBean = new MediaItemBean(path);
        itemBean.setType(0);

        //是否可以播放和是否是魔眼图片
        SDK_FishEyeFrame fishEyeFrame = FunSDK.JPGHead_Read_Exif(itemBean.getPath());
        itemBean.canPlay = false;
        if (itemBean.getPath().endsWith(".mp4") || itemBean.getPath().endsWith(".fyuv") || itemBean.getPath().endsWith(".fvideo")) {
            itemBean.canPlay = true;
        } else if (itemBean.getPath().endsWith(".jpg")) {
            if (fishEyeFrame != null) {
                itemBean.canPlay = true;
            }
        } else {
            itemBean.canPlay = false;
        }


        itemBean.isFish = false;
        if (fishEyeFrame != null) {
            if (fishEyeFrame instanceof SDK_FishEyeFrameSW) {
                itemBean.isFish = true;
            }
        }

        return itemBean;
    }


    @Override
    public boolean onButtonClick(ButtonCheck view, boolean check) {
        MediaRecyclerAdapter listAdapter = getCurrentListAdapter();

        // Every branch except select-all ends by leaving edit mode.
        switch (view.getId()) {
            case R.id.edit_delete:
                // Files are deleted from disk first, then the same checked items are removed from
                // the adapter before edit mode is cleared.
                for (int i = 0; i < listAdapter.getCheckedItems().size(); i++) {
                    ItemBean itemBean = listAdapter.getCheckedItems().get(i);
                    FileUtils.deleteFile(itemBean.getPath());
                }
                listAdapter.deleteItems(listAdapter.getCheckedItems());
                toggleEditMode(listAdapter, false);
                break;
            case R.id.edit_cancle:
                toggleEditMode(listAdapter, false);
                break;
            case R.id.edit_select:

                listAdapter.editAll(needCheckAll);
                needCheckAll = !needCheckAll;
                break;
            case R.id.edit_share:

                // An empty selection only shows a tip. On page 0 all checked pictures are shared
                // together; on page 1 exactly one video can be shared, and two or more show a tip
                // instead. Edit mode is left in every case, including the tips.
                List<String> shareFiles = new ArrayList<>();
                for (int i = 0; i < listAdapter.getCheckedItems().size(); i++) {
                    shareFiles.add(listAdapter.getCheckedItems().get(i).getPath());
                }
                if (shareFiles.size() <= 0) {
                    Toast.makeText(mActivity, FunSDK.TS("share_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    if (viewPager.getCurrentItem() == 0) {
                        ShareToPlatform.getInstance(mActivity).sharePictures(shareFiles);
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (shareFiles.size() > 1) {
                            Toast.makeText(mActivity, FunSDK.TS("share_video_tip"), Toast.LENGTH_SHORT).show();
                        } else
                            ShareToPlatform.getInstance(mActivity).shareVideo(shareFiles.get(0));
                    }
                }
                toggleEditMode(listAdapter, false);
                break;
        }
        return false;
    }


    /**
     * Entering edit mode hides the host's bottom bar (the host must be a MainActivity, given the
     * cast), shows the menu with an animation and resets needCheckAll; leaving restores the bar
     * and hides the menu. A null adapter still toggles the menu.
     */
    private void toggleEditMode(MediaRecyclerAdapter listAdapter, boolean editMode) {
        if (listAdapter != null)
            listAdapter.setEditMode(editMode);

        if (editMode) {
            ((MainActivity) mActivity).onHideBottom();
            mBottomMenu.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.popshow_anim);
            mBottomMenu.startAnimation(animation);
            needCheckAll = true;
        } else {
            ((MainActivity) mActivity).onShowBottom();
            mBottomMenu.setVisibility(View.GONE);
        }
    }


    //标题栏右键
    @Override
    public void onRightClick() {
        // Toggles edit mode on whichever page is currently showing.
        toggleEditMode(getCurrentListAdapter(), !getCurrentListAdapter().isEditMode());
    }

    private MediaRecyclerAdapter.OnMediaItemClickListener onItemListener = new MediaRecyclerAdapter.OnMediaItemClickListener() {
        @Override
        public void onClick(View view, ItemBean itemBean, int position, boolean isEdit) {
            // Taps are ignored here while the list is in edit mode.
            if (isEdit) {
                return;
            }

            String path = itemBean.getPath();
            // An .mp4 goes to the in-app player when the SDK returns decoder parameters or reports
            // codec type 3, and only if the file exists with a non-zero result; otherwise it is
            // handed to an external viewer.
            if (path.endsWith(".mp4")) {
                if (FunSDK.MediaGetDecParam(path) != null || FunSDK.MediaGetCodecType(path) == 3) {
                    if (FileUtils.isFileExists(path) > 0L) {
                        // 本地播放器
                        Intent player = new Intent(getActivity(), LocalVideoActivity.class);
                        String[] paths = {path};
                        player.putExtra("filePaths", paths);
                        startActivity(player);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT < 24) {
                        uri = Uri.parse("file://" + path);
                    } else {
                        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            } else if (path.endsWith(".fvideo") || path.endsWith(".fyuv")) {
                Intent player = new Intent(getActivity(), LocalVideoActivity.class);
                String[] paths = {path};
                player.putExtra("filePaths", paths);
                startActivity(player);
            } else if (path.endsWith(".jpg") && FunSDK.JPGHead_Read_Exif(path) != null) {
                Intent player = new Intent(getActivity(), LocalVideoActivity.class);
                String[] paths = {path};
                player.putExtra("filePaths", paths);
                startActivity(player);
            } else if (path.endsWith(".jpg")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT < 24) {
                    uri = Uri.parse("file://" + path);
                } else {
                    try {
                        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = Uri.parse("file://" + path);
                    }
                }
                intent.setDataAndType(uri, "image/*");
                startActivity(intent);
            }
        }

        @Override
        public void onLongClick(View view, ItemBean itemBean, int position, boolean isEdit) {
            // Enters edit mode from normal mode, or leaves it if already editing, then marks the
            // pressed item checked and refreshes that row; the cast assumes items are
            // MediaItemBean, as createItemBean produces.
            toggleEditMode(getCurrentListAdapter(), !isEdit);
            ((MediaItemBean) itemBean).checked = true;
            getCurrentListAdapter().notifyItemChanged(position);
        }
    };


    /**
     * Serves a fixed list of pre-inflated views: instantiateItem attaches the view and returns it
     * as the page key, isViewFromObject matches by identity, and destroyItem detaches it. The list
     * still holds each view, so detached pages are reused.
     */
    public class SimpleViewPagerAdapter extends PagerAdapter {
        private List<View> views;//view数组

        public SimpleViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        /**
         * Titles for the two pages come from FunSDK.TS keys; any other index falls back to the
         * default.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return FunSDK.TS("Pictures");
                case 1:
                    return FunSDK.TS("Records");
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Maps the pager index to its adapter; only two pages exist, so any other index throws.
     */
    private MediaRecyclerAdapter getCurrentListAdapter() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == 0) {
            return pictureListApt;
        } else if (currentItem == 1) {
            return recordListApt;
        }
        throw new RuntimeException("???当前viewPager index = " + currentItem);
    }


}
