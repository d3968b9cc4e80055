/*
 * Holds one wish record: its id, the sender and receiver ids, the wish text, a date, and the
 * strings from, word and url. Each has a plain getter and setter. Every field is a String that
 * stays null until it is set, and nothing here checks or converts the values.
 */
package com.ixvizo.pfys.bean;

public class WishBean {

	private String id;
	private String from_uid;
	private String to_uid;
	private String wish;
	private String cdate;
	private String from;
	private String word;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public String getWish() {
		return wish;
	}

	public void setWish(String wish) {
		this.wish = wish;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
