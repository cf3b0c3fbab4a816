/*
 * Stand-in for Android-PullToRefresh (not served here): com.handmark.pulltorefresh.library.PullToRefreshBase,
 * written from the app's calls. A vertical LinearLayout holding the refreshable view (made in code by the
 * subclass from the layout's attributes) and two loading rows (plain TextViews): one at the start, one at
 * the end. A touch drag down past the top (when the view cannot scroll up, Mode allowing the start) or up
 * past the bottom (Mode allowing the end), farther than a small threshold, shows the row in its
 * "refreshing" text on release and calls onPullDownToRefresh / onPullUpToRefresh; onRefreshComplete
 * hides the rows. setRefreshing only shows the row (it does not call the listener: the app loads itself
 * right after it).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library's MANUAL_REFRESH_ONLY mode is missing here.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the texts of the loading row chosen by getLoadingLayoutProxy. */
    public static final class LoadingLayoutProxy {
        private final LoadingRow row;

        LoadingLayoutProxy(LoadingRow row) {
            this.row = row;
        }

        /**
         * Only the three label setters exist; the library's proxy also sets the last-updated
         * label, loading drawable and typeface.
         */
        public void setPullLabel(CharSequence label) {
            row.setLabel(LoadingRow.PULL, label);
        }

        public void setReleaseLabel(CharSequence label) {
            row.setLabel(LoadingRow.RELEASE, label);
        }

        public void setRefreshingLabel(CharSequence label) {
            row.setLabel(LoadingRow.REFRESHING, label);
        }
    }

    /** A loading row: a TextView in a wrap-content frame, so the hidden row takes no height. */
    static final class LoadingRow {
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        final FrameLayout container;
        final TextView text;
        private final CharSequence[] labels;
        private int shown = -1;

        LoadingRow(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            labels = new CharSequence[] { pull, release, refreshing };
            container = new FrameLayout(context);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            text.setPadding(pad, pad, pad, pad);
            text.setVisibility(View.GONE);
            container.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void show(int which) {
            shown = which;
            text.setText(labels[which]);
            text.setVisibility(View.VISIBLE);
        }

        void hide() {
            shown = -1;
            text.setVisibility(View.GONE);
        }

        void setLabel(int which, CharSequence label) {
            labels[which] = label;
            if (shown == which) {
                text.setText(label);
            }
        }
    }

    private final T refreshableView;
    private final LoadingRow headerRow;
    private final LoadingRow footerRow;
    private final int touchSlop;
    private final int releaseDistance;
    private boolean addingOwnViews;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean draggingFromStart;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = touchSlop + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        headerRow = new LoadingRow(context, "下拉刷新", "松开刷新", "正在刷新…");
        footerRow = new LoadingRow(context, "上拉加载更多", "松开加载更多", "加载中…");

        // The refreshable view takes the layout's attributes (divider, fillViewport, padding, ...) but
        // not its id, which stays with this view; the padding is kept by the inner view only.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        setPadding(0, 0, 0, 0);

        addingOwnViews = true;
        try {
            addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            if (!putLoadingRowsIntoView(refreshableView, headerRow.container, footerRow.container)) {
                addView(headerRow.container, 0, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(footerRow.container, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } finally {
            addingOwnViews = false;
        }
    }

    /** Makes the refreshable view (called from the constructor, before the subclass's fields are set). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Lets a subclass put the loading rows into the refreshable view itself; returns false (the default)
     * to have them placed above and below it.
     */
    protected boolean putLoadingRowsIntoView(T view, View header, View footer) {
        return false;
    }

    /** Children declared inside the layout element go into the refreshable view (a ScrollView's content). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A refreshable view that is no ViewGroup fails here with ClassCastException; the library
        // throws UnsupportedOperationException.
        if (addingOwnViews) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the start row (or the end row when Mode allows only the end) as refreshing; the listener is not called. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored, and a second call shows the row again; the library calls the
        // refresh listener (after its scroll when doScroll is true) and does nothing while already
        // refreshing.
        LoadingRow row = mode.allowsStart() ? headerRow : (mode.allowsEnd() ? footerRow : null);
        if (row == null) {
            return;
        }
        dragging = false;
        refreshing = true;
        (row == headerRow ? footerRow : headerRow).hide();
        row.show(LoadingRow.REFRESHING);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        headerRow.hide();
        footerRow.hide();
    }

    /** The app asks only for the end row: getLoadingLayoutProxy(false, true). */
    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Both arguments are ignored and the end row is always returned; the library's proxy
        // covers the start and/or end layouts as asked.
        return new LoadingLayoutProxy(footerRow);
    }

    // ---- the pull ----

    private boolean pullEnabled() {
        return mode != Mode.DISABLED && !refreshing && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullEnabled()) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                startDragIfPulled(ev.getY());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!pullEnabled()) {
                return false;
            }
            downY = ev.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                showPullState(ev.getY());
            } else if (pullEnabled()) {
                startDragIfPulled(ev.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                dragging = false;
                finishPull(ev.getY());
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                rowOfDrag().hide();
            }
            return true;
        default:
            return dragging;
        }
    }

    private void startDragIfPulled(float y) {
        float dy = y - downY;
        if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            dragging = true;
            draggingFromStart = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            dragging = true;
            draggingFromStart = false;
        }
        if (dragging) {
            showPullState(y);
        }
    }

    private LoadingRow rowOfDrag() {
        return draggingFromStart ? headerRow : footerRow;
    }

    private float pullDistance(float y) {
        return draggingFromStart ? y - downY : downY - y;
    }

    private void showPullState(float y) {
        // Only the row's text changes; the library moves the view with the finger to reveal an
        // animated loading layout.
        rowOfDrag().show(pullDistance(y) >= releaseDistance ? LoadingRow.RELEASE : LoadingRow.PULL);
    }

    private void finishPull(float y) {
        LoadingRow row = rowOfDrag();
        if (pullDistance(y) < releaseDistance) {
            row.hide();
            return;
        }
        refreshing = true;
        row.show(LoadingRow.REFRESHING);
        if (refreshListener != null) {
            if (draggingFromStart) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
