/*
 * Lays out every view made by a HomeFacialGalleryAdapter in one horizontal row and handles taps on
 * them. A tap does nothing while pid is empty. When flag is also set it opens PostDetailActivity,
 * and otherwise it opens ImagePagerActivity on the full-size urls at the tapped index.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvizo.pfys.adapter.HomeFacialGalleryAdapter;
import com.ixvizo.pfys.ui.ImagePagerActivity;

import java.util.ArrayList;

public class HomeFacialGalleryLiayoutView extends LinearLayout {

	String[] urls; // 大图
	private Context context;
	private String pid = ""; // 帖子id,为空时点击无响应
	private String flag = ""; // 不为空时点击打开帖子详情
	private ArrayList<String> Imgs = null; // 图片的地址
	// 构造函数
	public HomeFacialGalleryLiayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; // 由view 获取上下文Context
	}

	/**
	 * pid, flag and Imgs persist between calls, so this overload keeps whatever flag and Imgs an
	 * earlier call set.
	 */
	public void setAdapter(HomeFacialGalleryAdapter adapter, String pid) {
		this.pid = pid;
		this.setAdapter(adapter);
	}

	public void setAdapter(HomeFacialGalleryAdapter adapter, String pid,
			String flag) {
		this.pid = pid;
		this.flag = flag;
		this.setAdapter(adapter);
	}
	// 根据传递进来的url 来得到每个图片的地址,直接得到大图
	public void setAdapter(HomeFacialGalleryAdapter adapter, String pid,
			ArrayList<String> Imgs) {
		this.pid = pid;
		this.Imgs = Imgs;
		this.setAdapter(adapter);
	}

	/**
	 * Rebuilds the row from scratch each time. Imgs, when set, must have at least
	 * adapter.getCount() entries; without it every urls entry stays null.
	 */
	public void setAdapter(HomeFacialGalleryAdapter adapter) {
		 this.removeAllViews();
		urls = new String[adapter.getCount()]; // 存放大图的路径
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.getItem(i);
			if (Imgs != null) {
				urls[i] = Imgs.get(i);
			}
			View view = adapter.getView(i, null, null);

			// The tag carries the item index that the image viewer opens at.
			view.setTag(i);
			view.setPadding(10, 0, 10, 0);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"".equals(HomeFacialGalleryLiayoutView.this.pid)) {
						if (!"".equals(HomeFacialGalleryLiayoutView.this.flag)) {
							Intent intent = new Intent(
									HomeFacialGalleryLiayoutView.this.context,
									PostDetailActivity.class);
							// pid must be a decimal integer here, since Integer.parseInt throws on
							// anything else.
							intent.putExtra("pid",
									Integer.parseInt(HomeFacialGalleryLiayoutView.this.pid));
							HomeFacialGalleryLiayoutView.this.context
									.startActivity(intent);

						} else {
							int position = (Integer) v.getTag();
							imageBrower(position, urls);
						}
					}
				}
			});

			setOrientation(LinearLayout.HORIZONTAL);
			addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
}
