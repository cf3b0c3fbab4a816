/*
 * The logged-in user's cart is read from DBUtils and shown as a list. The user can tick lines,
 * change quantities, delete ticked lines and check out. loadCart is the single refresh path. It
 * rebuilds cartList from the database, trims selectedIds to ids still present, and shows one of
 * three states: the login prompt, the empty view, or the list with the pay or edit bar. It runs on
 * creation, on becoming visible, on resume and after login or checkout returns. updateTotal
 * recomputes the sum and both select-all boxes from cartList and selectedIds, and every stored
 * change is followed by sendRefreshBroadcast.
 */
package com.net.sordy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.ReceivInfoActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ralverex.gouwuapp.R;

/**
 * 购物车页：未登录显示登录按钮；已登录显示数据库中的购物车商品，可加减数量、勾选、全选、合计、
 * 编辑模式删除，结算进入 ReceivInfoActivity（extra "goodsinfo_to_detail" = "id:count,id:count"）。
 */
public class CartFragment extends Fragment implements View.OnClickListener {

	/** 去登录 */
	public static final int REQUEST_LOGIN = 20000;
	/** 去结算 */
	public static final int REQUEST_PAY = 30000;

	/**
	 * The root view from onCreateView. It is null until that runs, and setUserVisibleHint can be
	 * called earlier, so every refresh path checks it.
	 */
	private View layout;
	private TextView mTvEditCart;
	private View mLayoutLoginCart;
	private ListView mListView;
	private View mLayoutPayBar;
	private View mLayoutEditBar;
	private View mLayoutNull;
	private CheckBox mBtnCheckAll;
	private CheckBox mBtnCheckAllEdit;
	private TextView mTvTotal;

	private CartListAdapter mAdapter;
	/**
	 * loadCart clears and refills this list in place, so the adapter always reads the same object,
	 * and row i shows element i.
	 */
	private List<GoodsInfo> cartList = new ArrayList<GoodsInfo>();
	/** 被勾选的商品 id */
	private Set<String> selectedIds = new HashSet<String>();
	/**
	 * true shows the edit bar with delete, false the pay bar. loadCart resets it to false when
	 * logged out or when the cart is empty.
	 */
	private boolean isEditMode;

	public BitmapUtils bitmapUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loader is built once per fragment instance, so a recreated view reuses it.
		if (bitmapUtils == null) {
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity()
					.getApplicationContext(), Environment
					.getExternalStorageDirectory() + "/sordygouwu/");
			bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDiskCacheEnabled(true);
		}
		layout = inflater.inflate(R.layout.fragment_cart, container, false);
		initView();
		setOnListener();
		// loadCart must come after initView, because it uses every view field and the adapter.
		loadCart();
		return layout;
	}

	private void initView() {
		mTvEditCart = (TextView) layout.findViewById(R.id.tv_edit_cart);
		mLayoutLoginCart = layout.findViewById(R.id.layout_login_cart);
		mListView = (ListView) layout.findViewById(R.id.listView_cart);
		mLayoutPayBar = layout.findViewById(R.id.layout_pay_bar);
		mLayoutEditBar = layout.findViewById(R.id.layout_edit_bar);
		mLayoutNull = layout.findViewById(R.id.layout_null);
		mBtnCheckAll = (CheckBox) layout.findViewById(R.id.btn_check_all);
		mBtnCheckAllEdit = (CheckBox) layout.findViewById(R.id.btn_check_all_deit);
		mTvTotal = (TextView) layout.findViewById(R.id.tv_total);
		mAdapter = new CartListAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void setOnListener() {
		mTvEditCart.setOnClickListener(this);
		layout.findViewById(R.id.btn_login_cart).setOnClickListener(this);
		mBtnCheckAll.setOnClickListener(this);
		mBtnCheckAllEdit.setOnClickListener(this);
		layout.findViewById(R.id.btn_pay).setOnClickListener(this);
		layout.findViewById(R.id.btn_delete).setOnClickListener(this);
		layout.findViewById(R.id.btn_more).setOnClickListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The layout check skips a call that arrives before onCreateView, which loads the cart
		// itself.
		if (isVisibleToUser && layout != null) {
			loadCart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (layout != null) {
			loadCart();
		}
	}

	private boolean isLogined() {
		if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
			return true;
		}
		// getUserInfo 有保存的账号时会设置 IntelComInfo.username
		return DBUtils.getUserInfo() != null;
	}

	/** 重新读取登录状态和购物车数据并刷新界面 */
	public void loadCart() {
		if (layout == null) {
			return;
		}
		// The list is cleared before the login check, so a logged-out user sees no old rows.
		cartList.clear();
		if (!isLogined()) {
			// In the logged-out case, ticks and edit mode are dropped and only the login prompt
			// shows. updateTotal then shows ￥0.00 with both boxes unticked, because the list is
			// empty.
			selectedIds.clear();
			isEditMode = false;
			mLayoutLoginCart.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLayoutNull.setVisibility(View.GONE);
			mLayoutPayBar.setVisibility(View.GONE);
			mLayoutEditBar.setVisibility(View.GONE);
			mTvEditCart.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			updateTotal();
			return;
		}
		mLayoutLoginCart.setVisibility(View.GONE);
		cartList.addAll(DBUtils.getCartList());
		// 只保留仍在购物车中的勾选
		Set<String> ids = new HashSet<String>();
		for (GoodsInfo info : cartList) {
			ids.add(info.getGoodsId());
		}
		// Example: with ticks {1,2,5} and cart ids {1,2,3}, selectedIds becomes {1,2}. Removed
		// lines lose their tick while the remaining ticks survive the reload.
		selectedIds.retainAll(ids);
		mAdapter.notifyDataSetChanged();
		if (cartList.isEmpty()) {
			isEditMode = false;
			mLayoutNull.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLayoutPayBar.setVisibility(View.GONE);
			mLayoutEditBar.setVisibility(View.GONE);
			mTvEditCart.setVisibility(View.GONE);
		} else {
			mLayoutNull.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mTvEditCart.setVisibility(View.VISIBLE);
			// isEditMode survives reloads while the cart is non-empty, so the same bar stays up.
			showBars();
		}
		updateTotal();
	}

	private void showBars() {
		if (isEditMode) {
			mTvEditCart.setText("完成");
			mLayoutPayBar.setVisibility(View.GONE);
			mLayoutEditBar.setVisibility(View.VISIBLE);
		} else {
			mTvEditCart.setText("编辑");
			mLayoutPayBar.setVisibility(View.VISIBLE);
			mLayoutEditBar.setVisibility(View.GONE);
		}
	}

	/** 合计勾选商品的 售价 x 数量，保留两位小数；同时更新全选框 */
	private void updateTotal() {
		// BigDecimal keeps prices exact. Example: "12.50" with count 3 plus "0.1" with count 1
		// gives 37.50 + 0.1 = 37.60, shown as ￥37.60.
		BigDecimal total = BigDecimal.ZERO;
		for (GoodsInfo info : cartList) {
			if (selectedIds.contains(info.getGoodsId())) {
				// A null or non-numeric sale price throws here, and that line is left out of the
				// sum with no message.
				try {
					total = total.add(new BigDecimal(info.getSaleprice().trim())
							.multiply(BigDecimal.valueOf(info.getCount())));
				} catch (Exception e) {
				}
			}
		}
		// Rounded half up to two places, so a sum of 10.005 shows as ￥10.01.
		mTvTotal.setText("￥" + total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		// Both boxes are ticked only when every line is ticked. An empty cart leaves them
		// unticked.
		boolean all = !cartList.isEmpty() && selectedIds.size() == cartList.size();
		mBtnCheckAll.setChecked(all);
		mBtnCheckAllEdit.setChecked(all);
	}

	/** 通知 MainActivity 刷新购物车角标 */
	private void sendRefreshBroadcast() {
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "refresh_incart");
		getActivity().sendBroadcast(intent);
	}

	private void toggleCheckAll() {
		// A tap when every line is ticked clears all ticks. Any other state, including some
		// ticked, ticks every line.
		if (!cartList.isEmpty() && selectedIds.size() == cartList.size()) {
			selectedIds.clear();
		} else {
			for (GoodsInfo info : cartList) {
				selectedIds.add(info.getGoodsId());
			}
		}
		mAdapter.notifyDataSetChanged();
		updateTotal();
	}

	/** 勾选的商品拼成 "id:count,id:count" */
	private String getSelectedGoodsInfo() {
		StringBuilder sb = new StringBuilder();
		for (GoodsInfo info : cartList) {
			if (selectedIds.contains(info.getGoodsId())) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(info.getGoodsId()).append(":").append(info.getCount());
			}
		}
		return sb.toString();
	}

	private void deleteSelected() {
		if (selectedIds.isEmpty()) {
			ToastUtils.showToast(getActivity(), "请选择要删除的商品");
			return;
		}
		// Each ticked id is deleted from the database. The ticks are then cleared, so the reload
		// starts with none.
		for (String id : new ArrayList<String>(selectedIds)) {
			DBUtils.deleteCartByid(id);
		}
		selectedIds.clear();
		// Reloading from the database makes the list and total match what remains. With nothing
		// left, the empty view shows and edit mode is switched off.
		loadCart();
		sendRefreshBroadcast();
	}

	private void pay() {
		String goodsinfo = getSelectedGoodsInfo();
		// An empty string means nothing is ticked, so checkout is not started.
		if (goodsinfo.equals("")) {
			ToastUtils.showToast(getActivity(), "请选择商品");
			return;
		}
		Intent intent = new Intent(getActivity(), ReceivInfoActivity.class);
		intent.putExtra("goodsinfo_to_detail", goodsinfo);
		// Started for REQUEST_PAY, so onActivityResult reloads the cart when checkout returns.
		startActivityForResult(intent, REQUEST_PAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_cart:
			startActivityForResult(new Intent(getActivity(), LoginActivity.class),
					REQUEST_LOGIN);
			break;
		case R.id.tv_edit_cart:
			// Only the bars change. Ticks and the total stay as they are, and the same ticks feed
			// both delete and pay.
			isEditMode = !isEditMode;
			showBars();
			break;
		case R.id.btn_check_all:
		case R.id.btn_check_all_deit:
			toggleCheckAll();
			break;
		case R.id.btn_delete:
			deleteSelected();
			break;
		case R.id.btn_pay:
			pay();
			break;
		// The host activity is cast to MainActivity, so this tap works only when the fragment sits
		// in a MainActivity.
		case R.id.btn_more:
			((MainActivity) getActivity()).activeCategory();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ReceivInfoActivity 下单成功时已从数据库删除下单的商品
		if (requestCode == REQUEST_PAY || requestCode == REQUEST_LOGIN) {
			// Login or checkout can change what is stored, so the list is re-read and the badge
			// refreshed. resultCode is not checked, so a cancelled screen also triggers this.
			loadCart();
			sendRefreshBroadcast();
		}
	}

	/**
	 * The adapter reads cartList and selectedIds directly from the fragment. Row views are
	 * recycled, with a ViewHolder kept in each view's tag.
	 */
	class CartListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cartList.size();
		}

		@Override
		public Object getItem(int position) {
			return cartList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_fragment_cart_list, parent, false);
				holder = new ViewHolder();
				holder.btnCheck = (CheckBox) view.findViewById(R.id.btn_check);
				holder.imgGoods = (ImageView) view.findViewById(R.id.img_goods);
				holder.tvName = (TextView) view.findViewById(R.id.tv_goods_name);
				holder.tvPrice = (TextView) view.findViewById(R.id.tv_goods_price);
				holder.btnReduce = view.findViewById(R.id.btn_cart_reduce);
				holder.tvNum = (TextView) view.findViewById(R.id.btn_cart_num_edit);
				holder.btnAdd = view.findViewById(R.id.btn_cart_add);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final GoodsInfo info = cartList.get(position);
			holder.tvName.setText(info.getGoodsName());
			holder.tvPrice.setText("￥" + info.getSaleprice());
			holder.tvNum.setText("" + info.getCount());
			// setChecked does not fire the click listener, so a recycled row can be updated
			// without changing selectedIds.
			holder.btnCheck.setChecked(selectedIds.contains(info.getGoodsId()));
			// The minus button is disabled at count 1, and its listener checks again, so this
			// screen never sets a quantity below 1.
			holder.btnReduce.setEnabled(info.getCount() > 1);
			bitmapUtils.display(holder.imgGoods, IntelComInfo.imgurString
					+ info.getGoodsImg());

			// Listeners are attached again on every call, so a recycled row acts on its current
			// GoodsInfo rather than the one it showed before.
			holder.btnCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						selectedIds.add(info.getGoodsId());
					} else {
						selectedIds.remove(info.getGoodsId());
					}
					updateTotal();
				}
			});
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeCount(info, info.getCount() + 1);
				}
			});
			holder.btnReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.getCount() > 1) {
						changeCount(info, info.getCount() - 1);
					}
				}
			});
			return view;
		}
	}

	/**
	 * The new count is written to the database first, then to the in-memory GoodsInfo, so the row
	 * and total change without a reload. Example: count 2 with plus stores 3, and the total gains
	 * one more sale price.
	 */
	private void changeCount(GoodsInfo info, int count) {
		DBUtils.updateCartNum(info.getGoodsId(), count);
		info.setCount(count);
		mAdapter.notifyDataSetChanged();
		updateTotal();
		sendRefreshBroadcast();
	}

	/**
	 * Keeps the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		CheckBox btnCheck;
		ImageView imgGoods;
		TextView tvName;
		TextView tvPrice;
		View btnReduce;
		TextView tvNum;
		View btnAdd;
	}
}
