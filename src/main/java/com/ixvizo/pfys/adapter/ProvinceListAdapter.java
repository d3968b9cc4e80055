/*
 * Hands the province_list_item row layout to TitleListAdapter, which shows each map's "title" and
 * handles counting and view reuse.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;

import com.ixvizo.pfys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 医生页地区弹窗里的省份列表：每行一个 "title"
 */
public class ProvinceListAdapter extends TitleListAdapter {

	public ProvinceListAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
		super(context, listDatas, R.layout.province_list_item);
	}
}
