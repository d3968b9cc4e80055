/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (page and session statistics).
 * It keeps nothing and sends nothing: every call returns at once.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
