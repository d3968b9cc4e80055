/*
 * Backs a dropdown built from a plain string array and marks one row as selected by its text
 * colour: the row at the stored index is red, and all others are black.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;

/**
 * 下拉选择列表（年龄、活动）：每行一个字符串，选中的一行标红
 */
public class MyspinnerAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;
	/** 选中行 **/
	private int select = 0;

	public MyspinnerAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * 只记下选中的位置，下次 getView 时生效
	 */
	public void setSelect(int select) {
		// An index outside the array matches no row, so every row is drawn black; for example, -1
		// clears the highlight.
		this.select = select;
	}

	@Override
	public int getCount() {
		// A null or empty array yields zero rows.
		return (mItems == null || mItems.length <= 0) ? 0 : mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myspinner_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.spinner_tv.setText(mItems[position]);
		// Both branches set a colour because a reused TextView keeps its last colour. With select
		// set to 2, row 2 turns red, and a view recycled from it for row 5 goes back to black.
		if (position == select) {
			viewHolder.spinner_tv.setTextColor(mContext.getResources().getColor(R.color.normal_red));
		} else {
			viewHolder.spinner_tv.setTextColor(mContext.getResources().getColor(R.color.normal_black));
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView spinner_tv;

		ViewHolder(View view) {
			spinner_tv = (TextView) view.findViewById(R.id.spinner_tv);
		}
	}
}
