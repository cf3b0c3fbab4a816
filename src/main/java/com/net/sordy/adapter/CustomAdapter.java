/*
 * Binds a list of GoodsInfo rows to order-list rows, grouping adjacent rows that share an order id
 * under one header block. getView reuses row views through a ViewHolder kept in the view's tag. It
 * fills in the goods text, image, special-price badge and payment status. When needTitle finds
 * that a row starts a new order, it also shows the order number, totals and delivery state. The
 * pay button casts the stored Context to OrderListActivity, and grouping only works if rows of one
 * order sit next to each other in the list.
 */
package com.net.sordy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.net.sordy.activity.OrderListActivity;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.BitmapHelp;

import java.util.List;

import net.ralverex.gouwuapp.R;

public class CustomAdapter extends BaseAdapter {

	private List<GoodsInfo> mData;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Set up once in the constructor: loading and failed images both use load_logo, and RGB_565
	 * stores 2 bytes per pixel instead of 4 for ARGB_8888, with disk caching under the external
	 * storage folder.
	 */
	public BitmapUtils bitmapUtils;
	public CustomAdapter(Context pContext, List<GoodsInfo> pData) {
		mContext = pContext;
		mData = pData;
		mLayoutInflater = LayoutInflater.from(mContext);
		bitmapUtils = BitmapHelp.getBitmapUtils(pContext.getApplicationContext(),
				Environment.getExternalStorageDirectory() + "/examplegouwu/");
		bitmapUtils.configDefaultLoadingImage(R.drawable.load_logo);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.load_logo);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	@Override
	public int getCount() {
		// A null list is treated as an empty one, so the list shows no rows instead of failing.
		return (mData != null) ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing; needTitle depends on that
		// null.
		return (mData != null && position < getCount()) ? mData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows fetch the
		// cached holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.txtsf = (TextView) convertView.findViewById(R.id.txtsf);
			viewHolder.txtzj = (TextView) convertView.findViewById(R.id.txtzj);
			viewHolder.txtyh = (TextView) convertView.findViewById(R.id.txtyh);
			viewHolder.txtstate = (TextView) convertView
					.findViewById(R.id.tstate);
			viewHolder.imgvip = (ImageView) convertView
					.findViewById(R.id.img_icon_vip);
			viewHolder.txtprice = (TextView) convertView
					.findViewById(R.id.txtprice);
			viewHolder.txtpaytype = (TextView) convertView
					.findViewById(R.id.txtpayprice);
			viewHolder.btn_pay = (Button) convertView
					.findViewById(R.id.btn_pay);

			viewHolder.lid = (LinearLayout) convertView.findViewById(R.id.lid);
			// 给item上的图标赋值
			viewHolder.contentIcon = (ImageView) convertView
					.findViewById(R.id.content_icon);

			// 给tag赋值
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GoodsInfo itemEntity = (GoodsInfo) getItem(position);// 获得数据

		viewHolder.content.setText(itemEntity.getContent());

		viewHolder.txtprice.setText(itemEntity.getSaleprice() + "X"
				+ itemEntity.getCount());
		// All three price lines are hidden on every bind so a recycled header row does not keep
		// stale totals; the header branch below shows them again.
		viewHolder.txtsf.setVisibility(View.GONE);
		viewHolder.txtyh.setVisibility(View.GONE);
		viewHolder.txtzj.setVisibility(View.GONE);
		// The image URL is the MyimgurString prefix followed by the goods image path.
		bitmapUtils.display(viewHolder.contentIcon, IntelComInfo.MyimgurString
				+ itemEntity.getGoodsImg());

		if (itemEntity.getIs_tejia() == 1) {
			viewHolder.imgvip.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space, so row layout does not shift between items.
			viewHolder.imgvip.setVisibility(View.INVISIBLE);
		}

		// Only paytype 0, 1 and 2 are handled; any other value leaves the text and button as a
		// recycled view last set them.
		if (itemEntity.getPaytype() == 0) {
			viewHolder.txtpaytype.setText("支付方式:货到付款");
			viewHolder.btn_pay.setVisibility(View.INVISIBLE);
		}

		if (itemEntity.getPaytype() == 1) {
			if (itemEntity.getPayed() == 0) {
				viewHolder.btn_pay.setVisibility(View.VISIBLE);
				viewHolder.txtpaytype.setText("支付方式:支付宝 " + "未支付");
				// The listener is replaced on each bind so it captures this row's item; if the
				// context is not an OrderListActivity, the cast fails and the exception is only
				// printed.
				viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							((OrderListActivity) mContext)
									.payWithAlipay(itemEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} else {
				viewHolder.btn_pay.setVisibility(View.INVISIBLE);
				viewHolder.txtpaytype.setText("支付方式:支付宝 " + "已支付");
			}

		} else if (itemEntity.getPaytype() == 2) {
			// For paytype 2 the pay button stays hidden whether or not the order is paid.
			if (itemEntity.getPayed() == 1) {
				viewHolder.txtpaytype.setText("支付方式:微信 " + "已支付");
				viewHolder.btn_pay.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.txtpaytype.setText("支付方式:微信 " + "未支付");
				viewHolder.btn_pay.setVisibility(View.INVISIBLE);
			}
		}
		// Only the first row of each order gets the header block with order number, totals and
		// state.
		if (needTitle(position)) {
			viewHolder.title.setText(itemEntity.getOrderno());
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.lid.setVisibility(View.VISIBLE);
			// The strike-through flag is OR'd onto the paint, so setting it again on reuse changes
			// nothing.
			viewHolder.txtzj.getPaint().setFlags(viewHolder.txtzj.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			// is_vip 0 shows only the total; any other value shows the amount paid, the vip info
			// and the struck-through total.
			if (itemEntity.getIs_vip() == 0) {

				viewHolder.txtsf.setText("总计:￥" + itemEntity.getTtprice());
				viewHolder.txtsf.setVisibility(View.VISIBLE);
				viewHolder.txtyh.setVisibility(View.GONE);
				viewHolder.txtzj.setVisibility(View.GONE);
			} else {

				viewHolder.txtsf.setText("实付:￥" + itemEntity.getSjprice());
				viewHolder.txtsf.setVisibility(View.VISIBLE);
				viewHolder.txtyh.setVisibility(View.VISIBLE);
				viewHolder.txtzj.setVisibility(View.VISIBLE);

				viewHolder.txtzj.setText("总计:￥" + itemEntity.getTtprice());
				viewHolder.txtyh.setText(itemEntity.getVipinfo());

			}
			// Delivery states 0, 1 and 2 each have a label; other values keep the previous text.
			if (itemEntity.getDstate() == 0) {
				viewHolder.txtstate.setText("未发货");
			} else if (itemEntity.getDstate() == 1) {
				viewHolder.txtstate.setText("配货中");
			}

			if (itemEntity.getDstate() == 2) {
				viewHolder.txtstate.setText("已送到");
			}
		} else {
			viewHolder.lid.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
		TextView txtsf;
		TextView txtzj;
		TextView txtstate;
		ImageView contentIcon;
		TextView txtyh;
		ImageView imgvip;
		TextView txtprice;
		TextView txtpaytype;
		LinearLayout lid;
		Button btn_pay;
	}

	/**
	 * Returns true for position 0, and otherwise when the order id differs from the row above. For
	 * order ids [7, 7, 9], positions 0, 1 and 2 give true, false, true. A row past the end returns
	 * false.
	 */
	private boolean needTitle(int position) {
		if (position == 0) {
			return true;
		}
		if ((position < 0)) {
			return false;
		}
		GoodsInfo currentEntity = (GoodsInfo) getItem(position);
		GoodsInfo previousEntity = (GoodsInfo) getItem(position - 1);
		if (null == currentEntity || null == previousEntity) {
			return false;
		}

		int currentTitle = currentEntity.getOrderid();
		int previousTitle = previousEntity.getOrderid();
		if (currentTitle == previousTitle) { // 订单号相等返回false,不用绘制title
			return false;
		}
		return true;
	}

}
