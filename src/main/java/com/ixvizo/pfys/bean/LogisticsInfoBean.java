/*
 * Groups a shipment's tracking result: seven text fields about the tracking number and its state,
 * plus an ordered list of LogisticsDetailBean steps. Every field is stored and returned as given,
 * with no checks.
 */
package com.ixvizo.pfys.bean;

import java.util.ArrayList;

public class LogisticsInfoBean {

	private String message;
	private String nu;
	private String ischeck;
	private String com;
	private String status;
	private String condition;
	private String state;
	/**
	 * This is null until setDetailList runs, so callers must check it before iterating.
	 */
	private ArrayList<LogisticsDetailBean> detailList;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNu() {
		return nu;
	}

	public void setNu(String nu) {
		this.nu = nu;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public String getCom() {
		return com;
	}

	public void setCom(String com) {
		this.com = com;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing items changes this bean's
	 * detail list.
	 */
	public ArrayList<LogisticsDetailBean> getDetailList() {
		return detailList;
	}

	public void setDetailList(ArrayList<LogisticsDetailBean> detailList) {
		this.detailList = detailList;
	}
}
