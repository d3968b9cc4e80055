/*
 * Supplies only the search_history_item row layout; all adapter behaviour, including reading each
 * map's "title", lives in TitleListAdapter.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;

import com.ixvizo.pfys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索页的历史搜索列表：每行一个 "title"
 */
public class HistoryAdapter extends TitleListAdapter {

	public HistoryAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
		super(context, listDatas, R.layout.search_history_item);
	}
}
