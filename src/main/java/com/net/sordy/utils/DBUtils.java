/*
 * Keeps one saved login and a per-account shopping cart in SQLite, through the database handle
 * ActiveAndroid holds. Every cart method resolves the account with currentUser, so a line belongs
 * to a username and goods id pair, and the same goods under two accounts are two lines.
 * getUserInfo is what points IntelComInfo.username at the saved account; saveUserInfo leaves it
 * alone. Changes that must not half-happen run in one transaction.
 */
package com.net.sordy.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.net.sordy.bean.GoodsInfo;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;

/**
 * The saved account and the cart lines, in the database that ActiveAndroid.initialize opened
 * (tables user_info and cart, created from assets/migrations/1.sql). Cart calls act on the lines
 * of IntelComInfo.username (a null name counts as "").
 */
public class DBUtils {

	private static final String TABLE_USER = "user_info";
	private static final String TABLE_CART = "cart";
	/**
	 * The key of one cart line; addToCart updates the row it finds instead of inserting another,
	 * which keeps one line per account and goods.
	 */
	private static final String WHERE_LINE = "username = ? AND goods_id = ?";

	private static SQLiteDatabase db() {
		return ActiveAndroid.getDatabase();
	}

	private static String currentUser() {
		// SQLite bind arguments may not be null on Android, so a missing name becomes "", and
		// goods added with no account share the "" lines.
		return IntelComInfo.username == null ? "" : IntelComInfo.username;
	}

	/**
	 * The saved account, or null when none is saved. When one is saved, IntelComInfo.username is
	 * set to its username.
	 */
	public static UserInfo getUserInfo() {
		// The newest row wins, though saveUserInfo keeps at most one.
		Cursor c = db().rawQuery("SELECT username, pwd FROM " + TABLE_USER
				+ " ORDER BY _id DESC LIMIT 1", null);
		try {
			// With an empty table IntelComInfo.username stays as it was.
			if (!c.moveToFirst()) {
				return null;
			}
			UserInfo info = new UserInfo(c.getString(0), c.getString(1));
			IntelComInfo.username = info.getUsername();
			return info;
		} finally {
			c.close();
		}
	}

	/** Saves the account (plain password), replacing any saved one. */
	public static void saveUserInfo(String username, String pwd) {
		SQLiteDatabase db = db();
		// The delete and the insert commit together, so a failure keeps the old account rather
		// than leaving none.
		db.beginTransaction();
		try {
			db.delete(TABLE_USER, null, null);
			ContentValues values = new ContentValues();
			values.put("username", username);
			values.put("pwd", pwd);
			db.insert(TABLE_USER, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Forgets the saved account (the cart lines stay). */
	public static void deleteUserInfo() {
		db().delete(TABLE_USER, null, null);
	}

	/** Total quantity of the current account's cart lines. */
	public static int getInCartNum() {
		// SUM over no rows is NULL and COALESCE makes it 0; lines with counts 2 and 3 give 5.
		Cursor c = db().rawQuery("SELECT COALESCE(SUM(count), 0) FROM " + TABLE_CART
				+ " WHERE username = ?", new String[] { currentUser() });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * One more of info's goods in the current account's cart: a new line (name, image, prices,
	 * count 1) or the existing line's count + 1.
	 */
	public static void addToCart(GoodsInfo info) {
		String[] args = new String[] { currentUser(), info.getGoodsId() };
		SQLiteDatabase db = db();
		// The lookup and the insert or update commit together as one change.
		db.beginTransaction();
		try {
			Cursor c = db.rawQuery("SELECT _id FROM " + TABLE_CART + " WHERE " + WHERE_LINE, args);
			boolean exists;
			try {
				exists = c.moveToFirst();
			} finally {
				c.close();
			}
			if (exists) {
				// Adding the same goods twice gives one line with count 2.
				db.execSQL("UPDATE " + TABLE_CART + " SET count = count + 1 WHERE " + WHERE_LINE,
						args);
			} else {
				ContentValues values = new ContentValues();
				values.put("username", args[0]);
				values.put("goods_id", args[1]);
				values.put("name", info.getGoodsName());
				// The detail image is stored when present, otherwise the list icon.
				values.put("img", info.getGoodsImg() != null ? info.getGoodsImg() : info.getGoodsIcon());
				values.put("price", info.getGoodsPrice());
				values.put("saleprice", info.getSaleprice());
				values.put("count", 1);
				db.insert(TABLE_CART, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The current account's cart lines in the order they were added: goods id, name, image (as
	 * goodsImg and goodsIcon), old price, sale price and the quantity in getCount().
	 */
	public static List<GoodsInfo> getCartList() {
		List<GoodsInfo> list = new ArrayList<GoodsInfo>();
		Cursor c = db().rawQuery("SELECT goods_id, name, img, price, saleprice, count FROM "
				+ TABLE_CART + " WHERE username = ? ORDER BY _id", new String[] { currentUser() });
		try {
			while (c.moveToNext()) {
				GoodsInfo info = new GoodsInfo();
				info.setGoodsId(c.getString(0));
				info.setGoodsName(c.getString(1));
				info.setGoodsImg(c.getString(2));
				// Only one image is stored, so both fields get it and screens reading either see
				// it.
				info.setGoodsIcon(c.getString(2));
				info.setGoodsPrice(c.getDouble(3));
				info.setSaleprice(c.getString(4));
				info.setCount(c.getInt(5));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Sets the quantity of the current account's line for goodsId. */
	public static void updateCartNum(String goodsId, int count) {
		// The count is stored as given: 0 keeps the line, and a goods id with no line changes
		// nothing.
		ContentValues values = new ContentValues();
		values.put("count", count);
		db().update(TABLE_CART, values, WHERE_LINE, new String[] { currentUser(), goodsId });
	}

	/** Removes the current account's line for goodsId. */
	public static void deleteCartByid(String goodsId) {
		db().delete(TABLE_CART, WHERE_LINE, new String[] { currentUser(), goodsId });
	}
}
