/*
 * Fills a share grid with cells that each hold an icon and a label, pairing textList and imageList
 * by position. The count follows textList, so imageList needs at least as many entries or getView
 * throws ArrayIndexOutOfBoundsException.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {

	private Context context;
	private GridView gridview;
	private LayoutInflater gv_inflater;
	private ArrayList<String> textList;
	private int[] imageList;
	private int with;
	DisplayImageOptions options;

	public ShareAdapter(Context context, GridView gridview, ArrayList<String> textList, int[] imageList) {
		super();
		this.context = context;
		this.gridview = gridview;
		this.textList=textList;
		this.imageList = imageList;
		gv_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return textList!=null&&textList.size()>0?textList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the cells read both lists directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GridViewHolder holder;
		if (convertView==null) {
			holder=new GridViewHolder();
			// Inflating against parent without attaching applies the cell root's XML layout
			// parameters and leaves attachment to the GridView.
			convertView=gv_inflater.inflate(R.layout.share_gridview_item, parent,false);
			holder.imageViewIcon=(ImageView) convertView.findViewById(R.id.image_item_icon);
			holder.tv_item_text=(TextView) convertView.findViewById(R.id.tv_item_text);
			convertView.setTag(holder);
		}else {
			holder=(GridViewHolder) convertView.getTag();
		}
		
		// The icon is set as a background resource, so it is stretched to the ImageView's bounds
		// instead of being scaled by a scale type.
		holder.imageViewIcon.setBackgroundResource(imageList[position]);
		holder.tv_item_text.setText(textList.get(position));
		
		return convertView;
	}

	private class GridViewHolder {
		ImageView imageViewIcon;
		TextView tv_item_text;
	}

}
