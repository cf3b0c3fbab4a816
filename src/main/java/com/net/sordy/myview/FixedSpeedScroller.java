/*
 * Makes every scroll take the same 600 ms, whatever distance or duration the caller asks for, so a
 * pager using it pages at one steady speed.
 */
package com.net.sordy.myview;

import android.content.Context;
import android.widget.Scroller;

//固定滚动时长的Scroller，由AmHomeFragement设入首页轮播的ViewPager
public class FixedSpeedScroller extends Scroller {

	/** Duration of every scroll, in ms. */
	private static final int DURATION = 600;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration passed in is ignored as well; ViewPager scales it to the distance, which
		// would otherwise vary the speed.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
