/*
 * Static device helpers: a per-install identifier, screen size in pixels, and showing or hiding
 * the soft keyboard. The identifier is a random UUID stored under "uuid" in private "device"
 * preferences on the first call and read back on later ones.
 */
package com.ixvizo.pfys.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

/**
 * 设备相关：设备标识、屏幕尺寸、软键盘
 */
public class DeviceManager {

	private static final String PREFS = "device";
	private static final String UUID_KEY = "uuid";

	/**
	 * 本机标识：第一次调用时生成并保存，之后每次都返回同一个
	 */
	public static synchronized String getMyUUID(Context context) {
		// Static synchronized locks the class, so two first calls in one process cannot each store
		// a different UUID.
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = sp.getString(UUID_KEY, "");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the value is saved before it is returned.
			sp.edit().putString(UUID_KEY, uuid).commit();
		}
		return uuid;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInputMode(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 */
	public static void showSoftInputMode(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
}
