/*
 * Writes error logs only when BuildConfig.DEBUG is true, so release builds print nothing.
 */
package com.ixvizo.pfys.utils;

import android.util.Log;

import com.ixvizo.pfys.BuildConfig;

/**
 * 日志，只在调试版输出
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
