/*
 * Keeps the typed digits in one buffer that never grows past the box count. Soft-keyboard input
 * arrives through the InputConnection made here and hardware keys through onKeyDown; both end in
 * addDigit or deleteDigit, which change the buffer, redraw and then tell the listener. The view
 * measures itself one cell high and draws each box as a square centred in its cell.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.xm.csee.R;

/**
 * A row of boxes, one per digit, typed on the number keyboard (a tap shows it). Attributes:
 * pv_length (boxes, default 6), pv_cipher (dots instead of digits, default true), pv_color.
 */
public class PasswordView extends View {

    public interface PasswordListener {
        /** Each time a digit is typed or deleted. */
        void passwordChange(String password);

        /** When the last box gets its digit. */
        void passwordComplete(String password);

        /** On Enter: isKeyBoardEnter is true for the keyboard's action key, false for a key event. */
        void keyEnterPress(String password, boolean isKeyBoardEnter);
    }

    private final int length;
    private final boolean cipher;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final StringBuilder password = new StringBuilder();
    private PasswordListener listener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
        // At least one box, which keeps the divisions by length in onMeasure and onDraw away from
        // zero.
        length = Math.max(1, a.getInt(R.styleable.PasswordView_pv_length, 6));
        cipher = a.getBoolean(R.styleable.PasswordView_pv_cipher, true);
        int color = a.getColor(R.styleable.PasswordView_pv_color, Color.DKGRAY);
        a.recycle();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(color);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A tap takes focus before asking for the keyboard, since the keyboard attaches to the
        // focused view.
        setOnClickListener(v -> {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    /** Shows the given digits (at most the number of boxes) without calling the listener. */
    public void setPassword(String text) {
        password.setLength(0);
        if (text != null) {
            // Text past the box count is cut off, e.g. "1234567" with 6 boxes keeps "123456".
            password.append(text, 0, Math.min(text.length(), length));
        }
        invalidate();
    }

    public boolean isInputComplete() {
        return password.length() == length;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Tells the input method that this view takes text, so the keyboard can connect to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a number keyboard whose action key is Done.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each character is checked on its own, so "12a3" adds 1, 2 and 3, and digits
                // beyond the last box are dropped.
                for (int i = 0; i < text.length(); i++) {
                    addDigit(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // At least one digit goes, even when beforeLength is 0.
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    deleteDigit();
                }
                return true;
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                // Any editor action, not only Done, is reported as the keyboard's Enter.
                if (listener != null) listener.keyEnterPress(getPassword(), true);
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The key codes for 0 to 9 are consecutive, so KEYCODE_7 gives '7'.
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (listener != null) listener.keyEnterPress(getPassword(), false);
        } else {
            // Other keys get the default View handling.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void addDigit(char c) {
        // Non-digits, and digits typed into a full row, are ignored without a callback.
        if (c < '0' || c > '9' || isInputComplete()) return;
        password.append(c);
        invalidate();
        if (listener != null) {
            listener.passwordChange(getPassword());
            // The digit that fills the last box gives passwordChange first and then
            // passwordComplete.
            if (isInputComplete()) listener.passwordComplete(getPassword());
        }
    }

    private void deleteDigit() {
        // Deleting from an empty row changes nothing and calls no one.
        if (password.length() == 0) return;
        password.setLength(password.length() - 1);
        invalidate();
        if (listener != null) listener.passwordChange(getPassword());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / length;
        // The height defaults to one cell, e.g. 600 px wide with 6 boxes asks for 100 px, unless
        // the height spec fixes or limits it.
        setMeasuredDimension(width, resolveSize(cell, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / length;
        float gap = cell / 8;
        // The box side fits both the cell and the height, less a gap on each side: 600x100 with 6
        // boxes gives cell 100, gap 12.5, side 75, top 12.5.
        float size = Math.min(cell - 2 * gap, getHeight() - 2 * gap);
        float top = (getHeight() - size) / 2;
        textPaint.setTextSize(size / 2);
        for (int i = 0; i < length; i++) {
            // Centres the square in its cell, e.g. box 1 starts at 112.5.
            float left = i * cell + (cell - size) / 2;
            box.set(left, top, left + size, top + size);
            canvas.drawRoundRect(box, gap, gap, boxPaint);
            if (i < password.length()) {
                if (cipher) {
                    canvas.drawCircle(box.centerX(), box.centerY(), size / 8, textPaint);
                } else {
                    // ascent is negative, so subtracting half of ascent plus descent puts the
                    // middle of the text on the box centre.
                    canvas.drawText(password.substring(i, i + 1), box.centerX(),
                            box.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                }
            }
        }
    }
}
