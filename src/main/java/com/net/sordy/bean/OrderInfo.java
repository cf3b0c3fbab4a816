/*
 * A Serializable bean of eleven String fields describing an order and its payment setup: alipay
 * and app identifiers, partner and seller, a private key string, internal and outer order ids, a
 * creation time, and the old price, vip discount and vip price. Each field has a plain getter and
 * setter with no checks, so values may be null until set. Prices and the discount are kept as
 * text, so any arithmetic on them needs parsing first. Serializable lets an instance travel
 * through Intent extras or a Bundle.
 */
package com.net.sordy.bean;

import java.io.Serializable;

/**
 * Each accessor only reads or writes its field directly.
 */
public class OrderInfo implements Serializable{
    private String alipay;
    private String APP_ID;
    private String partner;
    private String seller;
    private String rSA_PRIVATE;
    private String orderid;
    private String outorderid;
    private String create_time;
    private String old_price;
    private String vip_zhekou;
    private String vip_price;

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAPP_ID() {
        return APP_ID;
    }

    public void setAPP_ID(String APP_ID) {
        this.APP_ID = APP_ID;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getrSA_PRIVATE() {
        return rSA_PRIVATE;
    }

    public void setrSA_PRIVATE(String rSA_PRIVATE) {
        this.rSA_PRIVATE = rSA_PRIVATE;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOutorderid() {
        return outorderid;
    }

    public void setOutorderid(String outorderid) {
        this.outorderid = outorderid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public String getVip_zhekou() {
        return vip_zhekou;
    }

    public void setVip_zhekou(String vip_zhekou) {
        this.vip_zhekou = vip_zhekou;
    }

    public String getVip_price() {
        return vip_price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }
}
