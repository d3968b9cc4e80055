/*
 * Shows the "title" value of each HashMap in a row inflated from a layout id chosen by the caller;
 * that layout must contain a TextView with id title_tv. The subclasses in this package only pick
 * the layout.
 */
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
 * 每行（每格）显示一个 "title" 的列表：搜索词、地区、健康栏目共用，各自只换行布局
 */
public class TitleListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> mListDatas;
	/**
	 * Layout resource id inflated for each new row; it is fixed at construction.
	 */
	private int mLayout;

	public TitleListAdapter(Context context, ArrayList<HashMap<String, String>> listDatas, int layout) {
		mContext = context;
		mListDatas = listDatas;
		mLayout = layout;
	}

	@Override
	public int getCount() {
		// Null or empty data gives zero rows.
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
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A map with no "title" key yields null, which the TextView shows as empty text.
		viewHolder.title_tv.setText(mListDatas.get(position).get("title"));
		return convertView;
	}

	public final class ViewHolder {
		private TextView title_tv;

		ViewHolder(View view) {
			title_tv = (TextView) view.findViewById(R.id.title_tv);
		}
	}
}
