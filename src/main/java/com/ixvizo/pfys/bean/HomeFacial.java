/*
 * Holds one post of a question list as plain values, with a getter and setter for each and no
 * checks or conversions. Every field but account_type is text, so counts such as read_count and
 * reply_count reach callers as strings that must be parsed before any arithmetic. Any text field
 * is null until its setter runs.
 */
package com.ixvizo.pfys.bean;

/**
 * One post of a question list.
 */
public class HomeFacial {

	private String id;
	private String tag_title;
	private String title;
	private String brief;
	private String cdate;
	/**
	 * The read and reply counts are text, not numbers, and an unset count is null rather than 0.
	 */
	private String read_count;
	/**
	 * is_hot is kept as a text flag, not a boolean, and has no default.
	 */
	private String is_hot;
	private String reply_count;
	private String avatar;
	private String name;
	private String post_type_name;
	/**
	 * 1 普通会员, 2 专家, 3 官方账号
	 */
	private int account_type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTag_title() {
		return tag_title;
	}

	public void setTag_title(String tag_title) {
		this.tag_title = tag_title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getRead_count() {
		return read_count;
	}

	public void setRead_count(String read_count) {
		this.read_count = read_count;
	}

	public String getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPost_type_name() {
		return post_type_name;
	}

	public void setPost_type_name(String post_type_name) {
		this.post_type_name = post_type_name;
	}

	/**
	 * Returns 0 if the setter was never called, which is none of the codes listed on the field.
	 */
	public int getAccount_type() {
		return account_type;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}
}
