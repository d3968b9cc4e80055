/*
 * Holds one system note as two strings, its content and its date, each with a plain getter and
 * setter.
 */
package com.ixvizo.pfys.bean;

public class SysNoteBean {

	private String content;
	private String cdate;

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
}
