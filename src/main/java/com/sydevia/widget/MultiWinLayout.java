/*
 * Arranges video windows in a square grid of RelativeLayout cells inside this vertical
 * LinearLayout, with each row a weighted horizontal LinearLayout, and routes touch gestures from
 * the players' views. setViewCount must run before bindingPlayer, which attaches each player to
 * the cell whose id matches its index and registers this layout as the player's gesture listener.
 * Taps move a highlighted frame between cells, double taps toggle between the grid and one window
 * by hiding the other cells and rows, and unscaled touch gestures on the selected MonitorPlayer
 * drive its PTZ. The callbacks share the cell grid, the player array, the selected id and the
 * single-window flag, and report changes to OnMultiWndListener.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.ui.media.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.utils.DeviceTypeUtil;

import java.lang.reflect.Array;

public class MultiWinLayout extends LinearLayout implements GLSurfaceView20.OnZoomListener,
		VideoWndCtrl.OnViewSimpleGestureListener, VRSoftGLView.OnVRSoftZoomListener {
	public static final int MAX_WND_COUNT = 4;
	public static final int DEFAULT_WND_COUNT = 1;
	/**
	 * Frame drawables for an unselected cell (index 0) and the selected cell (index 1); only the
	 * AttributeSet constructor fills them, so the other constructors leave both at 0.
	 */
	private int mFrameBgs[] = new int[2];
	/**
	 * Cells are indexed [row][column]; a cell's view id is row * mRowCount + column, which getWnd
	 * and the gesture handlers invert with id / mRowCount and id % mColumnCount.
	 */
	private RelativeLayout mLayouts[][];
	private int mRowCount;
	private int mColumnCount;
	private int mWndCount; // 窗口数目
	private boolean mIsSingleWnd = false;
	/**
	 * Id of the highlighted cell, or -1 when none is selected; every setViewCount resets it.
	 */
	private int mSelectedId = -1;

	private XMMediaPlayer[] mPlayers;

	public MultiWinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiWinLayout);
		// Reads styleable entries 0 and 1, falling back to the normal and selected margin
		// drawables.
		mFrameBgs[0] = a.getResourceId(0, R.drawable.wnd_margin_normal);
		mFrameBgs[1] = a.getResourceId(1, R.drawable.wnd_margin_selected);
		a.recycle();
	}

	public MultiWinLayout(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public MultiWinLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public MultiWinLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置窗口数目
	 * 
	 * @param count
	 *            窗口数量
	 */
	public void setViewCount(int count) {
		// Rebuilds from scratch, so earlier cells and the selection are discarded.
		destroyWnd();
		mSelectedId = -1;

		mWndCount = count;

		mIsSingleWnd = mWndCount == 1;

		// The grid side is the truncated square root: a count of 4 gives a 2x2 grid, and 1 gives a
		// single 1x1 cell.
		mRowCount = mColumnCount = (int) Math.sqrt(count);
		// 初始化数组
		mLayouts = (RelativeLayout[][]) Array.newInstance(RelativeLayout.class, mRowCount, mColumnCount);

		setOrientation(LinearLayout.VERTICAL); // 垂直
		setWeightSum(mRowCount);

		// 添加窗口
		for (int i = 0; i < mRowCount; i++) {

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setWeightSum(mColumnCount);

			lp.weight = 1;

			for (int j = 0; j < mColumnCount; j++) {

				LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				llp.weight = 1;

				mLayouts[i][j] = new RelativeLayout(getContext());
				// In a 2x2 grid the cells get ids 0 and 1 in the first row and 2 and 3 in the
				// second.
				mLayouts[i][j].setId(mRowCount * i + j);
				// A lone window is drawn without a frame.
				if (!mIsSingleWnd) {
					mLayouts[i][j].setBackgroundResource(R.drawable.wnd_margin_normal);
				}
				ll.addView(mLayouts[i][j], llp);
			}

			addView(ll, lp);
		}
	}

	private void destroyWnd() {
		// Empties every row before dropping the rows, so the cells are no longer attached to a
		// parent.
		for (int i = 0; i < this.getChildCount(); i++) {
			ViewGroup vggg = (ViewGroup) this.getChildAt(i);
			if (null != vggg)
				vggg.removeAllViews();
		}
		this.removeAllViews();
	}

	/**
	 * 绑定播放器与窗口位置关系
	 * 
	 * @param player
	 *            播放器数组
	 */
	public boolean bindingPlayer(XMMediaPlayer player[]) {
		if (player == null) {
			return false;
		}

		mPlayers = player;

		// Player i goes to cell i; in a 2x2 grid, player 3 lands at row 3/2=1, column 3%2=1.
		for (int i = 0; i < mWndCount && i < player.length; i++) {
			if (player == null || player[i] == null) {
				continue;
			}

			player[i].setSurface(mLayouts[i / mRowCount][i % mColumnCount]);
			player[i].setOnViewSimpleGestureListener(this);
		}

		// Zoom callbacks are wired for the first player only when one window is shown and its view
		// 0 is an OpenGL or VR view; onScale then handles the touches.
		if ((mPlayers[0].getVideo().GetView(0) instanceof GLSurfaceView20 || mPlayers[0].getVideo().GetView(0) instanceof VRSoftGLView) && mIsSingleWnd) {
			mPlayers[0].setOnZoomListener(0, this);
		}

		return true;
	}

	public RelativeLayout getWnd(int id) {
		// Returns null for ids at or past the window count, or before setViewCount has built the
		// grid.
		if (mLayouts == null || id >= mWndCount) {
			return null;
		}

		return mLayouts[id / mRowCount][id % mColumnCount];
	}

	public int getSelectedId() {
		// Falls back to window 0 when nothing has been selected.
		return mSelectedId < 0 ? 0 : mSelectedId;
	}

	public boolean isSingleWnd() {
		return mIsSingleWnd;
	}

	public boolean isSupportMoreWnd() {
		return mWndCount > 1;
	}

	// 设置非选中窗口的可见性
	private void setViewVisibility(View v, int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			// This is the row of the kept window, which stays visible while every other row takes
			// the new visibility.
			int row = v.getId() / mRowCount; // 选中的窗口的行数
			ViewGroup parent = (ViewGroup) getChildAt(i);
			if (parent != null) {
				for (int j = 0; j < parent.getChildCount(); j++) {
					View tempView = parent.getChildAt(j);
					if (tempView.getId() != v.getId()) {
						tempView.setVisibility(visibility);
						if (visibility == View.VISIBLE) {
							// The player index uses the same row * mRowCount + column formula as
							// the cell ids.
							mPlayers[i * mRowCount + j].showWnd();
						} else {
							mPlayers[i * mRowCount + j].hideWnd();
						}
					}
				}

				if (i != row) {
					parent.setVisibility(visibility);
				}
			}
		}
	}

    @Override
    public boolean onDown(View v, MotionEvent e) {
        return false;
    }


	@Override
	public boolean onSingleTapUp(View v, MotionEvent e) {
		// 如果是点击了之前选中的窗口，不再做任何动作
		if (this.mSelectedId != v.getId()) {
			if (!mIsSingleWnd) {
				// Highlights the new cell and reports it before resetting the previous cell's
				// frame and reporting that cell as deselected.
				v.setBackgroundResource(mFrameBgs[1]);

				if (mMultiWndLs != null) {
					mMultiWndLs.onSelectedWnd(v.getId(), true);
				}

				if (mSelectedId >= 0) {
					mLayouts[mSelectedId / mRowCount][mSelectedId % mColumnCount]
							.setBackgroundResource(mFrameBgs[0]);

					if (mMultiWndLs != null) {
						mMultiWndLs.onSelectedWnd(mSelectedId, false);
					}
				}

				mSelectedId = v.getId();

				if ((mPlayers[v.getId()].getVideo().GetView(v.getId()) instanceof GLSurfaceView20 || mPlayers[v.getId()].getVideo().GetView(v.getId()) instanceof VRSoftGLView) && mIsSingleWnd) {
					mPlayers[v.getId()].setOnZoomListener(0, this);
				}
			}
		}

		return false;
	}

	@Override
	public boolean onScroll(View v, MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(View v, MotionEvent e) {
		if (mMultiWndLs != null) {
			mMultiWndLs.onLongPress(v, e);
		}
	}

	@Override
	public boolean onFling(View v, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onDoubleTap(View v, MotionEvent e) {
		// Toggling needs more than one window; with a single window, only the listener is notified
		// below.
		if (mWndCount > 1) {
			// 由单窗口恢复为多窗口
			if (mIsSingleWnd) {
				mLayouts[v.getId() / mRowCount][v.getId() % mColumnCount]
						.setBackgroundResource(R.drawable.wnd_margin_selected);
				// Shows every other cell and row again and calls showWnd on their players.
				setViewVisibility(v, View.VISIBLE);
				mIsSingleWnd = false;

				if (mMultiWndLs != null) {
					mMultiWndLs.onSingleWnd(v.getId(), false);
				}
			} else {
				// 播放状态为0时才能切换到单窗口
				int playerPos = 0;
				// Switching to one window only happens when the player's state for position 0 is
				// 0.
				if (mPlayers[v.getId()].getPlayState(playerPos) == 0) {
					// 由多窗口变为单窗口
					mLayouts[v.getId() / mRowCount][v.getId() % mColumnCount]
							.setBackgroundResource(0);
					setViewVisibility(v, View.GONE);
					mIsSingleWnd = true;

					if (mMultiWndLs != null) {
						mMultiWndLs.onSingleWnd(v.getId(), true);
					}

					if ((mPlayers[v.getId()].getVideo().GetView(v.getId()) instanceof GLSurfaceView20 || mPlayers[v.getId()].getVideo().GetView(v.getId()) instanceof VRSoftGLView) && mIsSingleWnd) {
						mPlayers[v.getId()].setOnZoomListener(0, this);
					}
				}
			}
		}

		// The listener receives this layout, not the tapped cell, on every double tap.
		if (mMultiWndLs != null) {
			mMultiWndLs.onDoubleTap(this, e);
		}

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(View v, MotionEvent e) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(View v, MotionEvent e) {
		// Forwarded only while a single window is shown.
		if (mMultiWndLs != null && mIsSingleWnd) {
			mMultiWndLs.onSingleTapConfirmed(this, e);
		}
		return false;
	}

	private OnMultiWndListener mMultiWndLs;

	public void setOnMultiWndListener(OnMultiWndListener l) {
		mMultiWndLs = l;
	}

	public interface OnMultiWndListener {
		/**
		 * @Description:将view切换至全屏或小窗口
		 * @return 无
		 */
		public void onSingleWnd(int arg, boolean single);

		/**
		 * @Description:选择窗口
		 */
		public boolean onSelectedWnd(int arg, boolean singleTap);

		/**
		 * @Description:双击事件
		 */
		public boolean onDoubleTap(View v, MotionEvent e);

		/**
		 * @Description: 单窗口下，鼠标点击事件后调用接口
		 */
		public boolean onSingleTapConfirmed(View v, MotionEvent e);

        /**
         * @Description:长按事件
         * @return 无
         */
        public void onLongPress(View view, MotionEvent event);
	}

	@Override
	public void onBoundary(boolean arg0, boolean arg1) {}

	@Override
	public void onScale(float scale, View view, MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		// Acts only when the scale is exactly 1.0, sending touches to the PTZ controller of the
		// selected player, or of player 0 if none is selected.
		if ((double) scale == 1.0d) {
			int playerPos = mSelectedId < 0 ? 0 : mSelectedId;
			if (mPlayers[playerPos] instanceof MonitorPlayer) {
				MonitorPlayer player = (MonitorPlayer) mPlayers[playerPos];
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					player.getPtz().onFingerTouchDown(true, x, y);
					break;

				case MotionEvent.ACTION_MOVE:
					// Moves reach the PTZ only for devices that DeviceTypeUtil reports as
					// turn-round, which pass true as the last argument, or for devices reporting
					// the electronic PTZ ability above 0, which pass false; other devices ignore
					// moves.
					if (DeviceTypeUtil.IsTurnRoundDevice(DataCenter.Instance().strOptDevID, DataCenter.Instance().getSystemInfoBeanMap())) {
						player.getPtz().onFingerTouchMove(true, x, y, true);
					} else if (FunSDK.GetDevAbility(DataCenter.Instance().strOptDevID,
							"OtherFunction/SupportElectronicPTZ") > 0) {
						player.getPtz().onFingerTouchMove(true, x, y, false);
					}
					break;
				case MotionEvent.ACTION_UP:
					player.getPtz().onFingerTouchUp(true, x, y);
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onTrans(float x, float y) {}

	@Override
	public void onVRSoftScale(float scale, View view, MotionEvent e) {
		// VR views share the same PTZ handling as OpenGL views.
		onScale(scale, view, e);
	}


}
