/*
 * Binds a list of string maps into home_type_gallery_itme cells, each showing a round image loaded
 * from the "img" key and text from the "title" key. It has no setter, so the list passed to the
 * constructor is the one that is shown.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeTypeListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> typelist;

	public HomeTypeListAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		mContext = context;
		typelist = list;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero cells.
		return (typelist == null || typelist.size() <= 0) ? 0 : typelist.size();
	}

	@Override
	public Object getItem(int location) {
		return typelist.get(location);
	}

	@Override
	public long getItemId(int id) {
		// The id is simply the position, since the maps carry no stable key.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_type_gallery_itme, null);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both the image and the text are rebound on every call because recycled views keep the
		// previous cell's content.
		ToolsManager.imageLoader(mContext).displayImage(typelist.get(position).get("img"),viewHolder.image,ToolsManager.getOptions(mContext));
		viewHolder.textview.setText(typelist.get(position).get("title"));
		return convertView;
	}

	/**
	 * Caches the two child views once per inflated cell.
	 */
	public final class ViewHolder {
		private RoundImageView image;
		private TextView textview;

		ViewHolder(View view) {
			image = (RoundImageView) view.findViewById(R.id.type_image);
			textview = (TextView) view.findViewById(R.id.type_text);
		}
	}
}
