/*
 * Holds a fixed array of PlayVideoWnd children made once, at least one, each with a
 * GestureDetector that turns its touches into calls on IClickVideoWindow and
 * OnViewSimpleGestureListener. Layout follows mWndType: at 1 or less only the selected window gets
 * the whole area and the others get zero size; above 1 the windows fill a square grid whose side
 * is the smallest whose square reaches min(type, window count). Index-based methods go through
 * wnd(), so an out-of-range index is ignored or returns a default. A window's stream handle lives
 * in its object, read back as a PlayerAttribute by getOpenWndList and setWndSize.
 */
package com.ui.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of video windows (PlayVideoWnd): each holds an object (its PlayerAttribute) and a play
 * state; one is selected. With wnd type 1 only the selected window shows, filling the control;
 * with n it shows n windows in a grid. Taps and gestures on a window go to the player
 * (IClickVideoWindow) and to the gesture listener with the window as view.
 */
public class VideoWndCtrl extends ViewGroup {
    /** Gestures on a window, the window being the view passed. */
    public interface OnViewSimpleGestureListener {
        boolean onDown(View view, MotionEvent e);

        boolean onSingleTapUp(View view, MotionEvent e);

        boolean onSingleTapConfirmed(View view, MotionEvent e);

        boolean onDoubleTap(View view, MotionEvent e);

        boolean onDoubleTapEvent(View view, MotionEvent e);

        boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onLongPress(View view, MotionEvent e);
    }

    /**
     * Fixed at construction; a window's array slot equals its tag and the index its listeners
     * report.
     */
    private final PlayVideoWnd[] mWnds;
    private final IClickVideoWindow mClickListener;
    private final PlayVideoWnd.OnPlayerErrorListener mErrorListener;
    private OnViewSimpleGestureListener mGestureListener;
    /**
     * Starts at 0 and changes only through setSelect's range check, so mWnds[mSelected] is always
     * a valid slot.
     */
    private int mSelected;
    private int mWndType = 1;
    private boolean mDisableDoubleClick;

    public VideoWndCtrl(Context context, int count, IClickVideoWindow clickListener,
                        PlayVideoWnd.OnPlayerErrorListener errorListener) {
        super(context);
        mClickListener = clickListener;
        mErrorListener = errorListener;
        // A count of 0 or less still yields one window, keeping mSelected = 0 valid.
        mWnds = new PlayVideoWnd[Math.max(1, count)];
        for (int i = 0; i < mWnds.length; i++) {
            mWnds[i] = newWnd(i);
            addView(mWnds[i]);
        }
    }

    private PlayVideoWnd newWnd(final int index) {
        final PlayVideoWnd wnd = new PlayVideoWnd(getContext(), index, mErrorListener);
        wnd.getPlayBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    // The play button view is passed, not the window; index identifies the window.
                    mClickListener.onClickPlayBtn(v, index);
                }
            }
        });
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onDown(wnd, e);
                }
                // Returns true whatever the listener says: a false on the down event would stop
                // the window's touch listener from getting the rest of the gesture, and no tap,
                // scroll or fling would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mGestureListener != null && mGestureListener.onSingleTapUp(wnd, e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed without a second tap; the
                // window becomes selected before the player is told, so GetSelectedObject already
                // returns its object.
                setSelect(index);
                if (mClickListener != null) {
                    mClickListener.OnClickWnd(wnd.getObject(), false);
                }
                return mGestureListener != null && mGestureListener.onSingleTapConfirmed(wnd, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With double taps disabled the player is not told and the gesture listener is
                // skipped.
                if (mDisableDoubleClick) {
                    return false;
                }
                if (mClickListener != null) {
                    mClickListener.OnClickWnd(wnd.getObject(), true);
                }
                return mGestureListener != null && mGestureListener.onDoubleTap(wnd, e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return !mDisableDoubleClick && mGestureListener != null && mGestureListener.onDoubleTapEvent(wnd, e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mClickListener != null) {
                    // Distances are truncated to int and OnWndRoll's return value is ignored; the
                    // gesture listener's answer decides the result.
                    mClickListener.OnWndRoll(index, (int) distanceX, (int) distanceY);
                }
                return mGestureListener != null && mGestureListener.onScroll(wnd, e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return mGestureListener != null && mGestureListener.onFling(wnd, e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onLongPress(wnd, e);
                }
            }
        });
        wnd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the window goes through the detector; its result tells Android
                // whether the window consumed the event.
                return detector.onTouchEvent(event);
            }
        });
        return wnd;
    }

    private PlayVideoWnd wnd(int index) {
        // Null for any index outside the array.
        return index >= 0 && index < mWnds.length ? mWnds[index] : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // In single mode side is 1, so every window that is not GONE is measured at the full size,
        // not only the selected one.
        int side = gridSide();
        for (PlayVideoWnd wnd : mWnds) {
            if (wnd.getVisibility() != GONE) {
                // Integer division leaves remainder pixels unused: 1000 wide in a 3-wide grid
                // gives 333-pixel cells and 1 spare pixel.
                wnd.measure(MeasureSpec.makeMeasureSpec(w / side, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h / side, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int side = gridSide();
        int cw = (r - l) / side;
        int ch = (b - t) / side;
        // The unselected windows get zero size rather than GONE, so they stay attached with their
        // surfaces.
        if (mWndType <= 1) {
            PlayVideoWnd sel = mWnds[mSelected];
            for (PlayVideoWnd wnd : mWnds) {
                if (wnd == sel) {
                    wnd.layout(0, 0, cw, ch);
                } else {
                    wnd.layout(0, 0, 0, 0);
                }
            }
            return;
        }
        // Row-major placement: with side 2, window 3 goes to x = cw, y = ch; every window is
        // placed, including any past side*side, which fall below the last row.
        for (int i = 0; i < mWnds.length; i++) {
            int x = (i % side) * cw;
            int y = (i / side) * ch;
            mWnds[i].layout(x, y, x + cw, y + ch);
        }
    }

    private int gridSide() {
        if (mWndType <= 1) {
            return 1;
        }
        int side = 1;
        // Examples: type 4 gives side 2, type 5 gives 3, type 9 with only 4 windows gives min 4
        // and side 2.
        while (side * side < Math.min(mWndType, mWnds.length)) {
            side++;
        }
        return side;
    }

    /** How many windows show at once (1: the selected one alone). */
    public void SetWndType(int type) {
        // No range check; 0 or a negative type behaves as 1.
        mWndType = type;
        requestLayout();
    }

    public void setSelect(int index) {
        // An out-of-range index leaves the selection as it was.
        if (wnd(index) != null) {
            mSelected = index;
            requestLayout();
        }
    }

    public void SetObject(int index, Object obj) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setObject(obj);
        }
    }

    public Object GetObject(int index) {
        PlayVideoWnd w = wnd(index);
        return w == null ? null : w.getObject();
    }

    public Object GetSelectedObject() {
        // Never null for lack of a window, since mSelected is always valid; null only when that
        // window holds no object.
        return GetObject(mSelected);
    }

    public PlayVideoWnd getPlayVideoWnd(int index) {
        return wnd(index);
    }

    /** The surface the SDK draws window index on. */
    public SurfaceView GetView(int index) {
        PlayVideoWnd w = wnd(index);
        return w == null ? null : w.getSurfaceView();
    }

    /** The surface of window index, made anew when it can't show pictures of that kind. */
    public SurfaceView GetView(int index, FishEyeVidType vidType) {
        PlayVideoWnd w = wnd(index);
        if (w == null) {
            return null;
        }
        // Replaces the window's parameters with ones carrying only the kind, so hasOffset() is
        // false; the surface is rebuilt only when it cannot show that kind.
        w.setFishEyeParams(new FishEyeParams(vidType));
        return w.getSurfaceView();
    }

    /** Makes the surface of window index again (decoder: 0 software). */
    public void createPlayerView(int index, PlayVideoWnd.OnPlayerErrorListener listener, int decoder) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            // createPlayView does nothing while a surface exists, so DestorySurfaceView must come
            // first to get a new one.
            w.createPlayView();
        }
    }

    public void DestorySurfaceView(int index) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.destroyPlayView();
        }
    }

    public void showView(int index) {
        setWndVisibility(index, true);
    }

    public void hideView(int index) {
        setWndVisibility(index, false);
    }

    private void setWndVisibility(int index, boolean visible) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            // INVISIBLE rather than GONE keeps the window measured and in its grid cell.
            w.setVisibility(visible ? VISIBLE : INVISIBLE);
            if (mClickListener != null) {
                // The player is told on every call, even when the visibility did not change.
                mClickListener.OnVisibility(w.getObject(), visible);
            }
        }
    }

    public void setState(int index, int state) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setState(state);
        }
    }

    public int getState(int index) {
        PlayVideoWnd w = wnd(index);
        // An out-of-range index reads as 4, the stopped state.
        return w == null ? 4 : w.getState();
    }

    /** The state the window shows. */
    public int getVSState(int index) {
        return getState(index);
    }

    /** Indexes of the windows with an open stream. */
    public List<Integer> getOpenWndList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < mWnds.length; i++) {
            Object obj = mWnds[i].getObject();
            // Only PlayerAttribute objects count, and a handle of 0 means no stream.
            if (obj instanceof PlayerAttribute && ((PlayerAttribute) obj).lPlayHandle != 0) {
                list.add(i);
            }
        }
        return list;
    }

    public void setResume(int index, boolean resume) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setResume(resume);
        }
    }

    public boolean getResume(int index) {
        PlayVideoWnd w = wnd(index);
        return w != null && w.getResume();
    }

    public void setChnName(int index, String name) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setChnName(name);
        }
    }

    public void setChnTime(int index, long seconds) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setChnTime(seconds);
        }
    }

    public void setWiFiSignalIco(int index, Drawable drawable) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setWiFiSignalIco(drawable);
        }
    }

    /** Fisheye parameters of window index (-1: the selected window). */
    public void setFishEyeParams(int index, FishEyeParams params) {
        // Only this setter maps a negative index to the selected window; the others ignore it.
        PlayVideoWnd w = wnd(index < 0 ? mSelected : index);
        if (w != null) {
            w.setFishEyeParams(params);
        }
    }

    public void setShape(int index, int shape) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setShape(shape);
        }
    }

    public int getShape(int index) {
        PlayVideoWnd w = wnd(index);
        // 0 for an out-of-range index, as getCameraMount below.
        return w == null ? 0 : w.getShape();
    }

    public void setCameraMount(int index, int mount) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setCameraMount(mount);
        }
    }

    public int getCameraMount(int index) {
        PlayVideoWnd w = wnd(index);
        return w == null ? 0 : w.getCameraMount();
    }

    public void setDoorBellWallMode(int index, boolean wallMode) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setDoorBellWallMode(wallMode);
        }
    }

    public void setOnZoomListener(int index, Object listener) {
        PlayVideoWnd w = wnd(index);
        if (w != null) {
            w.setOnZoomListener(listener);
        }
    }

    public void setOnViewSimpleGestureListener(OnViewSimpleGestureListener listener) {
        mGestureListener = listener;
    }

    public void setDisableDoubleClick(boolean disable) {
        mDisableDoubleClick = disable;
    }

    /** Resizes the control. */
    public void changeVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A control not yet given layout params, such as one not added to a parent, is left
        // unchanged.
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** Shows the selected window's video at the ratio width / height. */
    public void changeVideoRatio(float ratio) {
        // Uses the control's current size, which is 0 before its first layout; setVideoRatio then
        // returns without change.
        changeVideoRatio(ratio, getWidth(), getHeight(), 0);
    }

    /** Shows the selected window's video at the ratio within sizeW x sizeH, flipped when flip is 1. */
    public void changeVideoRatio(float ratio, int sizeW, int sizeH, int flip) {
        // Acts on the selected window in either mode, even when a grid shows several.
        PlayVideoWnd w = mWnds[mSelected];
        w.setVideoRatio(ratio, sizeW, sizeH);
        w.setFlip(flip);
    }

    /** Size of each window. */
    public void setWndSize(int width, int height) {
        for (PlayVideoWnd w : mWnds) {
            // Measures and lays out the windows directly, bypassing onMeasure; the control's next
            // layout pass places them in their cells again.
            setWndSize(w, width, height);
        }
    }

    /** Size of the window showing the stream with that play handle. */
    public void setWndSize(int playHandle, int width, int height) {
        for (PlayVideoWnd w : mWnds) {
            Object obj = w.getObject();
            // Every window whose handle matches is resized; a handle of 0 matches each window
            // whose PlayerAttribute has no stream.
            if (obj instanceof PlayerAttribute && ((PlayerAttribute) obj).lPlayHandle == playHandle) {
                setWndSize(w, width, height);
            }
        }
    }

    private void setWndSize(PlayVideoWnd w, int width, int height) {
        w.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Keeps the window's top-left corner and changes only its size.
        w.layout(w.getLeft(), w.getTop(), w.getLeft() + width, w.getTop() + height);
    }
}
