/*
 * Shows a pull-to-refresh list of goods that it loads from the shop server with type 2, and opens
 * DetailActivity when an item is tapped. onCreate sets up the views and starts initData, which
 * loads page 1 and replaces the contents of goodsList. A pull-up calls loadMoreData, which appends
 * page page + 1. Both requests go through xUtils HttpUtils, and their callbacks parse the "infos"
 * array into GoodsInfo objects, notify GoodsListAdapter, and switch the refresh mode depending on
 * whether a full page came back. goodsList and page are the state those callbacks share.
 */
package com.net.sordy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListForTejiaActivity extends FragmentActivity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Backing list for GoodsListAdapter and for item clicks; initData clears and refills it on
	 * each reply, and loadMoreData appends to it.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	private GoodsListAdapter mListAdapter;

	private CategoryItem item;

	private int menuSize;

	private int durationRotate = 700;
	private int durationAlpha = 500;

	private boolean isGrid;
	private boolean isSortUp;
	private boolean isGlobalMenuShow;
	private int mLastFirstPosition;

	private TextView mTvPrice;
	private TextView mTvSaleVolume;
	private ImageView mImgPrice;
	private ImageView mImgMenu;
	private ImageView mImgGlobal;

	private View mLayoutGlobalMenu;
	private ImageView mImgGlobalList;
	private TextView mTvPriceList;
	private ImageView mImgPriceList;
	private TextView mTvSaleVolumeList;
	private ImageView mImgMenuList;
	private ImageView mImgOverlay;

	private ImageView mImgGlobalGrid;
	private TextView mTvPriceGrid;
	private ImageView mImgPriceGrid;
	private TextView mTvSaleVolumeGrid;
	private ImageView mImgMenuGrid;

	PullToRefreshListView mPullToRefreshListView;
	private ProgressBar mProgressBar;

	public BitmapUtils bitmapUtils;

	/**
	 * Last page number loaded: loadMoreData asks for page + 1 and raises page only after a reply
	 * whose code is not 0, so a failed load asks for the same page again, and initData sets it
	 * back to 1.
	 */
	private int page = 1;
	private int pagecount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list_tj);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initGoods();

		// The image loader caches to disk under shopcache on external storage, and RGB_565 uses
		// two bytes per pixel instead of four; it must be set up before the adapter draws rows,
		// since getView calls bitmapUtils.display for every row.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(),
				Environment.getExternalStorageDirectory() + "/shopcache/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		// initView runs before initListView, which is safe only because its click listener reads
		// mPullToRefreshListView when tapped, not during setup.
		initView();
		setOnListener();

		initListView();
		mPullToRefreshListView.onRefreshComplete();
		// Both directions start enabled; the first reply to initData narrows this to
		// pull-from-start if it returns a partial page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Shows the refreshing header for the first load, started on the next line; each callback
		// ends it with onRefreshComplete.
		mPullToRefreshListView.setRefreshing(true);
		initData();
		// A pull-down reloads from page 1, and a pull-up appends the next page.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMoreData();

			}
		});

		// The false, true arguments select only the end (pull-up) loading layout, so these labels
		// apply to loading more, not to refreshing.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");

	}

	private void initGoods() {
	}

	/**
	 * Called after initView, so this listener replaces the one initView set on img_back; a tap
	 * reaches onClick below and finishes the activity.
	 */
	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(GoodsListForTejiaActivity.this);
	}

	/**
	 * Stores img_back and gives it a listener that hides the soft keyboard and restarts the page-1
	 * load.
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// peekDecorView returns null while the window has no decor view, and then there is
				// no window token to hide the keyboard from.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setRefreshing();
				initData();
			}
		});
	}

	private void initListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mListView = mPullToRefreshListView.getRefreshableView();

		mListAdapter = new GoodsListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Subtracting one maps the list view's position 1 to goodsList index 0; an
					// index out of range throws, and the empty catch turns such a tap into a
					// no-op.
					GoodsInfo info = goodsList.get(position - 1);
					// Copies the image path into the icon field before the object is handed to
					// DetailActivity.
					info.setGoodsIcon(info.getGoodsImg());
					gotoDetail(info);
				} catch (Exception e) {
				}

			}
		});

	}

	private void gotoDetail(GoodsInfo info) {
		Intent intent = new Intent(GoodsListForTejiaActivity.this,
				DetailActivity.class);
		// An object put in an Intent extra must be Serializable or Parcelable, and DetailActivity
		// reads it back under this key.
		intent.putExtra("goodsinfo_to_detail", info);
		startActivity(intent);
	}

	/**
	 * getCount reads goodsList directly, so every change to goodsList must be followed by
	 * notifyDataSetChanged before the list redraws.
	 */
	class GoodsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			// A new row caches its child views in a ViewHolder stored as the tag; a recycled row
			// reuses that holder, so any field set for one kind of row must also be reset for the
			// other.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
				holder.imgVip = (ImageView) view
						.findViewById(R.id.img_icon_vip);

				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
				holder.txtoldprice = (TextView) view.findViewById(R.id.textView6);

				holder.tvNum = (TextView) view.findViewById(R.id.tv_num);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			GoodsInfo goodsInfo = goodsList.get(position);
			holder.tvTitle.setText(goodsInfo.getGoodsName());
			holder.tvPrice.setText("￥" + goodsInfo.getSaleprice());
			holder.tvNum.setText(goodsInfo.getSalecount() + "人");
			bitmapUtils.display(holder.imgIcon,
					IntelComInfo.imgurString + goodsInfo.getGoodsImg());

			// When is_tejia is 1, the original price is shown struck through next to the sale
			// price, and the OR keeps the paint's other flags. A recycled row keeps the strike
			// flag, but the else branch hides that text, so the flag never shows on a non-tejia
			// row.
			if (goodsInfo.getIs_tejia() == 1) {
				holder.imgVip.setVisibility(View.VISIBLE);
				holder.txtoldprice.setVisibility(View.VISIBLE);
				holder.txtoldprice.setText(NumberUtils.formatPrice(goodsInfo
						.getGoodsPrice()));
				holder.txtoldprice.getPaint().setFlags(
						holder.txtoldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			} else {
				holder.imgVip.setVisibility(View.INVISIBLE);
				holder.txtoldprice.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	class ViewHolder {
		ImageView imgIcon;
		ImageView imgVip;

		TextView tvTitle;
		TextView tvPrice;
		TextView tvNum;
		TextView tvPercent;

		TextView txtoldprice;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}

	ImageView img_back;

	private void initData() {

		// Always requests page 1 and resets page, so a pull-down drops everything loadMoreData has
		// appended.
		RequestParams params = new RequestParams();
		params.addBodyParameter("vid", IntelComInfo.orgcode2);
		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("type", "2");
		page = 1;
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example:10101/shopping/getGoodsListByType.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Ends the refresh indicator 200 ms later, whatever the body holds,
							// and the catch lets parsing go on even if posting fails.
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If the body is not valid JSON, object stays null and getInt below
						// throws, which the outer catch turns into the network toast.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int code = object.getInt("code");
							// Codes 0 and -2 both mean an empty result: the list is emptied and
							// the user is told there is no data.
							if (code == 0 || code == -2) {
								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(
										GoodsListForTejiaActivity.this, "暂时没有数据");
							} else {
								goodsList.clear();
								JSONArray arr = object.getJSONArray("infos");
								// A remainder means the server sent fewer items than a page, so
								// pull-up is turned off. With a page size of 10, 7 items leave 7
								// and disable it, while 10 items, or 0, leave 0 and keep both
								// directions.
								if (arr.length() % IntelComInfo.pagesize != 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								for (int i = 0; i < arr.length(); i++) {
									// Each key read here is required; a missing or mistyped one
									// throws, and because goodsList was cleared and filled in
									// place, the rows parsed before the failure stay and are shown
									// by the catch.
									JSONObject temp = (JSONObject) arr.get(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")
											+ "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setSaleprice(temp
											.getString("saleprice"));
									goodsInfo.setGoodsName(temp
											.getString("title"));

									goodsInfo.setSalecount(temp
											.getInt("salecount"));
									goodsInfo.setIs_new(temp.getInt("is_new"));
									goodsInfo.setIs_tejia(temp
											.getInt("is_tejia"));
									goodsList.add(goodsInfo);
								}
								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
							ToastUtils.showToast(GoodsListForTejiaActivity.this, "网络不给力");

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Ends the refresh and puts the library's message in the toast; goodsList
						// is left as it was.
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);

						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
								return;
							}
						}
						try {
							ToastUtils.showToast(
									GoodsListForTejiaActivity.this, "网络不给力"
											+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Requests page page + 1 with the same vid and type as initData, and appends the result to
	 * goodsList.
	 */
	private void loadMoreData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("vid", IntelComInfo.orgcode2);
		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
		params.addBodyParameter("type", "2");
		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
		params.addBodyParameter("pageNo", (page + 1) + "");

		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example:10101/shopping/getGoodsListByType.jhtml", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}

						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int code = object.getInt("code");
							// Only code 0 counts as the end here: page stays the same and the list
							// is not changed. Any other code goes to the else branch and must
							// carry an infos array.
							if (code == 0) {
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(
										GoodsListForTejiaActivity.this,
										"没有更多了");
								try {
									mPullToRefreshListView.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													mPullToRefreshListView
															.onRefreshComplete();
												}
											}, 200);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								JSONArray arr = object.getJSONArray("infos");
								// page goes up before parsing, so a page whose rows fail to parse
								// still counts as loaded.
								page++;
								// 一整页时仍允许上拉加载更多
								if (arr.length() % IntelComInfo.pagesize == 0) {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								for (int i = 0; i < arr.length(); i++) {
									JSONObject temp = (JSONObject) arr.get(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")
											+ "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setSaleprice(temp
											.getString("saleprice"));
									goodsInfo.setGoodsName(temp
											.getString("title"));

									goodsInfo.setSalecount(temp
											.getInt("salecount"));
									goodsInfo.setIs_new(temp.getInt("is_new"));
									goodsInfo.setIs_tejia(temp
											.getInt("is_tejia"));
									goodsList.add(goodsInfo);
								}
								mListAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							// Unlike initData, a failure here shows no toast, and rows already
							// appended stay in the list.
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Ends the refresh and shows the library's message; page and goodsList are
						// not changed, so the next pull-up asks for the same page again.
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);

						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
								return;
							}
						}

						try {
							ToastUtils.showToast(
									GoodsListForTejiaActivity.this, "网络不给力"
											+ msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
