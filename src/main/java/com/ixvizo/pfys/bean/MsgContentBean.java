/*
 * Models one message item, joining the sender's account fields and the message body with an
 * optional nested MsgActBean and MsgReplyBean. The is_record flag decides whether content is text
 * or audio, and record_sec goes with the audio case. All scalar fields are text. The two nested
 * beans are null until their setters run, so readers must check them before use. No method
 * validates or links the fields.
 */
package com.ixvizo.pfys.bean;

public class MsgContentBean {

	private String id;
	private String post_id;
	private String post_uid;
	private String account_id;
	/**
	 * account_type is text here, unlike the int field of the same name in HomeFacial and
	 * PostReplyBean.
	 */
	private String account_type;
	private String name;
	private String avatar;
	/**
	 * Text, or the audio url when is_record is "1".
	 */
	private String content;
	private String is_record;
	private String record_sec;
	/**
	 * first_reply_id and to_uid are text ids stored as given, and the bean does not check that
	 * they refer to anything.
	 */
	private String first_reply_id;
	private String to_uid;
	private String title;
	private String contentcdate;
	private String contentmemo;
	private String obj_id;
	private String url;
	/**
	 * act and reply are held by reference, and getAct and getReply return those same objects, so
	 * edits made through them change this message.
	 */
	private MsgActBean act;
	private MsgReplyBean reply;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentcdate() {
		return contentcdate;
	}

	public void setContentcdate(String contentcdate) {
		this.contentcdate = contentcdate;
	}

	public String getContentmemo() {
		return contentmemo;
	}

	public void setContentmemo(String contentmemo) {
		this.contentmemo = contentmemo;
	}

	public String getObj_id() {
		return obj_id;
	}

	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MsgActBean getAct() {
		return act;
	}

	public void setAct(MsgActBean act) {
		this.act = act;
	}

	public MsgReplyBean getReply() {
		return reply;
	}

	public void setReply(MsgReplyBean reply) {
		this.reply = reply;
	}
}
