/*
 * Supplies one ImageView per image URL string. A view is inflated from home_facial_gallery_item
 * only when none is offered for reuse, and each URL is loaded through ToolsManager's image loader
 * with the default options.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * 帖子图片横条（HomeFacialGalleryLiayoutView 按位置逐个取 view）
 */
public class HomeFacialGalleryAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 图片地址 **/
	private ArrayList<String> mListDatas;

	public HomeFacialGalleryAdapter(Context context, ArrayList<String> listDatas) {
		mContext = context;
		mListDatas = listDatas;
	}

	@Override
	public int getCount() {
		// A null or empty URL list gives a count of zero.
		return (mListDatas != null && mListDatas.size() > 0) ? mListDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the URL string itself, not a view or a bean.
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// HomeFacialGalleryLiayoutView asks with no parent and adds the view itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_facial_gallery_item, null);
			// The holder is attached as the tag right after inflation, so a view handed back later
			// can be rebound without another lookup.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The loader is called on every bind, so a reused view switches to this position's URL.
		ToolsManager.imageLoader(mContext).displayImage(mListDatas.get(position),
				holder.gallery_iv, ToolsManager.getOptions(mContext));
		return convertView;
	}

	public final class ViewHolder {
		private ImageView gallery_iv;

		ViewHolder(View view) {
			gallery_iv = (ImageView) view.findViewById(R.id.gallery_iv);
		}
	}
}
