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
 * 医生页地区弹窗里的直辖地区格子：每格一个 "title"
 */
public class DirectGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> mListDatas;

	public DirectGridViewAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.direct_grid_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.direct_tv.setText(mListDatas.get(position).get("title"));
		return convertView;
	}

	public final class ViewHolder {
		private TextView direct_tv;

		ViewHolder(View view) {
			direct_tv = (TextView) view.findViewById(R.id.direct_tv);
		}
	}
}
