/*
 * Every screen builds this record with the no-argument constructor plus setters, or with the
 * nine-argument constructor, and each fills only the fields it needs. Any field left unset reads
 * as null for text or 0 for numbers. Serializable lets the whole object travel in an Intent extra.
 */
package com.net.sordy.bean;

import java.io.Serializable;

/**
 * One goods line: a list or grid entry, an offer, a banner (goodsId, goodsName, goodsImg only),
 * a brand of the brand picker (goodsId, goodsName), an order line or a cart line (count).
 * Passed between screens as a Serializable extra ("goodsinfo_to_detail"). Plain holder with no
 * validation: String fields stay null and numbers 0 until set.
 */
public class GoodsInfo implements Serializable {
	/**
	 * The id is text. CartFragment uses it as the key of its selection set and in its "id:count"
	 * checkout text, so equal ids count as the same cart line.
	 */
	private String goodsId;
	private String goodsName;
	/** Path of the list image, appended to the host by the callers. */
	private String goodsImg;
	/** Image paths for the detail and ViewPagerActivity, separated by "|"; callers copy goodsImg into it. */
	private String goodsIcon;
	/** The old (full) price, shown struck through with NumberUtils.formatPrice. */
	private double goodsPrice;
	/** The price as the order list's server text. */
	private String price;
	/** The price the goods sells for, kept as the server's text. */
	private String saleprice;
	/**
	 * Kept as text. Only the nine-argument constructor sets it, since there is no setter.
	 */
	private String goodsPercent;
	/**
	 * No setter or constructor argument sets this field, so objects built by this code read 0 from
	 * getGoodsComment.
	 */
	private int goodsComment;
	private int salecount;
	/**
	 * Written by its setter and the constructor, but there is no getter.
	 */
	private int is_new;
	private int is_tejia;
	/**
	 * Only a getter exists, so objects built by this code read 0.
	 */
	private int isPhone;
	/** Quantity: of an order line, or of a cart line (DBUtils.getCartList). */
	private int count;
	// Order line fields (OrderListActivity, CustomAdapter).
	private String content;
	private int orderid;
	private String orderno;
	private int dstate;
	private int paytype;
	private int payed;
	private int is_vip;
	/**
	 * sjprice and ttprice are kept as the server's text. This class never parses them.
	 */
	private String sjprice;
	private String ttprice;
	private String vipinfo;

	/**
	 * Starts with every String null and every number 0. Callers set only what their screen needs.
	 */
	public GoodsInfo() {
	}

	/**
	 * The order of SearchGoodsListActivity.initGoods: id, name, image, sale price, old price,
	 * praise text, sale count, new flag, offer flag.
	 */
	public GoodsInfo(String goodsId, String goodsName, String goodsImg, String saleprice,
			double goodsPrice, String goodsPercent, int salecount, int is_new, int is_tejia) {
		// goodsIcon, count and the order fields are not among the arguments and stay at their
		// defaults.
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsImg = goodsImg;
		this.saleprice = saleprice;
		this.goodsPrice = goodsPrice;
		this.goodsPercent = goodsPercent;
		this.salecount = salecount;
		this.is_new = is_new;
		this.is_tejia = is_tejia;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}

	public String getGoodsPercent() {
		return goodsPercent;
	}

	public int getGoodsComment() {
		return goodsComment;
	}

	public int getSalecount() {
		return salecount;
	}

	public void setSalecount(int salecount) {
		this.salecount = salecount;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getIs_tejia() {
		return is_tejia;
	}

	public void setIs_tejia(int is_tejia) {
		this.is_tejia = is_tejia;
	}

	public int getIsPhone() {
		return isPhone;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public int getDstate() {
		return dstate;
	}

	public void setDstate(int dstate) {
		this.dstate = dstate;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public int getPayed() {
		return payed;
	}

	public void setPayed(int payed) {
		this.payed = payed;
	}

	public int getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(int is_vip) {
		this.is_vip = is_vip;
	}

	public String getSjprice() {
		return sjprice;
	}

	public void setSjprice(String sjprice) {
		this.sjprice = sjprice;
	}

	public String getTtprice() {
		return ttprice;
	}

	public void setTtprice(String ttprice) {
		this.ttprice = ttprice;
	}

	public String getVipinfo() {
		return vipinfo;
	}

	public void setVipinfo(String vipinfo) {
		this.vipinfo = vipinfo;
	}
}
