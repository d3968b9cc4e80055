/*
 * Shows a list of ImgBean thumbnails, one image per row, stretched to the screen width. Each
 * image's height is scaled to keep the thumbnail's aspect ratio when both of its dimensions are
 * known.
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
import com.ixvizo.pfys.bean.ImgBean;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;

import java.util.ArrayList;

public class GoodsAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Screen width in pixels, captured once at construction and used as every row's image width.
	 */
	private int with;
	private ArrayList<ImgBean> arrayList;


	public GoodsAdapter(Context context,ArrayList<ImgBean> arrayList) {

		this.context = context;

		this.arrayList=arrayList;
		with = Utils.getDisplayMetrics(context).widthPixels;


	}

	@Override

	public int getCount() {

		return (arrayList == null || arrayList.size() <= 0) ?

				0 : arrayList.size();

	}

	@Override

	public Object getItem(int position) {

		return arrayList.get(position);

	}

	@Override

	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView =  LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);

			viewHolder.act_image = (ImageView) convertView.findViewById(R.id.act_image);

			convertView.setTag(viewHolder);

		}else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		ImgBean imgBean = arrayList.get(position);

        // Resizing only happens when both dimensions are positive, which avoids dividing by zero.
        // Otherwise the view keeps its current, possibly recycled, size.
        if(imgBean.getThumb_height()>0&&imgBean.getThumb_width()>0){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.act_image.getLayoutParams();

            lp.width = with;

            // Multiplying before dividing keeps integer precision. For example, with a width of
            // 1080 and a 400x300 thumbnail, the height is 1080 * 300 / 400 = 810.
            lp.height = (with * imgBean.getThumb_height()) / (imgBean.getThumb_width());

            viewHolder.act_image.setLayoutParams(lp);
        }

		// The image is requested after sizing so it loads into the final bounds.
		ToolsManager.imageLoader(context).displayImage(imgBean.getImgthumb(),viewHolder.act_image,ToolsManager.getActoptions(context));

		return convertView;
	}

	private class ViewHolder {

		ImageView act_image;

	}

}
