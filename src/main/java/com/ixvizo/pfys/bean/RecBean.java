/*
 * Stores one entry's text, date and image maps, all given together to the constructor and kept
 * exactly as passed.
 */
package com.ixvizo.pfys.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One entry of a diary or one part of an article.
 */
public class RecBean {

	private String content;
	private String cdate;
	private ArrayList<HashMap<String, String>> maplist;

	public RecBean(String content, String cdate, ArrayList<HashMap<String, String>> maplist) {
		super();
		this.content = content;
		this.cdate = cdate;
		// maplist is kept by reference and may be null, and getMaplist returns that same list.
		this.maplist = maplist;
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

	public ArrayList<HashMap<String, String>> getMaplist() {
		return maplist;
	}

	public void setMaplist(ArrayList<HashMap<String, String>> maplist) {
		this.maplist = maplist;
	}
}
