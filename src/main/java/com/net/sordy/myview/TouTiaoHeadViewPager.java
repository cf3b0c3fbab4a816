/*
 * Keeps horizontal swipes inside this pager while it can still scroll. It hands the gesture to the
 * parent once the user drags past either end or moves mostly vertically. All of this runs in
 * dispatchTouchEvent, before the normal ViewPager handling.
 */
package com.net.sordy.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//处理与父容器滑动冲突的ViewPager
public class TouTiaoHeadViewPager extends ViewPager{

	private float mLastMotionX;
	private float mLastMotionY;
	private float xDistance , yDistance;
	/**
	 * 1 while this pager claims the gesture, 0 after releasing it. Once it is 0, moves are ignored
	 * until the next touch-down.
	 */
	private int ownsGesture = 1;
	public TouTiaoHeadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float curX=ev.getX();
		float curY=ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			getParent().requestDisallowInterceptTouchEvent(true);
			ownsGesture = 1;
				mLastMotionX = curX;
				mLastMotionY = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			
			if (ownsGesture == 1)
			{
				// The last positions are set only on touch-down, so each move adds its whole
				// offset from there: down at x=100, then moves to 110 and 120 give xDistance
				// 10+20=30.
				xDistance += Math.abs(curX - mLastMotionX);
				yDistance += Math.abs(curY - mLastMotionY);
				if (xDistance > (yDistance + 5.0f))
				{
					if (curX - mLastMotionX > 2.0f)
					{
						if (getCurrentItem() == 0)
						{
							ownsGesture = 0;
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
					
					if (curX - mLastMotionX < -2.0f )
					{
					    if(getCurrentItem() == (getAdapter().getCount() - 1))
					    {
						ownsGesture = 0;
						getParent().requestDisallowInterceptTouchEvent(false);
					    }
					}
				}
				else if (yDistance > (xDistance + 5.0f))
				{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	

}
