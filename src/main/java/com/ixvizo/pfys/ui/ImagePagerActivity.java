/*
 * Shows a full-screen pager of images whose URLs arrive as a string array extra, with a text
 * indicator of the current page. The adapter creates one ImageView per page on demand and hands
 * the loading to ToolsManager's image loader. The page change listener and an explicit call after
 * setCurrentItem keep the indicator in step.
 */
package com.ixvizo.pfys.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.utils.ToolsManager;

/**
 * 图片查看器：左右翻看 image_urls（String[]）里的图片，从第 image_index 张开始。
 */
public class ImagePagerActivity extends Activity {

	private String[] urls;
	private TextView image_pager_indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pager);

		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			// A missing extra becomes an empty array, so the pager has no pages and the indicator
			// is never set.
			urls = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);

		image_pager_indicator = (TextView) findViewById(R.id.image_pager_indicator);
		ViewPager image_pager = (ViewPager) findViewById(R.id.image_pager);
		image_pager.setAdapter(new ImageAdapter());
		image_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps an out-of-range index into the page range. The indicator reads back
		// getCurrentItem, so it shows the page actually selected.
		image_pager.setCurrentItem(index);
		// The listener may not fire for the starting page, such as index 0, so the indicator is
		// set here; with 5 URLs and index 2 it reads 3/5.
		showIndicator(image_pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		if (urls.length > 0) {
			image_pager_indicator.setText((position + 1) + "/" + urls.length);
		}
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, so comparing identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ToolsManager.imageLoader(ImagePagerActivity.this).displayImage(urls[position], imageView,
					ToolsManager.getOptions(ImagePagerActivity.this));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
