/*
 * A GridView that asks to be as tall as all its rows, so a surrounding scroll view scrolls it
 * instead of it scrolling itself.
 */
package com.net.sordy.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//在ScrollView中显示全部行的GridView
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Measures with an unbounded (AT_MOST) height so every row is laid out, not scrolled. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in the other 30;
		// MAX_VALUE >> 2 fits and is large enough to mean no limit.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
