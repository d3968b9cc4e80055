/*
 * Chooses the home_health_item row layout and leaves counting, recycling and the "title" binding
 * to TitleListAdapter.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;

import com.ixvizo.pfys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页每日皮肤健康快报列表：每行一个 "title"
 */
public class HomeHealthAdapter extends TitleListAdapter {

	public HomeHealthAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
		super(context, listDatas, R.layout.home_health_item);
	}
}
