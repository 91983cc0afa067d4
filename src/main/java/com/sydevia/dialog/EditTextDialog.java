/*
 * A non-cancelable dialog fragment that collects one line of text. Callers configure the title,
 * hint, tip and tip colour through chained setters. Those setters store the values in fields and
 * push them to the views through refreshUI whenever the views exist. onViewCreated binds the
 * views, wires the cancel and confirm buttons, forwards edit events to an optional caller
 * TextWatcher, and then calls refreshUI so that values set before display appear. Confirm hands
 * the entered text to the EditResultListener, while cancel clears the field and only dismisses.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class EditTextDialog extends DialogFragment {
    private EditText editText;
    private TextView tvTitle, tvConfirm, tvTip;
    /**
     * text doubles as the title shown in tvTitle and, after confirm, holds the entered text; all
     * three start as empty strings.
     */
    private String text = "", hint = "", tip = "";
    private int color = Color.BLACK;
    /**
     * Set true by show() and reset to false by every afterTextChanged, so at most one
     * afterTextChanged per show() is withheld from the caller's watcher.
     */
    private boolean first = false;
    private EditResultListener listener;
    private TextWatcher textWatcher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so a back press or an outside touch does not close it; only the cancel
        // and confirm buttons dismiss.
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_style);
        setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_text_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.InitItemLaguage((ViewGroup) view);

        editText = view.findViewById(R.id.edit_text);
        tvConfirm = view.findViewById(R.id.modify_ok);
        tvTitle = view.findViewById(R.id.dialog_title);
        tvTip = view.findViewById(R.id.tip);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the text watchers before dismissal, so a caller's
                // watcher can see an empty-text change on cancel.
                editText.setText("");
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text is copied into text, which refreshUI also uses as the title;
                // dismiss follows whether or not a listener is set.
                text = editText.getText().toString();
                if (listener != null) {
                    listener.onResult(text);
                }
                dismiss();
            }
        });

        // textWatcher is read on every event rather than registered once, so
        // setTextChangedListener works whether it is called before or after the view exists;
        // beforeTextChanged and onTextChanged are always forwarded.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first change right after show() is not forwarded
                if (textWatcher != null && !first) {
                    textWatcher.afterTextChanged(s);
                }
                first = false;
            }
        });

        // Applies the values that setters stored before the views were bound.
        refreshUI();
    }

    /**
     * Every view is null-checked because the setters call this before onViewCreated; the stored
     * fields are applied again once the view is built.
     */
    public EditTextDialog refreshUI() {
        if (editText != null) {
            editText.setHint(hint);
        }
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
        if (tvConfirm != null) {
            tvConfirm.setText(FunSDK.TS("confirm"));
        }
        if (tvTip != null) {
            tvTip.setText(tip);

            tvTip.setTextColor(color);
        }
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the live field, so the view must already have been created.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public EditTextDialog setTitle(String title) {
        this.text = title;
        refreshUI();
        return this;
    }

    public EditTextDialog setHintText(String hint) {
        this.hint = hint;
        refreshUI();
        return this;
    }

    public EditTextDialog setTip(String tip) {
        this.tip = tip;
        refreshUI();
        return this;
    }

    public EditTextDialog setEditListener(EditResultListener listener) {
        this.listener = listener;
        return this;
    }

    public EditTextDialog setTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        return this;
    }

    public EditTextDialog setTipTextColor(int color) {
        this.color = color;
        refreshUI();
        return this;
    }

    /**
     * Unlike the other setters, the enable state and colour are not stored, so this only has an
     * effect once the view exists.
     */
    public EditTextDialog setEnable(boolean enable, int color) {
        if (tvConfirm != null) {
            tvConfirm.setEnabled(enable);
            tvConfirm.setTextColor(color);
        }
        return this;
    }

    /**
     * No-op TextWatcher, so callers of setTextChangedListener can override only the callbacks they
     * need.
     */
    public static class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        first = true;
    }

    public interface EditResultListener {
        void onResult(String result);
    }
}
