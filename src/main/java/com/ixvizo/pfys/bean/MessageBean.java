/*
 * Holds a message's send time, type, read flag and a nested MsgContentBean. getCdate returns the
 * stored time through StringUtils.friendly_time_tick, while the other accessors pass their fields
 * through unchanged.
 */
package com.ixvizo.pfys.bean;

import com.ixvizo.pfys.utils.StringUtils;

public class MessageBean {

	/**
	 * 发送消息时间
	 */
	private String cdate;
	/**
	 * 消息类型
	 */
	private String type;
	/**
	 * 是否已读
	 * */
	private String is_read;
	
	/**
	 * The nested content object is stored and returned by reference.
	 */
	private MsgContentBean content;
	
		
	public String getIs_read() {
		return is_read;
	}
	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}
	public MsgContentBean getContent() {
		return content;
	}
	public void setContent(MsgContentBean content) {
		this.content = content;
	}
	/**
	 * Returns the converted form; writing it back through setCdate would replace the raw time.
	 */
	public String getCdate() {
		return StringUtils.friendly_time_tick(cdate);
	}
	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
