/*
 * Lists SysNoteBean notices, setting each row's content and date text from the bean getters. Rows
 * are inflated only when the list offers no view to reuse, and a ViewHolder in the tag caches the
 * two TextViews.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.SysNoteBean;

import java.util.ArrayList;

/**
 * 系统通知列表：内容和时间
 */
public class SysNotesAdapter extends BaseAdapter {

	private ArrayList<SysNoteBean> mListDatas;
	private Context mContext;

	public SysNotesAdapter(Context context, ArrayList<SysNoteBean> listDatas) {
		this.mContext = context;
		this.mListDatas = listDatas;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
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
			// The parent is passed so the layout params resolve, with attach false because the
			// list adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sys_notes_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are replaced on each bind, so a recycled row shows nothing from its earlier
		// notice.
		SysNoteBean bean = mListDatas.get(position);
		viewHolder.note_content_tv.setText(bean.getContent());
		viewHolder.note_time_tv.setText(bean.getCdate());
		return convertView;
	}

	public final class ViewHolder {
		private TextView note_content_tv;
		private TextView note_time_tv;

		ViewHolder(View view) {
			note_content_tv = (TextView) view.findViewById(R.id.note_content_tv);
			note_time_tv = (TextView) view.findViewById(R.id.note_time_tv);
		}
	}
}
