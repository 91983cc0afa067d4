package com.ui.controls;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One-line password field. It starts hidden; the screen's eye button shows and hides it (see
 * BaseActivity.SetShowPsd).
 */
public class UserPassEditText extends EditText {

    public UserPassEditText(Context context) {
        this(context, null);
    }

    public UserPassEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public UserPassEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
