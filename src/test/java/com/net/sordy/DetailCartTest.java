/*
 * Drives the detail and cart screens through Robolectric, with a test server behind them. Each
 * test opens MainActivity, either directly or through the first goods of the home grid, and keeps
 * it in the main field so the helpers can read its views. Screens reached by clicks are taken from
 * the started-activity queue with follow. Results are handed back by hand with receiveResult,
 * because nothing here returns to a previous screen on its own. Cart state is seeded or checked
 * through DBUtils under the signed-in account. The bottom-bar badge is polled, because it changes
 * only after a broadcast.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.OrderListActivity;
import com.net.sordy.activity.ReceivInfoActivity;
import com.net.sordy.activity.ViewPagerActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.DBUtils;

import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** The goods detail from the home grid; the cart tab, paying the selected lines by cash on delivery. */
public class DetailCartTest extends AppTestBase {
    /**
     * Set by launch or openFirstHomeGoods before any helper below reads it; screen, cartList and
     * cartRow all look up views through it.
     */
    private MainActivity main;

    /**
     * Waits until the home grid has rows, clicks the first one, and pauses main as a covering
     * screen would. The later callActivityOnResume in the first test then has a paused activity to
     * resume.
     */
    private DetailActivity openFirstHomeGoods() {
        main = launch();
        final GridView grid = (GridView) main.findViewById(R.id.gridView1);
        waitFor("home goods", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() > 0;
            }
        });
        // getView with a null convertView builds a row for the click, so the click does not depend
        // on the grid having laid out its children.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        return follow(main, DetailActivity.class);
    }

    /**
     * Builds a goods entry carrying only the id, name and sale price that the cart rows and totals
     * in these tests assert on.
     */
    private static GoodsInfo goods(String id, String name, String saleprice) {
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId(id);
        info.setGoodsName(name);
        info.setSaleprice(saleprice);
        return info;
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    /** The cart badge on the bottom bar, refreshed by the "refresh_incart" broadcast. */
    private void waitForBadge(final String count) {
        waitFor("badge " + count, new Callable<Boolean>() {
            public Boolean call() {
                // The badge text must match exactly, so a stale count keeps the poll going until
                // the refresh arrives.
                return text(screen(), R.id.txtmine).equals(count);
            }
        });
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so a second call sees the next start,
     * not the same one.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private ListView cartList() {
        return (ListView) main.findViewById(R.id.listView_cart);
    }

    /** The cart row as the list shows it now. */
    private View cartRow(int position) {
        // A null convertView makes the adapter build the row afresh from its current data. A row
        // fetched before a click is not updated, so tests fetch the row again after each action.
        return cartList().getAdapter().getView(position, null, cartList());
    }

    @Test
    public void detailShowsTheGoodsAddsToCartShowsPhotosAndGoesToTheCartTab() {
        // Signing in first makes add-to-cart store lines rather than send the user to login, as
        // the logged-out test shows.
        signIn("13800000002", "vip12345");
        DetailActivity detail = openFirstHomeGoods();
        final View page = detail.getWindow().getDecorView();
        assertEquals("华星手机 A1", text(page, R.id.tv_title));
        assertEquals("￥1999.00", text(page, R.id.tv_price));
        assertEquals("￥1799.00", text(page, R.id.tv_saleprice));
        // The image arrives after the text fields. The poll waits until the view holds a bitmap of
        // the expected width.
        waitFor("the goods image", new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = ((ImageView) page.findViewById(R.id.imageView1)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
            }
        });
        // Before anything is added, no in-cart count is shown.
        assertEquals(View.GONE, page.findViewById(R.id.tv_incart).getVisibility());

        // Two adds of the same goods give one line with count 2. The detail count and the badge
        // both read 2.
        page.findViewById(R.id.btn_add_to_cart).performClick();
        page.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(page, R.id.tv_incart));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_incart).getVisibility());
        waitForBadge("2");

        // With a single image, the photo viewer has one page, and its counter reads 1 of /1.
        page.findViewById(R.id.imageView1).performClick();
        ViewPagerActivity photos = follow(detail, ViewPagerActivity.class);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof PhotoView);
        assertEquals("1", text(photos.getWindow().getDecorView(), R.id.tv_count));
        assertEquals("/1", text(photos.getWindow().getDecorView(), R.id.tv_all));

        // Going to the cart finishes the detail screen. Idling the looper runs the work it posted.
        // Resuming main by hand stands in for the return to it, after which the pager must show
        // the cart tab at index 2 with the merged line.
        page.findViewById(R.id.btn_goto_cart).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("华星手机 A1", text(cartRow(0), R.id.tv_goods_name));
        assertEquals("2", text(cartRow(0), R.id.btn_cart_num_edit));
    }

    @Test
    public void addToCartWhenLoggedOutAsksToLogIn() {
        // No signIn here, so the add must not touch the cart. It shows the please-log-in toast and
        // starts LoginActivity instead.
        DetailActivity detail = openFirstHomeGoods();
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_incart).getVisibility());
        assertEquals(0, DBUtils.getCartList().size());
    }

    @Test
    public void cartChangesQuantitySelectsAndOrdersTheSelectedLines() {
        signIn("13800000002", "vip12345");
        // Seeded under the signed-in name before launch, so the cart tab loads two lines of count
        // 1 each.
        DBUtils.addToCart(goods("101", "华星手机 A1", "1799.00"));
        DBUtils.addToCart(goods("205", "步履 跑步鞋", "299.00"));
        main = launch();
        main.findViewById(R.id.linemine).performClick();
        assertEquals(2, cartList().getAdapter().getCount());
        // Nothing is checked at first, so the total is 0.00. Reduce is disabled because the count
        // is already 1.
        assertEquals("￥0.00", text(screen(), R.id.tv_total));
        assertFalse(cartRow(0).findViewById(R.id.btn_cart_reduce).isEnabled());

        // Add on row 0 raises 101 to 2, so the badge reads 2 + 1 = 3.
        cartRow(0).findViewById(R.id.btn_cart_add).performClick();
        assertEquals("2", text(cartRow(0), R.id.btn_cart_num_edit));
        waitForBadge("3");

        // Check-all selects both lines: 2 × 1799.00 + 299.00 = 3897.00. Unchecking row 1 drops 205
        // and leaves 3598.00, and the check-all box clears because not every line is checked any
        // more.
        main.findViewById(R.id.btn_check_all).performClick();
        assertEquals("￥3897.00", text(screen(), R.id.tv_total));
        cartRow(1).findViewById(R.id.btn_check).performClick();
        assertEquals("￥3598.00", text(screen(), R.id.tv_total));
        assertFalse(((CheckBox) main.findViewById(R.id.btn_check_all)).isChecked());

        // Pay passes only the checked lines, as id:count text under the same extra key the detail
        // screen uses for its GoodsInfo. peek leaves the intent queued so follow can still open
        // the order screen, and the kept intent is needed later for receiveResult.
        main.findViewById(R.id.btn_pay).performClick();
        Intent payIntent = shadowOf(main).peekNextStartedActivity();
        assertEquals("101:2", payIntent.getStringExtra("goodsinfo_to_detail"));
        final ReceivInfoActivity order = follow(main, ReceivInfoActivity.class);
        // The order screen loads the saved contact after it opens, so the name field is polled.
        waitFor("the saved contact", new Callable<Boolean>() {
            public Boolean call() {
                return text(order.getWindow().getDecorView(), R.id.edtxm).equals("王小明");
            }
        });
        // The payable 3238.20 is 90% of the 3598.00 selected total.
        assertEquals("实付￥3238.20", text(order.getWindow().getDecorView(), R.id.txtpayprice));
        order.findViewById(R.id.btn_order).performClick();
        waitForToast("恭喜，成功下单，请等待配送");
        // The new order is the fifth entry the server holds, and it carries the account and the
        // same 101:2 line.
        assertTrue(server.orders().get(4).startsWith("5|13800000002|101:2|0|"));
        assertEquals(OrderListActivity.class.getName(), started(order));

        // Handing the order screen's result back to main removes the ordered line, leaving only
        // 205 with a badge of 1.
        shadowOf(main).receiveResult(payIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        assertEquals(1, cartList().getAdapter().getCount());
        assertEquals("步履 跑步鞋", text(cartRow(0), R.id.tv_goods_name));
        waitForBadge("1");
    }

    @Test
    public void loggedOutCartLogsInAndTheEmptyCartLeadsBackToShopping() {
        // Logged out, the cart tab shows its login panel instead of rows.
        main = launch();
        main.findViewById(R.id.linemine).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login_cart).getVisibility());
        main.findViewById(R.id.btn_login_cart).performClick();
        // peek, not get, so the same intent can be passed to receiveResult below.
        Intent login = shadowOf(main).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn("13800000002", "vip12345");
        // Code 20001 with a uid extra is what LoginActivity returns after a good login in
        // LoginTest. On receiving it, the cart drops the login panel and, for an account with no
        // lines, shows the empty layout.
        shadowOf(main).receiveResult(login, 20001, new Intent().putExtra("uid", "13800000002"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_login_cart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_null).getVisibility());
        // The empty cart's button goes back to the home tab at index 0.
        main.findViewById(R.id.btn_more).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void editModeDeletesOnlyTheSelectedLinesAndNothingSelectedIsRefused() {
        signIn("13800000002", "vip12345");
        DBUtils.addToCart(goods("101", "华星手机 A1", "1799.00"));
        DBUtils.addToCart(goods("205", "步履 跑步鞋", "299.00"));
        main = launch();
        main.findViewById(R.id.linemine).performClick();
        // Pay with nothing checked only shows a toast; getNextStartedActivity returning null
        // proves no screen was started.
        main.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Edit mode renames its toggle, swaps the pay bar for the edit bar, and refuses a delete
        // with nothing selected, so both lines stay.
        main.findViewById(R.id.tv_edit_cart).performClick();
        assertEquals("完成", text(screen(), R.id.tv_edit_cart));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_edit_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_pay_bar).getVisibility());
        main.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cartList().getAdapter().getCount());

        // Only the checked row 0, which holds 101, is deleted; 205 remains and the badge falls to
        // 1.
        cartRow(0).findViewById(R.id.btn_check).performClick();
        main.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, cartList().getAdapter().getCount());
        assertEquals("步履 跑步鞋", text(cartRow(0), R.id.tv_goods_name));
        waitForBadge("1");

        // The edit bar has its own check-all box, separate from the pay bar's. Selecting and
        // deleting the last line empties both the list and the stored cart.
        main.findViewById(R.id.btn_check_all_deit).performClick();
        main.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_null).getVisibility());
        assertEquals(0, DBUtils.getInCartNum());
    }
}
