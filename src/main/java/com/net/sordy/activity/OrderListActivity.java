/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets an order be paid through
 * the Alipay SDK. initData fetches page 1 on create and on pull-down, replacing goodsList.
 * loadMoreData fetches the next page on pull-up and appends to goodsList, which CustomAdapter
 * renders from the same list object. payWithAlipay requests payment parameters for one order and
 * stores them in the PARTNER, SELLER, RSA_PRIVATE, out_trade_no and notify_url fields, which
 * getOrderInfo and sign then read. It runs the blocking pay call on a worker thread and posts the
 * result to mHandler, whose success branch reloads the list through initData.
 */
package com.net.sordy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.net.sordy.activity.alipay.PayResult;
import com.net.sordy.activity.alipay.SignUtils;
import com.net.sordy.adapter.CustomAdapter;
import com.net.sordy.bean.CategoryItem;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.net.sordy.utils.NumberUtils;
import com.net.sordy.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends FragmentActivity implements
		OnClickListener {
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	/**
	 * Message code that tags the pay result; payRunnable sets it and handleMessage switches on it,
	 * so both must use this same value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	public BitmapUtils bitmapUtils;
	private boolean isGlobalMenuShow;
	private CategoryItem item;
	/**
	 * Shared by reference with CustomAdapter: initData clears and refills it, loadMoreData appends
	 * to it, and each change is followed by notifyDataSetChanged from the HTTP callbacks.
	 */
	private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

	private ProgressBar mProgressBar;
	private boolean isGrid;
	private ImageView mImgMenu;
	private View mLayoutGlobalMenu;
	private ImageView mImgMenuGrid;
	private TextView mTvSaleVolumeGrid;
	private ImageView mImgPriceGrid;
	private TextView mTvPriceGrid;
	private ImageView mImgMenuList;
	private TextView mTvSaleVolumeList;
	private ImageView mImgPriceList;
	private TextView mTvPriceList;
	private View mOverlayHeader;
	private ListView mListView;
	private CustomAdapter mListAdapter;
	private int mLastFirstPosition;
	private ImageView mImgGlobal;
	private ImageView mImgGlobalGrid;
	private ImageView mImgGlobalList;
	private boolean isSortUp;
	private ArrayList<GoodsInfo> goodsListCopy = new ArrayList<GoodsInfo>();
	private ImageView mImgOverlay;
	private TextView mTvSaleVolume;
	private ImageView mImgPrice;
	private TextView mTvPrice;
	private int menuSize;

	private int durationRotate = 700;
	private int durationAlpha = 500;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Last page loaded. initData resets it to 1, and loadMoreData asks for page + 1 and increments
	 * it only on a nonzero code. For example, after a reload page is 1, a pull-up requests pageNo
	 * 2, and on success page becomes 2.
	 */
	private int page = 1;
	private int pagecount = 20;
	String subject = "";
	private ProgressDialog pd;
	private String price;

	// 支付参数，由服务器返回
	public String PARTNER = "";
	public String SELLER = "";
	public String RSA_PRIVATE = "";
	private String body = "";
	private String out_trade_no = "";
	private String notify_url = "";

	// 处理支付宝支付结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw SDK string, and its status is compared as text.
				// TextUtils.equals accepts null, so a missing status falls to the failure branch.
				// Status 9000 reloads the list so the paid order's new state appears, and 8000
				// only reports that the result is still being confirmed.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				Log.v("支付宝反馈接口", (String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast(OrderListActivity.this, "恭喜你支付成功");
					initData();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(OrderListActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderListActivity.this, "支付失败,请重试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// Read from the launching intent and only stored here; it is null when the extra is
		// absent.
		item = (CategoryItem) getIntent().getSerializableExtra("category_menu");

		initGoods();

		// Image loader cached on external storage under gouwucache, with one placeholder drawable
		// used for both loading and failure, and RGB_565 to halve bitmap memory compared with
		// ARGB_8888; getView uses it for row icons.
		bitmapUtils = BitmapHelp.getBitmapUtils(
				this.getApplicationContext(),
				Environment.getExternalStorageDirectory() + "/gouwucache/");
		// 加载时的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		// 加载失败的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		// 设置图片的质量
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 设置缓存是否启用
		bitmapUtils.configDiskCacheEnabled(true);

		// initListView assigns mPullToRefreshListView, so it must run before the calls below that
		// use that field.
		initView();
		setOnListener();
		initListView();
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setMode(Mode.BOTH);
		// Shows the refresh spinner while the first initData request runs; its callbacks end the
		// spinner through onRefreshComplete.
		mPullToRefreshListView.setRefreshing(true);
		initData();
		// Pull-down reloads page 1 and pull-up appends the next page; both end the spinner
		// themselves in their callbacks.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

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

		// getLoadingLayoutProxy(false, true) selects only the end (footer) loading layout, so
		// these three labels apply to pull-up loading only.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多");

	}

	private void initGoods() {
	}

	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	private void initView() {

		 mOverlayHeader = findViewById(R.id.overlayHeader);

	}

	private void initListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListAdapter = new CustomAdapter(this,goodsList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Passes the whole GoodsInfo as an intent extra under the key goodsinfo_to_detail, which the
	 * detail screen must read with the same key.
	 */
	private void gotoDetail(GoodsInfo info) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * 拼接支付宝订单信息
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// Builds key="value" pairs joined by &. Only subject, body and price come from the
		// arguments, while the other values are read from fields, and service, payment type,
		// charset, the 30m timeout and return_url are fixed. For example, price "9.90" yields
		// &total_fee="9.90".
		String orderInfo = "partner=\"" + PARTNER + "\"";
		orderInfo += "&seller_id=\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=\"" + out_trade_no + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&notify_url=\"" + notify_url + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * 对订单信息进行签名
	 */
	public String sign(String content) {
		// Uses the private key received from the server, so this only works after payWithAlipay
		// has stored RSA_PRIVATE; the signature covers exactly the string passed in.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	public String getSignType() {
		// Appended last in payInfo, after the sign pair, so it sits outside the signed content.
		return "sign_type=\"RSA\"";
	}

	/**
	 * 从服务器获取支付信息并调起支付宝支付
	 */
	public void payWithAlipay(GoodsInfo goodsinfo) {
		// The dialog is shown before the request, and each callback dismisses it inside a try so
		// that a dismiss failure cannot stop the rest of the callback.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("获取支付信息");
		pd.show();
		RequestParams params = new RequestParams();
		UserInfo info = DBUtils.getUserInfo();
		params.addBodyParameter("username", info.getUsername() + IntelComInfo.orgcode);
		// The password goes out as an MD5 hash of the stored value, and the username is suffixed
		// with the org code, the same form initData sends.
		params.addBodyParameter("password", MD5Util.MD5(info.getPwd()));
		params.addBodyParameter("orderid", "" + goodsinfo.getOrderid());
		HttpUtils http = new HttpUtils();
		// Both connect and socket timeouts are 60 seconds.
		http.configTimeout(60000);
		http.configSoTimeout(60000);
		http.send(HttpMethod.POST, "http://api.shop-backend.example:10101/shopping/get_order_pay_info.jhtml",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// If parsing fails, object stays null and the getInt call below throws;
						// the outer catch then shows the retry toast.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {

							e1.printStackTrace();
						}

						try {
							// Code -100 clears the stored user and moves to the login screen. Code
							// 100 means the order is already paid and reloads the list. Code 1
							// carries payment data. Any other code only dismisses the dialog.
							int code = object.getInt("code");
							if (code == -100) {
								ToastUtils.showToast(OrderListActivity.this, "登录密码已过期，请重新登录");
								DBUtils.deleteUserInfo();
								startActivity(new Intent(OrderListActivity.this,
										LoginActivity.class));
								finish();
							} else if (code == 100) {
								ToastUtils.showToast(OrderListActivity.this, "你已经支付过了");
								initData();
							} else if (code == 1) {
								ToastUtils.showToast(OrderListActivity.this, "获取支付信息成功，请完成支付");
								// These fields must be set before getOrderInfo and sign run,
								// because both read them directly instead of taking them as
								// parameters.
								PARTNER = object.getString("PARTNER");
								SELLER = object.getString("SELLER");
								RSA_PRIVATE = object.getString("RSA_PRIVATE");
								subject = object.getString("orderinfo");
								body = object.getString("orderinfo");
								price = object.getString("price");
								out_trade_no = object.getString("out_trade_no");
								notify_url = object.getString("notify_url");

								String orderInfo = getOrderInfo(subject, body, price);
								String sign = sign(orderInfo);
								try {
									// The Base64 signature is URL-encoded as UTF-8 before
									// embedding; if the charset were unsupported, the unencoded
									// signature would be kept.
									sign = URLEncoder.encode(sign, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// The final string is orderInfo&sign="<encoded>"&sign_type="RSA",
								// and the signed part must stay byte-for-byte what sign received.
								final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
										+ getSignType();

								// 支付宝支付须在子线程中调用
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										PayTask alipay = new PayTask(OrderListActivity.this);
										String result = alipay.pay(payInfo, true);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(OrderListActivity.this, "提交失败，重新再试");
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showToast(OrderListActivity.this, "提交失败，重新再试" + msg);
					}
				});
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imgIcon;
		ImageView imgVip;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvPercent;
		TextView tvNum;
	}

	/**
	 * Renders goodsList by position. getItem returns null and getItemId returns 0, so rows can
	 * only be identified through goodsList.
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
			// A null convertView means a new row is inflated and its holder stored as the tag;
			// otherwise the recycled row and its holder are reused.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
				holder.imgVip = (ImageView) view.findViewById(R.id.img_icon_vip);
				holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
				holder.tvPercent = (TextView) view
						.findViewById(R.id.tv_percent);
				holder.tvNum = (TextView) view.findViewById(R.id.tv_num);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			GoodsInfo info = goodsList.get(position);
			holder.tvTitle.setText(info.getGoodsName());
			holder.tvPrice.setText(NumberUtils.formatPrice(info.getGoodsPrice()));
			holder.tvPercent.setText(info.getGoodsPercent());
			// The comment count is shown with the suffix 人 (persons).
			holder.tvNum.setText(info.getGoodsComment() + "人");
			// The item's image path is relative and is prefixed with the server base before
			// loading.
			bitmapUtils.display(holder.imgIcon,
					"http://api.shop-backend.example:10101" + info.getGoodsImg());

			// Both branches set visibility because rows are recycled, so a row previously shown
			// with the icon must have it hidden again. INVISIBLE keeps the icon's space, so the
			// layout does not shift.
			if (info.getIsPhone() == 1) {
				holder.imgVip.setVisibility(View.VISIBLE);
			} else {
				holder.imgVip.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

	/**
	 * 获取订单列表
	 * 
	 */
	private void initData() {
		RequestParams params = new RequestParams();
	
		// An empty cached username triggers DBUtils.getUserInfo(), and the value is checked again.
		// If it is still empty, a fixed fallback username plus the org code is sent.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {

			params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
		} else {
			params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
		}
		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");
		// Always requests page 1 and resets page, so the next pull-up asks for page 2.
		params.addBodyParameter("pageNo", 1 + "");

		page = 1;
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpMethod.POST, "http://api.shop-backend.example:10101/shopping/newgetOrderListByCategoryId.jhtml",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							// The spinner is stopped 200 ms later on both success and failure, so
							// it ends whatever the response holds.
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();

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
							// Code 0 empties the list and shows a "no data yet" toast.
							if (code == 0) {
								goodsList.clear();
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(OrderListActivity.this, "暂时没有数据");
							} else {
								goodsList.clear();
								
								JSONArray arr = object.getJSONArray("infos");
								// Sets Mode.BOTH when the item count is a whole multiple of
								// pagesize, keeping pull-up enabled. With pagesize 20, 20 items
								// gives 0 and sets it, while 7 items leaves the mode unchanged. A
								// pagesize of 0 would throw ArithmeticException, which the catch
								// below handles.
								if (arr.length() % IntelComInfo.pagesize == 0) {

									mPullToRefreshListView
											.setMode(Mode.BOTH);
								}
								for (int m = 0; m < arr.length(); m++) {
									// Each getInt and getString throws if its key is missing,
									// which stops the loop. Items added before that stay in
									// goodsList, and the catch refreshes the adapter.
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")
											+ "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setPrice( temp.getString("price"));
									goodsInfo.setGoodsName(temp
											.getString("title"));
									goodsInfo.setCount(temp.getInt("count"));
									goodsInfo.setDstate(temp.getInt("dstate"));
									goodsInfo.setContent(temp
											.getString("title"));

									goodsInfo.setOrderid(temp
											.getInt("orderid"));
									goodsInfo.setSaleprice(temp.getString("saleprice"));

									goodsInfo.setSjprice(temp.getString("orderdicountprice"));
									goodsInfo.setTtprice(temp.getString("orderprice"));

									goodsInfo.setVipinfo(temp.getString("vipinfo"));
									goodsInfo.setPaytype(temp
											.getInt("paytype"));
									goodsInfo.setPayed(temp
											.getInt("payed"));
									goodsInfo.setIs_vip(temp
											.getInt("is_vip"));
									goodsInfo.setIs_tejia(temp
											.getInt("is_tejia"));

									// The order number is stored with the display label 订单号 (order
									// number) in front of it.
									goodsInfo
											.setOrderno("订单号"
													+ temp.getString("orderno"));

									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
							ToastUtils.showToast(OrderListActivity.this, "网络不给力");
						}

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();

								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							ToastUtils.showToast(OrderListActivity.this, "网络不给力" + msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {

		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {

			params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
		} else {
			params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
		}
		params.addBodyParameter("pageSize", IntelComInfo.pagesize + "");

		// page advances only after a successful response, so a failed or empty pull-up retries the
		// same page number next time.
		params.addBodyParameter("pageNo", (page + 1) + "");

		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpMethod.POST, "http://api.shop-backend.example:10101/shopping/newgetOrderListByCategoryId.jhtml",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {

							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();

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
							// Code 0 keeps the current list and page unchanged and reports that
							// there is nothing more.
							if (code == 0) {
								mListAdapter.notifyDataSetChanged();
								ToastUtils.showToast(OrderListActivity.this, "没有更多了");
							} else {

								JSONArray arr = object.getJSONArray("infos");
								// Incremented before the items are parsed. If a later item throws,
								// page stays advanced even though only part of that page was
								// appended.
								page++;
								if (arr.length() % IntelComInfo.pagesize == 0) {

									mPullToRefreshListView
											.setMode(Mode.BOTH);
								}
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.setGoodsId(temp.getInt("id")
											+ "");
									goodsInfo.setGoodsImg(temp
											.getString("img"));
									goodsInfo.setGoodsPrice(temp
											.getDouble("price"));
									goodsInfo.setPrice( temp.getString("price"));
									goodsInfo.setGoodsName(temp
											.getString("title"));
									goodsInfo.setCount(temp.getInt("count"));
									goodsInfo.setDstate(temp.getInt("dstate"));
									goodsInfo.setContent(temp
											.getString("title"));

									goodsInfo.setOrderid(temp
											.getInt("orderid"));
									goodsInfo.setSaleprice(temp.getString("saleprice"));

									goodsInfo.setSjprice(temp.getString("orderdicountprice"));
									goodsInfo.setTtprice(temp.getString("orderprice"));
									goodsInfo.setVipinfo(temp.getString("vipinfo"));
									goodsInfo.setPaytype(temp.getInt("paytype"));
									goodsInfo.setPayed(temp.getInt("payed"));
									goodsInfo.setIs_vip(temp
											.getInt("is_vip"));

									goodsInfo
											.setOrderno("订单号"
													+ temp.getString("orderno"));
									goodsInfo.setIs_tejia(temp
											.getInt("is_tejia"));
									goodsList.add(goodsInfo);
								}

								mListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							mListAdapter.notifyDataSetChanged();
						}

					}

					// A failed pull-up only ends the spinner and shows the error message;
					// goodsList and page are left as they were.
					@Override
					public void onFailure(HttpException error,
							String msg) {
						try {
							mPullToRefreshListView.postDelayed(new Runnable() {

								@Override
								public void run() {
									mPullToRefreshListView
											.onRefreshComplete();

								}
							}, 200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							ToastUtils.showToast(OrderListActivity.this, "网络不给力" + msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

}
