/*
 * A ViewPager that catches IllegalArgumentException from touch interception and treats it as no
 * intercept, so the event goes on to the children instead of propagating.
 */
package com.valredex.mUI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isInterceptTouchEvent = false;
		try {
			isInterceptTouchEvent = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			isInterceptTouchEvent = false;
		}
		return isInterceptTouchEvent;
	}


}
