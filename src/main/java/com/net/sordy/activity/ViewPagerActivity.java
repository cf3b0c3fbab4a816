/*
 * Shows a swipeable, zoomable gallery of a goods item's images, one PhotoView per page. onCreate
 * reads the GoodsInfo passed under goodsinfo_to_detail, splits its icon string into imgPaths and
 * sets the total count. Only then does it attach the adapter, which reads imgPaths for its page
 * count and image URLs. A page listener keeps the current-page counter in step with swipes.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.HackyViewPager;

import net.ralverex.gouwuapp.R;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends Activity {
    private GoodsInfo mGoodsInfo;
    private ViewPager mViewPager;
    private TextView mtv_all;
    private TextView mTvCount;
    public BitmapUtils bitmapUtils;
    /**
     * Filled in onCreate before the adapter is set. ImagePagerAdapter reads it on every call, so
     * it must not be null once the pager has an adapter.
     */
    public String[] imgPaths;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPagerActivity.this.finish();
            }
        });
        // Same image loader settings as the search list, sharing its sordygouwu cache folder.
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory() + "/sordygouwu/");
        bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        mGoodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsinfo_to_detail");
        // tv_count is written only on a page change, so it keeps its layout text while the first
        // page is showing.
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mtv_all=(TextView) findViewById(R.id.tv_all);
        try {
            // split takes a regex, so "|" must be escaped; a bare "|" would split between every
            // character. Example: "/a.jpg|/b.jpg" gives two pages and tv_all shows "/2". A null
            // GoodsInfo or icon is caught and leaves no pages.
            imgPaths = mGoodsInfo.getGoodsIcon().split("\\|");
            mtv_all.setText("/" + imgPaths.length);
        }catch(Exception ex){
            ex.printStackTrace();
            imgPaths = new String[0];
        }
        // The view_pager view in the layout must be a HackyViewPager for this cast to succeed.
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new ImagePagerAdapter());

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages count from 0 but the counter counts from 1. Selecting page 2, the third of
                // three, writes 3 beside tv_all's /3.
                mTvCount.setText(position+1+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one PhotoView per path on demand and removes it when the pager drops that page.
     */
    class ImagePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return imgPaths.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Each path is relative and is joined to IntelComInfo.imgurString.
            bitmapUtils.display(photoView, IntelComInfo.imgurString+imgPaths[position]);
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity decides the
            // match.
            return view == object;
        }

    }
}
