/*
 * String helpers: a blank check, dp to px conversion and a relative-time label for a timestamp in
 * seconds.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空：null、空串或只含空白字符都算空
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; any other character, including other
			// Unicode whitespace, makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * dp 转 px
	 */
	public static int DpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 以友好的方式显示时间。tick 是以秒计的时间戳；不是数字时原样返回。
	 */
	public static String friendly_time_tick(String tick) {
		long time;
		try {
			// A null tick throws inside the try and so is returned as null.
			time = Long.parseLong(tick.trim()) * 1000L;
		} catch (Exception e) {
			return tick;
		}
		// Example: a tick 7200 s old gives 2 hours, one 10 days or older gives yyyy-MM-dd, and a
		// future time gives a negative diff and so the just-now label.
		long diff = (System.currentTimeMillis() - time) / 1000L;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		} else if (diff < 10 * 24 * 60 * 60) {
			return diff / (24 * 60 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
