/*
 * Holds an author's image and name, a time, a title, two counts kept as text and a list of image
 * urls, each stored and returned unchanged.
 */
package com.ixvizo.pfys.bean;

import java.util.ArrayList;

public class SkinHealth {

	private String authorImg;
	private String authorName;
	private String time;
	private String title;
	/**
	 * 查看次数
	 */
	private String chakan;
	/**
	 * 留言次数
	 */
	private String liuyan;
	/**
	 * imgsUrl is null until set. getImgsUrl returns the stored list, so callers that add urls
	 * change this bean.
	 */
	private ArrayList<String> imgsUrl;

	public String getAuthorImg() {
		return authorImg;
	}

	public void setAuthorImg(String authorImg) {
		this.authorImg = authorImg;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the count as text, e.g. "12", not as an int, and returns null until it is set.
	 */
	public String getChakan() {
		return chakan;
	}

	public void setChakan(String chakan) {
		this.chakan = chakan;
	}

	public String getLiuyan() {
		return liuyan;
	}

	public void setLiuyan(String liuyan) {
		this.liuyan = liuyan;
	}

	public ArrayList<String> getImgsUrl() {
		return imgsUrl;
	}

	public void setImgsUrl(ArrayList<String> imgsUrl) {
		this.imgsUrl = imgsUrl;
	}
}
