/*
 * Models a reply in a post thread with author fields, text or audio content, a praise count and
 * state, attached images, and child comments of the same type. The child comments make a tree
 * whose depth the data decides. Scalar fields pass through unchanged, the int fields default to 0,
 * and the two lists are null until set. The getters return the stored lists themselves, so a
 * caller that adds a comment or an image changes this bean.
 */
package com.ixvizo.pfys.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One reply (楼) of a post, or one comment inside a reply.
 */
public class PostReplyBean {

	private String id;
	private String account_id;
	private String avatar;
	private String name;
	private String storey;
	private String content;
	private String cdate;
	private String is_record;
	private String record_sec;
	/**
	 * A number kept as text; the screens add one after a praise.
	 */
	private String be_like_count;
	private String to_name;
	/**
	 * For a comment, the account id of its author.
	 */
	private String to_uid;
	/**
	 * Until they are set, account_type, is_like and to_account_type are 0, and for is_like that is
	 * not the praised value 1.
	 */
	private int account_type;
	/**
	 * 1 已点赞
	 */
	private int is_like;
	private int to_account_type;
	/**
	 * The reply's images, each with id, thumb, img, width and height.
	 */
	private ArrayList<HashMap<String, String>> maplist;
	/**
	 * Nested comments use this same class, so a comment can itself carry comments. The list is
	 * null until setComments runs.
	 */
	private ArrayList<PostReplyBean> comments;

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

	public String getStorey() {
		return storey;
	}

	public void setStorey(String storey) {
		this.storey = storey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getIs_record() {
		return is_record;
	}

	public void setIs_record(String is_record) {
		this.is_record = is_record;
	}

	public String getRecord_sec() {
		return record_sec;
	}

	public void setRecord_sec(String record_sec) {
		this.record_sec = record_sec;
	}

	public String getBe_like_count() {
		return be_like_count;
	}

	/**
	 * Takes the count as text, so adding one means parsing, incrementing and storing a new string,
	 * e.g. "7" becomes "8".
	 */
	public void setBe_like_count(String be_like_count) {
		this.be_like_count = be_like_count;
	}

	public String getTo_name() {
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public int getAccount_type() {
		return account_type;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}

	public int getIs_like() {
		return is_like;
	}

	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}

	public int getTo_account_type() {
		return to_account_type;
	}

	public void setTo_account_type(int to_account_type) {
		this.to_account_type = to_account_type;
	}

	/**
	 * Returns the image list itself. Each entry is a HashMap, and asking it for an absent key
	 * gives null.
	 */
	public ArrayList<HashMap<String, String>> getMaplist() {
		return maplist;
	}

	public void setMaplist(ArrayList<HashMap<String, String>> maplist) {
		this.maplist = maplist;
	}

	public ArrayList<PostReplyBean> getComments() {
		return comments;
	}

	public void setComments(ArrayList<PostReplyBean> comments) {
		this.comments = comments;
	}
}
