package com.ixvizo.pfys.bean;

/**
 * The target of the reply being written. A new bean replies to the post itself: to_reply_id,
 * first_reply_id and to_uid are "0" until the screen points it at a reply or a comment, and
 * is_record is "0" (a text reply). None of the values sent to the server is null.
 */
public class UserReplyBean {

	private String post_id;
	/**
	 * 帖子作者id. The one-argument constructor leaves it null.
	 */
	private String post_uid;
	private String to_reply_id = "0";
	private String first_reply_id = "0";
	private String to_uid = "0";
	private String is_record = "0";
	private String content;
	/**
	 * The list position of the reply being answered.
	 */
	private int position;

	public UserReplyBean(String post_id) {
		super();
		this.post_id = post_id;
	}

	public UserReplyBean(String post_id, String post_uid) {
		super();
		this.post_id = post_id;
		this.post_uid = post_uid;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getPost_uid() {
		return post_uid;
	}

	public void setPost_uid(String post_uid) {
		this.post_uid = post_uid;
	}

	public String getTo_reply_id() {
		return to_reply_id;
	}

	public void setTo_reply_id(String to_reply_id) {
		this.to_reply_id = to_reply_id;
	}

	public String getFirst_reply_id() {
		return first_reply_id;
	}

	public void setFirst_reply_id(String first_reply_id) {
		this.first_reply_id = first_reply_id;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	public String getIs_record() {
		return is_record;
	}

	public void setIs_record(String is_record) {
		this.is_record = is_record;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
