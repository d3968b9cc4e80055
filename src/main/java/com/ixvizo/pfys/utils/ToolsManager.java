/*
 * Helpers for the shared image loader and for giving list views a fixed height. imageLoader passes
 * the application context to CheckImageLoaderConfiguration before returning the ImageLoader
 * singleton. The three option builders cache in memory and on disk and decode as RGB_565,
 * differing only in placeholder image and, for large activity images, exact scaling. The two
 * height methods measure adapter views and set the total as the view's layout height.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvizo.pfys.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载和列表高度的工具
 */
public class ToolsManager {

	/**
	 * 已初始化的 ImageLoader
	 */
	public static ImageLoader imageLoader(Context context) {
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(context
				.getApplicationContext());
		return ImageLoader.getInstance();
	}

	/**
	 * 普通图片的显示参数
	 */
	public static DisplayImageOptions getOptions(Context context) {
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 头像（圆形图片）的显示参数
	 */
	public static DisplayImageOptions getRoundImageViewOptions(Context context) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 活动大图的显示参数：按控件大小缩放
	 */
	public static DisplayImageOptions getActoptions(Context context) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 按所有行的高度设置 ListView 的高度（放在滚动容器里时用）；hasDivider 为 true 时算上分隔线
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, boolean hasDivider) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built with no recycled view, and measure(0, 0) passes UNSPECIFIED specs
			// so it reports its natural size.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (hasDivider) {
			// n rows have n - 1 dividers: 5 rows of 100 px with 2 px dividers give 508 px.
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * 按所有行的高度设置 GridView 的高度；numColumns 为列数
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int rows = 0;
		// Only the first item of each row is measured, stepping by numColumns, and its height
		// stands for the whole row: 7 items in 3 columns measure items 0, 3 and 6, giving 3 rows.
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}
}
