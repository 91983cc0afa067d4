/*
 * Lists the system ring tones for the device currently being operated, saves the one the user taps
 * and plays it as a preview. onCreateView adds a top bar built in code to the default ListFragment
 * layout. onViewCreated builds RingsAdapter from RingUtils' ring list and the position saved
 * through Define. The adapter owns the previewing Ringtone and switches the audio mode to ringtone
 * when it is built. onStop stops playback, and onDestroyView releases the adapter and sets the
 * audio mode back to normal.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.libs.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.utils.RingUtils;

import java.util.List;

public class IDRSelectRingFragment extends ListFragment {
    private RingsAdapter mRingsAdapter;

    /**
     * Uses the system display metrics rather than the fragment's context; e.g. 8 dp at density 2.0
     * gives 16.0, which callers truncate to int.
     */
    private static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        final RelativeLayout topbar = new RelativeLayout(getActivity());
        topbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        topbar.setBackgroundResource(R.color.theme_color);
        topbar.setPadding(0, (int) dpToPx(8), 0, (int) dpToPx(8));
        ImageView back = new ImageView(getActivity());
        back.setPadding((int) dpToPx(5), 0, 0, 0);
        back.setImageResource(com.xm.csee.R.drawable.back_nor);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        topbar.addView(back);
        TextView title = new TextView(getActivity());
        title.setText(FunSDK.TS("ring"));
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topbar.addView(title, titleParams);
        // Relies on the second child of the ListFragment root being the list container; inserting
        // the bar at index 0 puts it first in that container.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) rootView).getChildAt(1);
        viewGroup.setBackgroundColor(Color.WHITE);
        viewGroup.addView(topbar, 0);
        // The bar's height is known only after layout, so this waits for the first layout pass. It
        // removes itself so it runs once, then sets the list's top margin to the bar's measured
        // height so the list starts below the bar. The cast assumes the list sits in a
        // FrameLayout.
        topbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getListView().getLayoutParams();
                params.topMargin = topbar.getMeasuredHeight();
                getListView().setLayoutParams(params);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(new ColorDrawable(Color.parseColor("#d4d4d4")));
        getListView().setDividerHeight((int) dpToPx(0.8f));

        // The saved value is stored per device ID and is compared with each Ring's getPos, not
        // with its index in the list.
        mRingsAdapter = new RingsAdapter(RingUtils.getSystemRings(getActivity()),
                Define.getRing(getActivity(), DataCenter.Instance().strOptDevID));
        setListAdapter(mRingsAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // mRingsAdapter is assigned in onViewCreated, so this assumes that method has already run.
        mRingsAdapter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the MODE_RINGTONE that the adapter sets in its constructor and again on each
        // click.
        mRingsAdapter.destroy();
        ((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Holds the rings, the selected ring position and the single Ringtone being previewed; a click
     * stops the previous tone before assigning the next one.
     */
    private static final class RingsAdapter extends BaseAdapter {
        private List<RingUtils.Ring> mRingList;
        /**
         * A Ring position value, not a list index; the click handler treats -1 as the default
         * ringtone.
         */
        private int mCheckedPos;
        private Ringtone mRingtone;
        private AudioManager mAudioManager;

        public RingsAdapter(List<RingUtils.Ring> mRings, int checkedPos) {
            mRingList = mRings;
            mCheckedPos = checkedPos;
            mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // Changes the global audio mode as soon as the adapter exists; the fragment restores
            // it in onDestroyView.
            mAudioManager.setMode(AudioManager.MODE_RINGTONE);
        }

        public void stop() {
            if (mRingtone != null) {
                mRingtone.stop();
            }
        }

        public void destroy() {
            if (mRingtone != null) {
                mRingtone.stop();
            }
            // After this, clicks can still play, but the audio mode check in the click handler is
            // skipped.
            mAudioManager = null;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list.
            if (mRingList == null) {
                return 0;
            }
            return mRingList.size();
        }

        @Override
        public RingUtils.Ring getItem(int position) {
            return mRingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getConvertView(parent);
                // The listener is attached only when a row is first created; it reads the row's
                // current index from the tag set during binding, so a recycled row still maps to
                // the right ring.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        RingUtils.Ring ring = mRingList.get(position);
                        // Saves the choice per device before playing, and notifyDataSetChanged
                        // rebinds the rows so the check mark moves.
                        mCheckedPos = ring.getPos();
                        Define.putRing(v.getContext(), DataCenter.Instance().strOptDevID, mCheckedPos);
                        notifyDataSetChanged();
                        if (mRingtone != null) {
                            mRingtone.stop();
                        }
                        // E.g. tapping a ring whose getPos is 3 saves 3 and plays
                        // RingUtils.getRingtone(context, 3); a getPos of -1 plays the default
                        // ringtone instead.
                        if (mCheckedPos == -1) {
                            mRingtone = RingUtils.getDefaultRingtone(v.getContext());
                        } else {
                            mRingtone = RingUtils.getRingtone(v.getContext(), mCheckedPos);
                        }
                        if (mRingtone != null) {
                            // Sets ringtone mode again if the mode has changed since the adapter
                            // was built.
                            if (mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_RINGTONE) {
                                mAudioManager.setMode(AudioManager.MODE_RINGTONE);
                            }
                            mRingtone.play();
                        } else {
                            // If no Ringtone can be resolved, the user only sees a toast; the
                            // selection has already been saved.
                            Toast.makeText(v.getContext(), FunSDK.TS("cannot_play"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // bind
            convertView.setTag(position);
            CheckedTextView tv = (CheckedTextView) convertView;
            RingUtils.Ring ring = mRingList.get(position);
            tv.setText(ring.getTitle());
            // The row is checked and tinted when its ring position matches mCheckedPos; every
            // other row is reset to black, because recycled views keep their old colour.
            tv.setChecked(ring.getPos() == mCheckedPos);
            if (tv.isChecked()) {
                tv.setTextColor(Color.parseColor("#f88383"));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return tv;
        }

        private CheckedTextView getConvertView(ViewGroup parent) {
            CheckedTextView checkTextView = new CheckedTextView(parent.getContext());
            checkTextView.setTextSize(16);
            checkTextView.setBackgroundResource(android.R.color.white);
            checkTextView.setLayoutParams(new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Pads 12 dp on three sides and 14 dp at the bottom; the drawable sits at the row's
            // right end.
            checkTextView.setPadding((int) dpToPx(12), (int) dpToPx(12), (int) dpToPx(12), (int) dpToPx(14));
            checkTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.xm.csee.R.drawable.feedback_selected, 0);
            return checkTextView;
        }
    }
}
