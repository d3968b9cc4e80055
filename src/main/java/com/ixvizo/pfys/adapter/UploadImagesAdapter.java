/*
 * Backs a grid of photos picked for upload, in which the last cell shows a placeholder image while
 * the list has fewer than nine entries. The cell height is fixed from the screen width in the
 * constructor, and images load through ToolsManager's image loader. Each cell's delete button
 * carries its position as a tag, so a MyClickListener subclass receives that position in
 * myOnClick. setData swaps the list reference only.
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

import java.util.ArrayList;

public class UploadImagesAdapter extends BaseAdapter
{
	private LayoutInflater gv_inflater;
	private GridView gridview;
	private Context context;
	private ArrayList<PhotoInfo> hasList;
	/**
	 * Cell image height in pixels, computed once in the constructor and applied to every cell.
	 */
	int with;
	private com.ixvizo.pfys.adapter.UploadImagesAdapter.MyClickListener mListener;

	public UploadImagesAdapter(Context context, GridView gridview, ArrayList<PhotoInfo> hasList, MyClickListener mListener)
	{
		this.context = context;
		this.gridview = gridview;
		this.hasList = hasList;
		this.mListener = mListener;
		gv_inflater = LayoutInflater.from(context);
		// The context is cast to Activity, so any other Context throws ClassCastException. Taking
		// 220 pixels off the width and dividing by four gives (1080 - 220) / 4 = 215 on a screen
		// 1080 pixels wide.
		with = (Utils.getDisplayMetrics((Activity) context).widthPixels - 40 - 30 - 150) / 4;
	}

	@Override
	public int getCount()
	{
		// 如果hasList为null或者size<=0返回0，否则返回hasList.size
		return (hasList != null && hasList.size() > 0) ? hasList.size() : 0;
	}

	/**
	 * Only the reference changes; the grid shows the new list after notifyDataSetChanged.
	 */
	public void setData(ArrayList<PhotoInfo> hasList)
	{
		this.hasList = hasList;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for every position, so entries cannot be fetched through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private class GridViewHolder
	{
		// 显示图片
		ImageView imageViewIcon;
		Button btn_delete_img;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		final GridViewHolder holder;
		if (view == null)
		{
			holder = new GridViewHolder();
			// Inflated with a null parent, so the layout params of the XML root are not applied.
			view = gv_inflater.inflate(R.layout.upload_gridview_item, null);
			holder.imageViewIcon = (ImageView) view.findViewById(R.id.image_item_icon);
			holder.btn_delete_img = (Button) view.findViewById(R.id.btn_delete_img);
			view.setTag(holder);
		} else
		{
			holder = (GridViewHolder) view.getTag();
		}

		holder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The cast requires the image's parent in upload_gridview_item to be a LinearLayout; only
		// the height is set, and the width is left to the layout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageViewIcon.getLayoutParams();
		layoutParams.height = with;
		holder.imageViewIcon.setLayoutParams(layoutParams);

		PhotoInfo photoinfo = hasList.get(position);
		// Hidden first on every bind because views are recycled; only the branch that shows a real
		// photo makes it visible again.
		holder.btn_delete_img.setVisibility(View.GONE);
		// The last cell gets the placeholder only while the list has fewer than 9 entries. With 4
		// entries, position 3 shows it; with 9, every cell shows its own entry.
		if (hasList.size() < 9 && hasList.size() - 1 == position)// 加号
		{
			String camera_img = "drawable://2130837721";
			ToolsManager.imageLoader(context).displayImage(camera_img, holder.imageViewIcon, ToolsManager.getOptions(context));
		} else
		{
			// A null entry at any other position also gets the placeholder, and its delete button
			// stays hidden.
			if (photoinfo != null)
			{
				holder.btn_delete_img.setVisibility(View.VISIBLE);
				ToolsManager.imageLoader(context).displayImage(photoinfo.getPath_file(), holder.imageViewIcon,
						ToolsManager.getOptions(context));
			} else
			{
				String camera_img = "drawable://2130837721";
				ToolsManager.imageLoader(context).displayImage(camera_img, holder.imageViewIcon, ToolsManager.getOptions(context));
			}
		}

		// One listener serves every button; the setTag right after lets it tell which cell was
		// tapped.
		holder.btn_delete_img.setOnClickListener(mListener);
		holder.btn_delete_img.setTag(position);

		return view;
	}

	/**
	 * 继承自定义的监听器
	 * */
	public static abstract class MyClickListener implements View.OnClickListener
	{
		public MyClickListener()
		{

		}

		@Override
		public void onClick(View v)
		{
			// Reads the Integer position that getView stored with setTag and passes it, together
			// with the view, to myOnClick.
			myOnClick((Integer) v.getTag(), v);
		}

		/**
		 * Subclasses implement this to act on the tapped cell's position.
		 */
		public abstract void myOnClick(int position, View v);
	}

}
