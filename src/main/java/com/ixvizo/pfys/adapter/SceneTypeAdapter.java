/*
 * Draws a row of scene-type tabs from maps keyed by "title", highlighting the tab whose position
 * is held in current. setSelected only stores the index, so the caller must refresh the adapter,
 * for example with notifyDataSetChanged, before the highlight moves.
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

public class SceneTypeAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> typelist;
	private Context mContext;
	/**
	 * Starts at 0, so the first tab is highlighted until setSelected is called.
	 */
	private int current=0;

	public SceneTypeAdapter(Context mContext, ArrayList<HashMap<String, String>> typelist) {
		this.mContext = mContext;
		this.typelist = typelist;
	}

	public void setSelected(int position){
		current = position;
	}
	
	@Override
	public int getCount() {
		return typelist!=null&&typelist.size()>0?typelist.size():0;
	}

	@Override
	public Object getItem(int location) {
		return typelist.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.scene_type_gallery_itme, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		
		// A map without a "title" key yields null, which TextView shows as empty text.
		holder.textview.setText(typelist.get(position).get("title"));
		if (current == position) {
			// The selected tab is 17 sp, red and underlined; the others are 16 sp and gray.
			holder.textview.setTextSize(17);
			holder.textview.setTextColor(mContext.getResources().getColor(R.color.normal_red));
			holder.bottom_line.setVisibility(View.VISIBLE);
		}else {
			holder.textview.setTextSize(16);
			holder.textview.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			// INVISIBLE rather than GONE keeps the underline's space, so a tab's height does not
			// change with selection.
			holder.bottom_line.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	public final class ViewHolder {
		private TextView textview;
		private View bottom_line;
		ViewHolder(View view) {
			textview = (TextView) view.findViewById(R.id.type_text);
			bottom_line = (View) view.findViewById(R.id.bottom_line);
		}
	}

}
