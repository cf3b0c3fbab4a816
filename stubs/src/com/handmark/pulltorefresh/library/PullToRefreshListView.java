/*
 * Stand-in for Android-PullToRefresh (not served here): com.handmark.pulltorefresh.library.PullToRefreshListView,
 * a PullToRefreshBase around a ListView made from the layout's attributes. Its loading rows live inside the
 * ListView: the start row as a header view (so item positions start at 1, as the app expects) and the end
 * row as a footer view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The base clears this ListView's id; the library gives it android.R.id.list.
        return new ListView(context, attrs);
    }

    @Override
    protected boolean putLoadingRowsIntoView(ListView view, View header, View footer) {
        // The ListView lays out no row of height 0 at its very edge: a hidden footer would then never be
        // reached, the list could always "scroll further", and a pull-up could never start. 1 px each.
        header.setMinimumHeight(1);
        footer.setMinimumHeight(1);
        view.addHeaderView(header, null, false);
        view.addFooterView(footer, null, false);
        return true;
    }
}
