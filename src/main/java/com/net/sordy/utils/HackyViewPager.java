/*
 * A ViewPager whose touch interception survives a pointer-index error by not intercepting.
 */
package com.net.sordy.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ViewPager of activity_view_pager. PhotoView's pinch zoom can leave the pager's pointer
 * tracking behind, and ViewPager then throws IllegalArgumentException ("pointerIndex out of
 * range") while intercepting; that event is simply not intercepted.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Not intercepting leaves the gesture with the page's child view, so the zoom goes on.
			return false;
		}
	}
}
