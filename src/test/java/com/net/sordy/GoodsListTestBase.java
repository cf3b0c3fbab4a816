/*
 * Shared helpers for the paged goods lists. A subclass calls useList on the opened screen first,
 * which binds the pull wrapper and its inner ListView to the fields every other helper reads. The
 * waits poll the adapter, settle advances the main looper clock so delayed posts run, and tapRow
 * and pull act as a finger would.
 */
package com.net.sordy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

/** For the paged goods lists (a PullToRefreshListView listView1 of item_goods_list_list rows): wait, read, tap, pull. */
public abstract class GoodsListTestBase extends AppTestBase {
    /**
     * Both fields stay null until useList runs, so every helper below needs it called first.
     */
    protected PullToRefreshListView pull;
    protected ListView rows;

    protected void useList(Activity screen) {
        pull = (PullToRefreshListView) screen.findViewById(R.id.listView1);
        rows = pull.getRefreshableView();
    }

    /** Waits until the list holds that many goods (its loading rows not counted), then lets its refresh end. */
    protected void waitForGoods(final int count) {
        waitFor(count + " goods", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes the header and footer rows, so 10 goods show as 12
                // rows and 0 goods as 2.
                return rows.getAdapter().getCount() - 2 == count;
            }
        });
        settle();
    }

    /** The title shown in the goods row (0 = first goods, below the pull header row). */
    protected String title(int goods) {
        return text(rows.getAdapter().getView(goods + 1, null, rows), R.id.tv_title);
    }

    /** Lets the main looper's clock move on, so delayed posts (the lists' onRefreshComplete after 200 ms) and layout run. */
    protected static void settle() {
        // 500 ms leaves a margin over the 200 ms delay that the javadoc names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Positions are adapter positions, header included, so goods i is tapped at position i + 1.
     */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    /** A finger's pull up (or down) on the list. */
    protected void pull(boolean up) {
        // The pull helper from the base class reports whether a pull in that direction took place;
        // a failure message names the list's current mode.
        assertTrue("no pull " + (up ? "up" : "down") + " in mode " + pull.getMode(), pull(pull, up));
    }
}
