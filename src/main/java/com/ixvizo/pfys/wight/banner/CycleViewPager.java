/*
 * Fragment showing an image banner with dot indicators, optional wrap-around and optional
 * auto-advance. In wrap-around mode the caller passes n + 2 views, with copies at 0 and n + 1;
 * onPageSelected maps a copy to its real page and the idle scroll state jumps there without
 * animation. Auto-advance is a runnable that reposts itself through the handler, either moving one
 * page or waiting a period if the user released the pager recently. setCycle and setWheel must
 * come before setData or setMapData because showViews reads isCycle, and setWheel needs the
 * handler made in onCreateView.
 */
package com.ixvizo.pfys.wight.banner;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.HomeGalleryAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 循环轮播图（放在布局里的Fragment，调用方用getFragmentManager().findFragmentById取得）。
 * 循环时调用方传入的图首尾各多一张（最后一张放最前，第一张放最后），真图在1..n；
 * 点击回调的position是这个翻页位置，信息列表的下标是position - 1。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private static final int WHEEL = 100; // 转动
	private static final int WHEEL_WAIT = 101; // 等待

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageView[] indicators;
	private View viewPagerFragmentLayout;
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private CycleViewPagerHandler handler;
	/**
	 * Interval in ms; a new value only applies to ticks posted after setTime.
	 */
	private int time = 5000; // 自动轮播间隔
	/**
	 * Pager index of the page shown; in wrap-around mode onPageSelected keeps it on a real page,
	 * 1..n.
	 */
	private int currentPosition = 0;
	private boolean isScrolling = false;
	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * Uptime in ms of the last release or automatic move; the runnable compares against it.
	 */
	private long releaseTime = 0; // 手指松开、页面不再滚动的时间
	private List<HomeGalleryAd> infos;
	private List<HashMap<String, String>> mapInfos;
	private ImageCycleViewListener mImageCycleViewListener;
	private MapImageCycleViewListener mMapImageCycleViewListener;

	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// When the activity is gone or isWheel is off, nothing is posted and the loop stops;
			// setWheel(true) starts it again.
			if (getActivity() != null && !getActivity().isFinishing() && isWheel) {
				// 刚被手指翻过则等下一轮
				if (SystemClock.uptimeMillis() - releaseTime > time - 500) {
					// With the 5000 ms default, a move happens only if more than 4500 ms have
					// passed since releaseTime; otherwise WHEEL_WAIT waits another full period.
					handler.sendEmptyMessage(WHEEL);
				} else {
					handler.sendEmptyMessage(WHEEL_WAIT);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPagerFragmentLayout = view.findViewById(R.id.cycle_viewpager_layout);
		viewPager = (ViewPager) view.findViewById(R.id.cycle_view_pager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
		viewPager.setOnPageChangeListener(this);
		handler = new CycleViewPagerHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHEEL && imageViews.size() > 1 && !isScrolling) {
					// 停在首尾那张时先换成对应的真图
					if (viewPager.getCurrentItem() != currentPosition) {
						// Reached when the pager still shows a copy; it jumps to the real page
						// without animation before animating on.
						viewPager.setCurrentItem(currentPosition, false);
					}
					viewPager.setCurrentItem(currentPosition + 1 < imageViews.size()
							? currentPosition + 1 : 0, true);
					// Resetting releaseTime here still lets the next tick, one full period later,
					// pass the 500 ms margin.
					releaseTime = SystemClock.uptimeMillis();
				}
				if (msg.what == WHEEL || msg.what == WHEEL_WAIT) {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
		return view;
	}

	public void setData(List<ImageView> views, List<HomeGalleryAd> list,
			ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		showViews(views);
	}

	public void setMapData(List<ImageView> views, List<HashMap<String, String>> list,
			MapImageCycleViewListener listener) {
		mMapImageCycleViewListener = listener;
		mapInfos = list;
		showViews(views);
	}

	private void showViews(List<ImageView> views) {
		imageViews.clear();
		if (views.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		viewPagerFragmentLayout.setVisibility(View.VISIBLE);
		imageViews.addAll(views);

		// 圆点只对应真图
		int ivSize = isCycle ? views.size() - 2 : views.size();
		indicatorLayout.removeAllViews();
		// Dots count only real pages: 5 views in wrap-around mode give 3 dots.
		indicators = new ImageView[ivSize];
		for (int i = 0; i < ivSize; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			indicatorLayout.addView(indicators[i], lp);
		}

		viewPager.setAdapter(new ViewPagerAdapter());
		// Starts on the first real page, index 1 with copies or 0 without, with dot 0 lit.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(0);
	}

	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selectedPosition
					? R.drawable.green_point : R.drawable.gray_point);
		}
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 是否自动轮播（轮播必然循环）
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Auto-advance forces wrap-around; turning it off leaves the pending tick to see isWheel
		// false and stop.
		isCycle = true;
		if (isWheel) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * 圆点放在底部居中
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int arg0) {
		// Example with 3 real pages and 5 views (max 4): landing on 0 sets currentPosition 3 and
		// lights dot 2, landing on 4 sets 1 and dot 0, landing on 2 lights dot 1.
		int max = imageViews.size() - 1;
		int position = arg0;
		currentPosition = arg0;
		if (isCycle) {
			if (arg0 == 0) {
				currentPosition = max - 1;
			} else if (arg0 == max) {
				currentPosition = 1;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Only dragging and idle change state; settling leaves isScrolling as it is.
		if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
			// Idle also counts as a release for the auto-advance check.
			releaseTime = SystemClock.uptimeMillis();
			// 滑到首尾多出的那张后换成对应的真图
			viewPager.setCurrentItem(currentPosition, false);
			isScrolling = false;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	private void onImageClick(View imageView) {
		// Converts the pager index to a list index: in wrap-around mode page 1 is item 0. Each
		// listener reads its own list, filled by the setter that set it.
		int index = isCycle ? currentPosition - 1 : currentPosition;
		if (mImageCycleViewListener != null) {
			mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, imageView);
		}
		if (mMapImageCycleViewListener != null) {
			mMapImageCycleViewListener.onMapImageClick(mapInfos.get(index), currentPosition, imageView);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = imageViews.get(position);
			// The listener is set again each time the page is built and reads currentPosition, not
			// this page's index.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onImageClick(v);
				}
			});
			container.addView(v);
			return v;
		}
	}

	/**
	 * 轮播图点击回调（首页广告）
	 */
	public static interface ImageCycleViewListener {
		public void onImageClick(HomeGalleryAd info, int position, View imageView);
	}

	/**
	 * 轮播图点击回调（以HashMap存放的图文）
	 */
	public static interface MapImageCycleViewListener {
		public void onMapImageClick(HashMap<String, String> info, int position, View imageView);
	}
}
