/*
 * Carries one follow record: the follower and followed ids, the followed object's type, a creation
 * date, and display data such as name, sex and avatar. It also holds a followed flag kept as a
 * string. Every field has a plain getter and setter.
 */
package com.ixvizo.pfys.bean;

public class AttentionBean {

	private String id;
	/**
	 * 关注人id
	 */
	private String account_id;
	/**
	 * 被关注人id
	 */
	private String obj_id;
	/**
	 * obj_type is kept as received; nothing here restricts its values.
	 */
	private String obj_type;
	private String cdate;
	private String name;
	private String account_type;
	private String uid;
	private String sex;
	private String avatar;
	/**
	 * "1" 已关注, "0" 未关注
	 */
	private String isfollowed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getObj_id() {
		return obj_id;
	}

	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}

	public String getObj_type() {
		return obj_type;
	}

	public void setObj_type(String obj_type) {
		this.obj_type = obj_type;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Returns the raw string, so a check must compare text. An unset value is null, which matches
	 * neither "1" nor "0".
	 */
	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}
}
