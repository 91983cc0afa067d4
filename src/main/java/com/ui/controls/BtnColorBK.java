/*
 * Builds its background in code from four styleable attributes with theme defaults, so layouts set
 * the colours and radius without a drawable file. The StateListDrawable uses the first state set
 * that matches the view's state, which fixes the order the states are added in.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.xm.csee.R;

/**
 * Button drawn on a rounded colour: one colour when normal, another while pressed, a grey one
 * when disabled.
 */
public class BtnColorBK extends Button {

    public BtnColorBK(Context context) {
        this(context, null);
    }

    public BtnColorBK(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is null from the one-argument constructor; every read then falls back to its
        // default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BtnColorBK);
        int normal = ta.getColor(R.styleable.BtnColorBK_bcb_normalColor,
                getResources().getColor(R.color.theme_color));
        int pressed = ta.getColor(R.styleable.BtnColorBK_bcb_pressedColor,
                getResources().getColor(R.color.base_ui_btn_pressed));
        int disabled = ta.getColor(R.styleable.BtnColorBK_bcb_disabledColor,
                getResources().getColor(R.color.base_ui_btn_disabled));
        float radius = ta.getDimension(R.styleable.BtnColorBK_bcb_radius,
                4 * getResources().getDisplayMetrics().density);
        // Recycled only after every attribute has been read.
        ta.recycle();

        StateListDrawable bg = new StateListDrawable();
        // Checked first, so a disabled button shows grey even when pressed; the empty set last
        // matches any state.
        bg.addState(new int[]{-android.R.attr.state_enabled}, shape(disabled, radius));
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, radius));
        bg.addState(new int[]{}, shape(normal, radius));
        setBackground(bg);
        // Only an android:textColor written on the element itself is seen here; without one the
        // text turns white.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * A filled rounded rectangle with no border.
     */
    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }
}
