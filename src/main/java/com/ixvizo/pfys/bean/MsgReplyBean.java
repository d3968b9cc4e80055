/*
 * Holds a reply nested inside a message: the replier's account id, the content with its is_record
 * flag and record_sec, and a memo. Each is text and passes through unchanged.
 */
package com.ixvizo.pfys.bean;

public class MsgReplyBean {

	private String account_id;
	/**
	 * Text, or the audio url when is_record is "1".
	 */
	private String content;
	private String memo;
	private String is_record;
	/**
	 * record_sec is text and is null until set, and the bean never converts it to a number.
	 */
	private String record_sec;

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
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
}
