/*
 * Lays out picked photos in a four-column GridView, each cell a square thumbnail with a delete
 * button. The constructor derives the cell side from the screen width and sets the grid height
 * from the photo count. getView forces each thumbnail to that square, loads the photo's file path
 * through ToolsManager's loader, and tags the delete button with its position. MyClickListener
 * reads that tag back and passes it to myOnClick.
 */
package com.ixvizo.pfys.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ReplyImagesAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater gv_inflater;
	DisplayImageOptions options;
	ArrayList<PhotoInfo> hasList;
	private GridView gridview;
	private MyClickListener mListener;
	int with;
	
	public ReplyImagesAdapter(Context context,GridView gridview, ArrayList<PhotoInfo> hasList, MyClickListener listener) {
		super();
		this.context = context;
		this.gridview = gridview;
		this.hasList = hasList;
		this.mListener=listener;
		gv_inflater = LayoutInflater.from(context);
		// The cell side is the screen width minus 130 px, split four ways; for example, 1080 px
		// gives (1080-130)/4 = 237 px. The context must be an Activity for the cast.
		with=(Utils.getDisplayMetrics((Activity) context).widthPixels-30-100)/4;
		// grid height follows the number of rows (4 images per row)
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)gridview.getLayoutParams();				        
        // Each row takes the cell side plus 10 px; with 237 px cells, 1–4 photos give 247, 5–8
        // give 494 and 9 give 741. A null or empty list collapses the grid to 0, and more than
        // nine photos leave the layout's existing height.
        if (hasList!=null&&hasList.size()>0) {
            if (hasList.size()<=4) {
            	layoutParams.height = with+10;  
			}else if (hasList.size()>4&&hasList.size()<=8) {
				layoutParams.height = (with+10)*2;  
			}else if (hasList.size()>8&&hasList.size()<=9) {
				layoutParams.height = (with+10)*3;  
			}
		}else {
			layoutParams.height = 0;
		}
        // The height is set once here from the list size at construction, so later changes to
        // hasList do not resize the grid.
        gridview.setLayoutParams(layoutParams);
	}

	@Override
	public int getCount() {
		return hasList!=null&&hasList.size()>0?hasList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads hasList directly.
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
			convertView=gv_inflater.inflate(R.layout.upload_gridview_item, null);
			holder.imageViewIcon=(ImageView) convertView.findViewById(R.id.image_item_icon);
			holder.btn_delete_img=(Button) convertView.findViewById(R.id.btn_delete_img);
			convertView.setTag(holder);
		}else {
			holder=(GridViewHolder) convertView.getTag();
		}
		
		holder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageViewIcon.getLayoutParams();
        // Every bind resets the square size, so a recycled cell matches the computed side.
        layoutParams.width = with;
        layoutParams.height = with;
        holder.imageViewIcon.setLayoutParams(layoutParams);
		
		PhotoInfo photoinfo=hasList.get(position);
		// A null entry skips the image load.
		if (photoinfo!=null) {
			ToolsManager.imageLoader(context).displayImage(photoinfo.getPath_file(), holder.imageViewIcon, ToolsManager.getOptions(context));
		}
		// One listener serves every cell. The position tag is refreshed on every bind, so a
		// recycled button reports its current position.
		holder.btn_delete_img.setOnClickListener(mListener);
		holder.btn_delete_img.setTag(position);
		return convertView;
	}
	
	private class GridViewHolder {
		ImageView imageViewIcon;
		Button btn_delete_img;
	}

	public static abstract class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag must be the Integer set in getView; any other tag fails the cast.
			myOnClick((Integer) v.getTag(), v);
		}
		public abstract void myOnClick(int position, View v);
	}
}
