/*
 * Passes the hot_search_item cell layout to TitleListAdapter, which handles counting, view reuse
 * and showing each map's "title".
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;

import com.ixvizo.pfys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索页的热门搜索格子：每格一个 "title"
 */
public class HotSearchAdapter extends TitleListAdapter {

	public HotSearchAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
		super(context, listDatas, R.layout.hot_search_item);
	}
}
