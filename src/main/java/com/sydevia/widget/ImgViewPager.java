/*
 * A ViewPager whose touch interception treats argument and index exceptions from the base class as
 * a plain "not intercepting" result.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ImgViewPager extends ViewPager {

	public ImgViewPager(Context context) {
		super(context);
	}

	public ImgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false hands the touch to the child instead of letting the exception escape.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}



}
