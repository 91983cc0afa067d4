/*
 * Binds alarm mode menu rows, each with an icon, an editable title and a content label, and slides
 * the whole ListView open or closed with 200 ms translationY animations. Only the row at position
 * 2 can be renamed. Tapping its title turns on edit mode and shows the keyboard, and Done or Enter
 * hides the keyboard, turns editing off and reports the new name through OnMenuClickListener.
 * setListView must be called before openMenu, closeMenu or addNewItem, since they all use lv.
 */
package com.sydevia.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.bean.AlarmModeMenuBean;
import com.xm.csee.R;

import java.util.List;

public class AlarmModeMenuAdapter extends BaseAdapter {
    /**
     * Set only by the animation callbacks, so it flips when opening starts and when closing ends.
     */
    public boolean isClosed = true;
    private ListView lv;
    private Context context;
    private List<AlarmModeMenuBean> data;
    private LayoutInflater layoutInflater;
    private ObjectAnimator openAnim;
    private ObjectAnimator closeAnim;
    /**
     * When true, the row at position 2 is bound in editable state.
     */
    public boolean canEdit = false;
    /**
     * Holds the holder of the row bound most recently; changeEditable reads it.
     */
    private ViewHolder vh;
    private OnMenuClickListener listener;
    public AlarmModeMenuAdapter(Context context, List<AlarmModeMenuBean> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setCanEditable(boolean canEdit) {
        // Skips the rebind when the state does not change.
        if(this.canEdit == canEdit) return;
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    public void setListView(ListView lv) {
        this.lv=lv;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_alarm_mode_menu, parent, false);
            vh = new ViewHolder();
            vh.iv = convertView.findViewById(R.id.left_iv);
            vh.edTitle = convertView.findViewById(R.id.left_ed);
            vh.content = convertView.findViewById(R.id.right_tv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.iv.setImageResource(data.get(position).icon);
        vh.edTitle.setText(data.get(position).title + "");
        vh.content.setText(data.get(position).content + "");

        // The editable state is set on every bind, because a recycled EditText may still carry the
        // focus and cursor from another row.
        if(canEdit && position == 2) {
            changeEditable(true, vh.edTitle);
        } else {
            changeEditable(false, vh.edTitle);
        }

        // Turning on edit mode calls notifyDataSetChanged, and the rebind then makes the title at
        // position 2 focusable and focused.
        vh.edTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == 2) {
                    setCanEditable(true);
                    openOrCloseKeyboard(v, true);
                }
            }
        });
        vh.edTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done or Enter, the keyboard is hidden before editing is turned off, and the
                // listener gets the typed text with the row position.
                if(actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == KeyEvent.KEYCODE_ENTER
                ) {
                    openOrCloseKeyboard(v, false);
                    setCanEditable(false);
                    if(listener != null) listener.onNameChanged(v.getText().toString(), position);

                }
                // Returning false lets the default editor action handling still run.
                return false;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onClick(v, position);
            }
        });

        return convertView;
    }


    static class ViewHolder {
        ImageView iv;
        EditText edTitle;
        TextView content;
    }

    /**
     * When enabling, the view is made focusable, shows its cursor, takes focus and places the
     * caret at the end of the text. When disabling, focus is cleared before focusable is turned
     * off.
     */
    private void changeEditable(boolean b, EditText view) {
        if(b) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setCursorVisible(true);
            view.requestFocus();
            view.setSelection(vh.edTitle.getText().length());
        } else {
            view.clearFocus();
            view.setFocusable(false);
            view.setCursorVisible(false);
        }
    }

    /**
     * Shows the keyboard for the given view, or hides it using the view's window token.
     */
    private void openOrCloseKeyboard(View v, boolean b) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(b) {
            imm.showSoftInput(v, 0);
        } else {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Both guards ignore the call while either animation is running, so open and close never
     * overlap. The list slides from its current offset back to 0 and is made visible as the
     * animation starts.
     */
    public void openMenu() {
        //需要处于动画初始状态
        if(openAnim != null && openAnim.isRunning()) return;
        if(closeAnim != null && closeAnim.isRunning()) return;
        openAnim = ObjectAnimator.ofFloat(lv, "translationY", 0);
        openAnim.setInterpolator(new LinearInterpolator());
        openAnim.setDuration(200);
        openAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                lv.setVisibility(View.VISIBLE);
                isClosed = false;
            }
        });
        openAnim.start();

    }

    public void closeMenu() {
        if(openAnim != null && openAnim.isRunning()) return;
        if(closeAnim != null && closeAnim.isRunning()) return;
        // Slides the list up by its own height. Only when the animation ends is it hidden, marked
        // closed and taken out of edit mode.
        closeAnim = ObjectAnimator.ofFloat(lv, "translationY", -lv.getHeight());
        closeAnim.setInterpolator(new LinearInterpolator());
        closeAnim.setDuration(200);
        closeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lv.setVisibility(View.INVISIBLE);
                isClosed = true;
                setCanEditable(false);
            }
        });

        closeAnim.start();
    }

    public interface OnMenuClickListener {
        void onClick(View v, int position);
        void onNameChanged(String newText, int position);
    }

    /**
     * A null bean is ignored. Otherwise it is appended to the list passed to the constructor, and
     * the list is laid out again to fit the new row.
     */
    public void addNewItem(AlarmModeMenuBean bean) {
        if(bean != null) {
            data.add(bean);
            notifyDataSetChanged();
            lv.requestLayout();
        }

    }
}
