/*
 * Holds five strings for sharing and inviting, each passed through unchanged by its own getter and
 * setter.
 */
package com.ixvizo.pfys.bean;

import java.io.Serializable;

/**
 * 分享信息. Serializable so it can be passed as the "bean" extra.
 */
public class ShareBean implements Serializable {

	/**
	 * Java serialization compares this value when an instance is read back. If the stored or sent
	 * copy has a different value, reading throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String invite_url;
	private String share_url;
	private String share_title;
	private String share_txt;
	private String share_icon;

	public String getInvite_url() {
		return invite_url;
	}

	public void setInvite_url(String invite_url) {
		this.invite_url = invite_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_txt() {
		return share_txt;
	}

	public void setShare_txt(String share_txt) {
		this.share_txt = share_txt;
	}

	public String getShare_icon() {
		return share_icon;
	}

	public void setShare_icon(String share_icon) {
		this.share_icon = share_icon;
	}
}
