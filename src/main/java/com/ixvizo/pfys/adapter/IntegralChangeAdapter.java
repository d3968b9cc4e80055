/*
 * Shows IntegralBean records as rows, copying the memo, the date and the points change from the
 * bean getters into three TextViews. A row is inflated only when no view is offered for reuse, and
 * its ViewHolder travels in the view tag.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.IntegralBean;

import java.util.ArrayList;

/**
 * 积分明细列表：说明、时间和积分变动
 */
public class IntegralChangeAdapter extends BaseAdapter {

	private ArrayList<IntegralBean> mListDatas;
	private Context mContext;

	public IntegralChangeAdapter(Context context, ArrayList<IntegralBean> listDatas) {
		this.mContext = context;
		this.mListDatas = listDatas;
	}

	@Override
	public int getCount() {
		// A missing list is reported as zero rows rather than failing.
		return ((mListDatas != null && mListDatas.size() > 0) ? mListDatas.size() : 0);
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
			// attachToRoot is false because the list adds the returned row itself; the parent is
			// passed only so the layout params resolve.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.integral_change_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three texts are overwritten on every bind, so a reused row shows no leftover values.
		IntegralBean bean = mListDatas.get(position);
		viewHolder.change_memo_tv.setText(bean.getMemo());
		viewHolder.change_time_tv.setText(bean.getCdate());
		viewHolder.change_integral_tv.setText(bean.getIntegral());
		return convertView;
	}

	public final class ViewHolder {
		private TextView change_memo_tv;
		private TextView change_time_tv;
		private TextView change_integral_tv;

		ViewHolder(View view) {
			change_memo_tv = (TextView) view.findViewById(R.id.change_memo_tv);
			change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
			change_integral_tv = (TextView) view.findViewById(R.id.change_integral_tv);
		}
	}
}
