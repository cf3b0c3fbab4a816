/*
 * Shows the goods of one category in a pull-to-refresh list, fetched page by page from a shop
 * server with an optional brand filter and search text. onCreate reads the category from the
 * launching intent, sets up the views and image loader, then starts the first load. Pull-down, the
 * search button and the brand dialog call initData, which reloads page 1 and rebuilds the brand
 * choices; pull-up calls loadMoreData, which appends the next page. Both requests post the same
 * user, page size, category id, brand id and query text, and both fill goodsList, which
 * GoodsListAdapter draws row by row. Tapping a row opens DetailActivity with that row's goods.
 */
package com.net.sordy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the back image, which setOnListener routes to onClick.
 */
public class GoodsListActivity extends FragmentActivity implements
		View.OnClickListener {

	ImageView img_search;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Category read from the "category_menu" intent extra; its id is posted as "id" with every
	 * request, so it must be set before initData runs.
	 */
	private CategoryItem item;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private ImageView mImgGlobal;
	private ImageView mImgMenu;
	private View mOverlayHeader;
	private View mLayoutGlobalMenu;
	private GoodsListAdapter mListAdapter;
	private ImageView mImgGlobalList;
	private ImageView mImgMenuList;
	private TextView mTvSaleVolumeList;
	private TextView mTvPriceList;
	private ImageView mImgPriceList;
	private ImageView mImgGlobalGrid;
	private ImageView mImgMenuGrid;
	private TextView mTvSaleVolumeGrid;
	private TextView mTvPriceGrid;
	private ImageView mImgPriceGrid;
	private ImageView mImgOverlay;
	private TextView mTvSaleVolume;
	private TextView mTvPrice;
	private ImageView mImgPrice;

	private boolean isGlobalMenuShow;
	private boolean isGrid;
	private boolean isSortUp;

	/**
	 * Rows shown by the adapter: initData clears and refills it, and loadMoreData appends to it.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	/**
	 * Brands from the latest initData response, each holding the brand id in goodsId and the brand
	 * name in goodsName.
	 */
	private ArrayList<GoodsInfo> pingpaiList = new ArrayList<GoodsInfo>();
	/**
	 * Brand names in the same order as pingpaiList, so an index picked in the dialog is also an
	 * index into pingpaiList.
	 */
	private ArrayList<String> pingpainame = new ArrayList<String>();
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();

	private int menuSize;
	private int durationRotate = 700;
	private int durationAlpha = 500;
	private int mLastFirstPosition;
	/**
	 * Number of the last page loaded: initData resets it to 1 and loadMoreData raises it by one
	 * per page that arrives.
	 */
	private int page = 1;

	private TextView txt_pingpai;
	private EditText edtsearch;

	private int pagecount = 20;
	/**
	 * Index into pingpaiList picked in the brand dialog; it starts at 0, the first entry.
	 */
	int pingpaiid;
	/**
	 * Brand id posted as "brandid". initData works it out from pingpaiid and loadMoreData reuses
	 * it unchanged, so appended pages keep the filter of the page-1 load.
	 */
	String pingpairealid = "0";

	/**
	 * Image loader set up in onCreate and used by the adapter for each row's picture.
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * Reloads from page 1 with the current brand and search text, replaces goodsList and the brand
	 * choices, and decides whether pull-up stays enabled.
	 */
	private void initData() {
		try {
			if (pingpaiList.size() > 0) {
				// pingpaiid indexes pingpaiList. If it is out of range, the catch resets the brand
				// filter to "0". If the list is empty, there is no brand to filter by: "0".
				pingpairealid = pingpaiList.get(pingpaiid).getGoodsId() + "";
			} else {
				pingpairealid = "0";
			}
		} catch (Exception e) {
			pingpairealid = "0";
		}

		final RequestParams params = new RequestParams();

		// If no username is held yet, DBUtils.getUserInfo is called first; the next check then
		// sees any value that call stored.
		if (IntelComInfo.username == null
				|| IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username != null
				&& !IntelComInfo.username.equals("")) {
			params.addBodyParameter("username", IntelComInfo.username
					+ IntelComInfo.orgcode);
		} else {
			// With no username, a fixed literal is joined to orgcode instead.
			params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
		}

		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("id", item.getId() + "");
		params.addBodyParameter("brandid", pingpairealid);
		Log.v("ping品牌id", pingpairealid);
		params.addBodyParameter("qname", edtsearch.getText().toString());
		page = 1;
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, so a request may wait up to 60 seconds.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://shop.example:10101/shopping/getGoodsListByCategoryId.jhtml",
				params, new RequestCallBack<String>() {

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
							// Hides the refresh header 200 ms later, before any parsing, so the
							// spinner stops even when the response cannot be read.
							mPullToRefreshListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshListView.onRefreshComplete();
								}
							}, 200);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// If the body is not JSON, object stays null; the getInt calls below then
						// throw and are caught by their try blocks.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// A codebrand of 0 disables the brand button and empties both brand
							// lists; any other value rebuilds both lists from "brandinfos".
							int codebrand = object.getInt("codebrand");

							if (codebrand == 0) {
								txt_pingpai.setEnabled(false);
								pingpaiList.clear();
								pingpainame.clear();
							} else {
								txt_pingpai.setEnabled(true);
								pingpaiList.clear();
								pingpainame.clear();
								JSONArray arr = object.getJSONArray("brandinfos");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject temp = (JSONObject) arr
											.get(i);

									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id") + "");
									goodsInfo.setGoodsName(temp.getString("brandname"));
									pingpainame.add(temp.getString("brandname"));

									pingpaiList.add(goodsInfo);
								}

								// The click listener is replaced on each successful load; it reads
								// pingpainame only when tapped, so the dialog lists the brands of
								// the latest response.
								txt_pingpai.setOnClickListener(null);
								txt_pingpai
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												AlertDialog.Builder builder = new AlertDialog.Builder(
														GoodsListActivity.this);//创建对话框
												builder.setIcon(R.drawable.app_icon);
												builder.setTitle("请选择品牌");

												final String[] brandNames = pingpainame.toArray(new String[pingpainame.size()]);
												// Tapping an item only marks it. 确定 makes it
												// pingpaiid, which the next initData applies; a
												// cancelled dialog leaves pingpaiid as it was.
												final int[] picked = { pingpaiid };
												// The current pingpaiid is preselected, matching the
												// entry the last reload used.
												builder.setSingleChoiceItems(brandNames, pingpaiid, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														picked[0] = which;
													}
												});
												// 确定
												builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														pingpaiid = picked[0];
														// Resets the header and allows both pull directions
														// before reloading, since a short page may have
														// switched pull-up off.
														mPullToRefreshListView.onRefreshComplete();
														mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
														mPullToRefreshListView.setRefreshing(true);
														initData();
													}
												});
												builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
													}
												});
												builder.show();

											}
										});

							}
						} catch (Exception e1) {

						}
						try {
							// A code of 0 empties the list and shows a "no data for now" toast;
							// other codes replace the list with "infos".
							int code = object.getInt("code");
							if (code == 0) {
								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								ToastUtils
										.showToast(GoodsListActivity.this, "暂时没有数据");
							} else {
								goodsList.clear();
								JSONArray arr = object.getJSONArray("infos");
								// A page with a count that is not a multiple of the page size is
								// taken as the last one, so pull-up is switched off. For example,
								// 7 items allows PULL_FROM_START only, and 10 items allows BOTH.
								// An empty "infos" array with a nonzero code counts as a full page and
								// also yields BOTH.
								if (arr.length() % IntelComInfo.pagesize != 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// Any missing key in an item throws into the catch below, where
								// the items already added stay in goodsList and are shown.
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);

									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id") + "");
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
                                    goodsInfo.setIs_tejia(temp.getInt("is_tejia"));

									goodsList.add(goodsInfo);

								}
								mListAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {

							e.printStackTrace();
							// Redraws whatever goodsList holds, then shows the network-problem
							// toast.
							mListAdapter.notifyDataSetChanged();
							ToastUtils.showToast(GoodsListActivity.this, "网络不给力");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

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
						try {
							ToastUtils.showToast(GoodsListActivity.this,
									"网络不给力" + msg);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Appends the next page with the same user, search text and brand as the last initData, so the
	 * rows stay one continuous result set.
	 */
	private void loadMoreData() {
		final RequestParams params = new RequestParams();
		if (IntelComInfo.username == null
				|| IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username != null
				&& !IntelComInfo.username.equals("")) {
			params.addBodyParameter("username", IntelComInfo.username
					+ IntelComInfo.orgcode);
		} else {
			params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
		}

		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
		// The next page is asked for; page advances only once that page's goods arrive, so a failed
		// or empty pull asks for the same page again.
		params.addBodyParameter("pageNo", (page + 1) + "");
		params.addBodyParameter("id", item.getId() + "");
		params.addBodyParameter("qname", edtsearch.getText().toString());
		params.addBodyParameter("brandid", pingpairealid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://shop.example:10101/shopping/getGoodsListByCategoryId.jhtml",
				params, new RequestCallBack<String>() {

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
							// A code of 0 adds nothing and shows a "no more" toast; page is not
							// advanced.
							int code = object.getInt("code");
							if (code == 0) {
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(GoodsListActivity.this,
										"没有更多了");
							} else {
								JSONArray arr = object.getJSONArray("infos");
								// page is raised before the items are read, so a page that fails
								// partway still counts as loaded.
								page = page + 1;
								// Only a full page turns on both directions; a short page leaves
								// the mode as it was.
								if (arr.length() % IntelComInfo.pagesize == 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);

									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id") + "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setSalecount(temp
											.getInt("salecount"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setGoodsName(temp
											.getString("title"));
									goodsInfo.setSaleprice(temp
											.getString("saleprice"));
                                    goodsInfo.setIs_new(temp.getInt("is_new"));
                                    goodsInfo.setIs_tejia(temp.getInt("is_tejia"));

									goodsList.add(goodsInfo);

								}
								mListAdapter.notifyDataSetChanged();

							}
						} catch (Exception e) {

							e.printStackTrace();
							// Redraws whatever items were appended before the error, with no
							// toast.
							mListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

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
						try {
							ToastUtils.showToast(GoodsListActivity.this,
									"网络不给力" + msg);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		// The category is read before initData, which posts its id.
		item = (CategoryItem) getIntent().getSerializableExtra(
				"category_menu");
		txt_pingpai = (TextView) findViewById(R.id.txt_pingpai);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initGoods();
		// Images are cached under a "sordygouwu" folder on external storage; RGB_565 stores 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext(), Environment.getExternalStorageDirectory() + "/" + "sordygouwu" + "/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		// initView and initListView must run before initData, which reads edtsearch,
		// mPullToRefreshListView and mListAdapter. bitmapUtils must be set up before any row is
		// bound.
		initView();
		setOnListener();
		initListView();
		// Puts the list into the refreshing state with both directions allowed, so the header
		// shows during the first load.
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setRefreshing(true);
		initData();
		// Pull-down reloads page 1; pull-up appends the next page.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
		// The proxy with includeStart false and includeEnd true changes only the bottom layout:
		// "pull up to load more", "loading", "release to load more".
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");
	}

	private void initGoods() {
	}

	/**
	 * Sends back-image taps to onClick.
	 */
	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);

	}

	private void initView() {
		mOverlayHeader = findViewById(R.id.overlayHeader);

		// The search field; its text is posted as "qname" by both loads.
		edtsearch = (EditText) findViewById(R.id.textView2);
		// 清除edittext失去焦点
		edtsearch.clearFocus();
		// 设置完成按钮
		edtsearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtsearch.getWindowToken(), 0);
		img_search = (ImageView) findViewById(R.id.img_search);
		// A search tap shows the header and reloads page 1 with the current text and brand.
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPullToRefreshListView.setRefreshing();
				initData();
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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
					// 列表带下拉头部，位置需减一
					GoodsInfo info = goodsList.get(position - 1);
					// Copies the image path into the icon field before the goods are handed to the
					// detail screen.
					info.setGoodsIcon(info.getGoodsImg());
					gotoDetail(info);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Passes the GoodsInfo as the "goodsinfo_to_detail" extra to DetailActivity.
	 */
	private void gotoDetail(GoodsInfo info) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws goodsList rows; getItem returns null and getItemId 0, so rows are read from goodsList
	 * by position.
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
			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
				holder.imgVip = (ImageView) view.findViewById(R.id.img_icon_vip);
				holder.txtoldprice = (TextView)view.findViewById(R.id.textView6);
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
				holder.tvPercent = (TextView) view.findViewById(R.id.tv_percent);
				holder.tvNum = (TextView) view.findViewById(R.id.tv_num);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// 添加中横线
			holder.tvNum.getPaint().setFlags(
					holder.tvNum.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// Adapter positions start at 0 with no header offset, unlike the click listener's
			// positions.
			GoodsInfo goodsInfo = goodsList.get(position);
			holder.tvTitle.setText(goodsInfo.getGoodsName());
			holder.tvNum.setText(NumberUtils.formatPrice(goodsInfo
					.getGoodsPrice()));
			holder.tvPercent.setText(goodsInfo.getGoodsPercent());

			// The sale price string is shown as sent, after a yuan sign, while tvNum shows the
			// list price formatted by NumberUtils.
			holder.tvPrice.setText("￥" + goodsInfo.getSaleprice());


			// The image URL is imgurString followed by the item's image path.
			bitmapUtils.display(holder.imgIcon, IntelComInfo.imgurString
					+ goodsInfo.getGoodsImg());
			// An is_tejia of 1 shows the badge and the struck-through old price; any other value
			// hides both with INVISIBLE, keeping their space. Both branches set visibility because
			// a recycled row may still show the previous item's state.
			if (goodsInfo.getIs_tejia() == 1){
                holder.imgVip.setVisibility(View.VISIBLE);
                holder.txtoldprice.setVisibility(View.VISIBLE);
                holder.txtoldprice.setText(NumberUtils.formatPrice(goodsInfo
                        .getGoodsPrice()));
                holder.txtoldprice.getPaint().setFlags(
                        holder.txtoldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }
			else {
                holder.imgVip.setVisibility(View.INVISIBLE);
                holder.txtoldprice.setVisibility(View.INVISIBLE);
            }
			return view;
		}
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row.
	 */
	class ViewHolder {

		TextView txtoldprice;

		ImageView imgIcon;
		ImageView imgVip;

		TextView tvTitle;

		TextView tvPrice;

		TextView tvPercent;

		TextView tvNum;

	}

}
