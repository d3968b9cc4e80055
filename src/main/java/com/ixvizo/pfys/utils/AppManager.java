/*
 * Holds a static stack of activities so the whole app can be closed at once: addActivity drops
 * finished or null entries before pushing, and AppExit finishes every live one and empties the
 * stack. The single instance is created on the first call.
 */
package com.ixvizo.pfys.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Removal goes through the iterator, since removing inside a for-each loop would throw
		// ConcurrentModificationException.
		for (Iterator<Activity> it = activityStack.iterator(); it.hasNext();) {
			Activity old = it.next();
			if (old == null || old.isFinishing()) {
				it.remove();
			}
		}
		activityStack.add(activity);
	}

	/**
	 * 退出应用程序：结束所有Activity
	 */
	public void AppExit(Context context) {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
