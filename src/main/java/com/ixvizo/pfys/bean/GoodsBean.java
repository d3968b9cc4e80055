/*
 * Carries a goods item: names, images, prices and their display text, purchase rules kept as
 * string flags, stock and size numbers as ints, and an optional image list. It has only plain
 * getters and setters, with no validation and no conversion between the raw and text variants.
 */
package com.ixvizo.pfys.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品. Serializable because SalesDetailAct hands it to PayActivity as the "bean" extra.
 */
public class GoodsBean implements Serializable {

	/**
	 * An explicit serialVersionUID, so the version of the serialized form does not depend on the
	 * field list.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String goods_name;
	private String thumb;
	private String img;
	private String effect;
	/**
	 * price and market_price are strings, so any arithmetic needs parsing first. txt_price and
	 * txt_market_price are separate text fields that nothing here derives from them.
	 */
	private String price;
	private String market_price;
	private String subhead;
	private String app_depict;
	/**
	 * goods_type, doctor_id and sale_obj are kept as strings exactly as received; nothing here
	 * interprets them.
	 */
	private String goods_type;
	private String doctor_id;
	private String location;
	private String url;
	private String txt_market_price;
	private String txt_price;
	/**
	 * The is_need_* flags are strings, not booleans, so a check must compare text; an unset flag
	 * is null.
	 */
	private String is_need_deposit;
	private String is_need_logistics;
	private String is_need_doctor;
	/**
	 * "1" paid with money, "0" exchanged for points.
	 */
	private String is_need_pay;
	/**
	 * integral is a string held alongside txt_integral; the two are set independently.
	 */
	private String integral;
	/**
	 * 限购数量
	 */
	private String most;
	private String txt_integral;
	/**
	 * deposit is text, independent of is_need_deposit; nothing here checks that a deposit is
	 * present when the flag asks for one.
	 */
	private String deposit;
	private String hospital;
	private String distance;
	private String sale_obj;
	private String follow;
	/**
	 * deduct, store and ishot are ints that read as 0 when never set, so a stock of 0 cannot be
	 * told apart from a stock that was never filled in.
	 */
	private int deduct;
	private int store;
	private int ishot;
	/**
	 * Width and height pairs for the thumb and follow images. Both default to 0 until set, so a
	 * ratio taken from them needs a non-zero width.
	 */
	private int thumb_width;
	private int thumb_height;
	private int follow_width;
	private int follow_height;
	/**
	 * Only GoodsActivity fills this. ImgBean is not Serializable, so a bean carrying images
	 * must not be put in an Intent.
	 */
	private ArrayList<ImgBean> imgs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getApp_depict() {
		return app_depict;
	}

	public void setApp_depict(String app_depict) {
		this.app_depict = app_depict;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTxt_market_price() {
		return txt_market_price;
	}

	public void setTxt_market_price(String txt_market_price) {
		this.txt_market_price = txt_market_price;
	}

	public String getTxt_price() {
		return txt_price;
	}

	public void setTxt_price(String txt_price) {
		this.txt_price = txt_price;
	}

	public String getIs_need_deposit() {
		return is_need_deposit;
	}

	public void setIs_need_deposit(String is_need_deposit) {
		this.is_need_deposit = is_need_deposit;
	}

	public String getIs_need_logistics() {
		return is_need_logistics;
	}

	public void setIs_need_logistics(String is_need_logistics) {
		this.is_need_logistics = is_need_logistics;
	}

	public String getIs_need_doctor() {
		return is_need_doctor;
	}

	public void setIs_need_doctor(String is_need_doctor) {
		this.is_need_doctor = is_need_doctor;
	}

	/**
	 * Returns the raw flag; any value other than "1" or "0", including null, fits neither case
	 * described on the field.
	 */
	public String getIs_need_pay() {
		return is_need_pay;
	}

	public void setIs_need_pay(String is_need_pay) {
		this.is_need_pay = is_need_pay;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	/**
	 * Returns the purchase limit as raw text; it must be parsed before comparing it with a
	 * quantity.
	 */
	public String getMost() {
		return most;
	}

	public void setMost(String most) {
		this.most = most;
	}

	public String getTxt_integral() {
		return txt_integral;
	}

	public void setTxt_integral(String txt_integral) {
		this.txt_integral = txt_integral;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSale_obj() {
		return sale_obj;
	}

	public void setSale_obj(String sale_obj) {
		this.sale_obj = sale_obj;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public int getDeduct() {
		return deduct;
	}

	public void setDeduct(int deduct) {
		this.deduct = deduct;
	}

	public int getStore() {
		return store;
	}

	public void setStore(int store) {
		this.store = store;
	}

	public int getIshot() {
		return ishot;
	}

	public void setIshot(int ishot) {
		this.ishot = ishot;
	}

	public int getThumb_width() {
		return thumb_width;
	}

	public void setThumb_width(int thumb_width) {
		this.thumb_width = thumb_width;
	}

	public int getThumb_height() {
		return thumb_height;
	}

	public void setThumb_height(int thumb_height) {
		this.thumb_height = thumb_height;
	}

	public int getFollow_width() {
		return follow_width;
	}

	public void setFollow_width(int follow_width) {
		this.follow_width = follow_width;
	}

	public int getFollow_height() {
		return follow_height;
	}

	public void setFollow_height(int follow_height) {
		this.follow_height = follow_height;
	}

	/**
	 * Returns the stored list itself, or null when setImgs was never called.
	 */
	public ArrayList<ImgBean> getImgs() {
		return imgs;
	}

	/**
	 * Stores the caller's list by reference, so later changes to it show through getImgs.
	 */
	public void setImgs(ArrayList<ImgBean> imgs) {
		this.imgs = imgs;
	}
}
