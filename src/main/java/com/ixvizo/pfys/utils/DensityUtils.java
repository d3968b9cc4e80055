/*
 * Converts dp to pixels by screen density, adding 0.5 to round: 3 dp at density 1.5 gives 5.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dpVal) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpVal * scale + 0.5f);
	}
}
