/*
 * Binds a list of string maps into home_nous_item rows showing an avatar, a name, the person's
 * position followed by a fixed answer label, and a title. It reads the map keys "avatar", "name",
 * "position" and "title"; a missing key yields null for that field.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeNousAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> mListDatas;

	public HomeNousAdapter(Context context,
			ArrayList<HashMap<String, String>> listDatas) {
		mContext = context;
		mListDatas = listDatas;
	}

	/**
	 * Replaces the list reference without copying it or refreshing, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, String>> datalist) {
		mListDatas = datalist;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		return (mListDatas == null || mListDatas.size() <= 0) ? 0 : mListDatas
				.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row root's layout
			// parameters.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_nous_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = mListDatas.get(position);
		ToolsManager.imageLoader(mContext).displayImage(map.get("avatar"),viewHolder.author_iv,ToolsManager.getOptions(mContext));
		viewHolder.name_tv.setText(map.get("name"));
		// A missing "position" key makes Java string concatenation print "null" before the blank
		// line and label.
		String title_txt = map.get("position") + "\n\n回答了";
		viewHolder.title_txt_tv.setText(title_txt);
		viewHolder.post_type_tv.setText(map.get("title"));
		return convertView;
	}

	/**
	 * Holds the four child views looked up once per inflated row.
	 */
	public final class ViewHolder {
		private ImageView author_iv;
		private TextView name_tv;
		private TextView title_txt_tv;
		private TextView post_type_tv;

		

		ViewHolder(View view) {
			author_iv = (ImageView) view.findViewById(R.id.author_iv);
			name_tv = (TextView) view.findViewById(R.id.name_tv);
			title_txt_tv = (TextView) view.findViewById(R.id.title_txt_tv);
			post_type_tv = (TextView) view.findViewById(R.id.post_type_tv);
		}

	}
}
