/*
 * Covers the home tab of MainActivity. Its banners show dots, open pages and advance by
 * themselves. Its offers show sale and struck-through prices under a per-second countdown. Its
 * new-goods grid opens details and lists, and a pull-down refresh follows a change on the server.
 * Search runs from the home box into a paged result list. The helpers lay out pagers by hand,
 * search views recursively, read the countdown as seconds, and count result rows through the
 * wrapped adapter so the pull header and footer rows are left out.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.sordy.activity.BagAboutAct;
import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.GoodsListForNewActivity;
import com.net.sordy.activity.GoodsListForTejiaActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.SearchGoodsListActivity;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ralverex.gouwuapp.R;

import org.junit.Test;

/** The home tab: banners, offers, new goods, search. */
public class HomeTest extends AppTestBase {

    @Test
    public void bannersShowDotsOpenTheirPageAndAdvance() throws Exception {
        final MainActivity main = launch();
        final ViewPager banners = (ViewPager) main.findViewById(R.id.guidePages);
        final ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
        waitFor("banners", new Callable<Boolean>() {
            public Boolean call() {
                // Both the dot row and the pager must reach four before the banners count as
                // loaded.
                return dots.getChildCount() == 4 && banners.getAdapter().getCount() == 4;
            }
        });
        assertDots(dots, banners.getCurrentItem());
        // Selecting a page moves the selected dot with it.
        banners.setCurrentItem(2);
        assertDots(dots, 2);

        // Banner 0 opens a page screen with its own title and a web view loading that banner's
        // link.
        bannerPage(banners, 0).performClick();
        BagAboutAct about = follow(main, BagAboutAct.class);
        assertEquals("开业大酬宾", text(about.getWindow().getDecorView(), R.id.txttitle));
        WebView web = (WebView) about.findViewById(R.id.news_content);
        assertEquals("http://mall.example:10101/iworld/1.jhtml", shadowOf(web).getLastLoadedUrl());

        // Banner 3 has no detail page, so clicking it starts nothing.
        bannerPage(banners, 3).performClick(); // "欢迎光临（无详情页）" has no page
        assertNull(shadowOf(main).getNextStartedActivity());

        final int shown = banners.getCurrentItem();
        waitFor("next banner", new Callable<Boolean>() {
            public Boolean call() {
                return banners.getCurrentItem() != shown;
            }
        });
        // The automatic advance goes to the next banner and wraps: from 3 it returns to 0.
        assertEquals((shown + 1) % 4, banners.getCurrentItem());
        assertDots(dots, banners.getCurrentItem());
    }

    @Test
    public void offersShowPricesCountDownAndOpenDetailAndList() {
        final MainActivity main = launch();
        final ViewPager offers = (ViewPager) main.findViewById(R.id.tjguidePages);
        waitFor("offers", new Callable<Boolean>() {
            public Boolean call() {
                // Ten offer pages must be there and one of them must carry the expected title
                // before the offer is read.
                return offers.getAdapter().getCount() == 10 && findText(offers, "华星手机 A1") != null;
            }
        });
        // The title's parent holds that offer's price views and image.
        View offer = (View) findText(offers, "华星手机 A1").getParent();
        assertEquals("￥:1799.00", text(offer, R.id.textView4));
        TextView oldPrice = (TextView) offer.findViewById(R.id.textView3);
        assertEquals("￥1999.00", oldPrice.getText().toString());
        // The old price is drawn with the strike-through paint flag.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        View root = main.getWindow().getDecorView();
        // Each idleFor advances the main looper clock by one second; the countdown must drop by
        // exactly 1 from one reading to the next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int left = seconds(text(root, R.id.txttime));
        assertTrue("about two hours left: " + left, left > 7000 && left <= 7200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, seconds(text(root, R.id.txttime)));

        // The offer image opens the detail of that goods at its sale price.
        offer.findViewById(R.id.img_category_grid).performClick();
        DetailActivity detail = follow(main, DetailActivity.class);
        assertEquals("华星手机 A1", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("￥1799.00", text(detail.getWindow().getDecorView(), R.id.tv_saleprice));

        main.findViewById(R.id.reltj).performClick();
        follow(main, GoodsListForTejiaActivity.class);
    }

    @Test
    public void newGoodsGridOpensDetailAndListAndPullDownRefreshes() {
        final MainActivity main = launch();
        final GridView grid = (GridView) main.findViewById(R.id.gridView1);
        waitFor("new goods", new Callable<Boolean>() {
            public Boolean call() {
                // Requiring 15 laid-out children, not only an adapter count of 15, lets the test
                // read text through getChildAt.
                return grid.getCount() == 15 && grid.getChildCount() == 15;
            }
        });
        assertEquals("华星手机 A1", text(grid.getChildAt(0), R.id.tv_category_grid));
        assertEquals("￥1799.00", text(grid.getChildAt(0), R.id.textView4));
        assertEquals("步履 运动袜（三双装）", text(grid.getChildAt(14), R.id.tv_category_grid));

        // Position 2 opens the third goods of the grid.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        DetailActivity detail = follow(main, DetailActivity.class);
        assertEquals("华星手机 Pro", text(detail.getWindow().getDecorView(), R.id.tv_title));

        main.findViewById(R.id.llnew).performClick();
        follow(main, GoodsListForNewActivity.class);

        // the offer ends on the server; a pull-down shows it
        assertEquals(View.VISIBLE, main.findViewById(R.id.lid).getVisibility());
        // Ending the offer on the server changes nothing on screen until the pull-down refresh
        // reloads the home tab. After the refresh the offer block lid is hidden, the grid still
        // has 15 goods, and the countdown text reads as ended.
        server.setOfferEndMillis(System.currentTimeMillis() - 1000);
        final PullToRefreshBase<?> home = (PullToRefreshBase<?>) main.findViewById(R.id.pullToRefreshScrollView);
        assertTrue(pull(home, false));
        waitFor("refreshed home", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.lid).getVisibility() == View.GONE && grid.getCount() == 15;
            }
        });
        assertEquals("活动已结束", text(main.getWindow().getDecorView(), R.id.txttime));
        // The refresh must finish so its loading row does not outlast the test.
        waitForRefreshDone(home);
    }

    @Test
    public void searchFromHomeShowsResultsPagesSearchesAgainAndStopsOnAShortPage() throws Exception {
        MainActivity main = launch();
        EditText box = (EditText) main.findViewById(R.id.textView2);
        box.setText("手机");
        // A full key press of Enter in the box opens exactly one search screen; the null check
        // proves no second start was queued.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        SearchGoodsListActivity search = follow(main, SearchGoodsListActivity.class);
        assertNull("a second search screen", shadowOf(main).getNextStartedActivity());
        // The keyboard's Done action also starts a search screen, taken off the queue here so the
        // queue is empty again.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE); // the soft keyboard's Done
        follow(main, SearchGoodsListActivity.class);
        assertEquals("手机", text(search.getWindow().getDecorView(), R.id.textView2));
        final PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.listView1);
        waitForRows(results, 10);
        assertEquals("华星手机 A1", rowTitle(results, 0));

        // Waits for the first load's loading row to clear before pulling again.
        waitForRefreshDone(results);
        pullUpWhileServerIsDown(results); // the failed page is asked for again
        // The second page holds only 2 results, giving 12 rows.
        assertTrue(pull(results, true));
        waitForRows(results, 12);
        assertEquals("米果手机 M5 尊享版", rowTitle(results, 10));
        assertEquals("米果手机支架", rowTitle(results, 11));

        ((EditText) search.findViewById(R.id.textView2)).setText("鞋");
        // A new search replaces the rows with its own 3 results. Since 3 is less than a full page
        // of 10, pull-up is refused afterwards.
        search.findViewById(R.id.img_search).performClick();
        waitForRows(results, 3);
        assertEquals("步履 跑步鞋", rowTitle(results, 0));
        waitForRefreshDone(results);
        assertFalse(pull(results, true));
    }

    @Test
    public void searchNeedsTextAndSaysWhenNothingFound() {
        MainActivity main = launch();
        // With an empty box the search icon starts nothing.
        main.findViewById(R.id.img_category_search_code).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.textView2)).setText("没有这种商品");
        main.findViewById(R.id.img_category_search_code).performClick();
        SearchGoodsListActivity search = follow(main, SearchGoodsListActivity.class);
        waitForToast("暂时没有数据");
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.listView1);
        // A search with no matches shows the no-data toast and leaves zero result rows.
        assertEquals(0, rows(results).getCount());
    }

    /**
     * The selected dot must have been made from d2 and every other dot from d1, compared by the
     * resource each background drawable was created from.
     */
    private static void assertDots(ViewGroup dots, int current) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            int expected = i == current ? R.drawable.d2 : R.drawable.d1;
            assertEquals("dot " + i, expected, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    /** Shows banner n at once and lays the pager out (without running the looper, where the 3 s advance could move it). */
    private static View bannerPage(ViewPager banners, int n) {
        // ViewPager places page n at left offset n × width, and its child order need not follow
        // page order. The search below matches children on that offset, and returns the page's
        // first child, which takes the click.
        banners.setCurrentItem(n, false);
        banners.measure(View.MeasureSpec.makeMeasureSpec(banners.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(banners.getHeight(), View.MeasureSpec.EXACTLY));
        banners.layout(banners.getLeft(), banners.getTop(), banners.getRight(), banners.getBottom());
        for (int i = 0; i < banners.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) banners.getChildAt(i);
            if (page.getLeft() == n * banners.getWidth()) {
                return page.getChildAt(0);
            }
        }
        // Reached when page n was not laid out among the pager's children.
        throw new AssertionError("no banner page " + n);
    }

    /**
     * Depth-first search, returning the first TextView whose text equals the given text, or null
     * if none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** "1小时59分钟58秒" in seconds. */
    private static int seconds(String countdown) {
        // For example, 1, 59, 58 gives 3600 + 3540 + 58 = 7198. Text in any other form, such as
        // the ended message, fails the assertion, which shows the text.
        Matcher m = Pattern.compile("(\\d+)小时(\\d+)分钟(\\d+)秒").matcher(countdown);
        assertTrue(countdown, m.matches());
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
    }

    /** Runs the clock on until the loading row is gone (the app hides it 200 ms after the answer). */
    private void waitForRefreshDone(final PullToRefreshBase<?> view) {
        waitFor("refresh done", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the clock 100 ms, so the 200 ms delay passes within a few polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !view.isRefreshing();
            }
        });
    }

    /** The result rows, without the pull-to-refresh header and footer. */
    private static ListAdapter rows(PullToRefreshListView results) {
        // Unlike GoodsListTestBase, which subtracts 2 from the header-wrapped count, these helpers
        // count the wrapped adapter, so results start at row 0.
        return ((HeaderViewListAdapter) results.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static String rowTitle(PullToRefreshListView results, int row) {
        return text(rows(results).getView(row, null, results.getRefreshableView()), R.id.tv_title);
    }

    private void waitForRows(final PullToRefreshListView results, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return rows(results).getCount() == count;
            }
        });
    }
}
