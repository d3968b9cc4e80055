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
 * 医生页地区弹窗里的省份列表：每行一个 "title"
 */
public class ProvinceListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> mListDatas;

	public ProvinceListAdapter(Context context, ArrayList<HashMap<String, String>> listDatas) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.province_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.province_tv.setText(mListDatas.get(position).get("title"));
		return convertView;
	}

	public final class ViewHolder {
		private TextView province_tv;

		ViewHolder(View view) {
			province_tv = (TextView) view.findViewById(R.id.province_tv);
		}
	}
}
