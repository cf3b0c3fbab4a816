/*
 * Opens the order list from the mine tab as the VIP user and checks how order lines are grouped
 * into rows, paged by pulling up, and paid. The list is a PullToRefreshListView whose adapter adds
 * a loading row at each end. list, row and waitForRows therefore translate between adapter
 * positions and order lines. openOrders waits for the first page of ten lines before any test
 * reads rows.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.OrderListActivity;
import com.net.sordy.utils.MD5Util;

import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The order list from the mine tab, its pages, and paying an unpaid Alipay order. */
public class OrderListTest extends AppTestBase {
    private static final String VIP = "13800000002";

    @Test
    public void pagedOrdersWithStateAndPayMethod() throws Exception {
        // A six-line order in front, so that page 1 (10 lines) holds orders 5 and 4 and page 2 orders 3, 2 and 1.
        post("/shopping/newbuyGoods.jhtml", "username", VIP + "_14097", "password", MD5Util.MD5("vip12345"),
                "goodsinfo", "101:1,102:1,103:1,104:1,105:1,106:1", "usertel", VIP, "address", "北京",
                "realname", "王小明", "paytype", "0");
        OrderListActivity orders = openOrders();
        ListView list = list(orders);

        View first = row(list, 0);
        // Newest orders come first, so row 0 is the first line of the order just placed, and its
        // header (lid) is shown.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lid).getVisibility());
        // The order number is eight digits followed by the order id padded to five digits: 00005
        // for the fifth order.
        assertTrue(text(first, R.id.title).matches("订单号\\d{8}00005"));
        assertEquals("未发货", text(first, R.id.tstate));
        assertEquals("支付方式:货到付款", text(first, R.id.txtpayprice));
        // The paid amount is the total with the VIP's 10% off: 10094.00 × 0.9 = 9084.60.
        assertEquals("实付:￥9084.60", text(first, R.id.txtsf));
        assertEquals("总计:￥10094.00", text(first, R.id.txtzj));
        // Row 5 is the sixth and last line of order 5, so its header is hidden. Row 6 starts order
        // 4 and shows its header.
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.lid).getVisibility());
        assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.lid).getVisibility());

        // Loads page 2, the six lines of orders 3, 2 and 1, which are appended after the first
        // ten.
        pullUp(orders);
        waitForRows(list, 16);
        // Row 10 is the first line of order 3, an Alipay order that is not yet paid, so its pay
        // button is visible.
        View unpaid = row(list, 10);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.lid).getVisibility());
        assertTrue(text(unpaid, R.id.title).endsWith("00003"));
        assertEquals("支付方式:支付宝 未支付", text(unpaid, R.id.txtpayprice));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_pay).getVisibility());
        // Row 13 belongs to a paid Alipay order. Its button stays in the layout but is invisible.
        View paid = row(list, 13);
        assertEquals("支付方式:支付宝 已支付", text(paid, R.id.txtpayprice));
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.btn_pay).getVisibility());
        assertEquals("已送到", text(row(list, 14), R.id.tstate));

        // Page 3 lies past the last of the 16 lines. The server answers with no rows, the app
        // toasts, and the count stays at 16.
        pullUp(orders);
        waitForToast("没有更多了");
        assertEquals(16, list.getAdapter().getCount() - 2);
    }

    @Test
    public void payButtonFetchesPayInfoAndCallsPayTask() {
        OrderListActivity orders = openOrders();
        ListView list = list(orders);
        View unpaid = row(list, 4); // order 3, after the 4 lines of order 4
        assertEquals("支付方式:支付宝 未支付", text(unpaid, R.id.txtpayprice));

        unpaid.findViewById(R.id.btn_pay).performClick();
        // The first tap fetches the pay info and hands it to PayTask, whose failure answer gives
        // this toast. The earlier success toast is no longer the latest, hence showedToast.
        waitForToast("支付失败,请重试");
        assertTrue(ShadowToast.showedToast("获取支付信息成功，请完成支付"));

        // Marks order 3 paid on the server, so the next pay-info request reports it as already
        // paid.
        server.markPaid("3");
        unpaid.findViewById(R.id.btn_pay).performClick();
        waitForToast("你已经支付过了");
    }

    private OrderListActivity openOrders() {
        signIn(VIP, "vip12345");
        MainActivity main = launch();
        main.findViewById(R.id.linejoin).performClick();
        main.findViewById(R.id.layout_mine_order).performClick();
        OrderListActivity orders = follow(main, OrderListActivity.class);
        waitForRows(list(orders), 10);
        return orders;
    }

    private static ListView list(OrderListActivity orders) {
        // The rows live in the refreshable ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) orders.findViewById(R.id.listView1)).getRefreshableView();
    }

    private void pullUp(OrderListActivity orders) {
        // pull with true starts a pull-up load, and the assertion needs it to report that loading
        // began.
        assertTrue("the pull up started loading", pull((PullToRefreshListView) orders.findViewById(R.id.listView1), true));
    }

    private void waitForRows(final ListView list, final int rows) {
        waitFor(rows + " order lines", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - 2 == rows; // minus the loading rows at both ends
            }
        });
    }

    /** The row the list shows for order line {@code index} (the list's first row is the pull row). */
    private static View row(ListView list, int index) {
        // Passing no view to recycle builds a fresh row. The position is index + 1 to skip the
        // pull row.
        return list.getAdapter().getView(index + 1, null, list);
    }
}
