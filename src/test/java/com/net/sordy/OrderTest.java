/*
 * Places orders from the cart through ReceivInfoActivity and edits the saved address from the mine
 * tab, checking both the screen and the records the test server keeps. orderFromCart is the shared
 * start: it fills the cart, pays from the cart tab and waits until the prices arrive. Alipay
 * results come from PayTask, which a test can set to answer paid, and the After method sets it
 * back to unpaid. The server starts with four orders, so a new order is number 5.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.OrderListActivity;
import com.net.sordy.activity.ReceivInfoActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.DBUtils;

import java.util.List;
import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.After;
import org.junit.Test;

/** The order from the cart (cash on delivery, Alipay, required fields) and the delivery address. */
public class OrderTest extends AppTestBase {
    private static final String VIP = "13800000002";

    @After
    public void unpaid() {
        // Keeps a test that sets PayTask to answer paid from making a later test's Alipay step
        // succeed.
        PayTask.answerPaidForTest(false);
    }

    /** Signs the VIP user in, puts 2 x 101 and 1 x 205 into the cart and pays them from the cart tab. */
    private ReceivInfoActivity orderFromCart() {
        signIn(VIP, "vip12345");
        // Adding 101 twice gives one cart line with count 2, which is sent on as 101:2.
        addToCart("101");
        addToCart("101");
        addToCart("205");
        MainActivity main = launch();
        // linemine is the cart tab. Selecting all and paying passes the cart as goodsinfo to
        // ReceivInfoActivity.
        main.findViewById(R.id.linemine).performClick();
        main.findViewById(R.id.btn_check_all).performClick();
        main.findViewById(R.id.btn_pay).performClick();
        assertEquals("101:2,205:1", shadowOf(main).peekNextStartedActivity().getStringExtra("goodsinfo_to_detail"));
        final ReceivInfoActivity order = follow(main, ReceivInfoActivity.class);
        // The prices appear only after the server answers, so the test waits until the pay line is
        // filled.
        waitFor("prices", new Callable<Boolean>() {
            public Boolean call() {
                return text(order.getWindow().getDecorView(), R.id.txtpayprice).startsWith("实付");
            }
        });
        return order;
    }

    private static void addToCart(String id) {
        GoodsInfo goods = new GoodsInfo();
        goods.setGoodsId(id);
        DBUtils.addToCart(goods);
    }

    @Test
    public void cashOnDeliveryPlacesTheOrder() {
        ReceivInfoActivity order = orderFromCart();
        View root = order.getWindow().getDecorView();
        // Name, tel and address are prefilled from the user's saved details on the server.
        assertEquals("王小明", text(root, R.id.edtxm));
        assertEquals(VIP, text(root, R.id.edttel));
        assertEquals("北京市朝阳区建国路1号", text(root, R.id.edtaddress));
        // The order total for 2 × 101 and 1 × 205 at sale prices is 3897.00. The VIP pays 90% of
        // it: 3897.00 × 0.9 = 3507.30.
        assertEquals("订单:￥3897.00", text(root, R.id.txtoldprice));
        assertEquals("实付￥3507.30", text(root, R.id.txtpayprice));
        assertEquals("VIP会员 9折", text(root, R.id.txtvipinfo));
        assertEquals("满100减10优惠券1张", text(root, R.id.txtnowyhj));

        ((EditText) order.findViewById(R.id.edtaddress)).setText("上海市浦东新区1号");
        // offlayout_cashier_pay_item picks cash on delivery.
        order.findViewById(R.id.offlayout_cashier_pay_item).performClick();
        order.findViewById(R.id.btn_order).performClick();
        waitForToast("恭喜，成功下单，请等待配送");

        List<String> orders = server.orders();
        assertEquals(5, orders.size());
        // The record reads id|user|goods|paytype|payed|order price|pay price|name|tel|address.
        // Here it is order 5, paid in cash (0), still unpaid, with the edited address now saved on
        // the user.
        assertEquals("5|" + VIP + "|101:2,205:1|0|0|3897.00|3507.30|王小明|" + VIP + "|上海市浦东新区1号", orders.get(4));
        // A placed cash order empties the cart, sets result 20002 and opens the order list.
        assertTrue(DBUtils.getCartList().isEmpty());
        assertEquals(20002, shadowOf(order).getResultCode());
        follow(order, OrderListActivity.class);
    }

    @Test
    public void nameTelAndAddressAreRequired() throws Exception {
        ReceivInfoActivity order = orderFromCart();
        int[] fields = { R.id.edtxm, R.id.edttel, R.id.edtaddress };
        String[] toasts = { "请输入姓名", "请输入联系电话", "请输入收货地址" };
        // Each pass clears one field, expects that field's toast, and then restores it. This way
        // the next pass fails only on its own field.
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) order.findViewById(fields[i]);
            CharSequence saved = field.getText().toString();
            field.setText("");
            order.findViewById(R.id.btn_order).performClick();
            waitForToast(toasts[i]);
            field.setText(saved);
        }
        // Gives time for any request a click might have sent before checking that the server still
        // holds four orders and that no screen opened.
        idleFor(300);
        assertEquals(4, server.orders().size());
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void alipayCreatesTheOrderAndPays() {
        ReceivInfoActivity order = orderFromCart();
        // layout_cashier_pay_item picks Alipay, which relabels the order button.
        order.findViewById(R.id.layout_cashier_pay_item).performClick();
        assertEquals("下单并支付", text(order.getWindow().getDecorView(), R.id.btn_order));
        order.findViewById(R.id.btn_order).performClick();
        // With PayTask answering unpaid, the order is still created (paytype 1, unpaid). The cart
        // keeps its two lines, 101 and 205, and no screen opens.
        waitForToast("支付失败,请重试");
        assertTrue(server.orders().get(4).startsWith("5|" + VIP + "|101:2,205:1|1|0|3897.00|3507.30|"));
        assertEquals(2, DBUtils.getCartList().size());
        assertNull(shadowOf(order).getNextStartedActivity());

        PayTask.answerPaidForTest(true);
        // The second tap pays the order already made instead of creating another one, so the
        // server still holds five orders.
        order.findViewById(R.id.btn_order).performClick();
        waitForToast("恭喜你支付成功");
        assertEquals("no second order", 5, server.orders().size());
        assertTrue(DBUtils.getCartList().isEmpty());
        follow(order, OrderListActivity.class);
    }

    @Test
    public void addressFromTheMineTabIsSaved() {
        signIn(VIP, "vip12345");
        MainActivity main = launch();
        main.findViewById(R.id.linejoin).performClick();
        // layout_mine_wallet opens ReceivInfoActivity for the address alone, with its user-info
        // and pay sections gone.
        main.findViewById(R.id.layout_mine_wallet).performClick();
        final ReceivInfoActivity address = follow(main, ReceivInfoActivity.class);
        final View root = address.getWindow().getDecorView();
        assertEquals(View.GONE, address.findViewById(R.id.lluserinfo).getVisibility());
        assertEquals(View.GONE, address.findViewById(R.id.llpayinfo).getVisibility());
        // The saved address arrives from the server later, so it is polled.
        waitFor("saved address", new Callable<Boolean>() {
            public Boolean call() {
                return text(root, R.id.edtaddress).equals("北京市朝阳区建国路1号");
            }
        });

        ((EditText) address.findViewById(R.id.edtxm)).setText("李四");
        ((EditText) address.findViewById(R.id.edttel)).setText("13911112222");
        ((EditText) address.findViewById(R.id.edtaddress)).setText("天津市和平区2号");
        // On this screen btn_order saves the address instead of placing an order.
        address.findViewById(R.id.btn_order).performClick();
        waitForToast("更新成功");
        assertTrue(address.isFinishing());
        // The server's order records show the user's current name, tel and address. The first
        // order, which belongs to the VIP, therefore shows the update.
        assertTrue(server.orders().get(0).endsWith("|李四|13911112222|天津市和平区2号"));
    }
}
