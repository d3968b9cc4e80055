package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索页的热门搜索格子：每格一个 "title"
 */
public class HotSearchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> mListDatas;

	public HotSearchAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
		mContext = context;
		mListDatas = listDatas;
	}

	@Override
	public int getCount() {
		return (mListDatas == null || mListDatas.size() <= 0) ? 0 : mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_search_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.hot_tv.setText(mListDatas.get(position).get("title"));
		return convertView;
	}

	public final class ViewHolder {
		private TextView hot_tv;

		ViewHolder(View view) {
			hot_tv = (TextView) view.findViewById(R.id.hot_tv);
		}
	}
}
