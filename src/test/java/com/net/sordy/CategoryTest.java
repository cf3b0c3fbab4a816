/*
 * Tests the category tab end to end against the shop server. openCategory launches the app,
 * switches to the category tab, waits for its four rows, taps one and follows into
 * GoodsListActivity. The tests then check the CategoryItem in the intent; paging by pull-up,
 * including a page that failed while the server was down; the brand picker combined with the
 * search box; and a category with no goods. Counts come from the server's data: category 0 has 17
 * goods, 10 on the first page.
 */
package com.net.sordy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.net.sordy.activity.DetailActivity;
import com.net.sordy.activity.GoodsListActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.GoodsInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The category tab, a category's goods list (brand picker, search, paging) and the detail. */
public class CategoryTest extends GoodsListTestBase {

    /** From the launcher to the category tab, then into the category at that row. */
    private GoodsListActivity openCategory(int row) {
        final MainActivity main = launch();
        // The linesearch tab switches MainActivity to the category list.
        main.findViewById(R.id.linesearch).performClick();
        final ListView categories = (ListView) main.findViewById(R.id.listView_category);
        waitFor("categories", new Callable<Boolean>() {
            public Boolean call() {
                // The server answers with four categories; the wait ends once all four are bound.
                return categories.getCount() == 4;
            }
        });
        // getView with no recycled view inflates a fresh row, so the first title can be read
        // without scrolling.
        assertEquals("数码", text(categories.getAdapter().getView(0, null, categories), R.id.tv_category_list));
        tapRow(categories, row);
        GoodsListActivity list = follow(main, GoodsListActivity.class);
        useList(list);
        return list;
    }

    @Test
    public void categoryOpensItsGoodsPagedByPullUpToTheLastPageAndATapOpensTheDetail() throws Exception {
        GoodsListActivity list = openCategory(0);
        // The list receives the tapped CategoryItem: row 0 is id 1.
        CategoryItem item = (CategoryItem) list.getIntent().getSerializableExtra("category_menu");
        assertEquals(1, item.getId());
        assertEquals("数码", item.getTitle());
        waitForGoods(10);
        assertEquals("华星手机 A1", title(0));

        // A pull while the server is down must fail and leave that page to be asked for again,
        // which the next pull does.
        pullUpWhileServerIsDown(pull); // the failed page is asked for again
        pull(true);
        // 10 goods from the first page plus 7 from the second give 17.
        waitForGoods(17);
        assertEquals("米果手机支架", title(16));
        pull(true);
        // A third pull finds no more goods, and the count stays at 17.
        waitForToast("没有更多了");
        waitForGoods(17);

        // Row 17 opens 米果手机支架, the goods at title(16), whose id is 117.
        tapRow(rows, 17);
        DetailActivity detail = follow(list, DetailActivity.class);
        GoodsInfo goods = (GoodsInfo) detail.getIntent().getSerializableExtra("goodsinfo_to_detail");
        assertEquals("117", goods.getGoodsId());
        assertEquals("米果手机支架", text(detail.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void brandPickerAndSearchNarrowTheGoods() {
        GoodsListActivity list = openCategory(0);
        waitForGoods(10);

        list.findViewById(R.id.txt_pingpai).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The all-brands entry comes first, then the two brands of this category.
        assertEquals("[全部品牌, 华星, 米果]", Arrays.toString(shadowOf(picker).getItems()));
        // Index 2 selects 米果; nothing changes until the positive button is pressed.
        shadowOf(picker).clickOnItem(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 9 of the 17 goods are 米果.
        waitForGoods(9);
        for (int i = 0; i < 9; i++) {
            assertTrue(title(i), title(i).startsWith("米果"));
        }

        ((EditText) list.findViewById(R.id.textView2)).setText("手机");
        // The search applies on top of the brand choice: 7 米果 goods contain 手机.
        list.findViewById(R.id.img_search).performClick();
        waitForGoods(7);
        for (int i = 0; i < 7; i++) {
            assertTrue(title(i), title(i).startsWith("米果") && title(i).contains("手机"));
        }

        ((EditText) list.findViewById(R.id.textView2)).setText("华星");
        // With 米果 still picked, a 华星 search matches nothing, so the toast shows and the list
        // empties.
        list.findViewById(R.id.img_search).performClick();
        waitForToast("暂时没有数据");
        waitForGoods(0);
    }

    @Test
    public void aCategoryWithoutGoodsOrBrandsSaysSoAndHasNoPicker() {
        GoodsListActivity list = openCategory(3);
        waitForToast("暂时没有数据");
        waitForGoods(0);
        // With no brands in the category, the brand button stays disabled.
        assertFalse(list.findViewById(R.id.txt_pingpai).isEnabled());
    }
}
