/*
 * Every method looks its view up through find, so a null activity or an unknown id becomes a null
 * view: getters return false or null, setters do nothing or return false. Setters and getValue
 * pick the handling by testing the view's type in turn, so the order of the tests matters. A
 * spinner is handled only when its tag is an int[] whose entry i is the value shown at position i;
 * selectValue and selectedValue both read that array.
 */
package com.sydevia.manager;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydevia.entity.ImageCheckObject;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;

/**
 * Shows a config value in the view with the given id and reads it back (for ConfigView): a
 * switch row or check button takes 1/0, a spinner the value its int[] tag maps to a position
 * (BaseActivity.InitSpinnerText), a seek bar its progress, a text view the text.
 */
public class UIManager {

    /**
     * A null activity gives null, so callers treat it like a missing view.
     */
    private View find(Activity act, int id) {
        return act == null ? null : act.findViewById(id);
    }

    public boolean isVisible(Activity act, int id) {
        View view = find(act, id);
        // INVISIBLE and GONE both count as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void setVisible(Activity act, int id, boolean visible) {
        View view = find(act, id);
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden view also gives up its space in the
            // layout.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnable(Activity act, int id, boolean enable) {
        View view = find(act, id);
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    public boolean setValue(Activity act, int id, boolean value) {
        View view = find(act, id);
        // Only a CompoundButton takes the boolean directly; any other view gets 1 or 0 through the
        // int overload, so true on a SeekBar sets its progress to 1.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(value);
            return true;
        }
        return setValue(act, id, value ? 1 : 0);
    }

    public boolean setValue(Activity act, int id, int value) {
        View view = find(act, id);
        if (view == null) {
            return false;
        }
        // CompoundButton is a subclass of TextView, so its test must come before the TextView one,
        // or a check box would get the text "1" instead of being checked.
        if (view instanceof ListSelectItem) {
            ((ListSelectItem) view).setRightImage(value);
        } else if (view instanceof ButtonCheck) {
            ((ButtonCheck) view).setBtnValue(value);
        } else if (view instanceof SpinnerSelectItem) {
            // False when the value is not in the spinner's tag; the selection then stays as it
            // was.
            return selectValue(((SpinnerSelectItem) view).getSpinner(), value);
        } else if (view instanceof Spinner) {
            return selectValue((Spinner) view, value);
        } else if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(value);
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(value != 0);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(String.valueOf(value));
        } else if (view instanceof ImageView && view.getTag() instanceof ImageCheckObject) {
            ((ImageCheckObject) view.getTag()).SetValue((ImageView) view, value);
        } else {
            // False also for an ImageView whose tag is not an ImageCheckObject.
            return false;
        }
        return true;
    }

    public boolean setValue(Activity act, int id, String value) {
        View view = find(act, id);
        // A null view fails every instanceof test and ends in false; a CompoundButton counts as a
        // TextView here, so its label takes the text.
        if (view instanceof ListSelectItem) {
            ((ListSelectItem) view).setRightText(value);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The value the view shows: Integer for switches, spinners, seek bars and check boxes,
     * String for text; null for a missing or unknown view.
     */
    public Object getValue(Activity act, int id) {
        View view = find(act, id);
        if (view instanceof ListSelectItem) {
            return ((ListSelectItem) view).getRightValue();
        } else if (view instanceof ButtonCheck) {
            return ((ButtonCheck) view).getBtnValue();
        } else if (view instanceof SpinnerSelectItem) {
            return selectedValue(((SpinnerSelectItem) view).getSpinner());
        } else if (view instanceof Spinner) {
            return selectedValue((Spinner) view);
        } else if (view instanceof SeekBar) {
            return ((SeekBar) view).getProgress();
        } else if (view instanceof CompoundButton) {
            // Tested before the TextView branch, since a CompoundButton is also a TextView.
            return ((CompoundButton) view).isChecked() ? 1 : 0;
        } else if (view instanceof EditText || view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (view instanceof ImageView && view.getTag() instanceof ImageCheckObject) {
            return ((ImageCheckObject) view.getTag()).GetValue();
        }
        return null;
    }

    private boolean selectValue(Spinner spinner, int value) {
        if (!(spinner.getTag() instanceof int[])) {
            return false;
        }
        int[] values = (int[]) spinner.getTag();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                // With tag {0, 5, 10}, value 5 selects position 1; value 7 matches no entry and
                // returns false.
                spinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    private Integer selectedValue(Spinner spinner) {
        if (!(spinner.getTag() instanceof int[])) {
            return null;
        }
        int[] values = (int[]) spinner.getTag();
        int pos = spinner.getSelectedItemPosition();
        // Position -1 (nothing selected) or one past the array gives null; with {0, 5, 10},
        // position 2 gives 10.
        return pos >= 0 && pos < values.length ? values[pos] : null;
    }
}
