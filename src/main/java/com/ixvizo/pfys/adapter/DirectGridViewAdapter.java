/*
 * Binds map entries to the direct_grid_item layout; counting, recycling and the "title" lookup all
 * come from TitleListAdapter.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;

import com.ixvizo.pfys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生页地区弹窗里的直辖地区格子：每格一个 "title"
 */
public class DirectGridViewAdapter extends TitleListAdapter {

	public DirectGridViewAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
		super(context, listDatas, R.layout.direct_grid_item);
	}
}
