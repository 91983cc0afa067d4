/*
 * Combines a CheckBox and an indeterminate ProgressBar, stacked at the center of a RelativeLayout,
 * and shows only one of them at a time. Touching the checkbox can swap it for the spinner, and on
 * press it calls the registered RequestDataListener. The caller is expected to call setChecked
 * once the request finishes, which sets the state and brings the checkbox back. Styled attributes
 * supply the checked and unchecked button images, the initial state, the spinner drawable and
 * whether any touch shows the spinner.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xm.csee.R;

/*复合控件的包含progressbar和checkbox两个控件*/
@Deprecated
public class ProgressbarSwitch extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "dev-------";

    private ProgressBar mProgressBar;
    private CheckBox mCheckBox;
    private int openBackResourceId, closeBackResourceId;
    private StateListDrawable mStateListDrawable;
    private RotateDrawable mRotateDrawable;
    private boolean isChecked;
    private boolean ShowEnable=false;  //触摸时显示progrossbar
    private int progressbarColor;

    private RequestDataListener mRequestDataListener;

    public ProgressbarSwitch(Context context) {
        this(context, null);
    }

    public ProgressbarSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel into this one, so initView runs once whichever constructor
     * is used.
     */
    public ProgressbarSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mCheckBox = new CheckBox(context);
        // Inflated with a null root, so the layout file's own layout params are not applied and rp
        // below is used for placement instead.
        mProgressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.progress_switch, null);
        LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(CENTER_IN_PARENT);
        addView(mCheckBox, rp);
        // Added after the checkbox, so the spinner draws on top when both are visible; it starts
        // hidden.
        addView(mProgressBar, rp);
        mProgressBar.setVisibility(GONE);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressbarSwitch, 0, 0);
        // Values are read by position in the R.styleable.ProgressbarSwitch array, each with the
        // default given as the second argument.
        openBackResourceId = ta.getResourceId(2, 0);
        closeBackResourceId = ta.getResourceId(1, 0);
        isChecked = ta.getBoolean(0, false);
        ShowEnable = ta.getBoolean(4, false);
        progressbarColor = ta.getResourceId(3, com.ui.libs.R.color.theme_color);
        ta.recycle();
        mStateListDrawable = new StateListDrawable();
        // Checked and unchecked states map to the open and close images, so the button image
        // follows the checkbox state without further code.
        mStateListDrawable.addState(new int[]{android.R.attr.state_checked}, getContext().getResources().getDrawable(openBackResourceId));
        mStateListDrawable.addState(new int[]{-android.R.attr.state_checked}, getContext().getResources().getDrawable(closeBackResourceId));
        mCheckBox.setButtonDrawable(mStateListDrawable);
        mProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(progressbarColor));
        mCheckBox.setOnClickListener(this);
        mCheckBox.setOnTouchListener(this);
        mCheckBox.setChecked(isChecked);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
        if (mProgressBar.getVisibility() == VISIBLE)  //请求完成后隐藏progrossbar，重新显示checkbox
            mProgressBar.setVisibility(GONE);
            // The checkbox is made visible on every call, whatever the spinner's visibility was.
            mCheckBox.setVisibility(VISIBLE);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Mirrors the checkbox state into the field after the click has toggled it; isChecked()
        // itself reads the checkbox directly.
        isChecked = mCheckBox.isChecked();
        Log.d(TAG, "mCheckBox  isChecked  :" + isChecked);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch action, including move and up, whenever ShowEnable is set.
        if(ShowEnable){
            mProgressBar.setVisibility(VISIBLE);
            mCheckBox.setVisibility(GONE);
        }
        // Only the press starts a request, so one tap calls requestData once; its boolean result
        // is ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mRequestDataListener != null) {
                mProgressBar.setVisibility(VISIBLE);
                mCheckBox.setVisibility(GONE);
                mRequestDataListener.requestData();
            }
        }
        // Returning false lets the checkbox still process the touch, so the click still toggles
        // its state and reaches onClick.
        return false;
    }

    public void setRequestDataListener(RequestDataListener r) {
        this.mRequestDataListener = r;
    }

    public interface RequestDataListener {
        public boolean requestData();
    }
}
