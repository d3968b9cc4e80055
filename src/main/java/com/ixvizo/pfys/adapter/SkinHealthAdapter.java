/*
 * Binds SkinHealth items from a caller-owned ArrayList to item_skin_health rows, recycling row
 * views and keeping their children in a ViewHolder set as the row's tag. For each position getView
 * loads the author image through ToolsManager's image loader and fills the author, time and title
 * text and the getChakan and getLiuyan strings from the item's getters. It also gives the row's
 * HomeFacialGalleryLiayoutView a HomeFacialGalleryAdapter over that item's image URL list. The
 * list is read by reference on every call, so it must be non-null.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.SkinHealth;
import com.ixvizo.pfys.ui.home.HomeFacialGalleryLiayoutView;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;

import java.util.ArrayList;

public class SkinHealthAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<SkinHealth> mListDatas;
	private Context mContext;

	public SkinHealthAdapter(Context context, ArrayList<SkinHealth> list) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mListDatas = list;
	}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift whenever the list changes before that item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A null convertView means no row can be reused; otherwise the holder in its tag avoids
		// repeating the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_skin_health, null);
			viewholder = new ViewHolder(convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		ToolsManager.imageLoader(mContext).displayImage(
				mListDatas.get(position).getAuthorImg(),
				viewholder.shi_tiezi_author_iv,
				ToolsManager.getOptions(mContext));
		viewholder.shi_tiezi_author_tv.setText(mListDatas.get(position)
				.getAuthorName());
		viewholder.shi_tiezi_time_tv.setText(mListDatas.get(position).getTime());
		viewholder.shi_tiezi_title
				.setText(mListDatas.get(position).getTitle());
		viewholder.shi_chakan_tv
				.setText(mListDatas.get(position).getChakan());
		viewholder.shi_liuyan_tv
				.setText(mListDatas.get(position).getLiuyan());

		// A new gallery adapter is built on every bind, including for recycled rows, so the
		// gallery shows the current item's images rather than those of the row's previous item.
		HomeFacialGalleryAdapter galleryAdapter = new HomeFacialGalleryAdapter(
				mContext, mListDatas.get(position).getImgsUrl());
		viewholder.skin_health_item_gallery.setAdapter(galleryAdapter);

		viewholder.skin_health_item_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row; its private fields are reachable from
	 * getView because this is an inner class of the adapter.
	 */
	public final class ViewHolder {
		private RelativeLayout skin_health_item_layout;
		private RoundImageView shi_tiezi_author_iv;
		private TextView shi_tiezi_author_tv;
		private TextView shi_tiezi_time_tv;
		private TextView shi_tiezi_title;
		private TextView shi_chakan_tv;
		private TextView shi_liuyan_tv;
		private HomeFacialGalleryLiayoutView skin_health_item_gallery;

		ViewHolder(View view) {
			skin_health_item_layout = (RelativeLayout) view
					.findViewById(R.id.skin_health_item_layout);
			shi_tiezi_author_iv = (RoundImageView) view
					.findViewById(R.id.shi_tiezi_author_iv);
			shi_tiezi_author_tv = (TextView) view
					.findViewById(R.id.shi_tiezi_author_tv);
			shi_tiezi_time_tv = (TextView) view
					.findViewById(R.id.shi_tiezi_time_tv);
			shi_tiezi_title = (TextView) view
					.findViewById(R.id.shi_tiezi_title);
			shi_chakan_tv = (TextView) view.findViewById(R.id.shi_chakan_tv);
			shi_liuyan_tv = (TextView) view.findViewById(R.id.shi_liuyan_tv);
			skin_health_item_gallery = (HomeFacialGalleryLiayoutView) view
					.findViewById(R.id.skin_health_item_gallery);

		}
	}

}
