/*
 * Carries one activity entry. Every field is a string except the int status, and each has a plain
 * getter and setter with no checks.
 */
package com.ixvizo.pfys.bean;

public class ActBean {

	private String id;
	private String title;
	private String img;
	private String type;
	/**
	 * start and end are kept exactly as received; nothing here parses or compares them as dates.
	 */
	private String start;
	private String end;
	private String goods_id;
	private String url;
	/**
	 * status_name is separate text; nothing here keeps it in step with the numeric status.
	 */
	private String status_name;
	/**
	 * 1 进行中, 0 已结束; other values show no badge.
	 */
	private int status;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	/**
	 * An unset status reads as 0, which is the ended value.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
