/*
 * Stand-in for Android-PullToRefresh (not served here): com.handmark.pulltorefresh.library.PullToRefreshScrollView,
 * a PullToRefreshBase around a ScrollView made from the layout's attributes; the child declared inside the
 * layout element becomes the ScrollView's content. Loading rows sit above and below the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // The base clears its id; the library sets R.id.scrollview.
        return new ScrollView(context, attrs);
    }
}
