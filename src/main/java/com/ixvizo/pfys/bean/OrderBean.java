/*
 * Carries one order with its goods, amounts, payment, contact and shipment details, all as text
 * fields passed unchanged through paired getters and setters. Amounts and counts such as price,
 * num, amount and real_amount are strings, so any sum or comparison needs parsing first. The bean
 * computes nothing and keeps no link between related fields. Every field is null until set.
 */
package com.ixvizo.pfys.bean;

public class OrderBean {

	private String id;
	private String sn;
	private String goods_id;
	private String goods_name;
	private String thumb;
	private String cdate;
	private String status;
	private String title;
	private String num;
	/**
	 * price, amount, deduct and real_amount are independent strings, and setting one never updates
	 * another. A caller that changes a price must also set the totals itself.
	 */
	private String price;
	private String amount;
	/**
	 * integral, pay_integral and total_goods_integral are separate text values, and nothing ties
	 * one to another.
	 */
	private String integral;
	private String deduct;
	private String real_amount;
	private String pay_integral;
	private String pay_name;
	/**
	 * txt_price_num, txt_real_amount and txt_integral are stored apart from the raw fields beside
	 * them, so updating one does not refresh the other.
	 */
	private String txt_price_num;
	private String txt_real_amount;
	private String txt_integral;
	private String total_goods_integral;
	private String txt_total_goods_integral;
	private String account_id;
	private String name;
	/**
	 * name, phone and address are stored as given, and no method checks their format.
	 */
	private String phone;
	private String address;
	private String memo;
	/**
	 * is_need_logistics is a text flag that is null until set, and nothing in the bean makes the
	 * logistics fields below depend on it.
	 */
	private String is_need_logistics;
	/**
	 * "1" 确认收货, "0" 再次购买
	 */
	private String is_btn_take_goods;
	private String fllow_id;
	/**
	 * logistics_name, logistics_no and logistics_tel are set independently, so any of them may be
	 * null while the others hold values.
	 */
	private String logistics_name;
	private String logistics_no;
	private String logistics_tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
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

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getDeduct() {
		return deduct;
	}

	public void setDeduct(String deduct) {
		this.deduct = deduct;
	}

	public String getReal_amount() {
		return real_amount;
	}

	public void setReal_amount(String real_amount) {
		this.real_amount = real_amount;
	}

	public String getPay_integral() {
		return pay_integral;
	}

	public void setPay_integral(String pay_integral) {
		this.pay_integral = pay_integral;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public String getTxt_price_num() {
		return txt_price_num;
	}

	public void setTxt_price_num(String txt_price_num) {
		this.txt_price_num = txt_price_num;
	}

	public String getTxt_real_amount() {
		return txt_real_amount;
	}

	public void setTxt_real_amount(String txt_real_amount) {
		this.txt_real_amount = txt_real_amount;
	}

	public String getTxt_integral() {
		return txt_integral;
	}

	public void setTxt_integral(String txt_integral) {
		this.txt_integral = txt_integral;
	}

	public String getTotal_goods_integral() {
		return total_goods_integral;
	}

	public void setTotal_goods_integral(String total_goods_integral) {
		this.total_goods_integral = total_goods_integral;
	}

	public String getTxt_total_goods_integral() {
		return txt_total_goods_integral;
	}

	public void setTxt_total_goods_integral(String txt_total_goods_integral) {
		this.txt_total_goods_integral = txt_total_goods_integral;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getIs_need_logistics() {
		return is_need_logistics;
	}

	public void setIs_need_logistics(String is_need_logistics) {
		this.is_need_logistics = is_need_logistics;
	}

	/**
	 * Returns the raw flag text. A value other than "1" or "0", including null, matches neither
	 * case listed on the field.
	 */
	public String getIs_btn_take_goods() {
		return is_btn_take_goods;
	}

	public void setIs_btn_take_goods(String is_btn_take_goods) {
		this.is_btn_take_goods = is_btn_take_goods;
	}

	public String getFllow_id() {
		return fllow_id;
	}

	public void setFllow_id(String fllow_id) {
		this.fllow_id = fllow_id;
	}

	public String getLogistics_name() {
		return logistics_name;
	}

	public void setLogistics_name(String logistics_name) {
		this.logistics_name = logistics_name;
	}

	public String getLogistics_no() {
		return logistics_no;
	}

	public void setLogistics_no(String logistics_no) {
		this.logistics_no = logistics_no;
	}

	public String getLogistics_tel() {
		return logistics_tel;
	}

	public void setLogistics_tel(String logistics_tel) {
		this.logistics_tel = logistics_tel;
	}
}
