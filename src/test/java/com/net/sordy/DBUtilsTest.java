/*
 * Exercises DBUtils directly, with no screen, for the two stores the app rests on: the saved login
 * account and the cart lines. The cart lines are kept per account. The second test switches the
 * shared static IntelComInfo.username between calls, and every cart call reads and writes the
 * lines of whichever account it names at that moment.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;

import java.util.List;

import org.junit.Test;

/** The database rules the start, detail, cart and login rest on: the saved account and the cart quantities per account. */
public class DBUtilsTest extends AppTestBase {

    private static GoodsInfo goods(String id) {
        GoodsInfo info = new GoodsInfo();
        info.setGoodsId(id);
        return info;
    }

    @Test
    public void savedAccountIsReadBackAndNamesTheUser() {
        // Before any save there is no account to read and no current user name; saveUserInfo both
        // stores the account and sets IntelComInfo.username.
        assertNull(DBUtils.getUserInfo());
        assertEquals("", IntelComInfo.username);
        DBUtils.saveUserInfo("13800000002", "vip12345");
        assertEquals("vip12345", DBUtils.getUserInfo().getPwd());
        assertEquals("13800000002", IntelComInfo.username);
    }

    @Test
    public void cartCountsLinesOfTheCurrentAccountOnly() {
        // Every cart call below works on the lines of this name, so this assignment chooses whose
        // cart they change.
        IntelComInfo.username = "13800000002";
        DBUtils.addToCart(goods("101"));
        DBUtils.addToCart(goods("101"));
        DBUtils.addToCart(goods("205"));
        List<GoodsInfo> lines = DBUtils.getCartList();
        // Adding 101 twice merges into one line with count 2, so 205 makes only the second line.
        assertEquals(2, lines.size());
        assertEquals("101", lines.get(0).getGoodsId());
        assertEquals(2, lines.get(0).getCount());
        // getInCartNum sums the counts, not the lines: 2 + 1 = 3.
        assertEquals(3, DBUtils.getInCartNum());

        IntelComInfo.username = "13800000001";
        DBUtils.addToCart(goods("101"));
        assertEquals(1, DBUtils.getInCartNum());

        IntelComInfo.username = "13800000002";
        // updateCartNum sets the count rather than adding to it: 205 goes from 1 to 4, so the
        // total becomes 2 + 4 = 6.
        DBUtils.updateCartNum("205", 4);
        assertEquals(6, DBUtils.getInCartNum());
        // Deleting removes the whole line of 101 with its count of 2, leaving 6 - 2 = 4 in one
        // line.
        DBUtils.deleteCartByid("101");
        assertEquals(4, DBUtils.getInCartNum());
        assertEquals(1, DBUtils.getCartList().size());

        IntelComInfo.username = "13800000001";
        assertEquals(1, DBUtils.getInCartNum());
    }
}
