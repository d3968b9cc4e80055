/*
 * Gates both of ViewPager's touch entry points on one flag, while setCurrentItem keeps working
 * either way.
 */
package com.ixvizo.pfys.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关掉左右滑动的ViewPager：setScanScroll(false)后只能用setCurrentItem换页。
 */
public class IndexViewPager extends ViewPager {

	private boolean isCanScroll = true;

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以左右滑动
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, super is skipped and false is returned, so ViewPager never starts a drag
		// and child views keep receiving the touches.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
