/*
 * Launches MainActivity for a signed-in user with goods in the cart. It checks the four-page
 * pager, the cart badge, which tab icons show after switching tabs, and the toast of the first
 * back press.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.net.sordy.activity.MainActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.utils.DBUtils;

import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start from the launcher: four tabs, tab icons, cart badge, back toast. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeTabsBadgeAndBackToast() throws Exception {
        signIn("13800000002", "vip12345");
        GoodsInfo goods = new GoodsInfo();
        goods.setGoodsId("101");
        DBUtils.addToCart(goods);
        // Adding goods 101 twice makes the badge read 2, the count of the single cart line.
        DBUtils.addToCart(goods);
        final MainActivity main = launch();
        // The home grid fills from the server, so it is awaited before the tab checks.
        waitFor("home goods", new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) main.findViewById(R.id.gridView1)).getCount() > 0;
            }
        });
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.txtmine));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtmine).getVisibility());

        // Clicking linemine selects page 2, the cart.
        main.findViewById(R.id.linemine).performClick();
        assertEquals(2, pager.getCurrentItem());
        ImageView cart = (ImageView) main.findViewById(R.id.imgmine);
        assertEquals(R.drawable.main_bottom_tab_cart_normal, shadowOf(cart.getDrawable()).getCreatedFromResId());
        ImageView home = (ImageView) main.findViewById(R.id.imghome);
        assertEquals(R.drawable.homen, shadowOf(home.getDrawable()).getCreatedFromResId());

        // Changing the page on the pager itself also changes the bottom icons.
        pager.setCurrentItem(3);
        ImageView mine = (ImageView) main.findViewById(R.id.imgjoin);
        assertEquals(R.drawable.main_bottom_tab_personal_normal, shadowOf(mine.getDrawable()).getCreatedFromResId());

        // The first back press shows this toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
    }
}
