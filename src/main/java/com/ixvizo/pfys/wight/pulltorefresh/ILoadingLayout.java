/*
 * Configures a pull-to-refresh loading view: labels for pulling, refreshing, release and last
 * update, plus the loading icon and text typeface.
 */
package com.ixvizo.pfys.wight.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/**
	 * 拉拽提示文字
	 */
	void setPullLabel(CharSequence pullLabel);

	/**
	 * 刷新提示文字
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 拉拽完成提示文字
	 */
	void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 最后更新文字提示字符串
	 */
	void setLastUpdatedLabel(CharSequence label);

	/**
	 * 加载图标
	 */
	void setLoadingDrawable(Drawable drawable);

	void setTextTypeface(Typeface tf);

}
