/*
 * Holds one circle post, mostly as String fields, and is Serializable so instances can be stored
 * or passed whole. Only getCdate transforms its value: it returns
 * StringUtils.friendly_time_tick(cdate) instead of the stored text. Every other getter returns its
 * field unchanged, and each setter assigns its field directly.
 */
package com.ixvizo.pfys.bean;

import com.ixvizo.pfys.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CirclePostBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6739479228975590072L;
 private String be_like_count;
 private String post_type_name;
 private  String post_type;
 /**
  * Stored as text; TopicPostAdapter parses it with Integer.valueOf to decide whether the
  * doctor-reply marker shows.
  */
 private String last_reply_doctor_id;
 private int account_type;
 /**
  * Stored as text; TopicPostAdapter parses it with Integer.parseInt for the "pid" extra.
  */
 private String id ;
 private String is_hot;
 private String cdate;
 /**
  * The read and reply counts are Strings and are set directly as TextView text.
  */
 private String  read_count;
 private String  reply_count;
 private String  tag_title;
 private String  title ;
 private String  avatar;
 private String name;
 /**
  * A list of strings held by reference, with no null default.
  */
 private ArrayList<String> imgs;
 
 
 
/**
 * The only constructor, so every instance starts with all fifteen values assigned in declaration
 * order.
 */
public CirclePostBean(String be_like_count, String post_type_name,
		String post_type, String last_reply_doctor_id, int account_type,
		String id, String is_hot, String cdate, String read_count,
		String reply_count, String tag_title, String title, String avatar,
		String name, ArrayList<String> imgs) {
	super();
	this.be_like_count = be_like_count;
	this.post_type_name = post_type_name;
	this.post_type = post_type;
	this.last_reply_doctor_id = last_reply_doctor_id;
	this.account_type = account_type;
	this.id = id;
	this.is_hot = is_hot;
	this.cdate = cdate;
	this.read_count = read_count;
	this.reply_count = reply_count;
	this.tag_title = tag_title;
	this.title = title;
	this.avatar = avatar;
	this.name = name;
	this.imgs = imgs;
}
public String getBe_like_count() {
	return be_like_count;
}
public void setBe_like_count(String be_like_count) {
	this.be_like_count = be_like_count;
}
public String getPost_type_name() {
	return post_type_name;
}
public void setPost_type_name(String post_type_name) {
	this.post_type_name = post_type_name;
}
public String getPost_type() {
	return post_type;
}
public void setPost_type(String post_type) {
	this.post_type = post_type;
}
public String getLast_reply_doctor_id() {
	return last_reply_doctor_id;
}
public void setLast_reply_doctor_id(String last_reply_doctor_id) {
	this.last_reply_doctor_id = last_reply_doctor_id;
}
public int getAccount_type() {
	return account_type;
}
public void setAccount_type(int account_type) {
	this.account_type = account_type;
}
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getIs_hot() {
	return is_hot;
}
public void setIs_hot(String is_hot) {
	this.is_hot = is_hot;
}
/**
 * Returns the friendly-time conversion, not the raw cdate; passing this result back to setCdate
 * would store the converted text.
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
/**
 * Returns the stored list itself, so changes made through it affect this bean.
 */
public ArrayList<String> getImgs() {
	return imgs;
}
public void setImgs(ArrayList<String> imgs) {
	this.imgs = imgs;
}
 
 
 
}
