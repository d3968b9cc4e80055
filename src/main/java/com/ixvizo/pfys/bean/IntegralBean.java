/*
 * Holds one entry of integral data as seven text fields, each stored and returned unchanged by its
 * own getter and setter.
 */
package com.ixvizo.pfys.bean;

public class IntegralBean {

	private String id;
	private String title;
	private String tips;
	/**
	 * The integral amount is text, so callers must parse it themselves, and it is null until set.
	 */
	private String integral;
	/**
	 * is_get is kept as text rather than as a boolean, and the bean gives it no default.
	 */
	private String is_get;
	private String cdate;
	private String memo;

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

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getIs_get() {
		return is_get;
	}

	public void setIs_get(String is_get) {
		this.is_get = is_get;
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
}
