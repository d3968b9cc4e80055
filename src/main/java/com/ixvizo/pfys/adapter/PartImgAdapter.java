/*
 * Shows a paragraph's PhotoInfo images at a fixed width. Each image gets a height that keeps its
 * reported aspect ratio, or the layout's own height when the width or height is missing.
 */
package com.ixvizo.pfys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;

import java.util.ArrayList;

/**
 * 发文章时一段的图片（ArticlePartsAdapter 里）：整宽显示，有宽高时按比例定高
 */
public class PartImgAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Screen width minus 30 dp, in pixels, measured once at construction.
	 */
	private int with;
	private ArrayList<PhotoInfo> photoList;

	public PartImgAdapter(Context context, ArrayList<PhotoInfo> photoList) {
		this.context = context;
		this.photoList = photoList;
		with = DeviceManager.getScreenWidth(context) - DensityUtils.dp2px(context, 30.0F);
	}

	@Override
	public int getCount() {
		return null != photoList && photoList.size() > 0 ? photoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.part_img_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PhotoInfo photoInfo = photoList.get(position);
		// The params object is changed in place and then set back; the cast requires part_image to
		// sit in a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.part_image.getLayoutParams();
		String imgWidth = photoInfo.getWidth();
		String imgHeight = photoInfo.getHeight();
		if (!StringUtils.isEmpty(imgWidth) && !StringUtils.isEmpty(imgHeight)) {
			// Multiplying before dividing keeps precision in integer math. With a width of 1050 px
			// and an 800 x 600 photo, 1050 * 600 / 800 = 787 px.
			lp.height = with * Integer.valueOf(imgHeight) / Integer.valueOf(imgWidth);
		} else {
			// Resetting to the default is needed because a reused view still holds the height
			// computed for its previous photo.
			lp.height = viewHolder.defaultHeight;
		}
		lp.width = with;
		viewHolder.part_image.setLayoutParams(lp);
		ToolsManager.imageLoader(context).displayImage(photoInfo.getPath_file(), viewHolder.part_image, ToolsManager.getActoptions(context));
		return convertView;
	}

	private class ViewHolder {
		ImageView part_image;
		int defaultHeight;

		ViewHolder(View view) {
			part_image = (ImageView) view.findViewById(R.id.part_image);
			// Read right after inflation, before any bind alters the params, so it is the height
			// declared in the layout.
			defaultHeight = part_image.getLayoutParams().height;
		}
	}

}
