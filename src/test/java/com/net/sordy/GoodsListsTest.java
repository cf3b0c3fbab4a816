/*
 * Opens the new-goods and special-offer lists from their home headers and pages them with pull-up.
 * The lists serve 10 goods a page, a failed page is asked for again, and a pull past the end shows
 * a no-more toast without changing the rows. Pull-down starts again from page one, and an ended
 * offer leaves its list empty. Tapping a row must hand the detail screen the same goods.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.GoodsListForNewActivity;
import com.net.sordy.activity.GoodsListForTejiaActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.bean.GoodsInfo;

import net.ralverex.gouwuapp.R;

import org.junit.Test;

/** The new goods and the special offer lists, opened from their home headers, paged by pull-up. */
public class GoodsListsTest extends GoodsListTestBase {

    /**
     * Clicks the home header, takes the started list screen, and binds its list for the inherited
     * helpers.
     */
    private <T extends Activity> T openFromHome(int header, Class<T> type) {
        MainActivity main = launch();
        main.findViewById(header).performClick();
        T list = follow(main, type);
        useList(list);
        return list;
    }

    /** Pages through the list (10 a page) to its end, then taps the goods at that index. */
    private void pageThroughAndOpen(Activity list, int total, int goods, String id, String title) throws Exception {
        // Page one holds 10 goods, and the next pull brings the rest: 19 = 10 + 9 for new goods,
        // 17 = 10 + 7 for offers. A further pull only shows the no-more toast, and the count must
        // stay at the total.
        waitForGoods(10);
        pullUpWhileServerIsDown(pull); // the failed page is asked for again
        pull(true);
        waitForGoods(total);
        pull(true);
        waitForToast("没有更多了");
        waitForGoods(total);
        assertEquals(title, title(goods));

        // goods + 1 skips the header row.
        tapRow(rows, goods + 1);
        DetailActivity detail = follow(list, DetailActivity.class);
        // The detail screen receives the tapped GoodsInfo as a Serializable extra, and shows its
        // title.
        assertEquals(id, ((GoodsInfo) detail.getIntent().getSerializableExtra("goodsinfo_to_detail")).getGoodsId());
        assertEquals(title, text(detail.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void newGoodsListPagesToAllNineteenAndOpensTheDetail() throws Exception {
        GoodsListForNewActivity list = openFromHome(R.id.llnew, GoodsListForNewActivity.class);
        pageThroughAndOpen(list, 19, 12, "204", "优衣坊 衬衫");
    }

    @Test
    public void offerListPagesToAllSeventeenAndOpensTheDetail() throws Exception {
        GoodsListForTejiaActivity list = openFromHome(R.id.reltj, GoodsListForTejiaActivity.class);
        pageThroughAndOpen(list, 17, 16, "305", "海味 虾仁 500g");
    }

    @Test
    public void pullDownStartsAgainFromPageOne() {
        openFromHome(R.id.llnew, GoodsListForNewActivity.class);
        waitForGoods(10);
        pull(true);
        waitForGoods(19);
        // Pull-down reloads page one in place of the 19 rows, so the count returns to 10, not 29,
        // and paging works again afterwards.
        pull(false);
        waitForGoods(10);
        pull(true);
        waitForGoods(19);
        // Index 18 is the last of the 19 goods.
        assertEquals("海味 紫菜汤", title(18));
    }

    @Test
    public void offerListIsEmptyOnceTheOfferIsOver() {
        // An offer end one second in the past makes the offer list come back empty, with the
        // no-data toast.
        server.setOfferEndMillis(System.currentTimeMillis() - 1000);
        openFromHome(R.id.reltj, GoodsListForTejiaActivity.class);
        waitForToast("暂时没有数据");
        waitForGoods(0);
    }
}
