/*
 * Holds one post's fields, mostly as Strings, with a no-arg constructor for filling the fields one
 * by one and a full constructor taking 24 values. The full constructor leaves imgsString,
 * post_type, schema, doctor, hosp and act_title unset, so only their setters fill them. getCdate
 * returns the stored date through StringUtils.friendly_time_tick; every other getter returns its
 * field as stored.
 */
package com.ixvizo.pfys.bean;

import com.ixvizo.pfys.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PostBean {
	private String type;

	private String be_like_count;

	/**
	 * The only int scalar field; it stays 0 when the no-arg constructor is used.
	 */
	private int account_type;

	/**
	 * Not a constructor parameter; only setImgsString assigns it.
	 */
	private String imgsString;

	private String id;

	private String account_id;

	private String tag_title;

	private String title;

	private String content;

	private String cdate;

	private String read_count;

	private String reply_count;

	/**
	 * The three tag levels are kept apart from tag_title, and nothing here links them.
	 */
	private String tag_level_1;

	private String tag_level_2;

	private String tag_level_3;

	/**
	 * top, recommend, lock and status are held as text and are never parsed here.
	 */
	private String top;

	private String recommend;

	private String lock;

	private String status;

	private String last_redate;

	private String is_doctor;

	private String is_hot;

	private String avatar;

	private String name;

	/**
	 * Each map is one entry with String keys and values; the list is held by reference.
	 */
	private ArrayList<HashMap<String, String>> maplist;

	/**
	 * Leaves every object field null and account_type at 0, for filling through setters.
	 */
	public PostBean() {
		super();
	}

	/**
	 * Assigns each of the 24 parameters to the field of the same name. The assignment order
	 * differs from the parameter order, which has no effect because each line writes a distinct
	 * field.
	 */
	public PostBean(String type, String be_like_count, int account_type, String id, String account_id, String tag_title, String title,
			String content, String cdate, String read_count, String reply_count, String tag_level_1, String tag_level_2,
			String tag_level_3, String top, String recommend, String lock, String status, String last_redate, String is_doctor,
			String is_hot, String avatar, String name, ArrayList<HashMap<String, String>> maplist) {
		super();
		this.type = type;
		this.be_like_count = be_like_count;
		this.account_type = account_type;
		this.account_id = account_id;
		this.avatar = avatar;
		this.cdate = cdate;
		this.content = content;
		this.id = id;
		this.maplist = maplist;
		this.is_doctor = is_doctor;
		this.is_hot = is_hot;
		this.last_redate = last_redate;
		this.lock = lock;
		this.name = name;
		this.read_count = read_count;
		this.recommend = recommend;
		this.reply_count = reply_count;
		this.status = status;
		this.tag_level_1 = tag_level_1;
		this.tag_level_2 = tag_level_2;
		this.tag_level_3 = tag_level_3;
		this.tag_title = tag_title;
		this.title = title;
		this.top = top;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<HashMap<String, String>> getMaplist() {
		return maplist;
	}

	public void setMaplist(ArrayList<HashMap<String, String>> maplist) {
		this.maplist = maplist;
	}

	/**
	 * Declared among the methods, like schema, doctor, hosp and act_title; a field's position in
	 * the class does not change its behavior.
	 */
	private String post_type;

	public String getPost_type() {
		return post_type;
	}

	public void setPost_type(String post_type) {
		this.post_type = post_type;
	}

	private String schema;

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	private String doctor;

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getHosp() {
		return hosp;
	}

	public void setHosp(String hosp) {
		this.hosp = hosp;
	}

	public String getAct_title() {
		return act_title;
	}

	public void setAct_title(String act_title) {
		this.act_title = act_title;
	}

	/**
	 * Declared after its accessors, which is valid because a field's scope is the whole class.
	 */
	private String hosp;

	private String act_title;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBe_like_count() {
		return be_like_count;
	}

	public void setBe_like_count(String be_like_count) {
		this.be_like_count = be_like_count;
	}

	public int getAccount_type() {
		return account_type;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}

	public String getImgsString() {
		return imgsString;
	}

	public void setImgsString(String imgsString) {
		this.imgsString = imgsString;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the converted date, so a round trip through setCdate stores the converted text and
	 * not the original value.
	 */
	public String getCdate() {
		return StringUtils.friendly_time_tick(cdate);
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

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getTag_level_1() {
		return tag_level_1;
	}

	public void setTag_level_1(String tag_level_1) {
		this.tag_level_1 = tag_level_1;
	}

	public String getTag_level_2() {
		return tag_level_2;
	}

	public void setTag_level_2(String tag_level_2) {
		this.tag_level_2 = tag_level_2;
	}

	public String getTag_level_3() {
		return tag_level_3;
	}

	public void setTag_level_3(String tag_level_3) {
		this.tag_level_3 = tag_level_3;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLast_redate() {
		return last_redate;
	}

	public void setLast_redate(String last_redate) {
		this.last_redate = last_redate;
	}

	public String getIs_doctor() {
		return is_doctor;
	}

	public void setIs_doctor(String is_doctor) {
		this.is_doctor = is_doctor;
	}

	public String getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(String is_hot) {
		this.is_hot = is_hot;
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
	

}
