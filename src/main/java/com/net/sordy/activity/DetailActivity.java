/*
 * The goods arrive once, in the Serializable extra "goodsinfo_to_detail", and every view is filled
 * from that one object. The cart badge is re-read from DBUtils in three places: initView, onResume
 * and the return from the login screen. Adding to the cart first checks the login state. Without a
 * login it starts LoginActivity. With one, it stores the goods, refreshes the badge and broadcasts
 * "refresh_incart" on "broadcast_filter". Going to the cart only broadcasts "from_detail" and
 * finishes.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralverex.gouwuapp.R;

/**
 * 商品详情：名称、原价（中横线）、售价、图片；加入购物车、去购物车；点图片看大图。
 */
public class DetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for LoginActivity. onActivityResult compares only this code, not the result
	 * code.
	 */
	public static final int REQUEST_LOGIN = 20000;

	private GoodsInfo mGoodsInfo;
	private TextView mTvIncart;
	public BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_detail);
		mGoodsInfo = (GoodsInfo) getIntent().getSerializableExtra(
				"goodsinfo_to_detail");

		// The image loader caches to disk under the external storage directory. RGB_565 uses two
		// bytes per pixel instead of the four of ARGB_8888. load_logo is shown while an image
		// loads and when it fails.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(),
				Environment.getExternalStorageDirectory() + "/sordygouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		TextView tvSaleprice = (TextView) findViewById(R.id.tv_saleprice);
		ImageView imgGoods = (ImageView) findViewById(R.id.imageView1);
		mTvIncart = (TextView) findViewById(R.id.tv_incart);

		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_add_to_cart).setOnClickListener(this);
		findViewById(R.id.btn_goto_cart).setOnClickListener(this);
		imgGoods.setOnClickListener(this);

		tvTitle.setText(mGoodsInfo.getGoodsName());
		// 原价加中横线
		tvPrice.setText(NumberUtils.formatPrice(mGoodsInfo.getGoodsPrice()));
		// OR-ing in the flag keeps the paint's existing flags and adds the strike-through.
		tvPrice.getPaint().setFlags(
				tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The sale price is shown as the raw server text after the yuan sign, while the old price
		// goes through NumberUtils.formatPrice.
		tvSaleprice.setText("￥" + mGoodsInfo.getSaleprice());
		bitmapUtils.display(imgGoods, "http://mall.example:10101"
				+ mGoodsInfo.getGoodsImg());
		initInCartNum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initInCartNum();
	}

	/**
	 * A user counts as logged in when IntelComInfo.username is non-null and non-empty, or else
	 * when DBUtils returns a saved account. An empty string is treated like null.
	 */
	private boolean isLogined() {
		if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
			return true;
		}
		return DBUtils.getUserInfo() != null;
	}

	/** 显示购物车中的商品总数 */
	private void initInCartNum() {
		if (isLogined()) {
			// The badge shows only for a logged-in user with a count above zero. A count of 0
			// hides it rather than showing "0".
			int num = DBUtils.getInCartNum();
			if (num > 0) {
				mTvIncart.setVisibility(View.VISIBLE);
				mTvIncart.setText("" + num);
			} else {
				mTvIncart.setVisibility(View.GONE);
			}
		} else {
			mTvIncart.setVisibility(View.GONE);
		}
	}

	/**
	 * This String overload wraps msg as the extra "broadcast_intent" of an intent with action
	 * "broadcast_filter", then hands it to the framework's sendBroadcast(Intent).
	 */
	private void sendBroadcast(String msg) {
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", msg);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_add_to_cart:
			// Without a login nothing is stored. The break leaves the switch, so the user has to
			// tap the button again after logging in.
			if (!isLogined()) {
				ToastUtils.showToast(this, "请先登录");
				startActivityForResult(new Intent(this, LoginActivity.class),
						REQUEST_LOGIN);
				break;
			}
			DBUtils.addToCart(mGoodsInfo);
			ToastUtils.showToast(this, "已加入购物车");
			initInCartNum();
			sendBroadcast("refresh_incart");
			break;
		case R.id.btn_goto_cart:
			sendBroadcast("from_detail");
			finish();
			break;
		case R.id.imageView1:
			// goodsIcon is filled from goodsImg when it is null or empty, so the object sent to
			// ViewPagerActivity always carries at least the list image. The change is made on
			// mGoodsInfo itself and stays for later taps.
			if (mGoodsInfo.getGoodsIcon() == null
					|| mGoodsInfo.getGoodsIcon().equals("")) {
				mGoodsInfo.setGoodsIcon(mGoodsInfo.getGoodsImg());
			}
			Intent intent = new Intent(this, ViewPagerActivity.class);
			intent.putExtra("goodsinfo_to_detail", mGoodsInfo);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code counts, so the badge is also re-read after the user backs out of the
		// login screen.
		if (requestCode == REQUEST_LOGIN) {
			initInCartNum();
		}
	}
}
