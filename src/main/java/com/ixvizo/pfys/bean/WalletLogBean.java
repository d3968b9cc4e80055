/*
 * Holds one wallet log entry as six strings: id, title, amount, date, memo and an income flag,
 * each with a plain getter and setter. Amount stays text, so any sign or arithmetic is up to the
 * reader, and is_income must be tested with string equality against "1".
 */
package com.ixvizo.pfys.bean;

public class WalletLogBean {

	private String id;
	private String title;
	private String amount;
	private String cdate;
	private String memo;
	/**
	 * "1" 收入
	 */
	private String is_income;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getIs_income() {
		return is_income;
	}

	public void setIs_income(String is_income) {
		this.is_income = is_income;
	}
}
