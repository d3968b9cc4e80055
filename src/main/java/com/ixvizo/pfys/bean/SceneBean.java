/*
 * Holds three lists of string maps: a type list, a top news list and a news list. Each is null
 * until set and is returned by reference without copying.
 */
package com.ixvizo.pfys.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneBean {

	private ArrayList<HashMap<String, String>> typelist;
	/**
	 * top_newslist is kept apart from newslist, and the bean neither merges them nor removes
	 * duplicates.
	 */
	private ArrayList<HashMap<String, String>> top_newslist;
	private ArrayList<HashMap<String, String>> newslist;

	public ArrayList<HashMap<String, String>> getTypelist() {
		return typelist;
	}

	public void setTypelist(ArrayList<HashMap<String, String>> typelist) {
		this.typelist = typelist;
	}

	public ArrayList<HashMap<String, String>> getTop_newslist() {
		return top_newslist;
	}

	public void setTop_newslist(ArrayList<HashMap<String, String>> top_newslist) {
		this.top_newslist = top_newslist;
	}

	public ArrayList<HashMap<String, String>> getNewslist() {
		return newslist;
	}

	public void setNewslist(ArrayList<HashMap<String, String>> newslist) {
		this.newslist = newslist;
	}
}
